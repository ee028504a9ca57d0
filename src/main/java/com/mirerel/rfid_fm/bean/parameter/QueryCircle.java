/*
 * Encodes a list of integers as one TLV parameter, each entry four bytes produced by
 * ArrayUtils.intToByteArrayRe and read back with byteArrayToInt. Decoding rebuilds the list from
 * VALUE in four-byte steps. Encoding requires a non-empty list, sets LENGTH at four bytes per
 * entry and copies each entry into its slot in list order.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryCircle extends TLVParameter {

    protected List<Integer> queryCircleList;

    public QueryCircle() {
        TAG = AntParamType.QUERY_CIRCLE.getValue();
    }

    public QueryCircle(byte[] queryCircle) {
        decodeByte(queryCircle);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {
        // Rejects a value length not divisible by four; for example, LENGTH 12 decodes to three
        // entries.
        if (LENGTH % 4 != 0) throw new RuntimeException("incorrect type");
        queryCircleList = new ArrayList<>();
        for (int i = 0; i < value.length; i += 4) {
            int time = ArrayUtils.byteArrayToInt(value, i, 4, false);
            queryCircleList.add(time);
        }
    }

    @Override
    protected void encodeByteSpecific() {
        // Null or empty lists throw instead of encoding an empty value.
        if (queryCircleList == null || queryCircleList.isEmpty()) {
            throw new RuntimeException("QueryCircleList not set for parameter of type " + QueryCircle.class.getSimpleName());
        }
        LENGTH = (byte) (queryCircleList.size() << 2);
        VALUE = new byte[LENGTH];
        for (int i = 0; i < queryCircleList.size(); i++) {
            int time = queryCircleList.get(i);
            byte[] temp = ArrayUtils.intToByteArrayRe(time);
            // Entry i lands at offset i*4; for example, the third entry fills bytes 8 to 11.
            System.arraycopy(temp, 0, VALUE, i * 4, temp.length);
        }
    }

    public List<Integer> getQueryCircleList() {
        return queryCircleList;
    }

    public void setQueryCircleList(List<Integer> queryCircleList) {
        this.queryCircleList = queryCircleList;
    }

    /**
     * Creates the list on first add, so entries can be added without calling the setter first.
     */
    public void addToQueryCircleList(int time) {
        if (queryCircleList == null) {
            queryCircleList = new ArrayList<>();
        }
        queryCircleList.add(time);
    }
}
