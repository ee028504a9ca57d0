/*
 * Serializes a complete per-antenna inventory setup into a fixed 18-byte payload. Builder starts
 * with defaults for every field, build() hands it to the constructor, which writes each value at a
 * fixed offset, and getData() returns the array itself rather than a copy, so writes by the caller
 * change the payload.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.Action;
import com.mirerel.rfid.bean.config.QType;
import com.mirerel.rfid.bean.config.RFMode;
import com.mirerel.rfid.bean.config.Session;
import com.mirerel.rfid.bean.config.Target;
import com.mirerel.rfid.util.ArrayUtils;

public class CustomInventoryConfig {

    // 天线ID|Session|Target|Power|Frequency|RFMode|QType|QInit|QMax|QMin|FastID|Action|DutyCycle
    private final byte[] data = new byte[1 + 1 + 1 + 2 + 4 + 2 + 1 + 1 + 1 + 1 + 1 + 1 + 1];

    /**
     * The field sizes sum to 18, giving offsets 0 to 17; adding a field means changing both the
     * array size and every later index below.
     */
    public CustomInventoryConfig(Builder builder) {
        data[0] = (byte) builder.antId;
        data[1] = builder.session.getValue();
        data[2] = builder.target.getValue();
        // Power takes bytes 2–3 of intToByteArray's result, while frequency on the next line
        // copies all four bytes to offsets 5–8.
        System.arraycopy(ArrayUtils.intToByteArray(builder.power), 2, data, 3, 2);
        System.arraycopy(ArrayUtils.intToByteArray(builder.frequency), 0, data, 5, 4);
        // The RFMode value is run through intToByteArray, and its bytes 2–3 land at offsets 9–10.
        System.arraycopy(ArrayUtils.intToByteArray(builder.rfMode.getValue()), 2, data, 9, 2);
        data[11] = builder.qType.getValue();
        // The casts keep only the low eight bits, so a Q value of 300 would be sent as 44; the
        // write order is init, max, min, which differs from the builder's field order.
        data[12] = (byte) builder.qInit;
        data[13] = (byte) builder.qMax;
        data[14] = (byte) builder.qMin;
        data[15] = builder.fastId ? (byte) 0x01 : (byte) 0x00;
        data[16] = builder.action.getValue();
        data[17] = (byte) builder.dutyCycle;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private int antId;
        /**
         * Defaults: session S0, target AB, power 2700, RF mode MODE_15, dynamic Q with init 5, max
         * 9 and min 0; antId, frequency and duty cycle start at 0 and FastID is off.
         */
        private Session session = Session.S0;
        private Target target = Target.AB;
        private int power = 2700;
        private int frequency;
        private RFMode rfMode = RFMode.MODE_15;
        private QType qType = QType.DYNAMIC;
        private int qInit = 5;
        private int qMin;
        private int qMax = 9;
        private boolean fastId;
        private Action action = Action.SWITCH_ANTENNA_AND_INVENTORY;
        private int dutyCycle;

        public Builder setAntId(int antId) {
            this.antId = antId;
            return this;
        }

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder setTarget(Target target) {
            this.target = target;
            return this;
        }

        public Builder setPower(int power) {
            this.power = power;
            return this;
        }

        public Builder setFrequency(int frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder setRfMode(RFMode rfMode) {
            this.rfMode = rfMode;
            return this;
        }

        public Builder setQType(QType qType) {
            this.qType = qType;
            return this;
        }

        public Builder setQInit(int qInit) {
            this.qInit = qInit;
            return this;
        }

        public Builder setQMin(int qMin) {
            this.qMin = qMin;
            return this;
        }

        public Builder setQMax(int qMax) {
            this.qMax = qMax;
            return this;
        }

        public Builder setFastId(boolean fastId) {
            this.fastId = fastId;
            return this;
        }

        public Builder setAction(Action action) {
            this.action = action;
            return this;
        }

        public Builder setDutyCycle(int dutyCycle) {
            this.dutyCycle = dutyCycle;
            return this;
        }

        public CustomInventoryConfig build() {
            return new CustomInventoryConfig(this);
        }
    }
}
