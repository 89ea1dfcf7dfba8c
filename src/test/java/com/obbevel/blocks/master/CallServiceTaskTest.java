/*
 * Sends CallServiceTask requests to a local HTTP server with a set reply, then reads the value its
 * callback receives. The last numeric line wins. A non-numeric line stops the read. An unreachable
 * server gives 0. One test uses a bare socket to check that the client closes the connection
 * before the reply is fully read.
 */
package com.obbevel.blocks.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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
        // Port 0 binds any free loopback port; url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The reply is read when a request arrives, so each test sets it before calling fetch.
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
        // A one-element array lets the anonymous subclass write the result.
        Long[] received = {null};
        CallServiceTask task = new CallServiceTask(Robolectric.buildActivity(Activity.class).get()) {
            @Override
            public void onResponseReceived(Long result) {
                received[0] = result;
            }
        };
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        // get only waits for the background work, so the main looper is idled to run the queued
        // callback before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return received[0];
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/count";
    }

    @Test
    public void lastNumberLineReachesOnResponseReceived() throws Exception {
        reply = "7\n42\n";
        // With "7\n42\n", the later line, 42, is the one passed on.
        assertEquals(Long.valueOf(42), fetch(url()));
    }

    @Test
    public void aLineThatIsNoNumberEndsTheReadKeepingTheLastNumber() throws Exception {
        reply = "5\n9\nclosed\n11\n";
        // Reading stops at "closed", so 9 is kept and 11 is never read.
        assertEquals(Long.valueOf(9), fetch(url()));
    }

    /** The reply is not read to its end, and the connection is closed all the same. */
    @Test
    public void theConnectionIsClosedAfterTheRead() throws Exception {
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Future<Integer> afterReply = Executors.newSingleThreadExecutor().submit(() -> {
                try (Socket s = raw.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // Skips the request line and headers up to the blank line.
                    while (!in.readLine().isEmpty()) {
                    }
                    // With Connection: close and no Content-Length, the body "3\nclosed\n" runs
                    // until the socket closes.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n3\nclosed\n".getBytes(StandardCharsets.UTF_8));
                    // The timeout makes a connection the client leaves open fail the test instead
                    // of hanging it.
                    s.setSoTimeout(5000);
                    // read returns -1 once the client has closed its side.
                    return in.read();
                }
            });
            assertEquals(Long.valueOf(3), fetch("http://127.0.0.1:" + raw.getLocalPort() + "/count"));
            assertEquals(-1, (int) afterReply.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void unreachableUrlGivesZero() throws Exception {
        String url = url();
        // The URL still names the port, but nothing listens there any longer.
        server.stop(0);
        assertEquals(Long.valueOf(0), fetch(url));
    }
}
