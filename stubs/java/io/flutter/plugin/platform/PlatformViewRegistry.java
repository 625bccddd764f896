// Stand-in for the Flutter host API, which no registry serves: where plug-ins register their view types.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
