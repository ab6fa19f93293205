/*
 * Adapts a FileConnection to the ClientFileConnection interface, forwarding open, close, size,
 * existence and delete calls to the one connection given to the constructor. It also derives the
 * bare file name from the connection's URL.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientFileConnection;

import de.belrovo.polish.android.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FConnClientFileConnection implements ClientFileConnection {
	
	private FileConnection m_fconn = null;
	
	public FConnClientFileConnection(FileConnection fconn) {
		
		m_fconn = fconn;
		
	}

	@Override
	public void close() throws IOException {
		
		m_fconn.close();
		
	}

	@Override
	public OutputStream openOutputStream() throws IOException {

		return m_fconn.openOutputStream();
		
	}

	@Override
	public InputStream openInputStream() throws IOException {

		return m_fconn.openInputStream();
		
	}

	@Override
	public long fileSize() throws IOException {
		
		return m_fconn.fileSize();
		
	}
	
	public String getFileURL() throws IOException {
		
		return m_fconn.getURL();
		
	}
	
	public String getFileName() throws IOException {
		
		return getFileNameFromPath(m_fconn.getURL());
		
	}
	
	private static String getFileNameFromPath(String fileNameAndPath) {
		
		return fileNameAndPath.length() > 1?fileNameAndPath.substring(fileNameAndPath.lastIndexOf('/') + 1):fileNameAndPath;
		
	}

	@Override
	public void delete() throws IOException {
		
		// The exists check makes deleting a missing file a no-op.
		if(exists()) m_fconn.delete();
		
	}

	@Override
	public boolean exists() throws IOException {
		
		return m_fconn.exists();
		
	}
	
}
