/*
 * An IOException subtype whose message is either taken from the localized text table or given by
 * the caller.
 */
package com.jaltalor.soda.client.micro.comms;

import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class ServerUnavailableException extends IOException {

    public ServerUnavailableException() {
        super(Locale.get(31)); 
    }

    public ServerUnavailableException(String message) {
        super(message);
    }
}
