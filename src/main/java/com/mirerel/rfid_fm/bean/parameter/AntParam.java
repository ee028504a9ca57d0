/*
 * Groups the antenna settings as plain values in one object, with a field for each of the TLV
 * parameter types: single-byte or four-byte settings as ints, antenna powers as Power entries and
 * the query settings as integer lists. Setters store the given lists by reference and getters
 * return that same reference, so changes made through either side are shared. None of the TLV
 * defaults are applied here: ints start at 0 and lists at null until set.
 */
package com.mirerel.rfid_fm.bean.parameter;

import java.util.List;

public class AntParam {

    /**
     * Mirrors SaveMode.mode; 0 unless set, whereas SaveMode itself defaults to 1.
     */
    private int saveMode;
    private int heartbeat;
    /**
     * Mirrors ProfileNum.number; 0 here, though ProfileNum starts at 23.
     */
    private int profileNum;
    private int target;
    /**
     * Mirrors Session.session; 0 here, though Session starts at 2.
     */
    private int session;
    private int tagFocus;
    /**
     * Mirrors AntChannel, which starts at 1; here it is 0 until set.
     */
    private int antChannel;
    /**
     * Same entry layout AntPower encodes; null until set, which toString prints as "null".
     */
    private List<Power> antPower;
    /**
     * Each list mirrors the list of the matching query parameter class; all three stay null until
     * set.
     */
    private List<Integer> queryTime;
    private List<Integer> queryCount;
    private List<Integer> queryCircle;
    private int antInterval;
    private int antCircleInterval;
    private int antCircleCount;

    public int getSaveMode() {
        return saveMode;
    }

    public void setSaveMode(int saveMode) {
        this.saveMode = saveMode;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public int getProfileNum() {
        return profileNum;
    }

    public void setProfileNum(int profileNum) {
        this.profileNum = profileNum;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getTagFocus() {
        return tagFocus;
    }

    public void setTagFocus(int tagFocus) {
        this.tagFocus = tagFocus;
    }

    public int getAntChannel() {
        return antChannel;
    }

    public void setAntChannel(int antChannel) {
        this.antChannel = antChannel;
    }

    public List<Power> getAntPower() {
        return antPower;
    }

    public void setAntPower(List<Power> antPower) {
        this.antPower = antPower;
    }

    public List<Integer> getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(List<Integer> queryTime) {
        this.queryTime = queryTime;
    }

    public List<Integer> getQueryCount() {
        return queryCount;
    }

    public void setQueryCount(List<Integer> queryCount) {
        this.queryCount = queryCount;
    }

    public List<Integer> getQueryCircle() {
        return queryCircle;
    }

    public void setQueryCircle(List<Integer> queryCircle) {
        this.queryCircle = queryCircle;
    }

    public int getAntInterval() {
        return antInterval;
    }

    public void setAntInterval(int antInterval) {
        this.antInterval = antInterval;
    }

    public int getAntCircleInterval() {
        return antCircleInterval;
    }

    public void setAntCircleInterval(int antCircleInterval) {
        this.antCircleInterval = antCircleInterval;
    }

    public int getAntCircleCount() {
        return antCircleCount;
    }

    public void setAntCircleCount(int antCircleCount) {
        this.antCircleCount = antCircleCount;
    }

    @Override
    public String toString() {
        // The field order here differs from the declaration order, and each list starts on its own
        // line so long lists stay readable.
        return "AntParam{" +
                "saveMode=" + saveMode +
                ", heartbeat=" + heartbeat +
                ", profileNum=" + profileNum +
                ", target=" + target +
                ", session=" + session +
                ", tagFocus=" + tagFocus +
                ", antInterval=" + antInterval +
                ", antCircleInterval=" + antCircleInterval +
                ", antCircleCount=" + antCircleCount +
                ", antChannel=" + antChannel +
                ", \nantPower=" + antPower +
                ", \nqueryTime=" + queryTime +
                ", \nqueryCount=" + queryCount +
                ", \nqueryCircle=" + queryCircle +
                '}';
    }
}
