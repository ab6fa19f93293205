/*
 * Runs a background thread that works through a FIFO queue of downloads and streams each HTTP body
 * into a file from the data source. An entry is either an application update file or a backcheck
 * response file for one response and variable pair. UI code enqueues with addDownload and binds
 * one AndroidDownloadItem, whose status and progress the thread updates; it can also cancel the
 * transfer in progress or remove queued entries. Each pass checks the network, drains the queue,
 * sleeps 5 s, then blocks in wait() while paused until resumeManager notifies. Queue access is
 * guarded by this object's monitor, and isCanceled/isErrored are reset after every item.
 */
package com.jaltalor.soda.client.android;

import android.content.Context;
import android.net.Uri;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.client.micro.comms.OkHttpConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidDownloadManager extends Thread
{
	/**
	 * Pending downloads: run() polls them from the front and addDownload appends at the back, both
	 * under this object's monitor.
	 */
	private LinkedList<DownloadStruct>	downloadQueue	= new LinkedList<DownloadStruct>();

	private boolean		isStopped						= false;
	/**
	 * Checked only after the 5 s sleep; when true the worker waits on this object's monitor until
	 * resumeManager calls notify.
	 */
	private boolean 	isPaused							= false;
	/**
	 * Set by cancelDownload from another thread; the copy loop reads it between chunks, so only
	 * the item in progress is affected.
	 */
	private boolean 	isCanceled						= false;
	/**
	 * Set by the catch block and cleared once the error outcome has been applied to the bound
	 * item.
	 */
	private boolean 	isErrored							= false;

	/**
	 * The one UI item that receives status and progress; updates apply only if it is an app
	 * download or checkCurrentBindItemIsTurn matches the item being downloaded.
	 */
	private AndroidDownloadItem currentBindItem 			= null;
	private DownloadStruct currentDownloadItem			= null;
	/**
	 * Raised by the remove methods while they edit the queue; the worker busy-waits on it after
	 * finishing each item.
	 */
	private boolean pauseForRemoveItemInQueue  			= false;
	private Context mContext;
	private ClientContext m_clientContext;
	private AndroidDataSource datasource;
		
	public AndroidDownloadManager(Context pContext, ClientContext pClientContext)
	{
		super("Andorid Download Manager Thread");
		mContext = pContext;
		m_clientContext = pClientContext;
		// The client data source must be an AndroidDataSource, otherwise this cast throws
		// ClassCastException at construction.
		datasource = (com.jaltalor.soda.client.android.AndroidDataSource) m_clientContext.getClientDataSource();
	}
	
	public void run()
	{		
		while(!isStopped)
		{
			try
			{
				// While offline, queued items stay in place and are checked again after the next 5
				// s sleep.
				if (MicroUtils.isNetworkAvailable(mContext))
				{
					while(!downloadQueue.isEmpty())
					{
						try
					{   	
							// Polling under the monitor avoids racing add/remove; a null result,
							// when the queue was emptied between the isEmpty check and the poll,
							// goes back to that check.
							synchronized(this) { currentDownloadItem = downloadQueue.pollFirst(); }
							if (currentDownloadItem == null) continue;
							// Marks the bound item as downloading with zero progress before the
							// request is even sent.
							updateCurrentDownloadItem(0,0);

							// Downloading
							int count = 0;
							int total = 0;

							InputStream is = null;
							// A new tag object per item lets cancelCallWithTag pick out exactly
							// this item's call.
							final Object TAG = new Object();
							OkHttpClient httpClient = OkHttpConnection.createClient();
							Response okResponse = null;

							try
							{
								Request WebRequest = new Request.Builder()
											.get()
											.tag(TAG)
											.url(currentDownloadItem.getURL())
											.build();

								// execute() blocks this worker thread; any non-2xx status throws,
								// so the item takes the error path below.
								okResponse = httpClient.newCall(WebRequest).execute();
								if (!okResponse.isSuccessful())
									throw new Exception("Download failed with HTTP status " + okResponse.code());
								// OkHttp reports -1 when the length is unknown, and bodies longer
								// than Integer.MAX_VALUE bytes wrap in this cast; a 1,048,576-byte
								// body gives total 1048576 for the space check and progress.
								total = (int)okResponse.body().contentLength();
								
								//Validate Internal space right before download
								if (!datasource.checkInternalStorageEnoughSpace(total))
								{
									ClientUtils.ShowNativeModal(m_clientContext,"SODA", "Not enough space to complete this operation", false);
									throw new Exception("Not enough space to complete this operation");
								}
								
								updateCurrentDownloadItem(count,total);
								
								ClientFileConnection fc = null;
								
								// App downloads write to the application update file; other
								// entries write to the backcheck response file for their response
								// and variable, opened with true.
								if (currentDownloadItem.isAppDownload())
									fc = datasource.openApplicationUpdateFile();
								else
									fc = datasource.openBackcheckResponseFile(currentDownloadItem.getResponse(), currentDownloadItem.getVariable().getVariable(), true);
									
								is = okResponse.body().byteStream();

								// Each read adds its byte count to count before progress is
								// reported: reads of 524288 and 300000 bytes report 524288 and
								// then 824288 against total.
								byte[] b = new byte[512*1024];					
								int read;

								OutputStream os = fc.openOutputStream();
								
								// read returns -1 at end of stream, which ends the loop.
								while ((read = is.read(b)) > 0)
								{
									os.write(b,  0, read);
									count += read;
									updateCurrentDownloadItem(count,total);

									// Cancel is seen only between chunks, so it takes effect once
									// the current read returns.
									if (isCanceled) break;
								}
								
								os.flush();
								os.close();
							}
							catch (Exception e)
							{
								// Any failure, including the space check, clears a pending cancel,
								// so the item is reported as an error rather than as canceled.
								isCanceled = false;
								isErrored = true;
							}
							finally
							{
								// Closing the body here frees the connection on success and on
								// failure alike.
								if(okResponse != null && okResponse.body() != null)
									okResponse.body().close();
							}
							
							// Check if canceled
							if (isCanceled)
							{
								if (currentBindItem != null)
								{
									if (currentBindItem.getDownloadItemType() == AndroidDownloadItem.DOWNLOAD_TYPE_APP)
										currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_BEFORE);
									else if (currentBindItem.checkCurrentBindItemIsTurn(currentDownloadItem.getResponse().getResponseID(), currentDownloadItem.getVariable()))
									{
										if (datasource.hasBackcheckResponseFile(currentDownloadItem.getResponse(), currentDownloadItem.getVariable().getVariable()))
											datasource.deleteBackcheckResponseFile(currentDownloadItem.getResponse(), currentDownloadItem.getVariable().getVariable());
										currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_BEFORE);
									}
								}
								// Cancels any queued or running call with this item's tag, then
								// clears the flag so the next item starts uncanceled.
								cancelCallWithTag(httpClient, TAG);
								isCanceled = false;
							}
							else if (isErrored)
							{
								if (currentBindItem != null)
								{
									if (currentBindItem.getDownloadItemType() == AndroidDownloadItem.DOWNLOAD_TYPE_APP)
										currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_ERROR);
									else if (currentBindItem.checkCurrentBindItemIsTurn(currentDownloadItem.getResponse().getResponseID(), currentDownloadItem.getVariable()))
									{
										if (datasource.hasBackcheckResponseFile(currentDownloadItem.getResponse(), currentDownloadItem.getVariable().getVariable()))
											datasource.deleteBackcheckResponseFile(currentDownloadItem.getResponse(), currentDownloadItem.getVariable().getVariable());
										currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_ERROR);
									}
								}
								isErrored = false;
							}
							else if (currentBindItem!=null)
							{
								if (currentBindItem.getDownloadItemType() == AndroidDownloadItem.DOWNLOAD_TYPE_APP)
									currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_VIEW);
								else if (currentBindItem.checkCurrentBindItemIsTurn(currentDownloadItem.getResponse().getResponseID(), currentDownloadItem.getVariable()))
									currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_VIEW);
							}
							// The input stream is closed after the outcome is applied; exceptions
							// from close are ignored.
							if(is != null) {
								try {
									is.close();
								} catch (Exception e) {
								}
							}

							currentDownloadItem = null;
							// The remove methods hold the monitor for their whole scan, so this
							// only waits out an edit that is already under way.
							while(pauseForRemoveItemInQueue) // spin - minimal chance of hitting
							{
								
							}
					} 
					catch (Exception e) 
					{
						//Just in case, if any other exception happens within the loop,
						//we need to log it and continue downloading the next item in queue.
						SODALogger.logError("Error in download manager queue",e);
					}
				}
			}
				
	        // Sleep to check for any pending downloads.  If there are none, the thread will run again after 5 seconds.
			 
		    sleep(5000);
		    
			// Pause is checked only here, after the sleep; an interrupt lands in the outer catch,
			// and the loop continues while isStopped is false.
			synchronized(this)
		    {
				if (isPaused)
					wait();
		    }
			}
			catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Scans the client's queued and running calls and cancels those whose request tag equals the
	 * given object; since each item gets a new client, only that item's call is found.
	 */
	private static void cancelCallWithTag(OkHttpClient client, Object tag) {
		    for (Call call : client.dispatcher().queuedCalls()) {
		      if (call.request().tag().equals(tag)) call.cancel();
		    }
		    for (Call call : client.dispatcher().runningCalls()) {
		      if (call.request().tag().equals(tag)) call.cancel();
		    }
	}

	/**
	 * Replaces any earlier binding; passing null stops all status and progress updates.
	 */
	public void bindDonwloadItem(AndroidDownloadItem pItem)
	{
		currentBindItem = pItem;
	}
	
	/**
	 * Sets DOWNLOADING once and passes the progress on, unless the bound item is in CANCEL status
	 * or belongs to another entry; for non-app items currentDownloadItem must be non-null.
	 */
	public void updateCurrentDownloadItem(int pAmount, int pTotal)
	{
		if(currentBindItem != null)
		{
			if (currentBindItem.getDownloadItemType() == AndroidDownloadItem.DOWNLOAD_TYPE_APP || 
					currentBindItem.checkCurrentBindItemIsTurn(currentDownloadItem.getResponse().getResponseID(), currentDownloadItem.getVariable()))
			 {
				if (currentBindItem.getDownloadStatus() != AndroidDownloadItem.DOWNLOAD_STATUS_CANCEL)
				{
					if (currentBindItem.getDownloadStatus() != AndroidDownloadItem.DOWNLOAD_STATUS_DOWNLOADING)
						currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_DOWNLOADING);
					
					currentBindItem.updateFileSize(pAmount, pTotal);
				}
			 }
		}
	}

	/**
	 * Linear scan by response ID, variable ID and variable index that ignores app downloads; it
	 * also refreshes pItem to INQUEUE on a match, or to BEFORE otherwise.
	 */
	public synchronized boolean isInQueue(AndroidDownloadItem pItem, int pResponseID, SODAVar pSODAvar)
	{
		boolean res = false;
		
		for(Iterator<DownloadStruct> iter = downloadQueue.iterator(); iter.hasNext();)
		{
			DownloadStruct download = iter.next();
			if (	!download.isAppDownload() && (download.getResponse().getResponseID() == pResponseID) && 
					(download.getVariable().getVariableID() == pSODAvar.getVariableID()) &&
					(download.getVariable().getIndex() == pSODAvar.getIndex()))
			{
				res = true;
				pItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_INQUEUE);
				break;
			}
		}
		
		if (!res)
			pItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_BEFORE);
		
		return res;
	}
	
	/**
	 * Queues a backcheck download whose URL is built now from the item's service URL; duplicates
	 * are not checked, so the same pair can be queued twice.
	 */
	public synchronized void addDownload(AndroidDownloadItem pItem, com.jaltalor.soda.common.response.Response pResponse, SODAVar pVar)
	{
		pItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_INQUEUE);
		downloadQueue.add(new DownloadStruct(pItem.getServiceURL(),pResponse, pVar));
	}
	
	/**
	 * Queues an application download for the given URL.
	 */
	public synchronized void addDownload(AndroidDownloadItem pItem, String pURL)
	{
		pItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_INQUEUE);
		downloadQueue.add(new DownloadStruct(pURL));
	}
	
	/**
	 * Not synchronized; it affects only the transfer in progress and leaves queued entries alone.
	 */
	public void cancelDownload()
	{
		isCanceled = true;
	}
	
	/**
	 * Removes the first queued app download and returns whether one was found; breaking right
	 * after LinkedList.remove keeps the iterator from throwing ConcurrentModificationException.
	 */
	public synchronized boolean removeDownload(AndroidDownloadItem pItem)
	{
		boolean res = false;
		pauseForRemoveItemInQueue = true;
		
		for(Iterator<DownloadStruct> iter = downloadQueue.iterator(); iter.hasNext();)
		{
			DownloadStruct download = iter.next();

			if (download.isAppDownload()) {
				res = true;
				if(pItem != null) {
					pItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_BEFORE);
				}
				downloadQueue.remove(download);
				break;
			}
		}

		pauseForRemoveItemInQueue = false;
		
		return res;
	}
	
	/**
	 * Removes the first queued entry matching the response ID, variable ID and index, resets pItem
	 * to BEFORE when given, and returns whether a match was found.
	 */
	public synchronized boolean removeDownload(AndroidDownloadItem pItem, com.jaltalor.soda.common.response.Response pResponse, SODAVar pSODAvar)
	{
		boolean res = false;
		pauseForRemoveItemInQueue = true;
		
		for(Iterator<DownloadStruct> iter = downloadQueue.iterator(); iter.hasNext();)
		{
			DownloadStruct download = iter.next();

			if (	!download.isAppDownload() && (download.getResponse().getResponseID() == pResponse.getResponseID()) && 
					(download.getVariable().getVariableID() == pSODAvar.getVariableID()) &&
					(download.getVariable().getIndex() == pSODAvar.getIndex()))
			{
				res = true;
				if(pItem != null) {
					pItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_BEFORE);
				}
				downloadQueue.remove(download);
				break;
			}
		}
		
		pauseForRemoveItemInQueue = false;
		
		return res;
	}

	/**
	 * Removes every queued backcheck entry for the response; iter.remove lets the scan continue
	 * past removals, and the item in progress is unaffected.
	 */
	public synchronized void removeDownloads(com.jaltalor.soda.common.response.Response pResponse) 
	{
		pauseForRemoveItemInQueue = true;
		
		for(Iterator<DownloadStruct> iter = downloadQueue.iterator(); iter.hasNext();)
		{
			DownloadStruct download = iter.next();
			if (!download.isAppDownload() && download.getResponse().getResponseID() == pResponse.getResponseID())
			{
				iter.remove();
			}
		}	
		pauseForRemoveItemInQueue = false;
	}
	
	/**
	 * Empties the queue without changing any item's status or the download in progress.
	 */
	public synchronized void clearDownload()
	{
		downloadQueue.clear();
	}

	/**
	 * Takes effect at the worker's next check after its sleep, so a queue already being drained is
	 * finished first.
	 */
	public void pauseManager()
	{
		isPaused = true;
	}

	/**
	 * The flag is cleared before notify so the woken worker does not go straight back into wait().
	 */
	public void resumeManager()
	{
		isPaused = false;
		
		synchronized (this)
	 	 {
	         notify(); 
	 	 }
	}

	/**
	 * One queue entry: an app download holding only a URL, or a backcheck download whose URL is
	 * derived from its response and variable.
	 */
	public class DownloadStruct
	{
		private String downloadURL = "";
		private String serviceURL = "";
		private boolean isAppDownload = false;
		
		private com.jaltalor.soda.common.response.Response response;
		private SODAVar variable;
		
		public DownloadStruct(String pURL)
		{
			downloadURL = pURL;
			isAppDownload = true;
		}
		
		public DownloadStruct(String pServiceURL, com.jaltalor.soda.common.response.Response pResponse, SODAVar pVar)
		{
			response = pResponse;
			variable = pVar;
			serviceURL = pServiceURL;
			setURL();
		}
		
		private void setURL()
		{
			// For response 12 and variable ID 5 at index 0 this gives serviceURL +
			// "/SODA/f.go?r=12&v=5&i=0&d=true&backcheck=true&u=…&p=…", with the device username
			// and password passed through Uri.encode and read when the entry is built.
			downloadURL = serviceURL + "/SODA/f.go?r="+response.getResponseID()+"&v="+variable.getVariableID()+"&i="+variable.getIndex()+"&d=true&backcheck=true&u="+Uri.encode(m_clientContext.getClientDevice().getUsername())+"&p="+Uri.encode(m_clientContext.getClientDevice().getPassword());
		}
		
		public String getURL()
		{
			return downloadURL;
		}
		
		public boolean isAppDownload()
		{
			return isAppDownload;
		}
		
		public com.jaltalor.soda.common.response.Response getResponse()
		{
			return response;
		}
		public SODAVar getVariable()
		{
			return variable;
		}
	}
}
