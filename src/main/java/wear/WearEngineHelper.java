package wear;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.wearengine.HiWear;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.p2p.Message;
import com.huawei.wearengine.p2p.P2pClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Links the phone to the connected watch through WearEngine. One instance is shared; MainActivity
 * initialises it with its channel and releases it in onDestroy. Results reach Flutter only as
 * events, sent on the main thread.
 */
public class WearEngineHelper {
    private static final String TAG = "WearEngineHelper";
    private static final WearEngineHelper INSTANCE = new WearEngineHelper();
    public Handler mainHandler;
    public MethodChannel channel;
    public DeviceClient deviceClient;
    public P2pClient p2pClient;
    // The bonded watch that was connected at init, or null.
    public Device device;
    public final P2pClient.Receiver receiver = message ->
            postToFlutter("receiverMessage", new String(message.getData(), StandardCharsets.UTF_8));

    public static WearEngineHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, MethodChannel channel) {
        this.channel = channel;
        mainHandler = new Handler(Looper.getMainLooper());
        deviceClient = HiWear.getDeviceClient(activity);
        p2pClient = HiWear.getP2pClient(activity);
        device = null;
        deviceClient.getBondedDevices().addOnSuccessListener(this::pickConnectedDevice)
                .addOnFailureListener(e -> Log.e(TAG, "getBondedDevices failed: " + e.getMessage()));
    }

    private void pickConnectedDevice(List<Device> devices) {
        for (Device bonded : devices) {
            if (bonded.isConnected()) {
                device = bonded;
            }
        }
        Log.i(TAG, "connected device: " + (device == null ? "none" : device.getName()));
    }

    /**
     * The connected watch's name and connection state, or null when no watch is connected.
     * Throws IllegalStateException before init and after release.
     */
    public Map<String, Object> getDeviceInfo() {
        if (deviceClient == null) {
            throw new IllegalStateException("WearEngine is not initialised");
        }
        if (device == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("name", device.getName());
        info.put("connected", device.isConnected());
        return info;
    }

    public void queryAvailableKBytes() {
        if (device == null) {
            Log.w(TAG, "queryAvailableKBytes: no connected device");
            return;
        }
        deviceClient.getAvailableKbytes(device)
                .addOnSuccessListener(kBytes -> postToFlutter("getAvailableKBytes", kBytes))
                .addOnFailureListener(e -> Log.e(TAG, "getAvailableKbytes failed: " + e.getMessage()));
    }

    /**
     * Pings the watch app, which opens it, and runs then when it answers. Otherwise the event is
     * sent with false.
     */
    private void ping(String event, Runnable then) {
        if (device == null) {
            postToFlutter(event, false);
            return;
        }
        p2pClient.ping(device, resultCode -> {
            if (resultCode == P2pClient.SUCCESS) {
                then.run();
            } else {
                Log.w(TAG, event + ": ping failed " + resultCode);
                postToFlutter(event, false);
            }
        });
    }

    private void send(String event, Message message) {
        p2pClient.send(device, message, resultCode -> postToFlutter(event, resultCode == P2pClient.SUCCESS));
    }

    public void pingDevice() {
        ping("openWatchApp", () -> postToFlutter("openWatchApp", true));
    }

    public void sendMessageWithPing(String message) {
        ping("sendMessageToWatch", () -> send("sendMessageToWatch",
                new Message(message.getBytes(StandardCharsets.UTF_8))));
    }

    public void pingThenSendFile(String filePath) {
        ping("sendFileToWatch", () -> send("sendFileToWatch", new Message(new File(filePath))));
    }

    public void cancelFileTransfer(String filePath) {
        if (device != null) {
            p2pClient.cancelFileTransfer(device, new File(filePath));
        }
    }

    public void registerMessageReceiver() {
        if (device != null) {
            p2pClient.registerReceiver(device, receiver);
        }
    }

    public void unregisterMessageReceiver() {
        if (p2pClient != null) {
            p2pClient.unregisterReceiver(receiver);
        }
    }

    /** Forgets the channel, clients and watch; initWearEngine is needed again. */
    public void release() {
        unregisterMessageReceiver();
        channel = null;
        deviceClient = null;
        p2pClient = null;
        device = null;
    }

    /** Events sent before init or after release are dropped, as MainActivity.postToFlutter does. */
    public void postToFlutter(String method, Object arguments) {
        MethodChannel target = channel;
        if (target != null) {
            mainHandler.post(() -> target.invokeMethod(method, arguments));
        }
    }
}
