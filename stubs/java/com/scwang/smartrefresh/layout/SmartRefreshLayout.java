// Working replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry
// serves: the 1.x class name over the served 2.x kernel, so layouts and code can keep the 1.x name.
// Its listeners receive this layout, so callers may cast their RefreshLayout argument to this class.
// Like 1.x, it brings a default header and footer (the 2.x kernel has none, so without them neither
// pull to refresh nor load more could start).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    static {
        setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
