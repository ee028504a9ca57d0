/*
 * Holds two tag flags from a reply on top of the Success command byte; both start false, are set
 * independently, and toString prints them as true or false.
 */
package com.mirerel.rfid.bean.receive;

/**
 * Tag config: the fast ID and tag focus flags.
 */
public class TagSet extends Success {
    private boolean fastId;
    private boolean focus;

    public boolean isFastId() {
        return fastId;
    }

    public void setFastId(boolean fastId) {
        this.fastId = fastId;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    @Override
    public String toString() {
        return "TagSet{" +
                "fastId=" + fastId +
                ", focus=" + focus +
                '}';
    }
}
