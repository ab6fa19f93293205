/*
 * Playback contract: supportsMedia checks a media type, setMedia loads a file connection of that
 * type and may reject its arguments, and play, pause and close control playback.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientFileConnection;

import java.io.IOException;

public interface MediaPlayer {

    public boolean supportsMedia(String mediaType); 
 
    public void close() throws IOException; 

    public void pause() throws IOException; 

    public void play() throws IOException; 

    public void setMedia(ClientFileConnection media, String mediaType) throws IOException,
        IllegalArgumentException;   

}
