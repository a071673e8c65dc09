/*
 * Exposes the library WebView-based rich text editor under a local name, with the three view
 * constructors so it can be built in code or inflated from XML.
 */
package com.meldavel.ui_library.generalWidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 富文本编辑器(WebView), 功能见 jp.wasabeef.richeditor.RichEditor
 */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
