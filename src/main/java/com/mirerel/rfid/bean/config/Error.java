/*
 * Integer status codes: 0 for success and consecutive failure codes from 0xBB9 (3001) to 0xBBC
 * (3004).
 */
package com.mirerel.rfid.bean.config;

public class Error {
    // 成功
    public static final int SUCCESS = 0x000;
    // 未知错误
    public static final int UNKNOWN = 0xBB9;
    // 正在读取
    public static final int READING = 0xBBA;
    // 超时
    public static final int TIMEOUT = 0xBBB;
    // 不支持的操作
    public static final int NOT_SUPPORT = 0xBBC;
}
