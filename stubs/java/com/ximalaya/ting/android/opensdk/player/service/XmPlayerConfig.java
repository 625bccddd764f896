// Working replacement of the Ximalaya open SDK (no registry serves it): player settings (recorded only;
// this replacement shows no notification).
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;

public class XmPlayerConfig {
    private static XmPlayerConfig instance;
    private String nickName, info;

    public static synchronized XmPlayerConfig getInstance(Context context) {
        if (instance == null) instance = new XmPlayerConfig();
        return instance;
    }

    public void setDefualtNotificationNickNameAndInfo(String nickName, String info) {
        this.nickName = nickName;
        this.info = info;
    }
}
