package com.meldavel.ui_library.expanableTextView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可展开/收起的文字, 布局中需包含 id 为 expandable_text 的 TextView 和 id 为 expand_collapse 的 ImageButton
 */
public class ExpandableTextView extends com.ms.square.android.expandabletextview.ExpandableTextView {

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
