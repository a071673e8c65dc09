/*
 * A title-less dialog for editing delivery details: receiver name, phone and address, plus a
 * confirm button. The fields are exposed for the caller to fill and read.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.zalbevik.chihuobang.R;

public class DialogEditDelivery extends Dialog {
    private EditText et_linkman, et_contact, et_address;
    private Button btn_confirm;

    public DialogEditDelivery(Context context) {
        super(context);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set after requestWindowFeature, because window features must be requested
        // first.
        setContentView(R.layout.dialog_edit_delivery);
        Window window = getWindow();
        // 设置宽高
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置动画
        window.setWindowAnimations(R.style.loading_dialog);
        et_linkman = (EditText) findViewById(R.id.edit_receive_name);
        et_contact = (EditText) findViewById(R.id.edit_receive_phone);
        et_address = (EditText) findViewById(R.id.edit_receive_address);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        setCancelable(true);
        // Back still cancels the dialog, but an outside tap does not, so a stray touch does not
        // throw away typed text.
        setCanceledOnTouchOutside(false);
    }

    public EditText getEt_linkman() {
        return et_linkman;
    }

    public EditText getEt_contact() {
        return et_contact;
    }

    public EditText getEt_address() {
        return et_address;
    }

    /**
     * The caller attaches the confirm handler and reads the three fields itself.
     */
    public Button getBtn_confirm() {
        return btn_confirm;
    }
}
