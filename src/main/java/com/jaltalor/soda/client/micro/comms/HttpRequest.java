/*
 * Holds one HTTP request: method, resource path, query parameters, host and headers, preloaded
 * with no-cache, keep-alive and a zero Content-Length. It can render itself as a raw request line
 * plus headers for a socket, or as a full URL for the platform HTTP connection. It also carries
 * the body output stream that a connection hands back after sending.
 */
package com.jaltalor.soda.client.micro.comms;

import com.jaltalor.soda.client.micro.MicroUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpRequest {

    private Hashtable headers = new Hashtable();
    private Hashtable params = new Hashtable();
    private String method = "GET";
    private String resource = null;
    private String host;
    private OutputStream out;
    /**
     * Cached result of getURL; cleared whenever the resource, host or parameters change, while
     * setURL replaces it directly until then.
     */
    private String url = null;
    private boolean proxy = false;

    public HttpRequest() {
        headers.put("Pragma", "no-cache");
        headers.put("Connection", "Keep-alive");
        headers.put("User-Agent", "MicroClient");
        headers.put("Content-Length", "0");
        headers.put("Accept", "*/*");
        headers.put("Cache-Control", "no-cache, no-store, must-revalidate");
    }

    /**
     * Writes only the request line and headers, ending with the blank line; the body goes through
     * the output stream set later. Example: GET, resource "/sync" and param id=5 give "GET
     * /sync?id=5 HTTP/1.1". Header order follows Hashtable enumeration.
     */
    public void writeRequest(OutputStream out) throws IOException {
        StringBuffer buff = new StringBuffer();
        buff.append(method);
        buff.append(' ');
        buff.append(resource);
        buff.append(getParamQuery());
        buff.append(" HTTP/1.1");
        buff.append("\r\n");
        Enumeration keys = headers.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            buff.append(key);
            buff.append(": ");
            buff.append((String) headers.get(key));
            buff.append("\r\n");
        }
        buff.append("\r\n");
        String httpHeader = buff.toString();
        out.write(httpHeader.getBytes());

    }

    public void setContentLength(int len) {
        setHeader("Content-Length", Integer.toString(len));
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return (method);
    }

    public void setResource(String resource) {
        this.resource = resource;
        url = null;
    }

    public String getResource() {
        return (resource);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Null or empty values are rejected; accepted values go into the query exactly as given, with
     * no encoding.
     */
    public void setParam(String name, String value) throws IllegalArgumentException {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("Parameter cannot be empty");
        }
        params.put(name, value);
        url = null;
    }

    public void setParam(String name, int value) throws IllegalArgumentException {
        setParam(name, Integer.toString(value));
    }

    public String getHeader(String name) {
        return ((String) headers.get(name));
    }

    public String getParam(String name) {
        return ((String) params.get(name));
    }

    public Enumeration getHeaders() {
        return (headers.keys());
    }

    public Enumeration getParams() {
        return (params.keys());
    }

    public void clearParams() {
        params.clear();
        url = null;
    }

    public String getHost() {
        return (host);
    }

    public void setHost(String host) {
        this.host = host;
        // The Host header takes the value from MicroUtils.getHost, while the field keeps the
        // string as passed.
        headers.put("Host", MicroUtils.getHost(host));
        url = null;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        if (url == null) {
            StringBuffer buff = new StringBuffer();
            if (host == null) {
                throw new IllegalArgumentException("Host not set");
            }
            buff.append(host);
            if (resource != null) {
                buff.append(resource);
            }
            buff.append(getParamQuery());
            url = buff.toString();
        }
        return (url);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    /**
     * Returns an empty string when there are no parameters, otherwise '?' followed by name=value
     * pairs joined with '&' in Hashtable order.
     */
    public String getParamQuery() {

        StringBuffer buff = new StringBuffer();
        if (params.size() > 0) {
            boolean first = true;
            buff.append('?');
            Enumeration keys = params.keys();
            while (keys.hasMoreElements()) {
                if (!first) {
                    buff.append('&');
                }
                first = false;
                String param = (String) keys.nextElement();
                buff.append(param);
                buff.append('=');
                buff.append((String) params.get(param));
            }
        }
        return buff.toString();
    }

    /**
     * Throws like getURL when no host is set.
     */
    public String toString() {
        return getURL();
    }
}
