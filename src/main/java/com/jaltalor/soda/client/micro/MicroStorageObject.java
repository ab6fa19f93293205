package com.jaltalor.soda.client.micro;

import java.io.IOException;

/**
 * 
 * <p>Title: MicroStorageObject</p> 
 *
 * <p>Description: indicates that the object can be stored on handset 
 * storage device</p>
 *
 */
public interface MicroStorageObject
{
    /**
     * Parse the data from the byte array
     * 
     * @param data data to parse
     */
    public void microDeserialize(byte[] data) throws IOException;
    
    /**
     * Get a byte array rep of the object
     * 
     * @return byte array rep of the object
     */
    public byte[] microSerialize() throws IOException;
}
