/*
 * Opens a USB serial device with one fixed vendor and product ID through a CDC ACM driver and
 * presents it as a ConnectHandle. The constructor registers a receiver for permission, attach and
 * detach broadcasts and probes for the device. An attach probes again, and a detach of the held
 * device clears it. connect() opens the device once permission is held, sets the line parameters
 * and starts a ReceiveThread, which polls the port and passes each chunk to the consumer.
 * mIsConnected is shared by the caller, the receiver and the read thread, and clearing it ends the
 * read loop.
 */
package com.mirerel.connect.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.communication.ConnectHandle;

import java.io.IOException;
import java.util.List;

public class UsbHandle implements ConnectHandle {

    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    private static final String USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private static final String USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    /**
     * Only a device matching both IDs is used, and the custom probe table binds it to
     * CdcAcmSerialDriver.
     */
    private static final int VENDOR_ID = 0x2FE3;
    private static final int PRODUCT_ID = 0x0100;
    private final int mBaud;
    UsbSerialProber mUsbSerialProber;
    private Context mContext;
    private UsbDevice mUsbDevice;
    /**
     * Volatile because the caller, the broadcast receiver and the read thread write it, and the
     * read loop polls it.
     */
    private volatile boolean mIsConnected;
    private ReceiveThread mReceiveThread;
    private UsbManager mUsbManager;
    private UsbSerialPort mUsbSerialPort;
    private UsbDeviceConnection mUsbDeviceConnection;
    private BroadcastReceiver mUsbReceiver;
    private IntentFilter mUsbFilter;
    /**
     * Tracks registration so that repeated connect/disconnect cycles neither register twice nor
     * unregister a receiver that is not registered.
     */
    private boolean mReceiverRegistered;
    private Consumer<byte[]> mConsumer;

    public UsbHandle(Context context, int baud) {
        mContext = context;
        mBaud = baud;
        // The receiver is registered here, removed by disconnect() and registered again by the
        // next connect().
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(USB_DEVICE_ATTACHED);
        filter.addAction(USB_DEVICE_DETACHED);
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        // A denial is only logged; a grant triggers nothing here, and the next
                        // connect() opens the device.
                        if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            Log.e("UHFSDK", "用户未授权");
                        }
                    }
                } else {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (USB_DEVICE_ATTACHED.equals(action)) {
                        // An attach probes only while no device is held, so an already found
                        // device is kept.
                        if (mUsbDevice == null && device != null) {
                            findDevice();
                        }
                    } else if (USB_DEVICE_DETACHED.equals(action)) {
                        // Clears everything about the held device; connect() then returns false
                        // until a probe finds it again, and the read loop ends at its next flag
                        // check.
                        if (device != null && device.equals(mUsbDevice)) {
                            if (mUsbDeviceConnection != null) mUsbDeviceConnection.close();
                            mUsbDeviceConnection = null;
                            mUsbDevice = null;
                            mUsbSerialPort = null;
                            mIsConnected = false;
                            Log.e("UHFSDK", "设备拔出");
                        }
                    }
                }
            }
        };
        mUsbFilter = filter;
        mContext.registerReceiver(mUsbReceiver, filter);
        mReceiverRegistered = true;
        ProbeTable customProbeTable = new ProbeTable();
        customProbeTable.addProduct(VENDOR_ID, PRODUCT_ID, CdcAcmSerialDriver.class);
        mUsbSerialProber = new UsbSerialProber(customProbeTable);
        findDevice();
    }

    /**
     * Walks all probed drivers; if several match, the last one is kept, and its first port is
     * used. When permission is missing, it requests it, and the answer comes back as an
     * ACTION_USB_PERMISSION broadcast.
     */
    private void findDevice() {
        List<UsbSerialDriver> drivers = mUsbSerialProber.findAllDrivers(mUsbManager);
        if (!drivers.isEmpty()) {
            for (UsbSerialDriver driver : drivers) {
                if (driver.getDevice().getProductId() == PRODUCT_ID && driver.getDevice().getVendorId() == VENDOR_ID) {
                    mUsbDevice = driver.getDevice();
                    mUsbSerialPort = driver.getPorts().get(0);
                    if (!mUsbManager.hasPermission(mUsbDevice)) {
                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
                    }
                }
            }
        }
    }


    @Override
    public boolean connect() {
        if (!mReceiverRegistered) {
            mContext.registerReceiver(mUsbReceiver, mUsbFilter);
            mReceiverRegistered = true;
        }
        // No matching device has been found yet.
        if (mUsbManager == null || mUsbDevice == null) return false;
        try {
            // Without permission, this call only asks for it and fails; the caller has to call
            // connect() again after the grant.
            if (!mUsbManager.hasPermission(mUsbDevice)) {
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
                return false;
            }
            mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
            if (mUsbDeviceConnection == null) return false;
            mUsbSerialPort.open(mUsbDeviceConnection);
            // 8 data bits, 1 stop bit, no parity
            mUsbSerialPort.setParameters(mBaud, 8, 1, 0);
            // Connected before the thread starts, as its loop ends once it sees the handle
            // disconnected.
            mIsConnected = true;
            mReceiveThread = new ReceiveThread();
            mReceiveThread.start();
            return true;
        } catch (Exception e) {
            // Any failure while opening or configuring returns false, and the handle stays
            // disconnected.
            e.printStackTrace();
            // A connection opened before the failure is closed again.
            if (mUsbDeviceConnection != null) {
                mUsbDeviceConnection.close();
                mUsbDeviceConnection = null;
            }
            return false;
        }

    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public void send(byte[] bytes) {
        if (mIsConnected) {
            try {
                // The write times out after 200 ms; an IOException marks the handle disconnected,
                // which also ends the read loop.
                mUsbSerialPort.write(bytes, 200);
            } catch (IOException e) {
                e.printStackTrace();
                mIsConnected = false;
            }
        }
    }

    @Override
    public void onReceive(Consumer<byte[]> consumer) {
        mConsumer = consumer;
    }

    @Override
    public void disconnect() {
        // The overridden interrupt() clears mIsConnected before interrupting.
        if (mReceiveThread != null) {
            mReceiveThread.interrupt();
            mReceiveThread = null;
        }
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mUsbReceiver);
            mReceiverRegistered = false;
        }
        if (mUsbDeviceConnection != null) {
            // Releases interface 0; mUsbDevice is non-null here, because a detach clears the
            // connection together with the device.
            UsbInterface usbInterface = mUsbDevice.getInterface(0);
            mUsbDeviceConnection.releaseInterface(usbInterface);
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
        }
        mIsConnected = false;
    }

    /**
     * Read loop that runs until the handle reads disconnected, the port is cleared or a read
     * fails.
     */
    private class ReceiveThread extends Thread {
        @Override
        public void run() {
            byte[] readBytes = new byte[1024];
            try {
                // isAlive() is always true inside run(), so the loop ends only through the check
                // below or an exception.
                while (isAlive()) {
                    if (!isConnected() || mUsbSerialPort == null) {
                        return;
                    }
                    // Each read waits at most 500 ms, so the flag is checked again at least that
                    // often; a result of zero or less delivers nothing.
                    int len = mUsbSerialPort.read(readBytes, 500);
                    if (len > 0) {
                        // Copies the bytes because readBytes is reused; 12 bytes read give the
                        // consumer a new 12-byte array.
                        byte[] bytes = new byte[len];
                        System.arraycopy(readBytes, 0, bytes, 0, len);
                        if (mConsumer != null) mConsumer.accept(bytes);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A read error or consumer exception marks the handle disconnected, and the thread
                // ends.
                mIsConnected = false;
            }
        }

        @Override
        public void interrupt() {
            // The flag is cleared first, so the loop stops at its next check even if the blocked
            // read ignores the interrupt.
            mIsConnected = false;
            super.interrupt();
        }
    }
}
