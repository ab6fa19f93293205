package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientFileConnection;

import de.belrovo.polish.android.media.Manager;
import de.belrovo.polish.android.media.MediaException;
import de.belrovo.polish.android.media.Player;

import java.io.IOException;
import java.io.InputStream;

/**
 * This allows an audio/video to be played on the UI.
 *
 */
public class MicroMediaPlayer implements MediaPlayer {

    /**
     * Reference to the underlying player
     */
    private Player m_player;

    /**
     * Underlying media file
     */
    private ClientFileConnection m_file;

    /**
     * Input stream open on player
     */
    private InputStream m_input;

    /**
     * Sets the audio to be played
     *
     * @param file connection to the media
     * @param type of media
     * @throws java.io.IOException if unable to open the media
     */
    @Override
    public void setMedia(ClientFileConnection file, String type)
            throws IOException {

        /**
         * Close up the player
         */
        close();

        try {
            /**
             * Create Media
             */
            m_file = file;
            // The old player is closed first, so any earlier stream is released before a new one
            // is opened.
            m_input = file.openInputStream();
            m_player = Manager.createPlayer(m_input, type);
            m_player.realize();
            // prefetch gets the player ready so play can start at once.
            m_player.prefetch();

        } catch (MediaException me) {
            // Only MediaException is turned into IllegalArgumentException; an IOException passes
            // through. In both cases m_input can stay open while m_player is null, and close()
            // then skips it.
            m_player = null;
            throw new IllegalArgumentException("Failed to create player for type " + type + ". " + me.getMessage());
        }

    }

    /**
     * Plays the video or audio on the player
     *
     * @throws java.io.IOException if unable to play
     */
    @Override
    public void play()
            throws IOException {
        try {
            /**
             * Start playing
             */
            m_player.start();

        } catch (MediaException me) {
            throw new IOException("Failed to play media " + me.getMessage());

        }
    }


    /**
     * Restarts the video or audio on the player from where it was paused
     *
     * @throws IOException if unable to restart
     */
    public void restart()
            throws IOException {
        /**
         * Restart video from where it was paused
         * This is not supported in current version of player
         */
        throw new IOException("Unsupported operation");

    }

    /**
     * Pauses the video or audio on the player for resumption later
     *
     * @throws java.io.IOException if unable to pause
     */
    @Override
    public void pause()
            throws IOException {
        /**
         * Stop the player
         */
        try {
            m_player.stop();

        } catch (MediaException me) {
            throw new IOException("Failed to stop media player " + me.getMessage());

        }
    }

    /**
     * Closes or stops the video or audio on the player
     *
     * @throws java.io.IOException if unable to close
     */
    @Override
    public void close()
            throws IOException {
        if (m_player != null) {
            try {
                m_player.stop();

            } catch (MediaException me) {
                System.out.println("Error stoping media player " + me.getMessage());

            } finally {
                // The player reference is cleared even if stop fails, so a later close does
                // nothing.
                m_player = null;
                m_input.close();
                m_input = null;
            }
        }


    }

    /**
     * Checks whether the media type is supported on this device
     *
     * @return true if the protocol is supported, else false
     */
    @Override
    public boolean supportsMedia(String type) {

        /**
         * Check supported protocol
         */
        String protocols[] = Manager.getSupportedProtocols(type);

        /**
         * If no supported protocols then no support
         */
        return (protocols.length > 0);
    }


}
