/*
 * Callback for a runtime permission request: all granted, or the denied ones.
 */
package com.mirerel.connect.ble;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
