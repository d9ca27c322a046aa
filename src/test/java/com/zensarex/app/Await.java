package com.zensarex.app;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits (10 s at least) for what a library's own worker thread does, running the looper clock meanwhile. */
public final class Await {

    private Await() {
    }

    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
