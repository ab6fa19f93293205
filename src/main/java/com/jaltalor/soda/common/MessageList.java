/*
 * Keeps an ordered, growable list of Message objects, with lookup by ID, removal and optional
 * sorting by a comparator. The binary form is a 4-byte count followed by each message's own
 * length-prefixed block. Reading that form appends to the current list. Two comparators order
 * messages by creation time, newest first or oldest first.
 */
package com.jaltalor.soda.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MessageList implements XmlSerializable, BinarySerializable {
	/**
	 * Insertion-ordered store. It holds Message instances; the casts in getMessage and serialize
	 * rely on that.
	 */
	Vector m_messages;

	public MessageList() {
		m_messages = new Vector();
	}
	
	public void addMessage(Message m) {
		m_messages.addElement(m);
	}
	
	public Enumeration getMessages() {
		return m_messages.elements();
	}	

	/**
	 * Sorts the stored list in place, so the new order persists for later calls to getMessages().
	 */
	public Enumeration getMessages(GeneralUtils.Comparator comp) {
		
		GeneralUtils.quicksort(m_messages, comp, 0, m_messages.size()-1);
		
		return m_messages.elements();
	}	

	/**
	 * Linear scan returning the first message with a matching ID, or null when none matches.
	 */
	public Message getMessage(int messageID) {
		Enumeration e = m_messages.elements();
		
		while (e.hasMoreElements()) {
			Message message = (Message)e.nextElement();
			
			if (message.getMessageID() == messageID) {
				return message;
			}
		}
		
		return null;
	}

	
	/**
	 * indexOf matches with Message.equals, that is by ID, so this removes the first entry sharing
	 * m's ID even if it is a different object.
	 */
	public void removeMessage(Message m) {
		int index = m_messages.indexOf(m);
		if (index >= 0) {
			m_messages.removeElementAt(index);
		}
	}
	
	public void removeAllMessages() {
		m_messages.removeAllElements();
	}
	
	public int getNumMessages() {
		return m_messages.size();
	}

	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {

	}

	@Override
	public void serialize(XmlSerializer serializer) throws IOException {

	}
	
	@Override
	public void serialize(DataOutput out, int version) throws IOException {
		// Writes the count first so that deserialize knows how many message blocks follow.
		out.writeInt(this.getNumMessages());
		Enumeration e = this.getMessages();
		
		while (e.hasMoreElements()) {
			Message m = (Message)e.nextElement();
			
			m.serialize(out, version);
		}
	}
	
	@Override
	public void deserialize(DataInput in) throws IOException {
		// Reads count blocks and appends them after any messages already held. Call
		// removeAllMessages() first to replace the contents.
		int count = in.readInt();
		
		for (int x = 0; x < count; x++) {
			Message m = new Message();
			m.deserialize(in);
			
			this.addMessage(m);
		}
	}
	
	
	
	


	


	/**
	 * Orders newer messages before older ones by subtracting x's time from y's.
	 */
	public static class MessageCreatedInverseComparator implements GeneralUtils.Comparator {
		@Override
		public int compare(Object x, Object y) {
			Message mx = (Message) x;
			Message my = (Message) y;

			long diff = my.getCreated().getTime() - mx.getCreated().getTime();
			// The long difference is reduced to -1, 0 or 1 rather than cast to int, which could
			// wrap for gaps over about 24 days of milliseconds.
			return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
		}
	}	
	
	public static class MessageCreatedComparator implements GeneralUtils.Comparator {
		@Override
		public int compare(Object x, Object y) {
			Message mx = (Message) x;
			Message my = (Message) y;

			// Oldest first: for x created at 1000 ms and y at 3000 ms, diff is -2000, so the
			// result is -1 and x sorts before y.
			long diff = mx.getCreated().getTime() - my.getCreated().getTime();
			return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
		}
	}		
}
