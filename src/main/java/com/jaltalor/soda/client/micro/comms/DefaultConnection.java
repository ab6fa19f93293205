/*
 * Common contract for transports that open a server connection, send an HTTP request, read its
 * HttpResponse and release resources after each request.
 */
package com.jaltalor.soda.client.micro.comms;

import java.io.IOException;

public interface DefaultConnection {

    public void close();

    public void open(String url) throws IOException;

    public void endRequest(HttpRequest req, HttpResponse resp);

    public void sendRequest(HttpRequest req) throws IOException;

    public HttpResponse getResponse() throws IOException;

    public int getType();

}
