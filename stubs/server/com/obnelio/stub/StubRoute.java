package com.obnelio.stub;

import com.sun.net.httpserver.HttpHandler;

/**
 * One answer of the stand-in server. Each class in the package com.obnelio.stub.routes that
 * implements this (public, no-arg constructor) is registered when {@link StubServer} starts.
 */
public interface StubRoute extends HttpHandler {

    /** Host the app's URL names ("ip-api.com"), without port; "*" for any host. */
    String host();

    /** The request path it answers; one ending in "/" also answers every path below it. */
    String path();
}
