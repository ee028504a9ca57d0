/*
 * Packs query parameters into a 3-byte payload of Select, Session and Target enum values, built
 * through the Builder.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.Select;
import com.mirerel.rfid.bean.config.Session;
import com.mirerel.rfid.bean.config.Target;

public class QueryConfig {

    // Select|Session|Target
    private final byte[] data = new byte[1 + 1 + 1];

    public QueryConfig(Builder builder) {
        // Each byte comes straight from the enum's getValue(); a setter given null makes this
        // constructor throw NullPointerException.
        data[0] = builder.select.getValue();
        data[1] = builder.session.getValue();
        data[2] = builder.target.getValue();
    }

    /**
     * Returns the array itself, so writes by the caller alter it.
     */
    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * The defaults are SELECT_ALL, S0 and AB, so build() needs no setters.
         */
        private Select select = Select.SELECT_ALL;
        private Session session = Session.S0;
        private Target target = Target.AB;

        public Builder setSelect(Select select) {
            this.select = select;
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

        public QueryConfig build() {
            return new QueryConfig(this);
        }
    }
}
