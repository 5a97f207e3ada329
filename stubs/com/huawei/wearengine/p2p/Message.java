// Stand-in for WearEngine's Message: bytes or a file sent between phone and watch.
package com.huawei.wearengine.p2p;

import java.io.File;

public class Message {
    private final byte[] data;
    private final File file;

    public Message(byte[] data) {
        this.data = data;
        this.file = null;
    }

    public Message(File file) {
        this.data = null;
        this.file = file;
    }

    public byte[] getData() {
        return data;
    }

    public File getFile() {
        return file;
    }
}
