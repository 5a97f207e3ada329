// Stand-in for WearEngine's DeviceClient: the bonded watch and its free storage.
package com.huawei.wearengine.device;

import java.util.Collections;
import java.util.List;

import com.huawei.hmf.tasks.Task;

public class DeviceClient {
    private final Device watch;

    public DeviceClient(Device watch) {
        this.watch = watch;
    }

    /**
     * This always gives the single watch, connected or not; the real client lists every bonded
     * device.
     */
    public Task<List<Device>> getBondedDevices() {
        return Task.forResult(Collections.singletonList(watch));
    }

    public Task<Integer> getAvailableKbytes(Device device) {
        if (!device.isConnected()) {
            return Task.forException(new IllegalStateException("watch not connected"));
        }
        return Task.forResult(device.getAvailableKBytes());
    }
}
