package com.velvabex.sleepjane.model;

/**
 * EventBus 事件的基类, 订阅者按子类区分事件
 */
public class ModelBase {
}
