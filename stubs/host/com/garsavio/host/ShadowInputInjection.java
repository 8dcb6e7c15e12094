/*
 * Stand-in for the device's input system, for Robolectric as host: Robolectric's own injection
 * only answers true, so the agent's injected touches and keys would reach no view. This shadow
 * delivers each injected event to the app's windows on the main thread, as the device would.
 * Declared in robolectric.properties for the starts and the tests.
 */
package com.garsavio.host;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowInputInjection extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        return Deliver(event);
    }

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
        return Deliver(event);
    }

    /**
     * Delivers on the main thread and waits until the event was handled there.
     */
    private static boolean Deliver(final InputEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper())
            return ShadowUiAutomation.injectInputEvent(event);
        FutureTask<Boolean> delivery = new FutureTask<>(() -> ShadowUiAutomation.injectInputEvent(event));
        new Handler(Looper.getMainLooper()).post(delivery);
        try {
            return delivery.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("Input event not delivered: " + event, e);
        }
    }
}
