package com.obbevel.blocks.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** JOBS #24: CallServiceTask.execute(url) hands the last number line (0 on failure) to onResponseReceived. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTaskTest {
    private HttpServer server;
    private String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Long fetch(String url) throws Exception {
        Long[] received = {null};
        CallServiceTask task = new CallServiceTask(Robolectric.buildActivity(Activity.class).get()) {
            @Override
            public void onResponseReceived(Long result) {
                received[0] = result;
            }
        };
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return received[0];
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/count";
    }

    @Test
    public void lastNumberLineReachesOnResponseReceived() throws Exception {
        reply = "7\n42\n";
        assertEquals(Long.valueOf(42), fetch(url()));
    }

    @Test
    public void aLineThatIsNoNumberEndsTheReadKeepingTheLastNumber() throws Exception {
        reply = "5\n9\nclosed\n11\n";
        assertEquals(Long.valueOf(9), fetch(url()));
    }

    @Test
    public void unreachableUrlGivesZero() throws Exception {
        String url = url();
        server.stop(0);
        assertEquals(Long.valueOf(0), fetch(url));
    }
}
