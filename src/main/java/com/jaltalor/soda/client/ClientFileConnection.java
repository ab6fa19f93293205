package com.jaltalor.soda.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An interface that describes an object that can be used by the
 * client to provide access to file storage in the
 * client's particular platform.
 */
public interface ClientFileConnection {
    /**
     * Each method may throw IOException, so callers must be ready for the underlying storage to
     * fail on any call.
     */
    public void close() throws IOException;
    public void delete() throws IOException;
    public boolean exists() throws IOException; 
    public long fileSize() throws IOException;
    public InputStream openInputStream() throws IOException;
    /**
     * Both stream methods hand the caller a stream for the underlying file.
     */
    public OutputStream openOutputStream() throws IOException;

}
