package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Left column of the dish filter: the filter groups, with the selected one highlighted. Group 0
 * is selected at first.
 */
public class GroupAdapter extends ListAdapter<String> {

    private int selectedPosition = 0;

    public GroupAdapter(Context context, String[] names) {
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
        TextView txt = textRow(convertView, parent, getItem(position));
        txt.setActivated(position == selectedPosition);
        return txt;
    }
}
