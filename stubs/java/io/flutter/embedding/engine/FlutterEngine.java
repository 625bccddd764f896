// Stand-in for the Flutter engine, which no registry serves: an in-process messenger and platform-view
// registry. The example and the tests drive it as the Dart side: they attach plug-ins, call methods on
// channels, read the replies and the events the plug-ins send back, and create platform views.
package io.flutter.embedding.engine;

import android.app.Activity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class FlutterEngine implements BinaryMessenger, PlatformViewRegistry {
    private final Activity activity;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    /** Every call the plug-ins sent to the Dart side, in order. */
    public final List<Event> events = new CopyOnWriteArrayList<>();
    /** Told of each event as it arrives. */
    public Consumer<Event> onEvent;

    public FlutterEngine(Activity activity) {
        this.activity = activity;
    }

    public void addPlugin(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), this, this));
        if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
    }

    /** Calls method on channel as the Dart side would; the reply fills in when the plug-in answers. */
    public Reply invoke(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    public PlatformView createView(String viewType, int viewId, Object args) {
        return factories.get(viewType).create(activity, viewId, args);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        Event event = new Event(channel, call);
        events.add(event);
        if (onEvent != null) onEvent.accept(event);
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public static final class Event {
        public final String channel;
        public final MethodCall call;

        Event(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return "event " + channel + " " + call.method + " " + call.arguments;
        }
    }

    /** A Dart call's reply: status is null until answered, then "success", "error" or "notImplemented". */
    public static final class Reply implements MethodChannel.Result {
        public volatile String status;
        public Object value;
        public String errorCode;

        @Override
        public void success(Object result) {
            value = result;
            status = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            value = errorMessage;
            status = "error";
        }

        @Override
        public void notImplemented() {
            status = "notImplemented";
        }

        @Override
        public String toString() {
            return status == null ? "no reply" : status + (errorCode == null ? "" : " " + errorCode) + (value == null ? "" : " " + value);
        }
    }
}
