package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.zalbevik.chihuobang.R;

/**
 * Category names in the dish category panel; getItem returns the name.
 */
public class DishCategoryAdapter extends ListAdapter<String> {

    private LayoutInflater inflater;

    public DishCategoryAdapter(Context context, ArrayList<String> list) {
        inflater = LayoutInflater.from(context);
        data = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = (TextView) (convertView == null
                ? inflater.inflate(R.layout.layout_listview_item_text, parent, false) : convertView);
        txt.setText(getItem(position));
        return txt;
    }
}
