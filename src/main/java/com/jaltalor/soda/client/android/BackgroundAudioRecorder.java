/*
 * Records audio in the background into a temporary file and, once the recorder reports completion,
 * copies it into response storage as the file for one survey variable. startCaptrue remembers the
 * variable and response and starts the recorder. stopCapture asks the recorder to stop, then
 * blocks, polling every 500 ms, until the completion or error callback clears m_isRecording. The
 * AndroidAudioRecorder callbacks drive the rest: OnRecordSaveStarted can show a message when the
 * survey is being quit, and OnRecordComplete runs saveWavefile, which writes the response file,
 * sets the variable's missing code and clears the recording flag. setTimeout and resetDuration
 * adjust the recorder's maximum duration.
 */
package com.jaltalor.soda.client.android;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackgroundAudioRecorder extends ClientContextAware implements AndroidAudioRecorder.OnRecordListener {

	/**
	 * Every recording reuses one temp path built from this name; the m_isRecording guard allows
	 * only one recording at a time.
	 */
	private static final String TEMPFILENAME = "temp-background-audio";
	
	//use for background recording
	private AndroidAudioRecorder audioPlayer;
	/**
	 * Set by startCaptrue and cleared only by saveWavefile or OnRecordError; both stopCapture
	 * methods wait on it.
	 */
	private boolean m_isRecording = false;
	private String m_audioFilePath = "";
	
	//control response save behavior
	private Variable m_currentVariable;
	private Response m_currentResponse;
	
	private int m_samplingRate = 0;
	private boolean m_keepRecord = false;
	/**
	 * Tells OnRecordSaveStarted whether to show the quit message; OnRecordComplete resets it after
	 * each save.
	 */
	private boolean m_surveyQuit = false;
	/**
	 * Once set, resetDuration no longer changes the maximum duration; only stopCapture(boolean)
	 * clears it.
	 */
	private boolean m_isTimeoutSet = false;
	
	public BackgroundAudioRecorder(ClientContext context) {
		super(context);
		
		audioPlayer = new AndroidAudioRecorder(this);
		m_samplingRate = ((MicroClientDevice)getClientContext().getClientDevice()).getSupportedSamplingRate();
	}
	
	public void setKeepRecord(boolean keepRecord) {
		m_keepRecord = keepRecord;
	}
	
	public boolean isKeepRecord() {
		return m_keepRecord;
	}
	
	/**
	 * Both branches turn off keep-record and lock the duration; a timeout of 30 allows 31000 ms,
	 * and 0 gives the 601000 ms ceiling.
	 */
	public void setTimeout(int timeout) {
		if(timeout != 0) {
			m_keepRecord = false;
			m_isTimeoutSet = true;
			
			audioPlayer.setRecordingMaxDuration((timeout + 1) * 1000);
		} else {
			m_keepRecord = false;
			m_isTimeoutSet = true;
			
			audioPlayer.setRecordingMaxDuration(601*1000); //10 mins + 1 sec
		}
	}
	
	public void startCaptrue(Variable currentVar, Response response) {
		if(!m_isRecording) {
			// At 8000 or below nothing is recorded and isCapturing stays false, so the variable is
			// never filled.
			if (m_samplingRate > 8000) {
				// This URL form is what Connector.open receives in saveWavefile; the recorder gets
				// the plain Android path derived from it.
				m_audioFilePath = "file:/" + 
						   AndroidDataSource.getTempRootFilePath(getClientContext(), TEMPFILENAME);

				m_currentVariable = currentVar;
				m_currentResponse = response;
				
				String realPath = AndroidDataSource.getAndroidFilePath(m_audioFilePath);
				
				audioPlayer.setRecordingSource(realPath);
				audioPlayer.setRecorderSamplingRate(m_samplingRate);
				audioPlayer.startRecording();
				// Set only after startRecording returns, so an exception thrown there leaves the
				// item idle.
				m_isRecording = true;
			}
		}
	}

	/**
	 * Stops without the quit message and leaves the timeout and keep-record settings as they are,
	 * unlike the overload below.
	 */
	public void stopCapture() {
		if(m_isRecording) {
			m_surveyQuit = false;
			audioPlayer.stopRecording();
			
			// Blocks the caller until a callback clears m_isRecording, checking twice a second;
			// interruptions are ignored, so only that flag ends the wait.
			while (true) {
				if (!m_isRecording) {	
					break;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
	
	public void stopCapture(boolean surveyQuit) {
		if(m_isRecording) {
			m_surveyQuit = surveyQuit;
			audioPlayer.stopRecording();
			
			while (true) {
				if (!m_isRecording) {	
					break;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		
		// Reset even when nothing was recording, so the next capture starts without a locked
		// duration.
		m_isTimeoutSet = false;
		m_keepRecord = false;
	}
	
	/**
	 * Converts seconds to milliseconds, so 90 becomes 90000; the call is ignored when not
	 * recording or when setTimeout has fixed the limit.
	 */
	public void resetDuration(int maxDurationSeconds) { //in sec
		if (m_isRecording) {
			if(!m_isTimeoutSet) {
				audioPlayer.resetRecordingMaxDuration(maxDurationSeconds*1000); //ms
			}
		}
	}
	
	public boolean isCapturing() {
		return m_isRecording;
	}
	
	private void saveWavefile() {
		FileConnection f = null;
		ClientDataSource m_clientDataSource = getClientContext().getClientDataSource();
		try {
			f = (FileConnection) Connector.open(m_audioFilePath, Connector.READ_WRITE);
			
			// A missing temp file gives the variable missing code -8 instead of saving.
			if (f.exists()) {
			    //check enough space
	            if (!m_clientDataSource.checkInternalStorageEnoughSpace(f.fileSize())) {
	    			getClientContext().getClientDevice().addSyncLogItem("Error saving audio file. Not enough space. File: " + f.getPath());
	    			f.delete();
	    			throw new IOException("Not enough space to save file");
	            }
				
				// Any earlier file for this response and variable is removed before the new one is
				// opened.
				if (m_clientDataSource.hasResponseFile(m_currentResponse, m_currentVariable)) {
					m_clientDataSource.deleteResponseFile(m_currentResponse, m_currentVariable);
				}
				 
		    	// copy the audio file from temp file to the response file.
		    	m_currentVariable.setValue("wav");
				ClientFileConnection responseFile = m_clientDataSource.openResponseFile(m_currentResponse, m_currentVariable, true);
				OutputStream outputStream = responseFile.openOutputStream();
				InputStream inputStream = f.openInputStream();
				
				try {
					// A failed copy is logged and passed on, so the variable is not marked as
					// present below.
					GeneralUtils.copyStream(inputStream, outputStream);
				} catch (IOException e) {
					SODALogger.logError("Unable to copy audio file to new storage location", e);
					throw e;
				} finally {
					inputStream.close();
					outputStream.close();
					responseFile.close();
				}
				
				// Missing code 0 and the engine update are reached only after a successful copy.
				m_currentVariable.setMissing(0);
				getClientContext().getClientEngine().getVariables().setVariable(m_currentVariable);
				
					try {
						// A failure to delete the temp file is logged but does not undo the saved
						// response.
						f.delete();
						f.close();
					} catch (Exception e) {
						SODALogger.logError("Failed to remove temp audio file " + m_audioFilePath, e);
					}
			} else {
				// no recorded file found
				m_currentVariable.setMissing(-8);
				}
			
		} catch (IOException e) {
			SODALogger.logError("Failed to save background audio file", e);
			} finally {
				// Close errors here are ignored, including a second close of a connection already
				// closed above.
				try {
					f.close();
				} catch (Exception e) {}
		}
		
		// Reached on every path through this method, success or failure, which releases a caller
		// waiting in stopCapture.
		m_isRecording = false;
			}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.android.AndroidAudioRecorder.OnRecordListener#OnRecording(long) */
	public void OnRecording(long elapsedTime) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.android.AndroidAudioRecorder.OnRecordListener#OnRecordSaveStarted() */
	public void OnRecordSaveStarted() {
		// show message when quiting survey
		if(m_surveyQuit) {
	       	MicroFormMessage frm = new MicroFormMessage(getClientContext(), Locale.get(380), false, 0);
		       	
	       	// The modal's only action hides it again.
	       	getClientContext().getClientGUI().getCurrentDisplay().showModal(frm,
	                new CommandListener() {
	                    public void commandAction(Command command, Displayable displayable) {
	                        getClientContext().getClientGUI().getCurrentDisplay().hideModal();
	                    }
	                });
		}
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.android.AndroidAudioRecorder.OnRecordListener#OnRecordComplete() */
	public void OnRecordComplete() {
		//Save to response storage
		saveWavefile();
		
		// Cleared after each save, so a later recording shows no quit message unless
		// stopCapture(true) asks for one again.
		m_surveyQuit = false;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.android.AndroidAudioRecorder.OnRecordListener#OnRecordError(java.lang.Exception) */
	public void OnRecordError(Exception e) {
		// Clears the flag without saving, which ends any stopCapture wait and leaves the variable
		// as it was.
		m_isRecording = false;
	}
}
