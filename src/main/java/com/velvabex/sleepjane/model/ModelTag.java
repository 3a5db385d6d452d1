package com.velvabex.sleepjane.model;

/**
 * 播放列表有变化的事件, 播放列表页据此重新加载
 */
public class ModelTag extends ModelBase {
}
