package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Category names in the dish category panel; getItem returns the name.
 */
public class DishCategoryAdapter extends ListAdapter<String> {

    public DishCategoryAdapter(Context context, ArrayList<String> list) {
        data = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return textRow(convertView, parent, getItem(position));
    }
}
