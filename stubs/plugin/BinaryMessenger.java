// Stand-in for Flutter's BinaryMessenger: carries channel calls between the platform and Dart, with no codec.
package plugin;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, EventCallback.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
