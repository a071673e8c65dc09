package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Right column of the dish filter: the choices of the selected group, with the chosen one
 * highlighted.
 */
public class ChildAdapter extends ListAdapter<String> {

    private int selectedPosition = -1;

    public ChildAdapter(Context context) {
    }

    /**
     * Null slots of the array are left out, so a row of names filled from its start shows only
     * its names. The highlight is cleared, as the choices are another group's.
     */
    public void setChildData(String[] names) {
        data = new ArrayList<String>();
        for (String name : names) {
            if (name != null) {
                data.add(name);
            }
        }
        selectedPosition = -1;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = textRow(convertView, parent, getItem(position));
        txt.setActivated(position == selectedPosition);
        return txt;
    }
}
