// Working replacement of the Ximalaya open SDK (no registry serves it): a playback error.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(String message) { super(message); }
}
