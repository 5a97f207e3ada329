// Stand-in for Flutter's BinaryMessenger: carries channel calls between the platform and Dart, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
