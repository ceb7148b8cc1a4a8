/*
 * Static helpers for Robolectric tests: they run main-looper work, start activities with storage
 * granted, read or set private fields by reflection, and lay out and click views. Work on
 * background threads reaches the test only once it is posted to the main looper, so waitFor
 * alternates looper runs and short sleeps until a condition holds.
 */
package com.midatec.videodownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.midatec.videodownloader.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as Android would under Robolectric.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs what is posted to the main looper, delayed tasks within 300 ms included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Lets the main looper run until the condition holds (work of other threads posts to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time. Each pass runs up to 300 ms of looper time, checks
        // the condition, then sleeps 20 ms of real time so that worker threads can progress.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            idle();
            // Checked after idle, so results that other threads posted are already applied.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than an early return.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static ActivityController<HomeActivity> startHome() {
        grantStorage();
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then runs what those steps posted.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent reaches the activity as its getIntent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static Intent nextStarted(Activity activity) {
        // Takes the oldest intent the activity asked to start off Robolectric's list, so each call
        // gives the next one, or null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Walks up from the runtime class, so a field declared in a superclass is found; the most
     * derived class that declares the name wins. If no class up to Object has it, the
     * NoSuchFieldException is rethrown and becomes an AssertionError. The cast is unchecked, so a
     * wrong T fails only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            // Only a field declared on type itself is found, not an inherited one; the null target
            // is what makes this a static write.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays a list out on a 720 x 1280 screen, so that its rows exist to be clicked. */
    public static <T extends View> T laidOut(T view) {
        // EXACTLY makes the view take exactly 720 x 1280, whatever its layout params ask.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        return view;
    }

    /** Clicks the item titled title in the popup menu shown last. */
    public static void clickPopupItem(String title) {
        // A popup must have been shown before this call; Robolectric keeps the latest one.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by String.valueOf, so an item's text must equal title exactly; the
            // first match is clicked.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // getView builds a row for the click, and performItemClick passes that position
                // and id to the list's item click listener.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no popup item " + title);
    }

    private static ListView findList(View view) {
        // Depth-first search, children in order, giving the first ListView found or null when the
        // tree holds none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
