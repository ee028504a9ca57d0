/*
 * Base of the reader stand-ins, which take the place of the reader hardware. A stand-in is served
 * either in-process, as the far end of the ConnectHandle that handle() gives, or on the far end of
 * a (virtual) serial port, by serve(path). Frames from the host reach receive(); the stand-in
 * answers through send(), which delivers in order on one thread, as a serial line does.
 */
package standin;

import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.communication.ConnectHandle;
import com.mirerel.rfid.util.ArrayUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public abstract class DeviceStandIn {

    private final ExecutorService line = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in-line");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Consumer<byte[]> host = bytes -> { };
    private byte[] pending = new byte[0];
    private final long start = System.currentTimeMillis();

    private final byte header;

    /**
     * @param header the first byte of each frame.
     */
    protected DeviceStandIn(byte header) {
        this.header = header;
    }

    /**
     * The length of the frame starting at index, or 0 while too few of its bytes have come.
     */
    protected abstract int frameLength(byte[] bytes, int index);

    /**
     * Called with each whole frame the host sends.
     */
    protected abstract void receive(byte[] frame);

    /**
     * Sends bytes to the host. Each chunk takes a millisecond on the line, as a short frame does
     * on a serial line.
     */
    protected void send(byte[] bytes) {
        Consumer<byte[]> target = host;
        line.execute(() -> {
            try {
                Thread.sleep(1);
                target.accept(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Cuts the bytes the host sends into frames, keeping an unfinished one for the next bytes.
     */
    private void take(byte[] bytes) {
        byte[] all = Arrays.copyOf(pending, pending.length + bytes.length);
        System.arraycopy(bytes, 0, all, pending.length, bytes.length);
        int index = 0;
        while (index < all.length) {
            if (all[index] != header) {
                index++;
                continue;
            }
            int length = frameLength(all, index);
            if (length == 0 || index + length > all.length) break;
            receive(Arrays.copyOfRange(all, index, index + length));
            index += length;
        }
        pending = Arrays.copyOfRange(all, index, all.length);
    }

    /**
     * Runs round under the stand-in's lock every 50 ms on a thread of its own while running says so,
     * as an inventory reports its tags round after round.
     */
    protected void repeat(BooleanSupplier running, Runnable round) {
        Thread thread = new Thread(() -> {
            while (running.getAsBoolean()) {
                synchronized (this) {
                    round.run();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stand-in-rounds");
        thread.setDaemon(true);
        thread.start();
    }

    /** The time a report carries: 10 ms steps since the stand-in started. */
    protected int timestamp() {
        return (int) ((System.currentTimeMillis() - start) / 10);
    }

    protected static byte[] join(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) all = ArrayUtils.mergeBytes(all, part);
        return all;
    }

    /**
     * A link whose far end is this stand-in; it delivers only while connected.
     */
    public ConnectHandle handle() {
        return new ConnectHandle() {
            private volatile boolean connected;
            private volatile Consumer<byte[]> receiver;

            @Override
            public boolean connect() {
                connected = true;
                host = bytes -> {
                    if (connected && receiver != null) receiver.accept(bytes);
                };
                return true;
            }

            @Override
            public boolean isConnected() {
                return connected;
            }

            @Override
            public void send(byte[] data) {
                if (connected) {
                    synchronized (DeviceStandIn.this) {
                        take(data);
                    }
                }
            }

            @Override
            public void onReceive(Consumer<byte[]> receive) {
                receiver = receive;
            }

            @Override
            public void disconnect() {
                connected = false;
            }
        };
    }

    /**
     * Serves the host on the serial port at path until the port closes.
     */
    public void serve(String path) {
        try (FileInputStream in = new FileInputStream(path); FileOutputStream out = new FileOutputStream(path)) {
            host = bytes -> {
                try {
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            };
            byte[] chunk = new byte[1024];
            int count;
            while ((count = in.read(chunk)) >= 0) {
                synchronized (this) {
                    take(Arrays.copyOf(chunk, count));
                }
            }
        } catch (IOException e) {
            System.out.println("Port " + path + " closed: " + e.getMessage());
        }
    }
}
