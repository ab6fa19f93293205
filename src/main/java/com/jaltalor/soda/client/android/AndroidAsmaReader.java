/*
 * Connects over Bluetooth RFCOMM to a bonded device whose name starts with ASMA, then reads one
 * test-data frame from it. connect and readTest each hand the blocking work to a worker thread.
 * Each then polls shared state every 200 ms until it sees a result, an error flag or the timeout
 * in seconds. Results pass between threads through the synchronized accessors. connect must
 * succeed before readTest, which otherwise returns an empty string. close releases the socket that
 * connect stored.
 */
package com.jaltalor.soda.client.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.util.Log;

import com.jaltalor.soda.client.AsmaReader;
import com.jaltalor.soda.common.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class AndroidAsmaReader implements AsmaReader
{
	/**
	 * A frame is TEXT_START, a header, a payload, TEXT_END and one trailing checksum byte.
	 */
	private static byte TEXT_START = 0x02;
	private static byte TEXT_END = 0x03;
	private static byte MESSAGE_ACK = 6;
	private static byte MESSAGE_NAK = 21;
	
	/**
	 * Header identifier that marks the test-data frame readTest waits for; frames with any other
	 * identifier are skipped.
	 */
	private static String MESSAGE_AUTO_SINGLE_TEST_DATA = "";
	
	/**
	 * Shared with worker threads and normally accessed through the synchronized accessors below.
	 */
	boolean _connected = false;
	boolean _connectionError = false;
	
	private BluetoothSocket _btSocket = null;
	/**
	 * Set by the read worker once a complete test frame is parsed; readTest polls it.
	 */
	private AsmaTestReadMessage _testMessage = null;
	/**
	 * Last read worker started, kept so a later readTest can tell whether one is still alive on
	 * the socket.
	 */
	private Thread _reader = null;
	
	@Override
	public void connect(int timeout) throws IOException
    {
        // Clears the earlier socket reference and error flag so the polling loop reflects only
        // this attempt.
        setConnected(null);
        setConnectionError(false);

        // Deadline in milliseconds; for example, timeout 10 gives now plus 10000, about 50 polls
        // at 200 ms.
        final long timoutExpiry = System.currentTimeMillis() + (timeout * 1000);

        // Connect to the first bonded ASMA device on a worker thread
        Thread worker = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    BluetoothSocket btSocket;
                    Looper.prepare();

                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if(btAdapter == null || !btAdapter.isEnabled())
                    {
                    	setConnectionError(true);
                    	return;
                    }
                    	

                    // Only the first device named ASMA... is attempted, because a failure on both
                    // socket paths leaves through the outer catch. A device with a null name also
                    // ends up there. With no match the loop just ends and the error flag is set
                    // below.
                    Set<BluetoothDevice> deviceList = btAdapter.getBondedDevices();
                    for (BluetoothDevice btDevice : deviceList)
                    {
                        if (btDevice.getName().startsWith("ASMA"))
                        {
                        	try
                            {
                                btSocket = btDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
                                btSocket.connect();
                                
                                setConnected(btSocket);
                            	return;
                            }
                            catch (Exception e)
                            {
                            	// Fallback creates a socket on RFCOMM channel 1 through
                            	// reflection; any exception here goes to the outer catch and sets
                            	// the error flag.
                            	Method m = btDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                                btSocket = (BluetoothSocket)m.invoke(btDevice, new Integer(1));
                            	btSocket.connect();
                            	setConnected(btSocket);
                            	return;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.v("SODA", "SODA failed to connect " + e.getLocalizedMessage());
                }
                
                // Reached after any exception or when no bonded device matched.
                setConnectionError(true);
            }
        });

        // The worker is not stopped on timeout, so it can still store a socket after connect has
        // thrown.
        worker.start();

        Log.v("SODA", "SODA connecting to asma reader...");

        while (System.currentTimeMillis() < timoutExpiry)
        {
            // Each pass checks for a stored socket first, then for the error flag; only the
            // deadline ends the loop otherwise.
            if (isConnected())
            {
                Log.v("SODA", "SODA connected for asma reader!");
                return;
            }
            
            if (isConnectionError())
            {
                Log.v("SODA", "SODA error occured connecting to asma device");
                throw new IOException("Could not connect to Asma device");	
            }

            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException ie) {}
        }

        Log.v("SODA", "SODA timeout connecting to asma device");
        throw new IOException("Bluetooth connection timed out.");
    }
	
	@Override
    public String readTest(int timeout) throws IOException
    {
        final long timoutExpiry = System.currentTimeMillis() + (timeout * 1000);

        // check if asma device is connected
        setConnectionError(false);
        // Clearing the message lets the wait loop tell a newly parsed frame from one an earlier
        // call already received.
        setTestMessage(null);

        if (isConnected())
        {
            Thread worker = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                	InputStream in = null;
                	OutputStream out = null;
                	
                    try
                    {
                        Looper.prepare();

                    	in = _btSocket.getInputStream();
                        out = _btSocket.getOutputStream();

                        while(true)
                        {
                        	// Bytes before TEXT_START are dropped one at a time, so the reader
                        	// resynchronises on the next frame start.
                        	if(in.read() == TEXT_START)
                        	{
	                        	AsmaMessageHeader header = new AsmaMessageHeader();
	                        	
	                        	// Consumes the device identifier byte and the two-byte message
	                        	// identifier that follow TEXT_START.
	                        	header.handle(in);
	
	                        	if(header.getMessageIdentifier().equals(MESSAGE_AUTO_SINGLE_TEST_DATA))
	                        	{
	                        		AsmaTestReadMessage message = new AsmaTestReadMessage();
	                        		// Reads the 53-byte payload, TEXT_END and the checksum byte,
	                        		// throwing if TEXT_END is not right after the payload.
	                        		message.handle(in, out);
	                                
	                                setTestMessage(message);
	                                
	                                break;
	                        	}
	                        	else
	                        	{
	                        		while(in.read() != TEXT_END);
	                        		// After the skip to TEXT_END, this consumes the checksum byte
	                        		// so the next scan starts at a frame boundary.
	                        		in.read();
	                        	}
                        	}
                        }
                    }
                    catch (Exception ioe)
                    {
                        Log.v("SODA", "SODA failed to read asma data " + ioe.getClass().getSimpleName() + " " + ioe.getLocalizedMessage());
                        // Any read failure, including a malformed test frame, ends this worker and
                        // makes the waiting readTest return an empty string.
                        setConnectionError(true);
                    }
                    // The streams stay open: closing them closes the socket, which close() owns.
                }
            });

            // A reader that an earlier read left waiting on the socket goes on reading for this one.
            if (_reader == null || !_reader.isAlive())
            {
                _reader = worker;
                worker.start();
            }

            Log.v("SODA", "SODA waiting for asma reader...");

            // wait until the test data arrives or the timeout expires
            while (System.currentTimeMillis() < timoutExpiry)
            {
            	if (isConnectionError())
                {
                    Log.v("SODA", "SODA error during read");
                    // Read errors, timeouts and a missing connection all return an empty string,
                    // so the return value alone cannot tell them apart.
                    return "";
                }
            	
                if(getTestMessage() != null)
                {
                    Log.v("SODA", "SODA data recieved!");
                    return getTestMessage().getData();
                }

                // Pause for some time before checking status again.
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException ie) {}
            }

            Log.v("SODA", "SODA asma read timeout");
            return "";
        }

        Log.v("SODA", "SODA cannot read data: not connected!");
        return "";
    }

	@Override
	public void close() throws IOException
	{
		// Only a socket stored by a successful connect is closed; the connected flag and socket
		// reference are left unchanged.
		if(_connected)
			_btSocket.close();
	}
	
	private synchronized BluetoothSocket getBtSocket()
	{
		return _btSocket; 
	}
	
	private synchronized boolean isConnected()
    {
    	return _connected;
    }
	
	private synchronized void setConnected(BluetoothSocket btSocket)
    {
		// A null socket means disconnected, so through this setter the flag is true only while a
		// socket is held.
		if(btSocket == null)
		{
			_btSocket = null;
			_connected = false;
		}
		else
		{
			_btSocket = btSocket;
			_connected = true;
		}
    }
	
	private synchronized boolean isConnectionError()
    {
    	return _connectionError;
    }
	
	private synchronized void setConnectionError(boolean connectionError)
    {
		_connectionError = connectionError;
    }
	
	private synchronized AsmaTestReadMessage getTestMessage()
	{
		return _testMessage;
	}
	
	private synchronized void setTestMessage(AsmaTestReadMessage testMessage)
	{
		_testMessage = testMessage;
	}
	
	/**
	 * Collects the bytes that GeneralUtils.copyBytesFromStream copies for the given length and
	 * decodes them with the platform default charset.
	 */
	public static String readStringFromInputStream(InputStream in, int length) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
		GeneralUtils.copyBytesFromStream(in, baos, length);
		return new String(baos.toByteArray());
	}
	
	/**
	 * Header after TEXT_START: one device identifier byte and a two-character message identifier.
	 */
	private static class AsmaMessageHeader
	{
		private char _deviceIdentifier;
		private String _messageIdentifier;
		
		public void handle(InputStream in) throws IOException
		{
			_deviceIdentifier = (char)in.read();
			_messageIdentifier = readStringFromInputStream(in, 2);
		}
		
		public char getDeviceIdentifier()
		{
			return _deviceIdentifier;
		}
		
		public String getMessageIdentifier()
		{
			return _messageIdentifier;
		}
	}
	
	/**
	 * Payload of a test-data frame: 53 bytes of text, then TEXT_END, then one byte kept as the
	 * checksum.
	 */
	private static class AsmaTestReadMessage
	{
		private String _data;
		private int _checkSum;
		
		public void handle(InputStream in, OutputStream out) throws IOException
		{
			_data = readStringFromInputStream(in, 53);
			
			if(in.read()!= TEXT_END)
				throw new IOException("No text end found for test data");
			
			// Stored as read: 0 to 255, or -1 if the stream ended.
			_checkSum = in.read();
		}
		
		public int getCheckSum()
		{
			return _checkSum;
		}
		
		public String getData()
		{
			return _data;
		}
	}
}
