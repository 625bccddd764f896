// Stand-in for the Flutter host API, which no registry serves: hands the host Activity to an ActivityAware plug-in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
