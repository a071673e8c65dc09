package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.zalbevik.chihuobang.R;

/**
 * Left column of the dish filter: the filter groups, with the selected one highlighted. Group 0
 * is selected at first.
 */
public class GroupAdapter extends ListAdapter<String> {

    private LayoutInflater inflater;
    private int selectedPosition = 0;

    public GroupAdapter(Context context, String[] names) {
        inflater = LayoutInflater.from(context);
        data = Arrays.asList(names);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = (TextView) (convertView == null
                ? inflater.inflate(R.layout.layout_listview_item_text, parent, false) : convertView);
        txt.setText(getItem(position));
        txt.setActivated(position == selectedPosition);
        return txt;
    }
}
