package com.cyroro.scrolling.phone;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.wearengine.HiWear;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches the app from its launcher intent, and the Dart side makes the calls in
 * the system property calls: steps separated by ';', each one or more calls joined by '&' that run
 * before the main looper does; a call is a method with key=value arguments (numbers as int). Words
 * that are not channel methods: result CODE key=value... answers the screen started under CODE;
 * destroy closes the activity; hwid NAME puts a Huawei ID on the device; publish VERSION makes the
 * store's newest version VERSION; watchSays TEXT and disconnect act on the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Map<Integer, ShadowActivity.IntentForResult> screens = new HashMap<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Host host = new Host();
        System.out.println("launched " + host.controller.get() + " from " + host.launch);
        AlertDialog shown = null;
        for (String step : System.getProperty("calls", "").split(";")) {
            for (String call : step.split("&")) {
                if (!call.isBlank()) {
                    call(host, call.trim());
                }
            }
            host.idle();
            host.events().forEach(event -> System.out.println("event: " + event));
            ShadowActivity.IntentForResult screen;
            while ((screen = host.nextScreen()) != null) {
                screens.put(screen.requestCode, screen);
                System.out.println("screen " + screen.requestCode + ": " + screen.intent + " " + screen.intent.getExtras());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            }
        }
    }

    private void call(Host host, String call) {
        System.out.println("> " + call);
        String[] words = call.split(" ");
        Map<String, Object> arguments = new HashMap<>();
        Intent data = new Intent();
        for (String word : words) {
            String[] pair = word.split("=", 2);
            if (pair.length == 2 && pair[1].matches("-?\\d+")) {
                arguments.put(pair[0], Integer.valueOf(pair[1]));
                data.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                arguments.put(pair[0], pair[1]);
                data.putExtra(pair[0], pair[1]);
            }
        }
        if (words[0].equals("result")) {
            host.answer(screens.get(Integer.valueOf(words[1])), data);
        } else if (words[0].equals("destroy")) {
            host.controller.destroy();
        } else if (words[0].equals("hwid")) {
            shadowOf(AccountManager.get(host.context)).addAccount(new Account(words[1], AccountAuthManager.ACCOUNT_TYPE));
        } else if (words[0].equals("publish")) {
            AppUpdateClient.publish(host.context, Integer.parseInt(words[1]));
        } else if (words[0].equals("watchSays")) {
            HiWear.getWatch(host.context).sendToPhone(call.substring("watchSays ".length()));
        } else if (words[0].equals("disconnect")) {
            HiWear.getWatch(host.context).setConnected(false);
        } else {
            System.out.println("reply: " + host.dart.call("com.cyroro.scrolling.phone/channel", words[0], arguments));
        }
    }
}
