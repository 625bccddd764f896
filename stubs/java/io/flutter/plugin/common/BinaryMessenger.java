// Stand-in for the Flutter host API, which no registry serves: an in-process messenger that carries
// method calls as objects (no codec bytes) between the plug-ins and the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Routes the Dart side's calls on channel to handler (null removes it). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the plug-in to the Dart side. */
    void send(String channel, MethodCall call);
}
