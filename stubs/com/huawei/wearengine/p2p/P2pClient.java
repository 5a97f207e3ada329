// Stand-in for WearEngine's P2pClient: ping, send and receive between the phone and the watch app.
// A file transfer finishes on the main looper, so a cancel made before it runs stops it.
package com.huawei.wearengine.p2p;

import android.os.Handler;
import android.os.Looper;

import com.huawei.wearengine.device.Device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class P2pClient {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int CANCELLED = 2;
    private final Device watch;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The callbacks of the file transfers under way, by file path. */
    private final Map<String, ResultCallback> transfers = new HashMap<>();

    public P2pClient(Device watch) {
        this.watch = watch;
    }

    public interface ResultCallback {
        void onResult(int resultCode);
    }

    public interface Receiver {
        void onReceiveMessage(Message message);
    }

    /** Pings the watch app, which opens it. */
    public void ping(Device device, ResultCallback callback) {
        callback.onResult(device.isConnected() ? SUCCESS : FAILURE);
    }

    public void send(Device device, Message message, ResultCallback callback) {
        if (!device.isConnected()) {
            callback.onResult(FAILURE);
        } else if (message.getFile() == null) {
            device.messages.add(new String(message.getData(), StandardCharsets.UTF_8));
            callback.onResult(SUCCESS);
        } else {
            File file = message.getFile();
            transfers.put(file.getPath(), callback);
            mainHandler.post(() -> {
                if (!transfers.remove(file.getPath(), callback)) {
                    return;
                }
                try {
                    device.files.put(file.getName(), Files.readAllBytes(file.toPath()));
                    callback.onResult(SUCCESS);
                } catch (IOException e) {
                    callback.onResult(FAILURE);
                }
            });
        }
    }

    public void cancelFileTransfer(Device device, File file) {
        ResultCallback callback = transfers.remove(file.getPath());
        if (callback != null) {
            callback.onResult(CANCELLED);
        }
    }

    public void registerReceiver(Device device, Receiver receiver) {
        device.receivers.add(receiver);
    }

    public void unregisterReceiver(Receiver receiver) {
        watch.receivers.remove(receiver);
    }
}
