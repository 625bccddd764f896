// Stand-in for the Flutter host API, which no registry serves: the in-process messenger passes objects as they are.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
