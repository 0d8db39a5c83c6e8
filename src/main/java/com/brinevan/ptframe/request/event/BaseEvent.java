/*
 * Common event fields. getData casts data unchecked to whatever type the caller assigns the result
 * to.
 */
package com.brinevan.ptframe.request.event;

/**
 * 发送event的bean必须继承此对象
 */
public class BaseEvent {

    public Object data;

    public String eventKey;

    public long requestTime;

    public String requestBy;

    public <T> T getData() {
        return (T) data;
    }

}
