package com.mirerel.connect.ble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for runtime permissions from any Context. A transparent PermissionActivity makes
 * the request and relays the user's answer to the listener: onGranted when every permission was
 * granted, else onDenied with the refused ones. One request is served at a time.
 */
public class PermissionRequest {

    private static final String EXTRA_PERMISSIONS = "com.mirerel.connect.ble.PERMISSIONS";
    private static final int REQUEST_CODE = 1;

    private static PermissionListener sListener;

    public void requestRuntimePermission(Context context, String[] permissions, PermissionListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Declared in the manifest with a translucent theme, so the user sees only the system dialog.
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            PermissionListener listener = sListener;
            sListener = null;
            if (listener != null) {
                if (denied.isEmpty()) {
                    listener.onGranted();
                } else {
                    listener.onDenied(denied);
                }
            }
            finish();
        }
    }
}
