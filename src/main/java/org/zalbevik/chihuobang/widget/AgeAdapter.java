package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One column of the birthday picker (year, month or day). Each row is a TextView whose text is
 * the number alone, since callers read the chosen value back from the tapped row's text.
 */
public class AgeAdapter extends ListAdapter<Integer> {

    public AgeAdapter(Context context, ArrayList<Integer> list) {
        data = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return textRow(convertView, parent, Integer.toString(getItem(position)));
    }
}
