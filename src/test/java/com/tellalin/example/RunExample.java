/*
 * Starts ExampleActivity through create, start and resume under Robolectric, then idles the main
 * looper once. The queued cache results, shows and OM session all run before the method returns.
 */
package com.tellalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the launcher of the example, run by the README's command. It starts ExampleActivity
 * and lets the main looper run until its work is done; the log shows each step.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
