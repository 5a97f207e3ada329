// Stand-in for WearEngine's Device, and for the watch itself: it keeps the messages and files it receives.
package com.huawei.wearengine.device;

import com.huawei.wearengine.p2p.Message;
import com.huawei.wearengine.p2p.P2pClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Device {
    private final String name;
    private final int storageKBytes;
    private boolean connected = true;
    public final List<String> messages = new ArrayList<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Set<P2pClient.Receiver> receivers = new LinkedHashSet<>();

    public Device(String name, int storageKBytes) {
        this.name = name;
        this.storageKBytes = storageKBytes;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Free storage in KB: the storage less the files the watch holds. */
    public int getAvailableKBytes() {
        long used = 0;
        for (byte[] file : files.values()) {
            used += file.length;
        }
        return (int) ((storageKBytes * 1024L - used) / 1024);
    }

    /** The watch sends the phone a message, which each registered receiver gets. */
    public void sendToPhone(String text) {
        if (connected) {
            for (P2pClient.Receiver receiver : new ArrayList<>(receivers)) {
                receiver.onReceiveMessage(new Message(text.getBytes(StandardCharsets.UTF_8)));
            }
        }
    }
}
