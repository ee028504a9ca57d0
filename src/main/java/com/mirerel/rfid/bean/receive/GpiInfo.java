/*
 * Holds one GPIO input port's number, its current value and its configured setting as read back
 * from the reader, extending Success.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.GpiSetting;
import com.mirerel.rfid.bean.config.GpioValue;

/**
 * GpiInfo CMD_GET_GPI_INFO GPIO 输入口配置
 */
public class GpiInfo extends Success {

    /**
     * GPIO 输入口编号
     */
    private int no;

    /**
     * Both reference fields start null until their setters run, and toString then prints them as
     * null.
     */
    private GpioValue value;

    private GpiSetting setting;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public GpioValue getValue() {
        return value;
    }

    public void setValue(GpioValue value) {
        this.value = value;
    }

    public GpiSetting getSetting() {
        return setting;
    }

    public void setSetting(GpiSetting setting) {
        this.setting = setting;
    }

    @Override
    public String toString() {
        return "GpiInfo{" +
                "no=" + no +
                ", value=" + value +
                ", setting=" + setting +
                '}';
    }
}
