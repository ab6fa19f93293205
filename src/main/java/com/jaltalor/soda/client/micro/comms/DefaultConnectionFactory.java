/*
 * Offers three transports in a fixed order: a socket connection, then an HTTP connection of type
 * 2, then one of type 3.
 */
package com.jaltalor.soda.client.micro.comms;

import java.util.Vector;

public class DefaultConnectionFactory implements ConnectionFactory {

    private Vector connections = new Vector();
    private int currentConn = 0;

    public DefaultConnectionFactory() {
        connections.addElement(new DefaultSocketConnection());
        connections.addElement(new DefaultHTTPConnection());
        connections.addElement(new DefaultHTTPConnection(3));
    }

    public DefaultConnection nextConnection() {
        // After the third call it returns null, since the index is never reset.
        return currentConn >= connections.size() ? null : (DefaultConnection) connections.elementAt(currentConn++);
    }
}
