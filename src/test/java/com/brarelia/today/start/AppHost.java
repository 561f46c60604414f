package com.brarelia.today.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does the system's part for the app under Robolectric: starts the launcher activity, starts the
 * activities and services the app asks for, and runs the main looper while the app's background
 * work (network, SQLite) goes on. Nothing here calls into the app past what Android itself calls.
 */
public final class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    /** Starts the launcher activity and follows the app until the condition holds. */
    public Activity launch(Callable<Boolean> until) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch, until);
    }

    /** Starts an activity as the system does for this intent, then runs until the condition holds. */
    public Activity start(Intent intent, Callable<Boolean> until) throws Exception {
        startActivity(intent);
        runUntil(until, 20000);
        return current();
    }

    /** The top activity that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** The user leaves the app (home button): its visible activities pause and stop. */
    public void home() {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().isDestroyed()) continue;
            if (paused.add(c)) c.pause();
            if (stopped.add(c)) c.stop();
        }
    }

    /** Runs the main looper, started activities and services until the condition holds. */
    public void runUntil(Callable<Boolean> until, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (until.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /** Runs for a while without a condition (lets background work settle). */
    public void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            Thread.sleep(20);
        }
    }

    /** One round of the system's work. */
    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
        }
        Intent next;
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            startActivity(next);
        }
        // finished activities go through their lifecycle end; when the top one finishes, the one
        // below comes back between its pause and its stop, as Android orders it
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                boolean wasTop = !paused.contains(c);
                if (wasTop) c.pause();
                ActivityController<? extends Activity> below = controller(current());
                if (wasTop && below != null && stopped.remove(below)) {
                    paused.remove(below);
                    below.restart().resume();   // onRestart, onStart, onResume
                }
                if (!stopped.contains(c)) c.stop();
                c.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) return c;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) return; // another app's activity: nothing to run here
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!component.getPackageName().equals(app.getPackageName())) return;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        // as Android orders it: the old one pauses, the new one comes up, then the old one stops
        ActivityController<? extends Activity> top = controller(current());
        if (paused.contains(top)) top = null;

        if (top != null) {
            top.pause();
            paused.add(top);
        }
        activities.add(Robolectric.buildActivity(cls, intent).setup());
        if (top != null) {
            top.stop();
            stopped.add(top);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) return;
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
        for (Service running : services) {
            if (running.getClass() == cls) {
                running.onStartCommand(intent, 0, services.size());
                return;
            }
        }
        Service s = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
        services.add(s);
    }

    /** The visible views under a root, with their texts, one per line. */
    public static String tree(View v) {
        StringBuilder out = new StringBuilder();
        tree(v, "", out);
        return out.toString();
    }

    private static void tree(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), indent + "  ", out);
        }
    }
}
