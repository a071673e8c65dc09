package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.zalbevik.chihuobang.R;

/**
 * One column of the birthday picker (year, month or day). Each row is a TextView whose text is
 * the number alone, since callers read the chosen value back from the tapped row's text.
 */
public class AgeAdapter extends ListAdapter<Integer> {

    private LayoutInflater inflater;

    public AgeAdapter(Context context, ArrayList<Integer> list) {
        inflater = LayoutInflater.from(context);
        data = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = (TextView) (convertView == null
                ? inflater.inflate(R.layout.layout_listview_item_text, parent, false) : convertView);
        txt.setText(Integer.toString(getItem(position)));
        return txt;
    }
}
