/*
 * Supplies connection objects one at a time as DefaultConnection implementations.
 */
package com.jaltalor.soda.client.micro.comms;

public interface ConnectionFactory {

    public DefaultConnection nextConnection();
}
