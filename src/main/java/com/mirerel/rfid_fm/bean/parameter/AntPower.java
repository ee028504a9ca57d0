/*
 * Encodes a list of Power entries as one TLV parameter, four bytes per entry: two bytes of output
 * power followed by two bytes of write power. Decoding splits VALUE into those groups and rebuilds
 * Power objects. Encoding needs a non-empty list and leaves the write-power bytes zero when they
 * would repeat the output power, which Power.getWritePower turns back into the output power.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class AntPower extends TLVParameter {

    protected List<Power> powerList;

    public AntPower() {
        TAG = AntParamType.ANT_POWER.getValue();
    }

    public AntPower(byte[] antPower) {
        decodeByte(antPower);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {
        // A value length not divisible by four is rejected, so every loop step has a full group;
        // for example, LENGTH 8 yields two Power entries.
        if (LENGTH % 4 != 0) throw new RuntimeException("incorrect type");
        powerList = new ArrayList<>();
        for (int i = 0; i < value.length; i += 4) {
            int outputPower = ArrayUtils.byteArrayToInt(value, i, 2, false);
            int writePower = ArrayUtils.byteArrayToInt(value, i + 2, 2, false);
            Power power = new Power();
            power.setOutputPower(outputPower);
            power.setWritePower(writePower);
            powerList.add(power);
        }
    }

    @Override
    protected void encodeByteSpecific() {
        // An unset or empty list throws, so a zero-length value is never produced.
        if (powerList == null || powerList.isEmpty()) {
            throw new RuntimeException("AntennaList not set for parameter of type " + AntPower.class.getSimpleName());
        }
        // Four bytes per entry; for example, three entries give LENGTH 12 and a 14-byte frame from
        // encodeByte.
        LENGTH = (byte) (powerList.size() << 2);
        VALUE = new byte[LENGTH];
        for (int i = 0; i < powerList.size(); i++) {
            Power power = powerList.get(i);
            byte[] outputPower = ArrayUtils.intToByteArray(power.getOutputPower());
            VALUE[i * 4] = outputPower[3];
            VALUE[i * 4 + 1] = outputPower[2];
            // write power stays zero when it equals the output power
            if (power.getOutputPower() != power.getWritePower()) {
                // getWritePower falls back to the output power when none is stored, so an entry
                // without a write power also skips this branch.
                byte[] writePower = ArrayUtils.intToByteArray(power.getWritePower());
                VALUE[i * 4 + 2] = writePower[3];
                VALUE[i * 4 + 3] = writePower[2];
            }
        }
    }

    public List<Power> getPowerList() {
        return powerList;
    }

    public void setPowerList(List<Power> powerList) {
        this.powerList = powerList;
    }

    /**
     * Creates the list on first use, so entries can be added one at a time before encoding without
     * calling setPowerList.
     */
    public void addToPowerList(Power power) {
        if (powerList == null) {
            powerList = new ArrayList<>();
        }
        powerList.add(power);
    }
}
