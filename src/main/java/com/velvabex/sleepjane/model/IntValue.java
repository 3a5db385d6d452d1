/*
 * An immutable EventBus event carrying one int, set once in the constructor.
 */
package com.velvabex.sleepjane.model;

/**
 * 携带一个整数的事件 (PlayerManager: 0 已是第一首, 1 已是最后一首)
 */
public class IntValue extends ModelBase {
    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
