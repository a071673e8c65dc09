/*
 * Bottom sheet with no title, built like the age picker but from the city layout and its own
 * cancel and confirm ids. It exposes a cancel text, a confirm text and three list views for the
 * caller to populate and handle. The dialog only docks at the bottom, animates in and closes on an
 * outside touch.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;

public class DialogSelectCity extends Dialog implements View.OnClickListener {

    private TextView txt_cancle, txt_complete;
    private ListView listView1, listView2, listView3;

    public DialogSelectCity(Context context) {
        super(context);
        // Requested before setContentView, the only order Android accepts for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_city);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomPop);
        setCanceledOnTouchOutside(true);
        txt_cancle = (TextView) this.findViewById(R.id.pickcitycancle);
        txt_complete = (TextView) this.findViewById(R.id.pickcityconfirm);
        listView1 = (ListView) this.findViewById(R.id.list1);
        listView2 = (ListView) this.findViewById(R.id.list2);
        listView3 = (ListView) this.findViewById(R.id.list3);
    }

    public TextView getTxtCancel() {
        return txt_cancle;
    }

    public TextView getTxtComplete() {
        return txt_complete;
    }

    public ListView getList1() {
        return listView1;
    }

    public ListView getList2() {
        return listView2;
    }

    public ListView getList3() {
        return listView3;
    }

    @Override
    public void onClick(View v) {
       dismiss();
    }
}
