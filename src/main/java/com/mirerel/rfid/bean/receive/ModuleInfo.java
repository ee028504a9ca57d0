/*
 * Holds one module setting from a reply on top of the Success command byte: type is an enum that
 * stays null until set, while option and data are plain ints that start at 0.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.ModuleSettingType;

/**
 * One module setting: its type, its option and, for the heartbeat and HID flag, its data.
 */
public class ModuleInfo extends Success {
    private ModuleSettingType type;
    private int option;
    /**
     * Setting a different type leaves data as it was, because nothing here clears it.
     */
    private int data;

    public ModuleSettingType getType() {
        return type;
    }

    public void setType(ModuleSettingType type) {
        this.type = type;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ModuleInfo{" +
                "type=" + type +
                ", option=" + option +
                ", data=" + data +
                '}';
    }
}
