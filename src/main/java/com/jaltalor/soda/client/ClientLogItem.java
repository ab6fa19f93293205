package com.jaltalor.soda.client;

import android.util.Log;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Sync Log Item that encapsulates messages intended to be displayed on the SyncLogScreen as the
 * results of synchronization activity.  This class keeps track of the date the message was added
 * to the log and errors that occurred (if any).
 *
 */
public class ClientLogItem implements BinarySerializable {

    /**
     * The timestamp is in epoch milliseconds. It is set when the item is created and can be
     * replaced with setDate.
     */
    private long m_date = 0;
    private String m_info = "";
    /**
     * An empty m_error means no error. isErrored() and both toString methods rely on this.
     */
    private String m_error = "";
    private String m_stacktrace = "";
	/**
	 * Items are shown on the log screen by default. Records in the older format that lack this
	 * field keep this default when they are deserialized.
	 */
	private boolean m_showOnScreen = true; 
	private String m_hiddenInfo = "";

    /**
     * Constructor
     * @param info - The info message.
     */
    public ClientLogItem(String info) {
        m_info = info;
        // The item is timestamped when it is constructed, not when it is serialized.
        m_date = System.currentTimeMillis();
    }

    /**
     * Constructor
     * @param info The info message.
     * @param error The error - if any, may be null - which occurred.
     */
    public ClientLogItem(String info, Exception error) {
        m_info = info;
        m_date = System.currentTimeMillis();
        if (error != null && error.toString() != null) {
            m_error = error.toString();
            // Errors whose text contains UnknownHostException after the first character are
            // replaced with a short connection message for display. The full trace is still kept
            // in m_stacktrace.
            if (m_error.indexOf("UnknownHostException") > 0) {
                m_error = "Failed to connect.";
            }
        }

        //createStackTrace
        m_stacktrace = Log.getStackTraceString(error);
    }

	
    public void setDate(long cDate) {
        m_date =cDate;
    }

	public void setHiddenInfo(String hiddenInfo) {
		m_hiddenInfo = hiddenInfo;
	}

    public String getHiddenInfo() {
        return m_hiddenInfo;
    }

	public void setShowOnScreen(boolean value) {
		m_showOnScreen =value;
	}

    public boolean isShowOnScreen() {
        return m_showOnScreen;
    }
	
	
    /**
     * Returns stack track
     */
    public String getStacktrace() {
        return m_stacktrace;
    }

    /**
     * @return The date in milliseconds.
     */
    public long getDateInMilli() {
        return m_date;
    }
    
    /**
     * Returns a value indicating whether any errors occurred.
     * @return True if an error occured, false otherwise.
     */
    public boolean isErrored() {
        return m_error.length() > 0;
    }

    /**
     * Overridden method from Object, returns a String representation of this
     * object.
     * @return A String representation of this object.
     */
	 public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[ ");
        // The date is formatted for display, so this output is meant for the screen and is not a
        // stable format to parse.
        sb.append(MicroUtils.formatDateTime(new Date(m_date)));
        sb.append(" ]\n");
        sb.append(m_info);
        if (m_error.length() > 0) {
            sb.append(". Reason: ");
            sb.append(m_error);
        }
        sb.append("\n");
        
        return sb.toString();
    }


    /**
     * Returns a String representation of this object including
     * the hidden info.
     * @return A String representation of this object.
     */
	public String toStringWithHidden() {
        StringBuffer sb = new StringBuffer();
        sb.append("[ ");
        sb.append(MicroUtils.formatDateTime(new Date(m_date)));
        sb.append(" ]\n");
        sb.append(m_info);
        sb.append("\n");
		
		// Hidden info
        sb.append(m_hiddenInfo); 
        if (m_error.length() > 0) {
            sb.append(". Reason: ");
            sb.append(m_error);
        }
        sb.append("\n ");
        
        return sb.toString();
    }

	
    //
    // BinarySerializable Interface
    //

    /**
     * Serializes the Log Item to persistent store.
     *
     * @param out The output stream.
     */
    public void serialize(DataOutput out, int outputTarget) throws IOException {
        // serialize to temp store.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The fields are written into a buffer first so the record can be prefixed with its byte
        // length. Readers can then skip a whole record or detect optional trailing fields.
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeLong(m_date);
        // writeUTF throws on a null string and on text longer than 65535 encoded bytes. Long stack
        // traces are the most likely to reach that limit.
        dos.writeUTF(m_info);
        dos.writeUTF(m_error);
        dos.writeUTF(m_stacktrace);
        dos.writeBoolean(m_showOnScreen);
        dos.writeUTF(m_hiddenInfo);
        dos.flush();
        // Record layout: an int length, then date, info, error, stack trace, show flag and hidden
        // info. deserialize must read the fields in exactly this order.
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
    }

    /**
     * Deserializes this Log Item from persistent store.
     *
     * @param in
     */
    public void deserialize(DataInput in) throws IOException {
        // The length prefix limits reading to this record's bytes, so the optional-field check
        // below cannot read into the next record.
        int len = in.readInt();
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        m_date = dis.readLong();
        m_info = dis.readUTF();
        m_error = dis.readUTF();
        m_stacktrace = dis.readUTF();
        // older records end after the stack trace
        if (dis.available() > 0) {
            m_showOnScreen = dis.readBoolean();
            m_hiddenInfo = dis.readUTF();
        }
    }
}
