package com.mirerel.testing;

import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.communication.ConnectHandle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A link to a stand-in's handle that records each frame reaching it, and drops the frames of the
 * given commands (the command byte sits at cmdIndex in the frame).
 */
public class RecordingHandle implements ConnectHandle {

    private final ConnectHandle far;
    private final int cmdIndex;
    private final byte[] dropped;
    private final List<byte[]> delivered = new CopyOnWriteArrayList<>();

    public RecordingHandle(ConnectHandle far, int cmdIndex, byte... dropped) {
        this.far = far;
        this.cmdIndex = cmdIndex;
        this.dropped = dropped;
    }

    /** The frames that reached the stand-in. */
    public List<byte[]> frames() {
        return delivered;
    }

    /** Whether a frame of the command reached the stand-in. */
    public boolean delivered(int cmd) {
        return delivered.stream().anyMatch(frame -> frame[cmdIndex] == (byte) cmd);
    }

    @Override public boolean connect() { return far.connect(); }
    @Override public boolean isConnected() { return far.isConnected(); }
    @Override public void onReceive(Consumer<byte[]> receive) { far.onReceive(receive); }
    @Override public void disconnect() { far.disconnect(); }

    @Override
    public void send(byte[] data) {
        if (!far.isConnected()) return;
        delivered.add(data);
        for (byte cmd : dropped) if (data[cmdIndex] == cmd) return;
        far.send(data);
    }
}
