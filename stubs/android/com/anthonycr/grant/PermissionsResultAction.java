/*
 * Stand-in for com.anthonycr.grant.PermissionsResultAction (the "grant" permissions library,
 * not served by any registry this build uses). Only what the app calls.
 */
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
