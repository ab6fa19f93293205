/*
 * Presents one record of a RecordStore as a file. Reads take the record's bytes as they are when
 * the input stream opens. Writes are buffered in memory and stored over the record only when the
 * output stream closes. Delete empties the record rather than removing it, so exists reports false
 * afterwards while the ID stays usable.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientFileConnection;

import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RMSClientFileConnection implements ClientFileConnection
{
    private RecordStore _store;
    private int _recordID;

    public RMSClientFileConnection( RecordStore store, int recordID )
    {
        _store = store;
        _recordID = recordID;
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            // Closing the connection closes the store that was passed in, not just this record.
            _store.closeRecordStore();
        }
        catch( RecordStoreException rse )
        {
            throw new IOException( rse.getMessage() );
        }
    }

    @Override
    public OutputStream openOutputStream()
    throws IOException
    {
        // Nothing reaches the store until the returned stream is closed.
        return new RecordOutputStream( _store, _recordID );
    }

    @Override
    public InputStream openInputStream()
    throws IOException
    {
        try
        {
            // Reads the record's bytes as getRecord returns them at this moment.
            return new RecordInputStream( _store.getRecord( _recordID ) );
        }
        catch( RecordStoreException rse )
        {
            throw new IOException( rse.getMessage() );
        }
    }

    @Override
    public long fileSize()
    throws IOException
    {
        try
        {
            // Size of the record's data in bytes, which is 0 after delete.
            return _store.getRecordSize( _recordID );
        }
        catch( RecordStoreException rse )
        {
            throw new IOException( rse.getMessage() );
        }
    }

    @Override
    public void delete()
    throws IOException
    {
        try
        {
            _store.setRecord( _recordID, new byte[ 0 ], 0, 0 );
        }
        catch( RecordStoreException rse )
        {
            throw new IOException( rse.getMessage() );
        }
    }

    @Override
    public boolean exists()
    throws IOException
    {
        try
        {
            // An emptied record counts as missing, which matches what delete leaves behind.
            return _store.getRecordSize( _recordID ) > 0;
        }
        catch( RecordStoreException rse )
        {
            throw new IOException( rse.getMessage() );
        }
    }

    private static class RecordInputStream extends InputStream
    {
        private ByteArrayInputStream _in;

        public RecordInputStream( byte[] record )
        {
            _in = new ByteArrayInputStream( record );
        }

        @Override
        public int read() throws IOException
        {
            // Only single-byte read is overridden, so bulk reads fall back to InputStream's
            // byte-by-byte loop.
            return _in.read();
        }
    }

    private static class RecordOutputStream extends OutputStream
    {
        private ByteArrayOutputStream _out =
            new ByteArrayOutputStream();
        private RecordStore _store;
        private int _recordID;

        public RecordOutputStream( RecordStore store, int recordID )
        {
            _store = store;
            _recordID = recordID;
        }

        @Override
        public void write( int b ) throws IOException
        {
            _out.write( b );
        }

        @Override
        public void close() throws IOException
        {
            try
            {
                // Replaces the record with everything written since the stream opened; with no
                // writes, the record becomes empty.
                _store.setRecord( _recordID, _out.toByteArray(), 0, _out.size() );
            }
            catch( RecordStoreException rse )
            {
                throw new IOException( rse.getMessage() );
            }
        }
    }
}
