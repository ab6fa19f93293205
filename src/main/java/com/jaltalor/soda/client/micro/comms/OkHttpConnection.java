/*
 * Adapts the app's HttpRequest and HttpResponse to OkHttp through one client whose connect, write
 * and read timeouts are all 60 seconds. sendRequest builds the OkHttp request, and for a POST
 * gives the caller a memory buffer to write the body into. getResponse runs the call and copies
 * the status, protocol, message and headers. endRequest releases the body and the buffer. The
 * per-request state lives in instance fields, so one request must pass through these three calls
 * in that order before the next begins, and open and close do nothing.
 */
package com.jaltalor.soda.client.micro.comms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

public class OkHttpConnection implements DefaultConnection {

    private OkHttpClient client;
    private Request currentRequest;
    private ResponseBody currentResponseBody; 
    private OutputStream currentOutput;
    private static final int TIMEOUT = 60;  
    private static final MediaType MEDIA_TYPE_STREAM
            = MediaType.parse("application/octet-stream");

    public OkHttpConnection() {
        client = OkHttpConnection.createClient();
    }

    public int getType() {
        return 2;
    }

    public void open(String serverAddress) throws IOException {
    }

    public void close() {
    }

    /**
     * Every header of the request is copied. Any method other than "POST" becomes a GET. For a
     * POST, the caller receives the buffer through setOutputStream and must finish writing to it
     * before getResponse, because OkHttp reads the bytes only when the call is sent.
     */
    public void sendRequest(HttpRequest request) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getURL());
        Enumeration headers = request.getHeaders();
        while (headers.hasMoreElements()) {
            String headerName = (String)headers.nextElement();
            String headerValue = request.getHeader(headerName); 
            builder = builder.header(headerName, headerValue);
        }
        if (request.getMethod().equals("POST")) {
            StreamRequestBody requestBody = new StreamRequestBody();
            currentOutput = requestBody.getOutputStream(); 
            request.setOutputStream(currentOutput); 
            currentRequest = builder.post(requestBody).build();
        } else {
            currentRequest = builder.get().build(); 
        }
    }

    public HttpResponse getResponse() throws IOException {    
        HttpResponse response = new HttpResponse(); 
        Response okResponse; 
        try {
            // execute blocks until the response headers arrive or a timeout fails the call with an
            // IOException.
            okResponse = client.newCall(currentRequest).execute();
            response.setResponseCode(okResponse.code());
        } catch (IOException ioe) {           
            // Authentication challenge failures are reported as unauthorized
            if ("Received authentication challenge is null".equals(ioe.getMessage())) {
                response.setResponseCode(401);
                return response; 
            }
            if ("No authentication challenges found".equals(ioe.getMessage())) {
                response.setResponseCode(401);
                return response;
            }           
            throw ioe; 
        } 
        response.setProtocol(okResponse.protocol().toString());
        response.setResponseMessage(okResponse.message());
        Headers headers = okResponse.headers(); 
        for (int i = 0; i < headers.size(); i++) {
            response.setHeader(headers.name(i), headers.value(i));            
        } 
        currentResponseBody = okResponse.body(); 
        // This overwrites any Content-Length header from the server with the body's own length,
        // which OkHttp reports as -1 when the length is unknown.
        response.setHeader("Content-Length", Long.toString(currentResponseBody.contentLength()));
        // Only a 200 exposes the body stream. For other codes the body is still held open until
        // endRequest closes it.
        if (response.getResponseCode() == 200) {
            response.setInputStream(currentResponseBody.byteStream());
        } 
        return response; 
    }

    /**
     * Closing the body releases OkHttp's connection. Failures while closing the buffer are
     * ignored. All three fields are cleared so the next sendRequest starts fresh.
     */
    public void endRequest(HttpRequest req, HttpResponse resp) {
        if (currentResponseBody != null) {
            currentResponseBody.close();
            currentResponseBody = null;
        }
        if (currentOutput != null) {
            try {
                currentOutput.close();
            } catch (Exception e) {
            }
            currentOutput = null;
        }   
        currentRequest = null;
    }

    /**
     * The client is rebuilt from a default instance so that the three timeouts apply to every call
     * this connection makes.
     */
    public static OkHttpClient createClient() {
        OkHttpClient baseClient = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = baseClient.newBuilder();
        clientBuilder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        return clientBuilder.build();
    }

    /* Buffers the data written by the caller and sends it when OkHttp writes the request body
     */
    private class StreamRequestBody extends RequestBody {      
        private ByteArrayOutputStream output;

        public StreamRequestBody() {
            output = new ByteArrayOutputStream();
        }

        public OutputStream getOutputStream() {
            return output;
        }

        public MediaType contentType() {
            return MEDIA_TYPE_STREAM;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            sink.write(output.toByteArray());
        }
    }

}
