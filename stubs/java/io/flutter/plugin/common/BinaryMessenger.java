// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger.
package io.flutter.plugin.common;

/** Where a MethodChannel keeps its handler so that the engine can deliver calls to it. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
