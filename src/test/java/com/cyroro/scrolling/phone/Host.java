package com.cyroro.scrolling.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Does the host's part: launches the app from its launch intent, as Android does, and plays the Dart side. */
public class Host {
    public final Context context = RuntimeEnvironment.getApplication();
    public final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    public final ActivityController<? extends Activity> controller;
    public final DartExecutor dart;
    private int seen;

    public Host() throws ClassNotFoundException {
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        dart = ((FlutterActivity) controller.get()).getFlutterEngine().getDartExecutor();
    }

    /** Calls a method on the app's channel with the arguments given as key, value, ... and runs the main looper. */
    public DartExecutor.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        DartExecutor.Reply reply = dart.call("com.cyroro.scrolling.phone/channel", method, arguments);
        idle();
        return reply;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events that Flutter received since the last look, each "method arguments". */
    public List<String> events() {
        List<String> events = new ArrayList<>();
        for (; seen < dart.received.size(); seen++) {
            events.add(dart.received.get(seen).toString());
        }
        return events;
    }

    /** The next screen that the app started for a result, or null. */
    public ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(controller.get()).getNextStartedActivityForResult();
    }

    /** Answers a screen with a result intent, as the service's screen would, and runs the main looper. */
    public void answer(ShadowActivity.IntentForResult screen, Intent data) {
        shadowOf(controller.get()).receiveResult(screen.intent, Activity.RESULT_OK, data);
        idle();
    }
}
