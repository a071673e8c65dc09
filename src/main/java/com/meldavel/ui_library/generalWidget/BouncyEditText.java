/*
 * An EditText that, after each edit, tells an optional listener whether it holds any text, as the
 * string light or dark. Every constructor calls init, so the watcher is always attached. The
 * listener can be set or replaced at any time through setHasTextListener.
 */
package com.meldavel.ui_library.generalWidget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框, 内容变化时通知 HasTextListener: 有内容时为 "light", 为空时为 "dark"
 */
public class BouncyEditText extends EditText {

    private static final String LIGHT = "light";
    private static final String DARK = "dark";

    private HasTextListener hasTextListener;

    public BouncyEditText(Context context) {
        super(context);
        init();
    }

    public BouncyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BouncyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is checked on each change, so edits made before setHasTextListener
                // are not reported, and setting the listener sends no initial value.
                if (hasTextListener != null) {
                    // Only emptiness counts: deleting the last character gives length 0 and sends
                    // dark, and typing one character sends light.
                    hasTextListener.onChangeButtonColor(s.length() > 0 ? LIGHT : DARK);
                }
            }
        });
    }

    public void setHasTextListener(HasTextListener hasTextListener) {
        this.hasTextListener = hasTextListener;
    }

    public interface HasTextListener {
        void onChangeButtonColor(String color);
    }
}
