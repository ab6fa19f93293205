package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the form stack in memory and writes it as a single serialized record only when it has
 * changed. Its store suffix differs from MicroFormStack's, so the two never share a store.
 */
public class MicroFlushFormStack extends FormStack
{
  /** Response form stack store suffix. */
  private static final String RESPONSE_FORMS_STORE_SUFFIX = "-FORMSTACK2";
    
  /** Form stack store name. */
  private String             m_formStackStoreName;
    
  /** FormStackRec objects that are part of this Response. */
  private Vector             m_formStack;
    
  /** Set to true if we need to flush the stack to the record store. */
  private boolean            m_needsFlush = false;
    
  /**
   * Constructor.
   * 
   * @param response Response associated with this form stack
   */
  public MicroFlushFormStack( Response response )
  {
    m_formStackStoreName = response.getProjectID() + "-" + response.getClientID() + RESPONSE_FORMS_STORE_SUFFIX;
    m_formStack = new Vector();
  }

  public void pushFormStackRec( FormStackRec formStackRec )
  throws IOException
  {
    m_formStack.addElement( formStackRec );
    m_needsFlush = true;
  }
  
  public FormStackRec popFormStackRec()
  throws IOException
  {
    // Throws ArrayIndexOutOfBoundsException when the stack is empty. The top of the stack is the
    // last element.
    FormStackRec rec =(FormStackRec) m_formStack.elementAt( m_formStack.size() - 1 );
    m_formStack.removeElementAt( m_formStack.size() - 1 );
    m_needsFlush = true;
    
    return rec;
  }
  
  public FormStackRec peekFormStackRec()
  throws IOException
  {
    FormStackRec rec =(FormStackRec) m_formStack.elementAt( m_formStack.size() - 1 );
    return rec;
  }
  
  public Enumeration getFormStackRecs()
  throws IOException
  {
    return m_formStack.elements();
  }
  
  /**
   * Removes the first occurrence of the given record from the stack.
   * If you want to remove all form stack records, call removeFormStackRecs().
   *
   * @param formStackRec FormStackRec to remove from the stack.
   * @exception IOException if error occurs.
   */
  public void removeFormStackRec( FormStackRec formStackRec )
  throws IOException
  {
    // Removes the first element equal to the argument. Nothing happens when there is no match, but
    // the stack is still marked for flushing.
    m_formStack.removeElement( formStackRec );
    m_needsFlush = true;
  }
  
  public void removeFormStackRecs()
  throws IOException
  {
    m_formStack.removeAllElements();
    m_needsFlush = true;
  }
    
  public int getFormStackCount()
  {
    return m_formStack.size();
  }

  /**
   * Open the form stack record store and load the form stack.
   *
   * @param create If true, the record store is created if it does not exist.
	 * @exception IOException if the form stack record store cannot be opened.
   */
  public void open( boolean create )
  throws IOException
  {
    try
    {
	    RecordStore formStackStore = RecordStore.openRecordStore( m_formStackStoreName, create );
      
	    RecordEnumeration iter = formStackStore.enumerateRecords( null, null, false );
      // An empty store marks the stack dirty, so the next flush writes the empty stack and the
      // store always ends up with one record.
      if ( iter.hasNextElement() == true )
			  deserialize( new DataInputStream( new ByteArrayInputStream( iter.nextRecord() ) ) );
    	else
    	  m_needsFlush = true;
      
	    formStackStore.closeRecordStore();
		}
    catch ( RecordStoreException rse )
    {
      throw new IOException( rse.getMessage() );
    }
  }

  /**
   * Closes the form stack, saving any unsaved changes.
   *
   * @exception IOException if error occurs.
   */
  public void close()
  throws IOException
  {
    // Close only flushes. The stack stays in memory and the object can still be used.
    flush();
  }
  
  /**
   * Flushes all changes to the form stack to the record store.
   *
   * @exception IOException if unable to flush all the changes.
   */
  public void flush()
  throws IOException
  {
    if ( m_needsFlush )
    {
      try
      {
        RecordStore formStackStore = RecordStore.openRecordStore( m_formStackStoreName, true );
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Serialized with version 4, the same version used by the other stores in this package.
        serialize( new DataOutputStream( baos ), 4 );
        
        RecordEnumeration iter = formStackStore.enumerateRecords( null, null, false );
        if ( iter.hasNextElement() == true )
        {
        	int recordID = iter.nextRecordId();
        	// The single existing record is overwritten, which keeps the store at one record.
        	formStackStore.setRecord( recordID, baos.toByteArray(), 0, baos.size() );
        }
        else
        {
      	  formStackStore.addRecord( baos.toByteArray(), 0, baos.size() );
        }        
        
        formStackStore.closeRecordStore();
      }
      catch ( RecordStoreException rse )
      {
        throw new IOException( rse.getMessage() );
      }
      
      // The flag is cleared only after a successful write, so a failed flush is tried again on the
      // next flush or close.
      m_needsFlush = false;
    }
  }
  
  /**
   * Deletes the form stack record store.
   * 
   * @exception IOException if error occurs.
   */
  public void delete()
  throws IOException
  {
    MicroUtils.deleteRecordStore( m_formStackStoreName );
  }
}
