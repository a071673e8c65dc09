/*
 * Bottom-anchored dialog with no title that holds a cancel text, a confirm text and three list
 * views from its layout. Callers fetch these through the getters to fill and wire them; the dialog
 * only positions itself, slides in with the BottomPop animation and closes on an outside touch. A
 * static helper checks that a year-month-day string names a real calendar date.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DialogSelectAge extends Dialog implements View.OnClickListener {

    private TextView txt_cancle, txt_complete;
    private ListView listView1, listView2, listView3;

    public DialogSelectAge(Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_age);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomPop);
        setCanceledOnTouchOutside(true);
        txt_cancle = (TextView) this.findViewById(R.id.cancle_select_age);
        txt_complete = (TextView) this.findViewById(R.id.confirm_select_age);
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

    /**
     * 是否是存在的日期(年-月-日)
     */
    public static boolean isDate(String date) {
        // Non-lenient parsing rejects impossible days: "2024-2-29" gives true, while "2023-2-29"
        // and "2023-13-1" give false. The single M and d letters still accept padded forms such as
        // "2024-02-09". A null argument throws instead of returning false.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
