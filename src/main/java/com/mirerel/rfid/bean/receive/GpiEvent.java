package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.Event;

/**
 * A change of a GPI input: the edge and the input number.
 */
public class GpiEvent extends Success {
    private Event event;
    private int no;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    @Override
    public String toString() {
        return "GpiEvent{" +
                "event=" + event +
                ", no=" + no +
                '}';
    }
}
