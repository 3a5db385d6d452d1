/*
 * An immutable EventBus event carrying one long, set once in the constructor.
 */
package com.velvabex.sleepjane.model;

/**
 * 携带一个长整数的事件 (TimerTaskService: 定时剩余毫秒数)
 */
public class LongValue extends ModelBase {
    private final long value;

    public LongValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
