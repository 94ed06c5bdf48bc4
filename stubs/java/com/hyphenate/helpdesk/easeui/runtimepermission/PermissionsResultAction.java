// Stand-in for the Hyphenate helpdesk EaseUI: outcome of a runtime-permission request.
package com.hyphenate.helpdesk.easeui.runtimepermission;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
