/*
 * Sends each request through the platform HttpConnection. sendRequest opens a connection from the
 * request's full URL and copies its method and headers. getResponse turns the status, headers and,
 * for a 200 code, the body stream into an HttpResponse. endRequest closes the request and response
 * streams and the connection. Only one connection is held at a time in conn, so requests must run
 * in sequence.
 */
package com.jaltalor.soda.client.micro.comms;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.HttpConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public class DefaultHTTPConnection implements DefaultConnection {

    protected HttpConnection conn;
    /**
     * Type code reported by getType; 2 unless set by the one-argument constructor.
     */
    private int type = 2;
    private OutputStream currentOutput;

    public DefaultHTTPConnection() {

    }

    public DefaultHTTPConnection(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        return "HTTP";
    }

    /**
     * Does nothing; the connection is opened per request in sendRequest.
     */
    public void open(String server) throws java.io.IOException {

    }

    public void close() {
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception ex) {
            }
        }
        conn = null;
    }

    public void endRequest(HttpRequest req, HttpResponse resp) {
        if (req != null && req.getOutputStream() != null) {
            try {
                req.getOutputStream().close();
            } catch (Exception ex) {
            }
        }
        if (resp != null && resp.getInputStream() != null) {
            try {
                resp.getInputStream().close();
            } catch (Exception ex) {
            }
        }
        close();
    }

    public void sendRequest(HttpRequest req) throws java.io.IOException {
        // Each call opens a new connection from getURL, which joins host, resource and query.
        conn = (HttpConnection) Connector.open(req.getURL(), Connector.READ_WRITE);

        conn.setRequestMethod(req.getMethod());
        for (Enumeration e = req.getHeaders(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = (String) req.getHeader(key);
            conn.setRequestProperty(key, value);
        }
        // For POST the connection's output stream is handed to the request so the caller writes
        // the body; other methods leave the request's stream unchanged.
        if (req.getMethod().equalsIgnoreCase("POST")) {
            currentOutput = conn.openOutputStream();
            req.setOutputStream(currentOutput);
        }

    }

    public void closeRequest() throws IOException {
        if (currentOutput != null) {
            currentOutput.close();
        }
    }

    public HttpResponse getResponse() throws IOException {
        HttpResponse response = new HttpResponse();
        try {
            int code = conn.getResponseCode();
            response.setResponseCode(code);
        } catch (IOException ioe) {
            // Both messages are mapped to a 401 response instead of an error; matching is exact,
            // and an exception with a null message is rethrown.
            if ("Received authentication challenge is null".equals(ioe.getMessage())) {
                response.setResponseCode(401);
                return (response);
            } else if ("No authentication challenges found".equals(ioe.getMessage())) {
                response.setResponseCode(401);
                return (response);
            } else {
                throw (ioe);
            }
        }
        response.setProtocol(conn.getProtocol());
        response.setResponseMessage(conn.getResponseMessage());
        // Header keys are read by index until the first null; a null at index 0 is skipped instead
        // of ending the loop.
        for (int i = 0;; i++) {
            String key = conn.getHeaderFieldKey(i);
            if (key == null && i == 0) {
                continue;
            }
            if (key == null) {
                break;
            }
            String value = conn.getHeaderField(key);
            response.setHeader(key, value);
        }
        // Overwrites any received Content-Length with the length the connection reports, which
        // getContentLength later parses.
        response.setHeader("Content-Length", Long.toString(conn.getLength()));
        // Only a 200 response gets a body stream; for other codes it stays null and endRequest
        // skips closing it.
        if (response.getResponseCode() == 200) {
            response.setInputStream(conn.openInputStream());
        }
        return (response);
    }
}
