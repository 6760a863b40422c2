/*
 * Runs one request thread directly against a local server that answers 204 with no body, and
 * checks that the callback gets that status and an error code of -1.
 */
package com.caltevan.global.floatingmsgproxy.net.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thread every gateway and web API request runs on. */
@RunWith(RobolectricTestRunner.class)
public class SfHttpThreadTest {
    @Test
    public void answerWithoutBodyIsReportedWithItsStatusAsSuccess() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 tells HttpServer to send no body at all.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // An array lets the anonymous callback hand back both values.
        int[] answer = new int[2];
        try {
            new SfHttpThread(new SfHttpClient(), new SfHttpRequest(1, "POST", "http://127.0.0.1:" + server.getAddress().getPort() + "/"),
                    new ISfHttpCallback() {
                        @Override
                        public void onResponse(int status, int errorCode, String data) {
                            answer[0] = status;
                            answer[1] = errorCode;
                        }
                    }).run();
        } finally {
            server.stop(0);
        }
        assertEquals(204, answer[0]);
        assertEquals(-1, answer[1]);
    }
}
