package com.mirerel.testing;

import java.io.File;

import standin.DeviceStandIn;

/**
 * A virtual serial port /dev/NAME made with socat (root), whose other end a reader stand-in
 * serves on a daemon thread.
 */
public final class VirtualPort implements AutoCloseable {

    private final Process socat;

    public VirtualPort(String name, DeviceStandIn standIn) throws Exception {
        String far = "/tmp/" + name + "-reader";
        socat = new ProcessBuilder("socat", "pty,link=/dev/" + name + ",raw,echo=0", "pty,link=" + far + ",raw,echo=0").inheritIO().start();
        for (int i = 0; i < 50 && !(new File("/dev/" + name).exists() && new File(far).exists()); i++) Thread.sleep(100);
        Thread serving = new Thread(() -> standIn.serve(far));
        serving.setDaemon(true);
        serving.start();
    }

    @Override
    public void close() {
        socat.destroy();
    }
}
