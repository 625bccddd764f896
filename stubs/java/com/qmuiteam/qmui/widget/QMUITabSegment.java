// Working replacement of the QMUI 1.x QMUITabSegment (Maven Central serves only QMUI 2.x): the 1.x
// class name over the 2.x com.qmuiteam.qmui.widget.tab.QMUITabSegment, handing the 1.x setters on.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;

public class QMUITabSegment extends com.qmuiteam.qmui.widget.tab.QMUITabSegment {
    private Drawable indicatorDrawable;
    private boolean hasIndicator = true;
    private boolean indicatorTop;
    private boolean indicatorWidthAdjustContent = true;

    public QMUITabSegment(Context context) {
        super(context);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Text colour of unselected tabs added from now on. */
    public void setDefaultNormalColor(int color) {
        mTabBuilder.setNormalColor(color);
    }

    /** Text colour of the selected tab, for tabs added from now on. */
    public void setDefaultSelectedColor(int color) {
        mTabBuilder.setSelectColor(color);
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicatorDrawable = drawable;
        updateIndicator();
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        updateIndicator();
    }

    /** true puts the indicator above the tab texts, false below them. */
    public void setIndicatorPosition(boolean isIndicatorTop) {
        indicatorTop = isIndicatorTop;
        updateIndicator();
    }

    public void setIndicatorWidthAdjustContent(boolean adjust) {
        indicatorWidthAdjustContent = adjust;
        updateIndicator();
    }

    private void updateIndicator() {
        if (!hasIndicator) {
            setIndicator(null);
        } else if (indicatorDrawable != null) {
            setIndicator(new QMUITabIndicator(indicatorDrawable, indicatorTop, indicatorWidthAdjustContent));
        } else {
            setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), indicatorTop, indicatorWidthAdjustContent));
        }
    }
}
