/*
 * Names the one-byte command codes as constants, grouped by range: 0x00 to 0x1E for connection,
 * module, antenna, frequency, GPIO and filter settings, 0x20 to 0x2E for inventory, 0x30 to 0x37
 * for tag access, 0x40 to 0x46 for extended GPIO and LED, and 0x50 to 0x5F for Gen2X, custom
 * inventory and product queries. Each inventory kind, including the custom one at 0x53 to 0x55,
 * takes three consecutive codes in start, stop, report order, e.g. 0x20, 0x21, 0x22. Several codes
 * inside the ranges, such as 0x0D, 0x16, 0x1F, 0x26 to 0x2B and 0x57 to 0x5A, have no name here.
 */
package com.mirerel.rfid.bean.config;

/**
 * Every field is public static final byte with a constant initialiser, so each is a compile-time
 * constant copied into callers and usable as a switch label; changing a value means recompiling
 * its users. All values are below 0x80, so none turns negative as a Java byte.
 */
public class Cmd {
    // 连接
    public static final byte CONNECT = 0x00;
    // 断开连接
    public static final byte DISCONNECT = 0x01;
    // 获取版本
    public static final byte GET_VERSION = 0x02;
    // 设置天线
    public static final byte SET_ANT_CONFIG = 0x03;
    // 获取天线
    public static final byte GET_ANT_CONFIG = 0x04;
    // 设置模块配置
    public static final byte SET_MODULE_CONFIG = 0x05;
    // 获取模块配置
    public static final byte GET_MODULE_CONFIG = 0x06;
    // 设置 Q 值
    public static final byte SET_Q = 0x07;
    // 获取 Q 值
    public static final byte GET_Q = 0x08;
    // 设置 Query
    public static final byte SET_QUERY = 0x09;
    // 获取 Query
    public static final byte GET_QUERY = 0x0A;
    // 设置标签配置
    public static final byte SET_TAG_CONFIG = 0x0B;
    // 获取标签配置
    public static final byte GET_TAG_CONFIG = 0x0C;
    // 获取 硬件信息
    public static final byte GET_HARDWARE_INFO = 0x0E;
    // 模块复位
    public static final byte RESET = 0x0F;
    // 设置频率
    public static final byte SET_FREQUENCY = 0x10;
    // 获取频率
    public static final byte GET_FREQUENCY = 0x11;
    // 设置 RF 模式
    public static final byte SET_RF_MODE = 0x12;
    // 获取 RF 模式
    public static final byte GET_RF_MODE = 0x13;
    // 开启连续载波
    public static final byte CW_ON = 0x14;
    // 关闭连续载波
    public static final byte CW_OFF = 0x15;
    // 获取模块 GPI 值
    public static final byte GET_GPI = 0x17;
    // 设置模块 GPO 值
    public static final byte SET_GPO = 0x18;
    // 模块 GPI 事件
    public static final byte GPI_EVENT = 0x19;
    // 报错
    public static final byte ERROR = 0x1A;
    // 设置内存
    public static final byte SET_MEMORY = 0x1B;
    // 信号过滤
    public static final byte SET_RSSI_FILTER = 0x1C;
    // 获取信号过滤数值
    public static final byte GET_RSSI_FILTER = 0x1D;
    // 心跳
    public static final byte HEARTBEAT = 0x1E;

    // Gen2 Inventory
    // 启动 Gen2 Inventory
    public static final byte START_INVENTORY = 0x20;
    // 停止 Gen2 Inventory
    public static final byte STOP_INVENTORY = 0x21;
    // Gen2 Inventory
    public static final byte INVENTORY = 0x22;

    // Inlay Inventory
    // 启动 Inlay Read
    public static final byte START_INLAY_READ = 0x23;
    // 停止 Inlay Read
    public static final byte STOP_INLAY_READ = 0x24;
    // Inlay Read
    public static final byte INLAY_READ = 0x25;

    // Gen2X Inventory
    // 启动 Gen2X Read
    public static final byte START_GEN2X_INVENTORY = 0x2C;
    // 停止 Gen2X Read
    public static final byte STOP_GEN2X_INVENTORY = 0x2D;
    // Gen2X Read
    public static final byte GEN2X_INVENTORY = 0x2E;

    // 读取 Tag
    public static final byte READ_TAG = 0x30;
    // 写入 Tag
    public static final byte WRITE_TAG = 0x31;
    // 锁定 Tag
    public static final byte LOCK_TAG = 0x32;
    // 销毁 Tag
    public static final byte KILL_TAG = 0x33;
    // Select Tag
    public static final byte SELECT_TAG = 0x34;
    // 设置 Select Mode
    public static final byte SET_SELECT_MODE = 0x35;
    // 写高级标签
    public static final byte WRITE_TAG_ADVANCE = 0x36;
    // 写入区块数据
    public static final byte WRITE_TAG_BLOCK = 0x37;

    // 扩展 Gpio
    public static final byte SET_EXTEND_GPIO = 0x40;
    /**
     * Read counterpart of SET_EXTEND_GPIO, the code right after it.
     */
    public static final byte GET_EXTEND_GPIO = 0x41;
    /**
     * Heartbeat code in the extended range, distinct from HEARTBEAT at 0x1E.
     */
    public static final byte EXTEND_HEARTBEAT = 0x42;
    /**
     * GPI event code in the extended range, distinct from GPI_EVENT at 0x19.
     */
    public static final byte EXTEND_GPI_EVENT = 0x43;
    // 设置扩展 LED
    public static final byte SET_EXTEND_LED = 0x44;
    // 获取扩展 GPI
    public static final byte GET_EXTEND_GPI = 0x45;
    // 设置扩展 GPO
    public static final byte SET_EXTEND_GPO = 0x46;

    // Gen2X 配置
    // 配置 Gen2X
    public static final byte SET_GEN2X = 0x50;
    // 设置 Dynamic Q
    public static final byte SET_DYNAMIC_Q = 0x51;
    // 读取 Dynamic Q
    public static final byte GET_DYNAMIC_Q = 0x52;
    // 启用自定义 Inventory
    public static final byte START_CUSTOM_INVENTORY = 0x53;
    // 停止自定义 Inventory
    public static final byte STOP_CUSTOM_INVENTORY = 0x54;
    // 自定义 Inventory
    public static final byte CUSTOM_INVENTORY = 0x55;
    // 读取回损
    public static final byte GET_RETURN_LOSS = 0x56;

    // PRBS On
    public static final byte PRBS_ON = 0x5B;
    // PRBS Off
    public static final byte PRBS_OFF = 0x5C;

    // 读取产品信息
    public static final byte GET_PRODUCT_INFO = 0x5E;
    // 读取 Gen2X 配置
    public static final byte GET_GEN2X = 0x5F;
}
