/*
 * Callback that receives each heartbeat reported by the reader module.
 */
package com.mirerel.rfid.communication;

import com.mirerel.rfid.bean.receive.Heartbeat;

public interface HeartbeatHandle {
    /**
     * 读写模块的心跳回调
     *
     * @param heartbeat 心跳
     */
    void onHeartbeat(Heartbeat heartbeat);
}
