/*
 * Abstracts the link to the reader: opening and checking a connection, sending raw bytes,
 * registering a receive consumer, and closing it.
 */
package com.mirerel.rfid_fm.communication;

import com.mirerel.rfid_fm.base.Consumer;

public interface ConnectHandle {
    //连接读写器
    public boolean connect();

    //判断是否连接
    public boolean isConnected();

    //发送数据
    public void send(byte[] data);

    //接收数据
    public void onReceive(Consumer<byte[]> receive);

    //断开连接
    public void disconnect();
}
