package com.obnelio.stub.routes;

import com.obnelio.stub.StubRoute;
import com.obnelio.stub.StubServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speed-test file server (SpeedTestManager): GET /speedtest/&lt;n&gt;KB|MB|GB.&lt;ext&gt; answers
 * that many bytes, sent at the rate of data/speedtest.properties, so a test run shows a known speed.
 */
public class SpeedTestRoute implements StubRoute {

    private static final Pattern SIZE = Pattern.compile("/(\\d+)(KB|MB|GB)\\.\\w+$");

    @Override
    public String host() {
        return "api.wifi-app.example";
    }

    @Override
    public String path() {
        return "/speedtest/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = SIZE.matcher(exchange.getRequestURI().getPath());
        if (!m.find()) {
            StubServer.reply(exchange, 404, "text/plain", "no such file");
            return;
        }
        int shift = "KB".equals(m.group(2)) ? 10 : "MB".equals(m.group(2)) ? 20 : 30;
        long size = Long.parseLong(m.group(1)) << shift;
        Properties data = new Properties();
        data.load(new StringReader(StubServer.data("speedtest.properties")));
        long rate = Long.parseLong(data.getProperty("rate").trim());

        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size);
        OutputStream out = exchange.getResponseBody();
        byte[] chunk = new byte[(int) Math.max(1, rate / 16)];
        long start = System.currentTimeMillis();
        try {
            // Each chunk leaves once the time its bytes take at the rate has passed.
            for (long sent = 0; sent < size; ) {
                int n = (int) Math.min(chunk.length, size - sent);
                long due = start + (sent + n) * 1000 / rate - System.currentTimeMillis();
                if (due > 0) {
                    Thread.sleep(due);
                }
                out.write(chunk, 0, n);
                out.flush();
                sent += n;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }
}
