/*
 * Carries an integer event type and an optional payload, which the one-argument constructor leaves
 * null.
 */
package com.velvabex.sleepjane.widget;

public class DataChangedEvent {
    /**
     * 事件类型
     */
    public int type;
    /**
     * 附带的数据
     */
    public Object data;

    public DataChangedEvent(int type){
        this(type, null);
    }
    public DataChangedEvent(int type, Object data){
        this.type = type;
        this.data = data;
    }
}
