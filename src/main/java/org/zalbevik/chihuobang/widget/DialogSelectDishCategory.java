/*
 * Dialog with no title, docked to the right edge with the RightPop animation, that wraps a single
 * list view. Callers obtain the list through getList to fill it and react to it, and an outside
 * touch closes the dialog.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.ListView;

import org.zalbevik.chihuobang.R;

public class DialogSelectDishCategory extends Dialog {

    private ListView listView;

    public DialogSelectDishCategory(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_dish_category);
        Window window = this.getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.RightPop);
        setCanceledOnTouchOutside(true);
        listView = (ListView) this.findViewById(R.id.list);
    }

    public ListView getList() {
        return listView;
    }
}
