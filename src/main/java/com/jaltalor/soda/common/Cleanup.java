/*
 * Meant for finally blocks, where a close that throws would otherwise replace the exception
 * already in flight.
 */
package com.jaltalor.soda.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closes streams quietly: null is ignored and an IOException from close is swallowed.
 */
public class Cleanup {

    public static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }

    public static void close(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
        }
    }
}
