package com.jaltalor.soda.client.items;

/**
 * This interface provides the contract for all classes that extend this class.
 * Each build method defines how the class presents itself.
 */
public interface Buildable {

    /**
     * Builds the entire class
     */
    void build();
}
