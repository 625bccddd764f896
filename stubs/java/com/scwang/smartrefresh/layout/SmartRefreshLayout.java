// Working replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry
// serves: the 1.x class name over the served 2.x kernel, so layouts and code can keep the 1.x name.
// Its listeners receive this layout, so callers may cast their RefreshLayout argument to this class.
// As 1.x did, it has a default header and footer (plain texts here): the kernel can't refresh without.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    static {
        setDefaultRefreshHeaderCreator((context, layout) -> new RefreshHeaderWrapper(label(context, "下拉刷新")));
        setDefaultRefreshFooterCreator((context, layout) -> new RefreshFooterWrapper(label(context, "加载更多")));
    }

    private static TextView label(Context context, String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        return v;
    }

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
