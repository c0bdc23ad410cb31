package com.obnelio.stub.routes;

import com.obnelio.stub.StubRoute;
import com.obnelio.stub.StubServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Stand-in for the app's update check: GET /apps/update?pack=NAME answers
 * {"ret":200,"msg":<latest version code>} from data/app_versions.properties, or ret 404 for a
 * package the file does not list.
 */
public class UpdateRoute implements StubRoute {

    @Override
    public String host() {
        return "update.example";
    }

    @Override
    public String path() {
        return "/apps/update";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Properties versions = new Properties();
        versions.load(new StringReader(StubServer.data("app_versions.properties")));
        String latest = versions.getProperty(String.valueOf(StubServer.query(exchange).get("pack")));
        String body = latest == null ? "{\"ret\":404,\"msg\":0}" : "{\"ret\":200,\"msg\":" + Integer.parseInt(latest.trim()) + "}";
        StubServer.reply(exchange, 200, "application/json", body);
    }
}
