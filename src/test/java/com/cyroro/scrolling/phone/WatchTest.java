/*
 * Checks WearEngineHelper through MainActivity's channel against the imitation watch from
 * HiWear.getWatch, whose files, messages and connection state the tests read and set directly.
 * Each test launches a fresh Host after its own init call. close destroys the activity unless a
 * test already did, so no test leaves it running.
 */
package com.cyroro.scrolling.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.wearengine.HiWear;
import com.huawei.wearengine.device.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private Host host;
    private Device watch;

    @Before
    public void launch() throws Exception {
        host = new Host();
        watch = HiWear.getWatch(host.context);
    }

    @After
    public void close() {
        if (!host.controller.get().isDestroyed()) {
            host.controller.destroy();
        }
    }

    /**
     * Writes a temp file of the given number of zero bytes and returns its path; the watch keeps
     * sent files under the bare file name.
     */
    private String file(int bytes) throws Exception {
        File file = File.createTempFile("watch", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[bytes]);
        return file.getPath();
    }

    @Test
    public void deviceInfoIsAnErrorBeforeInitAndTheWatchAfter() {
        // Before initWearEngine, getDeviceInfo throws IllegalStateException, which the channel
        // reports under the getConnectedDeviceError code; after init it reports the connected
        // watch, named Watch.
        assertEquals("getConnectedDeviceError", host.call("getConnectedDevice").errorCode);
        host.call("initWearEngine");
        assertEquals(Map.of("name", "Watch", "connected", true), host.call("getConnectedDevice").value);
    }

    @Test
    public void fileReachesTheWatchAndTakesItsSpace() throws Exception {
        host.call("initWearEngine");
        host.call("getAvailableKBytes");
        String path = file(10 * 1024);
        host.call("sendFileToWatch", "filePath", path);
        host.call("getAvailableKBytes");
        // A 10 KiB file takes the free space from 4096 to 4086 KB. The events keep call order
        // because host.call runs the looper after each call.
        assertEquals(List.of("getAvailableKBytes 4096", "sendFileToWatch true", "getAvailableKBytes 4086"), host.events());
        assertArrayEquals(new byte[10 * 1024], watch.files.get(new File(path).getName()));
    }

    @Test
    public void messageReachesTheWatch() {
        host.call("initWearEngine");
        host.call("sendMessageToWatch", "message", "hello");
        assertEquals(List.of("sendMessageToWatch true"), host.events());
        assertEquals(List.of("hello"), watch.messages);
    }

    @Test
    public void missingFileGivesFalse() {
        host.call("initWearEngine");
        host.call("sendFileToWatch", "filePath", "/no/such/file.bin");
        assertEquals(List.of("sendFileToWatch false"), host.events());
    }

    @Test
    public void cancelledTransferGivesFalseAndLeavesNoFile() throws Exception {
        host.call("initWearEngine");
        String path = file(100);
        // dart.call is used instead of host.call, so the main looper is not run before
        // cancelSendFile and the transfer is cancelled before it completes.
        host.dart.call("com.cyroro.scrolling.phone/channel", "sendFileToWatch", Map.of("filePath", path));
        host.call("cancelSendFile", "filePath", path);
        assertEquals(List.of("sendFileToWatch false"), host.events());
        assertTrue(watch.files.isEmpty());
    }

    @Test
    public void openWatchAppOnlyWhileTheWatchIsConnected() {
        host.call("initWearEngine");
        host.call("openWatchApp");
        // The helper keeps the device it chose at init, so after the disconnect the ping itself
        // fails and reports false.
        watch.setConnected(false);
        host.call("openWatchApp");
        assertEquals(List.of("openWatchApp true", "openWatchApp false"), host.events());
    }

    @Test
    public void watchMessagesArriveOnlyWhileRegistered() {
        host.call("initWearEngine");
        host.call("receiverMessage");
        watch.sendToPhone("hi");
        host.call("unregisterReceiverMessage");
        watch.sendToPhone("ignored");
        // Runs the looper once more so that an event for the ignored message, if posted, would
        // show up in the check.
        host.idle();
        assertEquals(List.of("receiverMessage hi"), host.events());
    }

    @Test
    public void closingTheAppNeedsInitAgain() {
        host.call("initWearEngine");
        host.controller.destroy();
        // Destroying the activity releases the helper, so the call fails again as it did before
        // init.
        assertEquals("getConnectedDeviceError", host.call("getConnectedDevice").errorCode);
    }
}
