/*
 * Holds the queue of pending background sync actions and writes it to, or rebuilds it from, a
 * binary stream. serialize writes a count followed by each action's own output. deserialize reads
 * the count, then for each entry reads a type code that picks the subclass, builds it with the
 * stored context and lets it read its own fields. Adding, removing, clearing and getting the list
 * are synchronized on this object; the two serialization methods are not.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.common.BinarySerializable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class BackgroundSyncActionList implements BinarySerializable
{
    private volatile Vector m_syncActionList;
    private ClientContext m_context;
    
    public BackgroundSyncActionList(ClientContext context)
    {
        m_syncActionList=new Vector();
        m_context=context;
    }
    
    public synchronized void addAction(BackgroundSyncAction action) 
    {
        m_syncActionList.addElement(action);
    }
    
    /**
     * Returns the Vector field itself, so a caller iterating it is outside this object's lock.
     */
    public synchronized Vector getList() 
    {
        return m_syncActionList;
    }
    
    public synchronized void clearActions() 
    {
        m_syncActionList.removeAllElements();
    }    
    
    public synchronized void removeAction(BackgroundSyncAction action) 
    {
        m_syncActionList.removeElement(action);
    }
    
    public void serialize(DataOutput out, int version) throws IOException 
    {
        // The stored count is the full list size, and each element must write its type code first
        // so deserialize can read it back.
        int size=m_syncActionList.size();
        out.writeInt(size);
        Enumeration iter=m_syncActionList.elements();
        while (iter.hasMoreElements()) {
            BinarySerializable s=(BinarySerializable)iter.nextElement();
            s.serialize(out,version);
        }
    }
  
    public void deserialize(DataInput in) throws IOException 
    {
        // Replaces the contents rather than merging: the current actions are dropped before
        // reading.
        m_syncActionList.removeAllElements();
        
        int size=in.readInt();
        for (int i=0; i < size; i++) {
            int type=in.readInt();
            BackgroundSyncAction action=null;
            // Example: a stored type 2 builds a BackgroundRemoveTaskAction, which then reads its
            // task ID, push ID and status; type 3 builds a BackgroundUpdateProjectAction.
            switch (type) {
                case BackgroundSyncAction.SYNC_TYPE_UPLOAD_RESPONSE:
                    action=new BackgroundUploadResponseAction(m_context); 
                    break;
                case BackgroundSyncAction.SYNC_TYPE_UPLOAD_RESPONSE_FILE:
                    action=new BackgroundUploadResponseFileAction(m_context);
                    break;
                case BackgroundSyncAction.SYNC_TYPE_REMOVE_TASK:
                    action=new BackgroundRemoveTaskAction(m_context);
                    break;
                case BackgroundSyncAction.SYNC_TYPE_UPDATE_TASK:
                    action=new BackgroundUpdateProjectAction(m_context);
                    break;
                case BackgroundSyncAction.SYNC_TYPE_DOWNLOAD_MESSAGE:
                    action=new BackgroundDownloadMessageAction(m_context);
                    break;
                case BackgroundSyncAction.SYNC_TYPE_DOWNLOAD_RESPONSE:
                    action=new BackgroundDownloadResponseAction(m_context);
                    break;
                case BackgroundSyncAction.SYNC_TYPE_REMOVE_RESPONSE:
                    action=new BackgroundRemoveResponseAction(m_context);
                    break;
            }
            // An unrecognised type code creates no action and reads nothing more for that entry.
            if (action != null) {
                action.deserialize(in);
                addAction(action);
            }
        }
    }    
}
