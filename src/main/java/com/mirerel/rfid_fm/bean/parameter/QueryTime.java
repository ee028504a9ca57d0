/*
 * Encodes a list of integer times as one TLV parameter, tagged QUERY_TIME when built empty, with
 * every entry taking four bytes. Decoding reads VALUE in four-byte steps into a fresh list.
 * Encoding demands at least one entry and writes the entries back to back in list order.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryTime extends TLVParameter {

    protected List<Integer> queryTimeList;

    public QueryTime() {
        TAG = AntParamType.QUERY_TIME.getValue();
    }

    public QueryTime(byte[] queryTime) {
        decodeByte(queryTime);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {
        // Throws unless the value splits evenly into four-byte entries; for example, 4 bytes give
        // one time.
        if (LENGTH % 4 != 0) throw new RuntimeException("incorrect type");
        queryTimeList = new ArrayList<>();
        for (int i = 0; i < value.length; i += 4) {
            int time = ArrayUtils.byteArrayToInt(value, i, 4, false);
            queryTimeList.add(time);
        }
    }

    @Override
    protected void encodeByteSpecific() {
        // A missing or empty list throws before any length is set.
        if (queryTimeList == null || queryTimeList.isEmpty()) {
            throw new RuntimeException("QueryTimeList not set for parameter of type " + QueryTime.class.getSimpleName());
        }
        LENGTH = (byte) (queryTimeList.size() << 2);
        VALUE = new byte[LENGTH];
        for (int i = 0; i < queryTimeList.size(); i++) {
            int time = queryTimeList.get(i);
            byte[] temp = ArrayUtils.intToByteArrayRe(time);
            // Time i is written at offset i*4, keeping entries in list order.
            System.arraycopy(temp, 0, VALUE, i * 4, temp.length);
        }
    }

    public List<Integer> getQueryTimeList() {
        return queryTimeList;
    }

    public void setQueryTimeList(List<Integer> queryTimeList) {
        this.queryTimeList = queryTimeList;
    }

    /**
     * Allocates the list on first use and appends.
     */
    public void addToQueryTimeList(int time) {
        if (queryTimeList == null) {
            queryTimeList = new ArrayList<>();
        }
        queryTimeList.add(time);
    }
}
