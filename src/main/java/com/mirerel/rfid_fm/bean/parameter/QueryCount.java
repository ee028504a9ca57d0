/*
 * Encodes a list of integer counts as a single TLV parameter with four bytes per entry, tagged
 * QUERY_COUNT when built empty. decodeByteSpecific walks VALUE four bytes at a time to rebuild the
 * list. encodeByteSpecific refuses an unset or empty list, then writes each entry's
 * intToByteArrayRe bytes at its own offset.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryCount extends TLVParameter {

    protected List<Integer> queryCountList;

    public QueryCount() {
        TAG = AntParamType.QUERY_COUNT.getValue();
    }

    public QueryCount(byte[] queryCount) {
        decodeByte(queryCount);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {
        // A length that is not a multiple of four throws; for example, 8 bytes become two counts.
        if (LENGTH % 4 != 0) throw new RuntimeException("incorrect type");
        queryCountList = new ArrayList<>();
        for (int i = 0; i < value.length; i += 4) {
            int time = ArrayUtils.byteArrayToInt(value, i, 4, false);
            queryCountList.add(time);
        }
    }

    @Override
    protected void encodeByteSpecific() {
        if (queryCountList == null || queryCountList.isEmpty()) {
            throw new RuntimeException("QueryCountList not set for parameter of type " + QueryCount.class.getSimpleName());
        }
        // Four bytes per count; for example, two counts give LENGTH 8.
        LENGTH = (byte) (queryCountList.size() << 2);
        VALUE = new byte[LENGTH];
        for (int i = 0; i < queryCountList.size(); i++) {
            int time = queryCountList.get(i);
            byte[] temp = ArrayUtils.intToByteArrayRe(time);
            // Count i occupies bytes i*4 through i*4+3 of VALUE.
            System.arraycopy(temp, 0, VALUE, i * 4, temp.length);
        }
    }

    public List<Integer> getQueryCountList() {
        return queryCountList;
    }

    public void setQueryCountList(List<Integer> queryCountList) {
        this.queryCountList = queryCountList;
    }

    /**
     * Starts a new list if none exists, then appends.
     */
    public void addToQueryCountList(int count) {
        if (queryCountList == null) {
            queryCountList = new ArrayList<>();
        }
        queryCountList.add(count);
    }
}
