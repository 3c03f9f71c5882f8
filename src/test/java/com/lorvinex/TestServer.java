package com.lorvinex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvinex.fwb.util.api.ApiUrls;
import com.lorvinex.fwb.util.net.FetchRequest;
import com.lorvinex.fwb.util.net.RequestQueue;
import com.lorvinex.stubs.AdServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The stand-in ad server of stubs/ for the tests, and waiting for what runs off the main thread. */
public final class TestServer {
    public static final AdServer SERVER;

    static {
        try {
            SERVER = AdServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ApiUrls.SERVER_PROPERTY, SERVER.url());
    }

    private TestServer() {
    }

    /**
     * Runs the main looper, its clock a quarter second ahead each turn, until the condition
     * holds; fails after about 10 seconds.
     */
    public static void await(BooleanSupplier condition) {
        await(condition, Duration.ofMillis(250));
    }

    private static void await(BooleanSupplier condition, Duration step) {
        for (int turn = 0; !condition.getAsBoolean(); turn++) {
            if (turn == 500) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the requests queued so far are answered, its clock held. */
    public static void drain() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] done = {false};
        FetchRequest request = new FetchRequest();
        request.setup(null, SERVER.url() + "/drain", null, "");
        request.setCallback((ok, body) -> done[0] = true);
        RequestQueue.getInstance().add(request);
        await(() -> done[0], Duration.ZERO);
    }

    /** How many requests went to this path so far. */
    public static long count(String path) {
        return SERVER.requests().stream().filter(line -> line.split(" ")[1].equals(path)).count();
    }

    /** The body of the last request to this path, or null. */
    public static String last(String path) {
        String body = null;
        for (String line : SERVER.requests()) {
            String[] parts = line.split(" ", 3);
            if (parts[1].equals(path)) {
                body = parts.length > 2 ? parts[2] : "";
            }
        }
        return body;
    }
}
