/*
 * Dialog that displays a raw text resource. The constructor stores the context and resource id,
 * sizes the window to its content, then calls showtext, which splits the resource into a title
 * line and a body. The complete button and outside touches both close the dialog.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.zalbevik.chihuobang.R;

public class DialogShowText extends Dialog implements View.OnClickListener{

    private Context context;
    private int id_raw;

    public DialogShowText(Context context, int id_raw) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_text);
        this.context = context;
        this.id_raw = id_raw;
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.loading_dialog);
        // Depends on setContentView and the two fields stored above, so it must stay after them. A
        // read failure dismisses the dialog, but the constructor still goes on to wire the button.
        showtext();
        this.findViewById(R.id.btn_complete).setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    // First line of the raw resource is the title, the rest is the content
    private void showtext() {
        try{
            InputStream inputStream = context.getResources().openRawResource(id_raw);
            InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(in);
            // The resource is decoded as UTF-8 and its first line becomes the title; an empty
            // resource yields a null title.
            String title = reader.readLine();
            TextView txtTitle = (TextView) this.findViewById(R.id.txt_title);
            txtTitle.setText(title);
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each remaining line gets CRLF appended, so lines "a" and "b" become "a\r\nb\r\n"
                // with a trailing break. A resource of one line leaves the body empty.
                content.append(line).append("\r\n");
            }
            TextView txtContent = (TextView) this.findViewById(R.id.txt_content);
            txtContent.setText(content.toString());
        }catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
