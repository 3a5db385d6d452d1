/*
 * Base RecyclerView adapter holding one list of items, counting a null list as empty and returning
 * null from getItem for positions outside the range given by getItemCount.
 */
package com.velvabex.sleepjane.ui.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 描述:      基础Adapter,处理集合
 */

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> items;

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Stores the given list reference and redraws every row.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItem(int position) {
        return position < getItemCount() && position >= 0 ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    public int getSize() {
        return items == null ? 0 : items.size();
    }
}
