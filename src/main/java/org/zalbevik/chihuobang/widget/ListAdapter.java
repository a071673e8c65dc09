package org.zalbevik.chihuobang.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows in data; subclasses only build the row views.
 * addData and clear do not notify, so callers call notifyDataSetChanged afterwards.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

    protected List<T> data = new ArrayList<T>();

    /**
     * Appends the rows; a null list adds nothing.
     */
    public void addData(List<? extends T> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    public void clear() {
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row of plain text (layout_listview_item_text), reusing convertView when given.
     */
    protected TextView textRow(View convertView, ViewGroup parent, CharSequence text) {
        TextView txt = (TextView) (convertView == null ? LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_listview_item_text, parent, false) : convertView);
        txt.setText(text);
        return txt;
    }
}
