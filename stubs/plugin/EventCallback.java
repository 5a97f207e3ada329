// Stand-in for Flutter's MethodChannel: a named channel over a BinaryMessenger.
package plugin;

public class EventCallback {
    private final BinaryMessenger messenger;
    private final String name;

    public EventCallback(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, MethodResult result);
    }

    public interface MethodResult {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
