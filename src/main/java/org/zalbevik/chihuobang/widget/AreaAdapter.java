package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.zalbevik.chihuobang.R;

/**
 * One column of the city picker, showing region names. It keeps the list it is given, so a
 * caller that changes that list only needs notifyDataSetChanged.
 */
public class AreaAdapter extends ListAdapter<Area> {

    private LayoutInflater inflater;

    public AreaAdapter(Context context, ArrayList<Area> list) {
        inflater = LayoutInflater.from(context);
        data = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = (TextView) (convertView == null
                ? inflater.inflate(R.layout.layout_listview_item_text, parent, false) : convertView);
        txt.setText(getItem(position).getRegion_name());
        return txt;
    }
}
