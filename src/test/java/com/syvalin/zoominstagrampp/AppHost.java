/*
 * Prepares each Robolectric test. It starts one ReplacementServer per JVM on a free port, points
 * the search.url and fullsize.url system properties at it, and clears Picasso's singleton so that
 * a freshly registered provider backs the next Picasso.get(). idleUntil then advances the main
 * looper in 20 ms steps until a condition holds, and fails after 500 rounds.
 */
package com.syvalin.zoominstagrampp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** The host's part for the tests: the replacement server, the settings, Picasso's provider. */
final class AppHost {

    /**
     * Stays set for the JVM's life, so every test class shares the one server started on first
     * use.
     */
    static String base;

    static void setUp() throws IOException {
        if (base == null) {
            ReplacementServer server = new ReplacementServer(0, Paths.get("stubs/replacement/users.tsv"));
            base = "http://localhost:" + server.getPort();
        }
        // Set again on every call because MainActivityTest changes search.url within a test.
        System.setProperty("search.url", base + "/api/s2/");
        System.setProperty("fullsize.url", base + "/instadp_fullsize/?id=");
        // A fresh Picasso for each test's application, with an empty memory cache.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // Picasso.get() builds its singleton from the context this provider records, so the
        // provider is registered again for each test's application.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syvalin.zoominstapp.com.squareup.picasso");
    }

    /** Runs the main looper, where Volley and Picasso post their results, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Picasso's dispatcher batches its results after a delay on the clock that this advances.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives the server and background network threads time to answer. 500
            // rounds of at least 20 ms each mean waiting roughly 10 s or more before failing.
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
