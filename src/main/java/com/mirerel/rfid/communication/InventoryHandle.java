/*
 * Callback that receives each tag reported during an inventory.
 */
package com.mirerel.rfid.communication;

import com.mirerel.rfid.bean.receive.InventoryTag;

public interface InventoryHandle {
    /**
     * 读写模块的轮询回调
     */
    void onInventory(InventoryTag tag);
}
