/*
 * Draws one dot per page in a centred row. The dot at currentIndex is opaque white; if
 * currentIndex is out of range, every dot stays translucent. Each setter triggers a redraw.
 */
package com.meldavel.ui_library.lunBoViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 轮播图下方的圆点, 一页一个点, 当前页的点为白色, 其他为半透明
 */
public class ViewPagerFocusView extends View {
    private int count;
    private int currentIndex;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerFocusView(Context context) {
        super(context);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 点的直径为高度的一半, 点间距为一个直径, 整排居中
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Example: width 300, height 40 and 3 dots give radius 10, step 40 and a first centre at
        // (300 - 80) / 2 = 110, so the centres fall at 110, 150 and 190.
        float startX = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // 0x80ffffff is white at about half alpha.
            paint.setColor(i == currentIndex ? Color.WHITE : 0x80ffffff);
            canvas.drawCircle(startX + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
