/*
 * Base list adapter that keeps its items in its own list and builds every row from one layout
 * resource. getView gets a row view from AdapterHelper for the position, passes it with the item
 * to the subclass's convert, and returns the helper's view. Each mutating method changes the list
 * and then calls notifyDataSetChanged so the attached view redraws. getList returns the live list,
 * and changes made through it need a manual notify.
 */
package com.qx.fchj150301.willingox.tools.tool.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用适配器：一种行布局，子类在 convert 里用 AdapterHelper 填数据
 */
public abstract class GeneralAdapter<T> extends BaseAdapter {
    protected Context context;
    protected int layoutId;
    /**
     * Owned by the adapter: the constructor copies the given items in rather than keeping the
     * caller's collection.
     */
    protected List<T> list = new ArrayList<>();

    public GeneralAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public GeneralAdapter(Context context, int layoutId, Collection<? extends T> datas) {
        this(context, layoutId);
        list.addAll(datas);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHelper helper = AdapterHelper.get(context, convertView, parent, layoutId, position);
        convert(helper, getItem(position));
        return helper.getConvertView();
    }

    public abstract void convert(AdapterHelper adapterHelper, T item);

    public List<T> getList() {
        return list;
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> datas) {
        list.addAll(datas);
        notifyDataSetChanged();
    }

    /** isRefresh 为 true 时先清空 */
    public void addAll(Collection<? extends T> datas, boolean isRefresh) {
        if (isRefresh) {
            replaceAll(datas);
        } else {
            addAll(datas);
        }
    }

    /** 先清空再放入 */
    public void replaceAll(Collection<? extends T> datas) {
        // Copying first keeps the items when datas is this same list, which clear would otherwise
        // empty before addAll runs.
        List<T> copy = new ArrayList<>(datas);
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first item that is equal to the argument; with no match the list is
        // unchanged but a notify is still sent.
        list.remove(item);
        notifyDataSetChanged();
    }

    public void clean() {
        list.clear();
        notifyDataSetChanged();
    }
}
