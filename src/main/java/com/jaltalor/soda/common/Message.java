/*
 * Holds one user-to-user message and converts it to and from two wire forms: an XML element named
 * MESSAGE with one child tag per field, and a length-prefixed binary block. XML parsing fills the
 * fields from child tags in any order and skips unknown tags. The binary path first writes all
 * fields into an in-memory buffer, then emits the buffer size followed by the bytes. The binary
 * reader consumes exactly that many bytes before decoding, so the outer stream stays aligned.
 * Equality and hashing use the message ID alone.
 */
package com.jaltalor.soda.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class Message implements XmlSerializable, BinarySerializable {
	public static final String  MESSAGE         = "MESSAGE";
	public static final String  MESSAGES        = "MESSAGES";
	public static final String  MESSAGE_ID      = "ID";
	public static final String  MESSAGE_SENDER  = "SENDER";
	public static final String  MESSAGE_RECIPIENTS = "RECIPIENTS";
	public static final String  MESSAGE_CREATED = "CREATED";
	public static final String  MESSAGE_STATUS  = "STATUS";
	public static final String  MESSAGE_SUBJECT = "SUBJECT";
	public static final String  MESSAGE_BODY    = "BODY";
	

	/**
	 * Length limits exposed to callers; nothing in this class checks field lengths against them.
	 */
	public static final int MAX_LENGTH_TO       = 100;
	public static final int MAX_LENGTH_SUBJECT  = 100;
	public static final int MAX_LENGTH_BODY     = 500;
	
	/**
	 * Values stored in status, written to XML as decimal text and to the binary form as a 4-byte
	 * int.
	 */
	public static final int STATUS_UNREAD       = 0;
	public static final int STATUS_READ         = 1;
	private int messageID;
	private String senderUserName;
	private String recipients;
	private Date created;
	private int status;
	private String subject;
	private String body;


	
	/**
	 * Every string starts as "" rather than null, because the binary serializer's writeUTF throws
	 * a NullPointerException on null. Created defaults to the construction time.
	 */
	public Message() {
		this.messageID = 0;
		this.senderUserName = "";
		this.recipients = "";
		this.created = new Date();
		this.status = Message.STATUS_UNREAD;
		this.subject = "";
		this.body = "";
	}


	public String getRecipients() {
		return recipients;
	}


	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}
	public String getSenderUserName() {
		return senderUserName;
	}



	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}



	public String getBody() {
		return body;
	}



	public void setBody(String body) {
		this.body = body;
	}



	public Date getCreated() {
		return created;
	}



	public void setCreated(Date created) {
		this.created = created;
	}



	public int getMessageID() {
		return messageID;
	}



	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}



	public int getStatus() {
		return status;
	}



	public void setStatus(int status) {
		this.status = status;
	}



	public String getSubject() {
		return subject;
	}



	public void setSubject(String subject) {
		this.subject = subject;
	}






	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// The parser must be positioned on the MESSAGE start tag. On return it sits on the
		// matching end tag. A field missing from the XML keeps its current value.
		parser.require(XmlPullParser.START_TAG, null, MESSAGE);
		
		// nextTag skips whitespace and stops at the next tag; the loop ends once it reaches an end
		// tag, which must be MESSAGE's own.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			
			if (tag.equalsIgnoreCase(MESSAGE_ID)) {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
				// that exception propagates out of parse.
				this.messageID = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(MESSAGE_SENDER)) {
				this.senderUserName = parser.nextText();
			} else if (tag.equalsIgnoreCase(MESSAGE_RECIPIENTS)) {
				this.recipients = parser.nextText();
			} else if (tag.equalsIgnoreCase(MESSAGE_CREATED)) {
				// The CREATED text is read as a full ISO 8601 date-time, matching the date that
				// serialize writes through GeneralUtils.
				this.created = IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			} else if (tag.equalsIgnoreCase(MESSAGE_STATUS)) {
				this.status =  Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(MESSAGE_SUBJECT)) {
				this.subject = parser.nextText();
			} else if (tag.equalsIgnoreCase(MESSAGE_BODY)) {
				this.body = parser.nextText();
			} else {
			    // Unrecognised child elements are passed over so that extra tags from other
			    // writers do not stop parsing.
			    GeneralUtils.parserSkipTag(parser);
			}
			
			// After nextText or the skip, the parser must rest on this child's end tag; otherwise
			// an XmlPullParserException is thrown.
			parser.require(XmlPullParser.END_TAG, null, tag);
		}
		
		parser.require(XmlPullParser.END_TAG, null, MESSAGE);
	}
	
	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, MESSAGE);
		
		GeneralUtils.serializeTag(serializer, MESSAGE_ID, this.messageID, 0);
		GeneralUtils.serializeCDATATag(serializer, MESSAGE_SENDER, this.senderUserName);
		GeneralUtils.serializeCDATATag(serializer, MESSAGE_RECIPIENTS, this.recipients);
		GeneralUtils.serializeTag(serializer, MESSAGE_CREATED, this.created);
		GeneralUtils.serializeTag(serializer, MESSAGE_STATUS, String.valueOf(this.status));
		GeneralUtils.serializeCDATATag(serializer, MESSAGE_SUBJECT, this.subject);
		GeneralUtils.serializeCDATATag(serializer, MESSAGE_BODY, this.body);
		
		serializer.endTag(null, MESSAGE);
	}
	
	@Override
	public void serialize(DataOutput out, int version) throws IOException {
		// Fields are written to a local buffer first so that their total byte count is known and
		// can be written ahead of them.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(baos);
			
		dos.writeInt(this.messageID);
		
		// writeUTF throws UTFDataFormatException if a string's modified UTF-8 form exceeds 65535
		// bytes.
		dos.writeUTF(this.senderUserName);
		
		dos.writeUTF(this.recipients);
		
		GeneralUtils.serializeDate(dos, this.created);
		
		dos.writeInt(this.status);
		
		dos.writeUTF(this.subject);
		
		dos.writeUTF(this.body);
		
        // Prefix: block size as a 4-byte int, then the block. Deserialize reads in this same
        // order.
        out.writeInt(baos.size());
		
		out.write(baos.toByteArray());
		
	}
	
	@Override
	public void deserialize(DataInput in) throws IOException {
		int length = in.readInt();
		
		// The whole block is read before decoding, so any bytes after the last field are consumed
		// and not left in the stream.
		byte[] data = readBlock(in, length);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dataInput = new DataInputStream(bais);

		// Fields must be read in the exact order serialize wrote them: ID, sender, recipients,
		// created, status, subject, body.
		this.messageID = dataInput.readInt();
		this.senderUserName = dataInput.readUTF();
		this.recipients = dataInput.readUTF();
		this.created = GeneralUtils.deserializeDate(dataInput);
		this.status = dataInput.readInt();
		this.subject = dataInput.readUTF();
		this.body = dataInput.readUTF();
	}
	
	/**
	 * Reads exactly length bytes in pieces of at most 4096. For example, 10000 bytes are read as
	 * 4096, 4096 and 1808. A negative length throws before any read, and readFully throws
	 * EOFException if the input ends early. Capping the buffer at 4096 keeps a large claimed
	 * length from allocating its full size before the data arrives.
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
	
	/**
	 * Two messages are equal when their IDs match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		if (this == obj) {
			result = true;
			return result;
		}		
		
		if (!(obj instanceof Message)) {
			result = false;
			return result;
		}
		
		Message test = (Message)obj;
		
		if (this.messageID != test.messageID) {
			result = false;
			return result;
		}

		return result;
	}
	
	@Override
	public int hashCode() {
		return this.messageID;

	}
	

}
