// Working replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry
// serves: the 1.x class name over the served 2.x kernel, so layouts and code can keep the 1.x name.
// Its listeners receive this layout, so callers may cast their RefreshLayout argument to this class.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
