// Stand-in for Huawei WearEngine's entry point, HiWear, and for the one watch bonded to this phone.
package com.huawei.wearengine;

import android.content.Context;

import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.p2p.P2pClient;

public class HiWear {
    private static Context owner;
    private static Device watch;

    public static DeviceClient getDeviceClient(Context context) {
        return new DeviceClient(getWatch(context));
    }

    public static P2pClient getP2pClient(Context context) {
        return new P2pClient(getWatch(context));
    }

    /** The watch bonded to this phone: a new one for each application, so what a test changes stays in it. */
    public static synchronized Device getWatch(Context context) {
        if (owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            watch = new Device("Watch", 4096);
        }
        return watch;
    }
}
