/*
 * Binary read/write contract: serialize is told which format version to write, with
 * CURRENT_VERSION as the shared constant, while deserialize takes none.
 */
package com.jaltalor.soda.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface BinarySerializable
{
    public static final int CURRENT_VERSION = 4;

    public void serialize(DataOutput out, int version) throws IOException;
    
    public void deserialize(DataInput in) throws IOException;
}
