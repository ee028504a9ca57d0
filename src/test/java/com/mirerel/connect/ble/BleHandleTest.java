/*
 * Runs BleHandle against Robolectric's Bluetooth shadows. The first test opens a connection
 * through the GATT client the handle creates, fires the connection callback, then checks one write
 * out and one notification in. The other two tests check that a malformed address makes connect
 * return false, and that a missing permission makes connect start PermissionRequest's activity,
 * whose answer reaches a PermissionListener. Each test grants the PERMISSIONS set first, because
 * connect refuses when a permission is missing.
 */
package com.mirerel.connect.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleHandleTest {

    private static final String MAC = "00:11:22:AA:BB:CC";
    /**
     * These are all the permissions the tests grant. The permission test later denies
     * ACCESS_COARSE_LOCATION so that exactly one of them is missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * connect only returns once the handle has finished its GATT setup. The setup happens inside
     * callbacks that the test fires itself, so connect runs on another thread and its result is
     * read only after the connection change is simulated.
     */
    @Test
    public void connectsThroughTheGattCallbacksThenSendsAndReceives() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // The handle takes the address in lower case too, while Android's adapter takes upper case only.
        BleHandle handle = new BleHandle(app, MAC.toLowerCase());
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        handle.onReceive(received::add);

        CompletableFuture<Boolean> connected = CompletableFuture.supplyAsync(handle::connect);
        // Polls up to 50 times at 100 ms each, about 5 seconds, until the handle has opened a GATT
        // client on the device. If none appears, get(0) below throws and fails the test.
        for (int i = 0; i < 50 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) Thread.sleep(100);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service and both characteristics get random UUIDs, so the handle can only find the
        // write and notify characteristics by their properties.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Only the client configuration descriptor turns notifications on; it need not come first.
        BluetoothGattDescriptor description = new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(description);
        notify.addDescriptor(config);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // The shadow GATT returns this service once the handle asks for service discovery.
        shadowOf(gatt).addDiscoverableService(service);
        // Connected: MTU, service discovery and the notify characteristic follow in the callbacks.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The 12-second wait covers connect's wait for the MTU, discovery and descriptor
        // callbacks. If connect never returns, get throws TimeoutException.
        assertTrue(connected.get(12, TimeUnit.SECONDS));
        // The 0x2901 descriptor still has no value, which shows that the handle wrote only the
        // configuration descriptor, even though it came second.
        assertNull(description.getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

        // send hands these bytes to the write characteristic unchanged, and the shadow's latest
        // write must match them exactly.
        byte[] frame = {0x0A, 0x05, 0x00, 0x00, 0x00, 0x00, 0x05};
        handle.send(frame);
        assertArrayEquals(frame, shadowOf(gatt).getLatestWrittenBytes());

        // Setting the value and calling the GATT callback directly imitates a notification. The
        // consumer given to onReceive may run on another thread, so the test polls for up to 3
        // seconds.
        notify.setValue(new byte[]{1, 2, 3});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        assertArrayEquals(new byte[]{1, 2, 3}, received.poll(3, TimeUnit.SECONDS));

        // Disconnected, the handle gives its GATT client back.
        handle.disconnect();
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void malformedMacGivesFalse() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The address has only five groups, so connect returns false instead of throwing.
        assertFalse(new BleHandle(app, "00:11:22:AA:BB").connect());
    }

    @Test
    public void missingPermissionsAreAskedForAndTheAnswerHeard() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Granting everything and then denying coarse location leaves exactly one permission
        // missing. connect therefore returns false and starts PermissionActivity.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(new BleHandle(app, MAC).connect());
        // This is the intent the application recorded when connect started the activity.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequest.PermissionActivity.class.getName(), request.getComponent().getClassName());

        List<String> denied = new ArrayList<>();
        List<Boolean> granted = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override public void onGranted() { granted.add(true); }
            @Override public void onDenied(List<String> deniedPermissions) { denied.addAll(deniedPermissions); }
        };
        // The result arrays passed below pair with these two permissions by position.
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // Coarse location is refused, so onDenied receives only that permission and onGranted is
        // not called.
        answer(listener, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION), denied);
        // Both permissions are granted, so onGranted runs once and the denied list stays as it
        // was.
        answer(listener, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(true), granted);
    }

    /** Requests the permissions and gives the user's answer to the activity that asked. */
    private void answer(PermissionListener listener, String[] permissions, int[] results) {
        // Each call starts a new activity, so the two answers in the test are separate rounds that
        // share nothing but the listener.
        new PermissionRequest().requestRuntimePermission(app, permissions, listener);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup takes the activity through creation and resume, where it asks for the permissions.
        // The shadow records that request instead of showing a dialog.
        PermissionRequest.PermissionActivity activity = Robolectric.buildActivity(PermissionRequest.PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, asked.requestedPermissions);
        // The answer goes back with the recorded request code, so the activity matches it to its
        // own request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Once it has passed the answer to the listener, the activity finishes itself.
        assertTrue(activity.isFinishing());
    }
}
