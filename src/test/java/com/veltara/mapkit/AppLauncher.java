/*
 * Runs the home screen once under Robolectric and prints a text dump of it, either from the JUnit
 * runner or from main. The launch waits until the map and the search list are filled from the
 * server. It then prints the building, floor and size, and walks the visible view tree.
 */
package com.veltara.mapkit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.frm.nmap.MapView;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The app's start outside surefire (the name does not end in Test): HomeActivity, the manifest's
 * launcher, under Robolectric as its host, against the stand-in server given by -Dsdk.server (or
 * one started here); prints what the screen shows. Run by `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // An existing sdk.server property means a server is already running; only a server started
        // here is stopped at the end.
        StandInServer server = System.getProperty("sdk.server") == null ? TestSupport.startServer() : null;
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final MapView map = activity.findViewById(R.id.v_map);
        final RecyclerView list = activity.findViewById(R.id.rv_search);
        // the map and the hot list arrive from the server on other threads
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.isLoadOver() && list.getAdapter().getItemCount() > 0;
            }
        });
        System.out.println("LAUNCHED " + activity.getClass().getName());
        System.out.println("map: building " + map.getCurrentBuildId() + ", floor " + map.getCurrentFloor()
                + ", " + map.getBuildLength() + " x " + map.getBuildWidth() + " m");
        // The decor view is the window's root, so the dump covers the whole screen.
        print(activity.getWindow().getDecorView(), "");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Prints each visible view that has an id or text, indented two spaces per level. A hidden
     * view's whole subtree is skipped, while unnamed containers are still descended into.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // An id is printed by its resource entry name, such as #v_map.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        if (!text.isEmpty() || !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("launcher: " + result.getRunCount() + " run, " + result.getFailureCount() + " failed");
        // The exit code is 0 only when every test passed, so the shell sees failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
