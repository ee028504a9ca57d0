/*
 * Callback through which GPI state changes are delivered as GpiEvent.
 */
package com.mirerel.rfid.communication;

import com.mirerel.rfid.bean.receive.GpiEvent;

public interface GpiStatusHandle {
     /**
      * 获取GPI状态信息
      *
      * @param info gpi event
      */
     void onGpiStatusChanged(GpiEvent info);
}
