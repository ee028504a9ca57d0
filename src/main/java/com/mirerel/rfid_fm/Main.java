/*
 * Demo entry point that prints a mask from getMask, then creates a reader, registers an inventory
 * printer and raw send and receive hex dumps, and connects over a serial port. Only when connect
 * returns true does it queue one task on the thread pool that issues select mode, select, kill,
 * Gen2X parameter set and get, and Gen2X inventory start and stop in that order, each printing its
 * success or failure result.
 */
package com.mirerel.rfid_fm;

import com.mirerel.connect.port.SerialPortHandle;
import com.mirerel.rfid.Reader;
import com.mirerel.rfid.bean.config.AppSize;
import com.mirerel.rfid.bean.config.Gen2XCode;
import com.mirerel.rfid.bean.config.Gen2XCr;
import com.mirerel.rfid.bean.config.Gen2XCrProtection;
import com.mirerel.rfid.bean.config.Gen2XCrypto;
import com.mirerel.rfid.bean.config.Gen2XIdType;
import com.mirerel.rfid.bean.config.Gen2XMode;
import com.mirerel.rfid.bean.config.Select;
import com.mirerel.rfid.bean.send.Gen2XConfig;
import com.mirerel.rfid.bean.send.Gen2XParam;
import com.mirerel.rfid.bean.send.SelectConfig;
import com.mirerel.rfid_fm.process.FMReaderImpl;
import com.mirerel.rfid.util.ArrayUtils;
import com.mirerel.rfid.util.ThreadPool;

public class Main {
    /**
     * Each byte holds four two-bit fields, so the word index picks the byte (beginWd / 4) and the
     * bit pair within it (beginWd % 4 * 2), and that pair is set to 11. For beginWd 2: index 0,
     * shift 4, res becomes {0x30, 0x00}. Values of 8 or more, or negative ones, index outside the
     * two-byte array and throw.
     */
    private static byte[] getMask(int beginWd) {
        byte[] res = new byte[2];
        int byteIndex = beginWd / 4;
        int bitIndex = beginWd % 4 * 2;
        res[byteIndex] |= (0x03 << bitIndex);
        return res;
    }

    public static void main(String[] args) {
        byte[] res = getMask(2);
        System.out.println(ArrayUtils.bytesToHexString(res, 0, res.length));
        Reader reader = FMReaderImpl.create();
        reader.setInventoryCallback(inventoryTag -> System.out.println(inventoryTag.toString()));
        reader.setOriginalDataCallback(
                send -> System.out.println("send:" + ArrayUtils.bytesToHexString(send, 0, send.length)),
                receive -> System.out.println("recv:" + ArrayUtils.bytesToHexString(receive, 0, receive.length)));
        // A false result skips the whole command sequence below.
        boolean connect = reader.connect(new SerialPortHandle("COM51", 115200));
        if (connect) {
            // The commands run on a pool thread rather than on main.
            ThreadPool.execute(() -> {
                reader.setSelectMode(Select.SELECT_ALL, success -> System.out.println(success.toString()), failure -> System.out.println(failure.toString()));
                reader.selectTag(new SelectConfig.Builder().setData("12346F120000000228CB438D12345678").build(),
                        success -> System.out.println(success.toString()), failure -> System.out.println(failure.toString()));
                reader.killTag("00000000", success -> System.out.println(success.toString()), failure -> System.out.println(failure.toString()));
                reader.setGen2XParam(new Gen2XParam.Builder().setCrypto(Gen2XCrypto.Non_Encrypt).setCode(Gen2XCode.RFU).setCr(Gen2XCr.ID32)
                        .setCrProtection(Gen2XCrProtection.None).setIdType(Gen2XIdType.None).build(), success -> System.out.println(success.toString()), failure -> System.out.println(failure.toString()));
                reader.getGen2XParam(success -> System.out.println(success.toString()), failure -> System.out.println(failure.toString()));
                reader.startGen2XInventory(new Gen2XConfig.Builder().setAppSize(AppSize.RFU).setAppId("0001").setMode(Gen2XMode.Normal).build(), success -> System.out.println(success.toString()), failure -> System.out.println(failure.toString()));
                reader.stopGen2XInventory(success -> System.out.println(success.toString()), failure -> System.out.println(failure.toString()));
            });
        }
    }
}
