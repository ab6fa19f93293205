/*
 * Holds one managed-user flag and writes or reads it as a single boolean; the version argument
 * does not change the format.
 */
package com.jaltalor.soda.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LoginCheckItem implements BinarySerializable {
	
	private boolean m_isManagedUser = false;
	
	public void setManagedUser(boolean managed) {
		m_isManagedUser = managed;
	}
	
	public boolean isManagedUser() {
		return m_isManagedUser;
	}

	@Override
	public void serialize(DataOutput out, int version) throws IOException {
		
		out.writeBoolean(m_isManagedUser);
	}
	
	@Override
	public void deserialize(DataInput in) throws IOException {
		
		// Reads the one boolean that serialize writes, so both must stay in step.
		m_isManagedUser = in.readBoolean();
	}
	
	
}
