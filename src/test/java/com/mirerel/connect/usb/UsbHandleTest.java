/*
 * Runs UsbHandle against Robolectric's USB shadows, using a built CDC ACM device registered with
 * the shadow UsbManager. The first test connects and checks that sent bytes reach the connection's
 * outgoing stream and incoming bytes reach the onReceive consumer. It then reconnects and detaches
 * the device by broadcast. The second test registers the device without permission and checks that
 * connect asks for permission once and stays disconnected. The boolean passed to
 * addOrUpdateUsbDevice says whether permission is already granted.
 */
package com.mirerel.connect.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsbHandleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    /** A CDC ACM reader: a communication interface and a data interface with bulk IN (8-byte packets) and OUT. */
    private static UsbDevice reader() {
        // Subclass 2 and protocol 1 are the CDC ACM codes for the communication interface. Its
        // endpoints are never set, so all bulk traffic goes through interface 1.
        UsbInterface comm = new UsbInterface(0, 0, "comm", UsbConstants.USB_CLASS_COMM, 2, 1);
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        // 0x81 has the direction bit set, so it is IN endpoint 1 with 8-byte packets. 0x02 is OUT
        // endpoint 2 with 64-byte packets.
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 8, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0, 50);
        configuration.setInterfaces(new Parcelable[]{comm, data});
        // Each call builds a new UsbDevice object with the same device name. The detach broadcast
        // and the permission check both rely on matching by name rather than by object.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2FE3, 0x0100, UsbConstants.USB_CLASS_COMM, 0, 0,
                "maker", "reader", "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    @Test
    public void connectedHandleSendsAndReceives() throws Exception {
        // true grants permission up front, so connect can open the device without asking.
        shadowOf(usbManager).addOrUpdateUsbDevice(reader(), true);
        UsbHandle handle = new UsbHandle(context, 115200);
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        handle.onReceive(received::add);
        assertTrue(handle.connect());

        // The handle keeps its open connection in a private field. Reading it through reflection
        // gives the test the shadow's data streams.
        UsbDeviceConnection connection = ReflectionHelpers.getField(handle, "mUsbDeviceConnection");
        byte[] frame = {0x0A, 0x05, 0x00, 0x00, 0x00, 0x00, 0x05};
        handle.send(frame);
        // The shadow collects bulk OUT writes in this stream. Reading exactly frame.length bytes
        // checks that the whole frame went out in one piece.
        InputStream outgoing = shadowOf(connection).getOutgoingDataStream();
        byte[] sent = new byte[frame.length];
        assertEquals(frame.length, outgoing.read(sent));
        assertArrayEquals(frame, sent);

        // These eight bytes fill exactly one packet of the 8-byte IN endpoint.
        byte[] packet = {0x0A, 0x06, 0x02, 0x00, 0x01, 0x02, 0x00, 0x0B};
        shadowOf(connection).writeIncomingData(packet);
        assertArrayEquals(packet, received.poll(3, TimeUnit.SECONDS));

        // Connected again after a disconnect, the handle still hears the device go.
        handle.disconnect();
        assertTrue(handle.connect());
        // Unplugged: the broadcast carries another object for the same device.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, reader()));
        // Broadcast receivers run on the main looper, so idling it delivers the detach before
        // isConnected is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(handle.isConnected());
        // disconnect is called again after the detach, and it must not throw when the connection
        // is already gone.
        handle.disconnect();
    }

    /** Records the names of the devices whose permission is asked for. */
    @Implements(UsbManager.class)
    public static class AskingUsbManager extends ShadowUsbManager {
        /**
         * The list is static because Robolectric creates the shadow instance itself. The test
         * clears it before use, since it outlives each test.
         */
        static final List<String> asked = new ArrayList<>();

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            asked.add(device.getDeviceName());
        }
    }

    @Test
    @Config(shadows = AskingUsbManager.class)
    public void connectWithoutPermissionAsksForIt() {
        // false leaves permission ungranted, so connect has to ask for it.
        shadowOf(usbManager).addOrUpdateUsbDevice(reader(), false);
        UsbHandle handle = new UsbHandle(context, 115200);
        AskingUsbManager.asked.clear();
        assertFalse(handle.connect());
        // Exactly one request was made, for the device just registered. It is compared by name
        // because reader() returns a new object on each call.
        assertEquals(Collections.singletonList(reader().getDeviceName()), AskingUsbManager.asked);
        assertFalse(handle.isConnected());
        handle.disconnect();
    }
}
