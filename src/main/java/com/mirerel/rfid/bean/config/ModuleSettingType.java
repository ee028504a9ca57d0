/*
 * Setting type codes for module configuration: TYPE_GET_TEMPERATURE at 0x00, then a contiguous run
 * from 0x10 to 0x20, one code per switch, flag or timing value. valueOf inverts getValue for every
 * listed code, and every unlisted code collapses to TYPE_GET_TEMPERATURE.
 */
package com.mirerel.rfid.bean.config;

public enum ModuleSettingType {
    // 获取模块温度
    TYPE_GET_TEMPERATURE((byte) 0x00),
    // INV 标志时间
    TYPE_INV_FLAG_TIME((byte) 0x10),
    // 占空比时间 MS
    TYPE_DUTY_CYCLE_TIME_MS((byte) 0x11),
    // 占空比时间 PERT
    TYPE_DUTY_CYCLE_TIME_PERT((byte) 0x12),
    // 蓝牙参数
    TYPE_BLE_FLAG((byte) 0x13),
    // 设备是否 64 天线
    TYPE_64ANT_FLAG((byte) 0x14),
    // 蜂鸣器开关
    TYPE_BUZZER_SWITCHER((byte) 0x15),
    // Debug 开关
    TYPE_DEBUG_SWITCHER((byte) 0x16),
    // Flash 开关
    TYPE_FLASH_SWITCHER((byte) 0x17),
    // LED 开关
    TYPE_LED_SWITCHER((byte) 0x18),
    // 波特率
    TYPE_BAUD((byte) 0x19),
    // 心跳
    TYPE_HEARTBEAT((byte) 0x1A),
    // Hid 开关
    TYPE_HID_FLAG((byte) 0x1B),
    // 写功率
    TYPE_WRITE_POWER((byte) 0x1C),
    // CRC PC 开关
    TYPE_CRC_PC_FLAG((byte) 0x1D),
    // 回损开关
    TYPE_RETURN_LOSS_SWITCH((byte) 0x1E),
    // 相位开关
    TYPE_PHASE_SWITCH((byte) 0x1F),
    // 防抖时间
    TYPE_SET_GPI_DEBOUNCE_TIME((byte) 0x20),
    ;

    /**
     * All codes stay at or below 0x20, so the byte is never negative and widens to the same number
     * as its decimal case label without masking.
     */
    private final byte value;

    ModuleSettingType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Case labels are written in decimal while the constants are in hex: 16 is 0x10 and 32 is
     * 0x20. For example 0x1C is 28, which returns TYPE_WRITE_POWER.
     */
    public static ModuleSettingType valueOf(int value) {
        switch (value) {
            case 16:
                return TYPE_INV_FLAG_TIME;
            case 17:
                return TYPE_DUTY_CYCLE_TIME_MS;
            case 18:
                return TYPE_DUTY_CYCLE_TIME_PERT;
            case 19:
                return TYPE_BLE_FLAG;
            case 20:
                return TYPE_64ANT_FLAG;
            case 21:
                return TYPE_BUZZER_SWITCHER;
            case 22:
                return TYPE_DEBUG_SWITCHER;
            case 23:
                return TYPE_FLASH_SWITCHER;
            case 24:
                return TYPE_LED_SWITCHER;
            case 25:
                return TYPE_BAUD;
            case 26:
                return TYPE_HEARTBEAT;
            case 27:
                return TYPE_HID_FLAG;
            case 28:
                return TYPE_WRITE_POWER;
            case 29:
                return TYPE_CRC_PC_FLAG;
            case 30:
                return TYPE_RETURN_LOSS_SWITCH;
            case 31:
                return TYPE_PHASE_SWITCH;
            case 32:
                return TYPE_SET_GPI_DEBOUNCE_TIME;
            // Codes 1 to 15, anything above 32 and negatives all land here, so an unknown setting
            // reads as the temperature query.
            case 0:
            default:
                return TYPE_GET_TEMPERATURE;
        }
    }
}
