package com.tortatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendServer;

/**
 * The start: Robolectric is the host that a game would be. It starts the backend stand-in, starts
 * {@link ExampleGameActivity} (the application is the manifest's EastAsiaApplication), runs the main
 * looper until the SDK has opened a screen (or 20 s have passed), prints that screen and stops the
 * server. The game's callbacks print themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            System.out.println("stand-in backend at " + server.baseUrl());
            // Android installs the manifest's content providers before the game starts; Robolectric
            // leaves that to its user. This one initializes the Facebook SDK.
            Robolectric.setupContentProvider(FacebookInitProvider.class);
            // Android grants the manifest's INTERNET at install; the Facebook SDK checks it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // Each screen the SDK opens is printed; on the terms screen a person taps Agree, which
            // leads on to the login screen.
            for (Intent next = waitForScreen(); next != null; next = waitForScreen()) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("screen: " + screen.getClass().getName());
                if (screen instanceof FragmentActivity) {
                    for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                        System.out.println("fragment: " + f.getClass().getName());
                    }
                }
                View agree = printTexts(screen.getWindow().getDecorView(), null);
                if (agree == null) {
                    break;
                }
                System.out.println("tap: Agree");
                agree.performClick();
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the SDK starts a screen, for at most 20 s; null when none. */
    private static Intent waitForScreen() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        System.out.println("no further SDK screen");
        return null;
    }

    /** Prints the visible texts below view; returns the visible "Agree" control, if any. */
    private static View printTexts(View view, View agree) {
        if (view.getVisibility() != View.VISIBLE) {
            return agree;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
            if (view.isClickable() && "Agree".contentEquals(((TextView) view).getText())) {
                agree = view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                agree = printTexts(((ViewGroup) view).getChildAt(i), agree);
            }
        }
        return agree;
    }
}
