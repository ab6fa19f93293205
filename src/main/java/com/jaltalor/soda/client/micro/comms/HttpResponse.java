/*
 * Holds a parsed HTTP response: status code, message, protocol, headers under lowercased names and
 * the body input stream. Socket connections fill it by parsing raw lines from the stream, HTTP
 * connections through the setters.
 */
package com.jaltalor.soda.client.micro.comms;

import com.jaltalor.soda.client.ClientUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class HttpResponse {

    private Hashtable headers = new Hashtable();
    private String message = null;
    private String protocol = null;
    private InputStream in;
    private int responseCode = 0;

    public HttpResponse() {
    }

    /**
     * Example: the status line "HTTP/1.1 200 OK" gives protocol HTTP/1.1, code 200 and message OK.
     * A non-numeric code throws NumberFormatException.
     */
    public void readResponse(InputStream in) throws java.io.IOException {
        headers.clear();
        String line = readLine(in);
        String response[] = ClientUtils.split(line, " ");
        if (response.length < 2) {
            throw (new IOException("Not a valid response: " + line));
        }
        protocol = response[0];
        setResponseCode(Integer.parseInt(response[1]));
        StringBuffer m = new StringBuffer();
        for (int i = 2; i < response.length; i++) {
            m.append(response[i]);
        }
        setResponseMessage(m.toString());
        // Header lines are read until the blank line, which leaves the stream at the start of the
        // body; only lines that split into exactly two parts on ':' are kept.
        while (true) {
            line = readLine(in);
            if (line.length() > 0) {
                response = ClientUtils.split(line, ":");
                if (response.length == 2) {
                    setHeader(response[0].trim().toLowerCase(), response[1].trim());
                }
            } else {
                break;
            }
        }
    }

    /**
     * Reads bytes up to a carriage return (13), which must be followed by a line feed (10); end of
     * stream throws IOException. Each byte becomes one char, and the result is trimmed.
     */
    public static String readLine(java.io.InputStream in) throws java.io.IOException {
        StringBuffer buf = new StringBuffer();
        int i;
        while (true) {
            i = in.read();
            if (i == -1) {
                throw (new IOException("Unexpected end of file"));
            }
            if (i == 13) {
                break;
            }
            buf.append((char) i);
        }
        if (in.read() != 10) {
            throw (new IOException("Expected 10 after 13"));
        }
        return buf.toString().trim();
    }

    /**
     * Returns -1 when no content-length header is present.
     */
    public int getContentLength() {
        Object value;
        return ((value = headers.get("content-length")) == null ? -1 : Integer.parseInt((String) value));
    }

    /**
     * setHeader stores lowercased names, so the lowercase fallback makes lookups ignore case.
     */
    public String getHeader(String name) {
        String headerValue = (String) headers.get(name);
        if (headerValue == null) {
            headerValue = (String) headers.get(name.toLowerCase());
        }
        return headerValue;
    }

    public void setHeader(String name, String value) {
        headers.put(name.toLowerCase(), value);
    }

    public int getResponseCode() {
        return (responseCode);
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return (message);
    }

    public void setResponseMessage(String message) {
        this.message = message;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public InputStream getInputStream() {
        return (in);
    }

    public void setInputStream(InputStream in) {
        this.in = in;
    }

    public void skipResponseBody() throws IOException {
        long skipped = 0L;
        // Loops until the body is skipped; throws if the stream ends first.
        if (getContentLength() > 0) {
            while (skipped < getContentLength()) {
                long n = in.skip(getContentLength() - skipped);
                // When skip makes no progress, a single read tells end of stream from a stalled
                // skip and counts as one byte skipped.
                if (n <= 0) {
                    if (in.read() == -1) {
                        throw (new IOException("Unexpected end of file"));
                    }
                    n = 1;
                }
                skipped += n;
            }
        }
    }
}
