package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One column of the city picker, showing region names. It keeps the list it is given, so a
 * caller that changes that list only needs notifyDataSetChanged.
 */
public class AreaAdapter extends ListAdapter<Area> {

    public AreaAdapter(Context context, ArrayList<Area> list) {
        data = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return textRow(convertView, parent, getItem(position).getRegion_name());
    }
}
