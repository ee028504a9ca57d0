/*
 * Transport contract for a reader link: open and check the connection, send raw bytes, hand over a
 * receive callback that the implementation runs on its own thread, then disconnect.
 */
package com.mirerel.rfid.communication;

import com.mirerel.rfid.base.Consumer;

public interface ConnectHandle {
     /**
      * 连接操作
      *
      * @return true，连接成功;false，连接失败
      */
     boolean connect();

     /**
      * 是否已连接
      *
      * @return true, 已连接；false, 未连接
      */
     boolean isConnected();

     /**
      * 发送消息的接口
      *
      * @param data 待发送的消息的byte数组
      */
     void send(byte[] data);

     /**
      * 耗时操作，需要开一个独立的线程来执行
      *
      * @param receive listen
      */
     void onReceive(Consumer<byte[]> receive);

     /**
      * 断开连接
      */
     void disconnect();

}
