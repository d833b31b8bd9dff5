/*
 * Stand-in for com.anthonycr.grant.PermissionsManager (the "grant" permissions library, not
 * served by any registry this build uses). Asks Android for the missing permissions and tells
 * each waiting action the outcome once the activity passes the answer to notifyPermissionsChange.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    /** Each waiting action with the permissions it still needs. */
    private final List<Pending> pending = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                      PermissionsResultAction action) {
        Set<String> missing = new LinkedHashSet<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.add(new Pending(activity, action, missing));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        // A copy, so an action may ask for permissions again while the answers are handed out.
        for (Pending p : new ArrayList<>(pending)) {
            Activity activity = p.activity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // The screen that asked is gone: nobody to tell.
                pending.remove(p);
                continue;
            }
            String denied = null;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (!p.missing.contains(permissions[i])) {
                    continue;
                }
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    p.missing.remove(permissions[i]);
                } else if (denied == null) {
                    denied = permissions[i];
                }
            }
            if (denied == null && !p.missing.isEmpty()) {
                continue;
            }
            pending.remove(p);
            if (denied != null) {
                p.action.onDenied(denied);
            } else {
                p.action.onGranted();
            }
        }
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static class Pending {
        final WeakReference<Activity> activity;
        final PermissionsResultAction action;
        final Set<String> missing;

        Pending(Activity activity, PermissionsResultAction action, Set<String> missing) {
            this.activity = new WeakReference<>(activity);
            this.action = action;
            this.missing = missing;
        }
    }
}
