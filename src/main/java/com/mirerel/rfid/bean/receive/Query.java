/*
 * Holds the query setting of a reply as three enums on top of the Success command byte. Each
 * starts null, and toString prints "null" for any that was not set.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.Select;
import com.mirerel.rfid.bean.config.Session;
import com.mirerel.rfid.bean.config.Target;

/**
 * Query setting: select mode, session and target.
 */
public class Query extends Success {
    private Select select;
    /**
     * When these are filled through Session.valueOf(int) and Target.valueOf(int), unknown codes
     * arrive as S0 and A rather than null.
     */
    private Session session;
    private Target target;

    public Select getSelect() {
        return select;
    }

    public void setSelect(Select select) {
        this.select = select;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "Query{" +
                "select=" + select +
                ", session=" + session +
                ", target=" + target +
                '}';
    }
}
