package com.velvabex.sleepjane.model;

/**
 * 曲目取消勾选的事件, 下载列表据此更新全选框
 */
public class ModelFlag extends ModelBase {
}
