/*
 * Speaks HTTP directly over one socket that is opened lazily and kept across requests. HttpRequest
 * writes the request headers and HttpResponse parses the status line and headers. The socket is
 * closed only when the server answers with Connection: close.
 */
package com.jaltalor.soda.client.micro.comms;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.SocketConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultSocketConnection implements DefaultConnection {

    protected String url = null;
    protected SocketConnection socket = null;
    protected InputStream in = null;
    protected OutputStream out = null;
    private int type = 1;

    public DefaultSocketConnection() {
    }

    public int getType() {
        return type;
    }

    public String toString() {
        return "Socket";
    }

    protected String translateURL(String url) throws java.io.IOException {
        url = url.toLowerCase();
        String realUrl;
        if (url.startsWith("https://")) {
            url = url.substring(8);
            realUrl = "ssl://" + (url.indexOf(":") < 0 ? url + ":443" : url);
        } else if (url.startsWith("http://")) {
            url = url.substring(7);
            realUrl = "socket://" + (url.indexOf(":") < 0 ? url + ":80" : url);
        } else {
            throw new IOException("Unsuppoted procotol " + url);
        }
        return realUrl;
    }

    public void open(String url) throws java.io.IOException {
        socket = (SocketConnection) Connector.open(translateURL(url), Connector.READ_WRITE, true);
        socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
        out = socket.openOutputStream();
        in = socket.openInputStream();
    }

    /**
     * resp must not be null; any Connection value other than "close" leaves the socket open for
     * the next request.
     */
    public void endRequest(HttpRequest req, HttpResponse resp) {
        String conn = resp.getHeader("Connection");
        if (conn != null && conn.equals("close")) {
            close();
        }

    }

    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ex) {
            }
            out = null;
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
            }
            in = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
            }
            socket = null;
        }

    }

    /**
     * A failed write reopens the socket and retries once; a second failure propagates. The request
     * then writes its body to the same socket stream.
     */
    public void sendRequest(HttpRequest req) throws java.io.IOException {
        if (socket == null) {
            open(req.getHost());
        }
        try {
            req.writeRequest(out);
        } catch (IOException e) {
            //something went wrong with the connection. reopen it and retry once
            open(req.getHost());
            req.writeRequest(out);
        }
        req.setOutputStream(out);
    }

    public HttpResponse getResponse() throws java.io.IOException {
        // The flush pushes the buffered request out before reading. The response body is left
        // unread on the shared input stream and must be consumed before another response is parsed
        // from it.
        out.flush();
        HttpResponse resp = new HttpResponse();
        resp.readResponse(in);
        resp.setInputStream(in);
        return (resp);
    }

    public boolean isSocket() {
        return (true);
    }
}
