/*
 * Connects to a BLE device by MAC address and presents it as a ConnectHandle. connect() starts a
 * thread that calls connectGatt and then waits on a condition for up to 10 seconds. Meanwhile the
 * GATT callbacks run the MTU request, service discovery and notification setup, and finally wake
 * the caller through unlock(). Outgoing bytes go to the write characteristic picked during
 * discovery, and notifications go to the consumer set with onReceive(). The connected flag, the
 * GATT client and the write characteristic are shared between the caller's thread and the callback
 * thread.
 */
package com.mirerel.connect.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.communication.ConnectHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BleHandle implements ConnectHandle {
    /**
     * Matches six colon-separated hex pairs in either case, such as "aa:bb:cc:dd:ee:ff"; connect()
     * rejects anything else before touching the adapter.
     */
    private static final String MAC_REGEXP = "^([0-9a-fA-F]{2}:){5}([0-9a-fA-F]{2})$";
    /** The client characteristic configuration descriptor, which turns notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Together with condition, pairs the wait in connect() with the signal sent by unlock() from a
     * GATT callback.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    private final String mAddress;
    private final Context mContext;
    /**
     * Set through unlock() when setup ends, cleared by a STATE_DISCONNECTED callback or by
     * disconnect(); connect() returns whatever it holds when the wait ends.
     */
    private boolean mIsConnected;
    private BluetoothGatt mBluetoothGatt;
    private Consumer<byte[]> mConsumer;
    /**
     * Picked in onServicesDiscovered; send() relies on it being set whenever mIsConnected is true.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;


    public BleHandle(Context context, String address) {
        mContext = context;
        mAddress = address;
        // The result is ignored here; this only asks for missing permissions early, and connect()
        // checks them again.
        initPermission(context);
    }

    @Override
    public boolean connect() {
        if (!mAddress.matches(MAC_REGEXP)) return false;
        // enable() only asks for the adapter to be turned on, so isEnabled() below can still be
        // false, and then no attempt is made.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
            BluetoothAdapter.getDefaultAdapter().enable();
        if (initPermission(mContext) && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // The lock is taken before the thread starts, so a signal from unlock() cannot arrive
            // before await begins; await releases the lock while it waits.
            lock.lock();
            try {
                new Thread(mConnectRunnable).start();
                // If nothing signals within 10 seconds, the wait just ends and the current flag
                // value is returned.
                condition.await(10 * 1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        return mIsConnected;
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public void send(byte[] data) {
        // Data is dropped without notice when not connected; the boolean returned by
        // writeCharacteristic is not looked at.
        if (mIsConnected) {
            try {
                mWriteCharacteristic.setValue(data);
                mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Consumer<byte[]> consumer) {
        // Only one consumer is kept, and a later call replaces it; it is invoked on the GATT
        // callback thread.
        mConsumer = consumer;
    }

    @Override
    public void disconnect() {
        // The GATT client is closed too, so repeated connects do not use up the platform's slots.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mIsConnected = false;
    }

    /**
     * Runs on its own thread; autoConnect false makes connectGatt a direct attempt, and all
     * further steps happen in the callbacks below.
     */
    private Runnable mConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // getRemoteDevice accepts only upper-case hex addresses, hence the toUpperCase on a
            // lower-case input.
            final BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress.toUpperCase());

            remoteDevice.connectGatt(mContext, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // Any status other than GATT_SUCCESS is treated as a failed attempt.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        switch (newState) {
                            case BluetoothProfile.STATE_CONNECTED:
                                Log.d("UHFSDK", "STATE_CONNECTED");
                                // Kept from here on, so disconnect() can release it even if the
                                // setup below does not finish.
                                mBluetoothGatt = gatt;
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    // Asks for a 247-byte MTU; onMtuChanged then starts discovery,
                                    // so both branches end in onServicesDiscovered.
                                    gatt.requestMtu(247);
                                } else {
                                    gatt.discoverServices();
                                }
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                Log.e("UHFSDK", "STATE_DISCONNECTED");
                                // Nothing is signalled here, so a link that drops with
                                // GATT_SUCCESS before setup ends leaves connect() waiting for its
                                // timeout.
                                mIsConnected = false;
                                break;
                        }
                    } else {
                        Log.e("UHFSDK", "CONNECTION_STATE:" + status);
                        // The client is closed and the waiting connect() is woken with false.
                        gatt.close();
                        unlock(false);
                    }
                }


                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    Log.d("UHFSDK", "onServicesDiscovered");
                    // Without services there is nothing to use: fail at once, as a failed
                    // connection does.
                    if (status != BluetoothGatt.GATT_SUCCESS || gatt.getServices().isEmpty()) {
                        gatt.close();
                        unlock(false);
                        return;
                    }
                    // The reader's data service is the last one reported
                    BluetoothGattService bluetoothGattService = gatt.getServices().get(gatt.getServices().size() - 1);
                    BluetoothGattCharacteristic notify = null;
                    // Each characteristic with the notify property replaces notify, and every
                    // other one replaces mWriteCharacteristic, so the last of each kind wins; for
                    // [A notify, B write], A is notified and B is written.
                    for (BluetoothGattCharacteristic characteristic : bluetoothGattService.getCharacteristics()) {
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            notify = characteristic;
                        } else {
                            mWriteCharacteristic = characteristic;
                        }
                    }
                    // Without a notify characteristic the GATT is closed and connect() returns
                    // false at once.
                    if (notify != null) {
                        Log.d("UHFSDK", "BLE连接成功");

                        gatt.setCharacteristicNotification(notify, true);
                        List<BluetoothGattDescriptor> descriptors = notify.getDescriptors();
                        // Writing ENABLE_NOTIFICATION_VALUE to the client configuration
                        // descriptor turns notifications on at the device;
                        // setCharacteristicNotification only enables local delivery. Only that one
                        // is written, as a GATT client has one write pending at a time.
                        for (BluetoothGattDescriptor descriptor : descriptors) {
                            if (!CLIENT_CONFIG.equals(descriptor.getUuid())) continue;
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                        // From API 26 the 2M PHY is requested for both directions; this is only a
                        // preference, and the link may stay on 1M.
                        if (Build.VERSION.SDK_INT >= 26) {
                            gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                        }

                        try {
                            // Success is reported only 500 ms after the descriptor write is
                            // issued; the sleep blocks this callback thread for that time.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        unlock(true);
                    } else {
                        gatt.close();
                        unlock(false);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    // Notifications that arrive before onReceive() is called are dropped;
                    // exceptions from the consumer are printed so they do not escape into the
                    // Bluetooth callback.
                    if (mConsumer != null) {
                        try {
                            mConsumer.accept(characteristic.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    super.onMtuChanged(gatt, mtu, status);
                    // Discovery starts whatever the status, and the negotiated mtu is not stored.
                    gatt.discoverServices();
                }

            });
        }
    };

    /**
     * Collects every permission not yet granted: both location permissions, BLUETOOTH and
     * BLUETOOTH_ADMIN, and from API 31 also BLUETOOTH_CONNECT, BLUETOOTH_SCAN and
     * BLUETOOTH_ADVERTISE. It asks for all of them in one request and returns true only if none
     * was missing. The outcome arrives later through the listener, which only logs it, so a grant
     * takes effect on the next connect() call.
     */
    private boolean initPermission(Context context) {
        List<String> permissionList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.BLUETOOTH);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            }
        }
        if (!permissionList.isEmpty()) {
            PermissionRequest permissionRequest = new PermissionRequest();
            String[] permissions = permissionList.toArray(new String[0]);
            permissionRequest.requestRuntimePermission(context, permissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    Log.d("UHFSDK", "所有权限已被授予");
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    for (String deniedPermission : deniedPermissions) {
                        Log.e("UHFSDK", "被拒绝权限：" + deniedPermission);
                    }
                }
            });
            // Returns false even if the user grants everything, since the request's outcome is not
            // known yet.
            return false;
        }
        return true;
    }

    private void unlock(boolean isConnected) {
        // The flag is set before signalling, so connect() reads the outcome when it wakes; a
        // signal sent with no waiter, for example after a timeout, has no effect.
        mIsConnected = isConnected;
        lock.lock();
        condition.signal();
        lock.unlock();
    }
}
