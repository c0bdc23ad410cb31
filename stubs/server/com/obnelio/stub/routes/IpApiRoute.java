package com.obnelio.stub.routes;

import com.obnelio.stub.StubRoute;
import com.obnelio.stub.StubServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the public-IP echo ip-api.com: GET /json answers {"query":"<caller's address>"}.
 */
public class IpApiRoute implements StubRoute {

    @Override
    public String host() {
        return "ip-api.com";
    }

    @Override
    public String path() {
        return "/json";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // This answers only query, always a loopback address; ip-api.com also sends status,
        // country and more.
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        StubServer.reply(exchange, 200, "application/json", "{\"query\":\"" + address + "\"}");
    }
}
