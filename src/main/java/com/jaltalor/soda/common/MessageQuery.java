/*
 * Holds message filter criteria: read and unread status flags, a maximum age in hours and a last
 * message ID, and writes them as a length-prefixed binary block. The two status flags can also be
 * read and set as an array of Message status codes. The binary layout matches Message's: the
 * payload is built in a buffer, its size is written, then the bytes. Deserialize reads back
 * exactly that block.
 */
package com.jaltalor.soda.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MessageQuery implements XmlSerializable, BinarySerializable {

	/**
	 * The two flags select which Message statuses are wanted; both false means no status is
	 * selected.
	 */
	private boolean read;
	private boolean unread;
	private int ageInHours;
	private int lastMessageID;
	
	public MessageQuery() {
		this.read = false;
		this.unread = false;
		// -1 is the initial age value and 0 the initial last message ID.
		this.ageInHours = -1;
		this.lastMessageID = 0;
	}

	public boolean isRead() {
		return read;
	}



	public void setRead(boolean read) {
		this.read = read;
	}



	public int getAgeInHours() {
		return ageInHours;
	}



	public void setAgeInHours(int ageInHours) {
		this.ageInHours = ageInHours;
	}




	


	public int getLastMessageID() {
		return lastMessageID;
	}



	public void setLastMessageID(int lastMessageID) {
		this.lastMessageID = lastMessageID;
	}



	public boolean isUnread() {
		return unread;
	}



	public void setUnread(boolean unread) {
		this.unread = unread;
	}
	
	/**
	 * True only when both statuses are selected.
	 */
	public boolean allStatus() {
		return this.unread && this.read;
	}
	
	public boolean hasStatus() {
		return this.unread || this.read;
	}
	
	/**
	 * Lists the selected statuses, read before unread. With both flags set the result is
	 * {STATUS_READ, STATUS_UNREAD}, that is {1, 0}. With neither set it is an empty array.
	 */
	public int[] getStatus() {
		int[] temp = new int[4]; // max four entries
		int index = 0;
		
		if (this.read) {
			temp[index++] = Message.STATUS_READ;
		} 
		
		if (this.unread) {
			temp[index++] = Message.STATUS_UNREAD;
		} 
		
		int[] r = new int[index];
		
		if (index > 0) {
			System.arraycopy(temp, 0, r, 0, index);
		} 
		
		return r;
	}
	
	/**
	 * Clears both flags, then sets one for each recognised code. Unknown codes are ignored and
	 * repeats are harmless. A null array throws NullPointerException at status.length.
	 */
	public void setStatus(int[] status) {
		this.unread = false;
		this.read = false;
		
		for (int x = 0; x < status.length; x++) {
			switch (status[x]) {
				case Message.STATUS_READ: {
					this.read = true;
				break;
				}
				case Message.STATUS_UNREAD: {
					this.unread = true;
				break;
				}
			}
		}
	}
	

	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {

	}

	@Override
	public void serialize(XmlSerializer serializer) throws IOException {

	}

	/**
	 * The payload is always 10 bytes (two 1-byte booleans and two 4-byte ints), so the stream
	 * receives the int 10 followed by those bytes.
	 */
	@Override
	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
			
		dos.writeBoolean(this.read);
		dos.writeBoolean(this.unread);
		dos.writeInt(this.ageInHours);
		dos.writeInt(this.lastMessageID);
		
        out.writeInt(baos.size());
		
		out.write(baos.toByteArray());
		
	}

	@Override
	public void deserialize(DataInput in) throws IOException {
		// The read order of the fields must mirror serialize: read, unread, ageInHours,
		// lastMessageID.
		int length = in.readInt();
		
		byte[] data = readBlock(in, length);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dataInput = new DataInputStream(bais);

		this.read = dataInput.readBoolean();
		this.unread = dataInput.readBoolean();
		this.ageInHours = dataInput.readInt();
		this.lastMessageID = dataInput.readInt();
	}
	
	/**
	 * Reads exactly length bytes in pieces of at most 4096, with the same behaviour as
	 * Message.readBlock: a negative length throws IOException and a short stream throws
	 * EOFException.
	 */
	private static byte[] readBlock(DataInput in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid block length: " + length);
		}
		byte[] chunk = new byte[Math.min(length, 4096)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	
	
}
