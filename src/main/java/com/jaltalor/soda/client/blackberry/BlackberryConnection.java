/*
 * Adds one query to DefaultConnection, returning an int connection-type code.
 */
package com.jaltalor.soda.client.blackberry;

import com.jaltalor.soda.client.micro.comms.DefaultConnection;

public interface BlackberryConnection extends DefaultConnection {

	int getBlackberryConnectionType();

}
