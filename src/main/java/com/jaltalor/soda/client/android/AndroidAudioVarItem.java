/*
 * Lets an interviewer answer a question item by recording audio, replaying it and deleting it.
 * addToSection builds the capture, play and delete rows, or only a "not supported" label when the
 * device cannot record. A recording goes through AndroidAudioRecorder callbacks to a temp file.
 * When it completes, the temp file is copied into the response's file storage and the variable is
 * marked answered. notify rebuilds the visible rows from the variable's missing state and from
 * whether a response file exists. addToSection must run before any other method, because it sets
 * the form, sections and rows those methods use.
 */
package com.jaltalor.soda.client.android;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.backgroundsync.BackgroundUploadResponseFileAction;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleStringItem;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleCustomItem;
import com.jaltalor.soda.client.items.SingleImageItem;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormConfirmation;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.Task;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Listens for commands from its three button rows and receives the recorder's progress, completion
 * and error callbacks.
 */
public class AndroidAudioVarItem
extends MicroVarItem
implements ItemCommandListener, AndroidAudioRecorder.OnRecordListener{

    private SectionBuilder m_sectionBuilder;
    private SingleImageItem m_imgCapture;

    private MultipleStringItem  m_lblCapture;
    private MultipleStringItem  m_lblPlay;

    private SingleCustomItem m_lblInfo;
    private SectionItem m_btnCapture;
    private SectionItem m_btnPlay;
    private SectionItem m_btnDelete;
    
    private Command m_cmdCaptureAudio = 
            new Command(Locale.get(127), Command.ITEM, 1);
    // 127 = capture audio
    private Command m_cmdDelete= 
            new Command(Locale.get(190), Command.ITEM, 1);
            //190 = Delete
    private Command m_cmdPlay= 
            new Command(Locale.get(159), Command.ITEM, 1);
            //159 = Play

    private Section m_outerSection;
    private MicroFormQuestion m_form;

    /**
     * Each call to recordAudio builds its temp path from this name, so every recording from this
     * item writes to the same temp location.
     */
    private static final String TEMPFILENAME = "temp-audio";
    private String m_audioFilePath;
    /**
     * Stays 0 when the variable sets no usable maximum, and 0 means startRecording applies no
     * duration limit.
     */
    private int m_maxRecordTimeSecs = 0;
    
    /**
     * Passed to every addToParent call: false while addToSection lays out the first view, true for
     * every rebuild after that.
     */
    private boolean m_immediately = false;

    private SingleCustomItem m_lblVarLable = null;

    private Response m_response;

	private AndroidDownloadItem downloadBackcheckItem;

	private boolean m_isRecording;

	private boolean m_isPlaying;
    
    private AndroidAudioRecorder audioPlayer;

    /**
     * The three commands are hidden from the menu, so they fire only from their rows. The response
     * is fetched once here and used by every later file operation.
     */
    public AndroidAudioVarItem(ClientContext cc, SODAVar var) {
        super(cc, var);
        m_cmdCaptureAudio.DoNotShowOnMenu = true;
        m_cmdPlay.DoNotShowOnMenu = true;
        m_cmdDelete.DoNotShowOnMenu = true;
        m_response = getClientContext().getClientEngine().getResponse();
        downloadBackcheckItem = new AndroidDownloadItem(cc, var, 0);
        m_isRecording = false;
        m_isPlaying = false;
        audioPlayer = new AndroidAudioRecorder(this);
        // A max of 120 gives a 120-second limit, which startRecording turns into 120000 ms. A max
        // of 0 or Integer.MAX_VALUE leaves the limit at 0.
        if(var.getVariableRef().getMax() > 0 &&
            (int)var.getVariableRef().getMax() != Integer.MAX_VALUE)
        {
            m_maxRecordTimeSecs = (int)var.getVariableRef().getMax();
        }
    }

    @Override
    public void addToSection(MicroFormQuestion form, SectionBuilder toSection){
        
        m_form = form;
        
        m_sectionBuilder = toSection;
        m_outerSection = toSection.getSection();

        // When the section already has a header, its first child is taken as this item's label;
        // the cast assumes that child is a SingleCustomItem.
        if (this.m_sectionBuilder.ComponentHeaderExistFlag)
        {
            this.m_lblVarLable = (SingleCustomItem)this.m_outerSection.getChildren().elementAt(0);
            toSection.addItem(this.m_lblVarLable);
            // The label is registered with the section and then detached, so notify can attach it
            // again when it rebuilds the section.
            this.m_lblVarLable.removeFromParent(false);
        }
        else
        {
            String labelStr = this.m_var.getLabel();
            if (labelStr != null && labelStr.length() > 0)
            {
                this.m_lblVarLable = ItemFactory.createSingleCustomItem(
                        ItemFactory.createSingleStringItem(labelStr).getRoot());
                toSection.addItem(this.m_lblVarLable);
                this.m_lblVarLable.removeFromParent(false);
            }
        }


        // Created in both branches: in the unsupported branch it stays showing this text, and in
        // the supported branch notify and setErrorMessage reuse it for error messages.
        this.m_lblInfo = ItemFactory.createSingleCustomItem(
                ItemFactory.createSingleStringItem(Locale.get(128)).getRoot());//128 = Audio capture not supported
        
        int samplingRate = 
        		((MicroClientDevice)getClientContext().getClientDevice()).getSupportedSamplingRate();

        // Capture needs multimedia support and a sampling rate strictly above 8000; a device that
        // reports exactly 8000 gets the unsupported label.
        if (getClientContext().getMultiMediaManager().audioCaptureSupported() && samplingRate > 8000)
        {
        	audioPlayer.setRecorderSamplingRate(samplingRate);
            //build icon and lables and add item commands
            this.m_imgCapture = ItemFactory.createSingleImageItemCenter("icon_sound_capture");

            this.m_lblCapture = ItemFactory.createMultipleStringItem(Locale.get(127), "", "70%,28%");
            this.m_btnCapture = 
                    SectionItemBuilder.start()
                    .addLeftSeparator()
                    .addCommand(m_cmdCaptureAudio,this)
                    .addLeftItem(m_imgCapture)
                    .addCenterItem(m_lblCapture)
                    .build();
            
            this.m_lblPlay = 
            		ItemFactory.createMultipleStringItem(Locale.get(159), "", "70%,28%");
            this.m_btnPlay = 
                    SectionItemBuilder.start()
                    .addLeftSeparator()
                    .addCommand(m_cmdPlay,this)
                    .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_sound_play"))
                    .addCenterItem(m_lblPlay)
                    .build();
            this.m_btnDelete = 
                    SectionItemBuilder.start()
                    .addLeftSeparator()
                    .addCommand(m_cmdDelete,this)
                    .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_delete"))
                    .addCenterItem(ItemFactory.createSingleStringItem(Locale.get(190)))
                    .build();
                    

            // Every row is added to the section and detached at once, so nothing shows until
            // notify attaches the rows that match the current state.
            toSection.addItem(m_lblInfo);
            m_lblInfo.removeFromParent(false);
            toSection.addItem(m_btnCapture);
            m_btnCapture.removeFromParent(false);
            toSection.addItem(m_btnPlay);
            m_btnPlay.removeFromParent(false);
            toSection.addItem(m_btnDelete);
            m_btnDelete.removeFromParent(false);
            // The first notify attaches rows with immediate set to false, and all later rebuilds
            // use true.
            m_immediately = false;
            notify(m_var);
            m_immediately = true;
               
        }
        else{
            // In this branch the button rows and capture labels are never created and notify is
            // not called; only the info label is shown.
            toSection.addItem(m_lblInfo);
            m_var.setMissing(-8);
        }    
    }

    /**
     * Clears the section and shows the label, the message and the capture row, so the user can
     * record again.
     */
    private void setErrorMessage(String msg) {
        m_outerSection.clearChildren();
        if (m_lblVarLable != null)
            m_lblVarLable.addToParent(m_immediately);
        ((StringItem)m_lblInfo.getChildItem()).setText(msg);
        m_lblInfo.addToParent(m_immediately);
        m_btnCapture.addToParent(m_immediately);
    }

    public boolean isVarItem(Item item) {
        return item==m_btnDelete.getRoot() || 
                item==m_btnCapture.getRoot() ||
                item == m_btnPlay.getRoot();
    }
    
    public void itemStateChanged(Item item) { }

    @Override
    public Item getInputItem() {
		return null;
	}

    /**
     * The path is used only in the log lines; commandAction passes an empty string because no file
     * exists yet. Afterwards the capture row shows its idle icon and text.
     */
    private void showNotEnoughSpaceErrorMessage(String audioFilePath) {

        System.err.println("SODA: Error saving audio file. Not enough space. File: " + audioFilePath);

        setErrorMessage("Not enough space to complete this operation");
        getClientContext().getClientDevice().addSyncLogItem("Error saving audio file. Not enough space. File: " + audioFilePath);

        m_imgCapture.setImage("icon_sound_capture");
        m_lblCapture.setHeaderText(Locale.get(127));
        m_lblCapture.setSubHeaderText("");

    }

    /**
     * Runs from OnRecordComplete. It checks the temp file and free space, replaces any earlier
     * response file with a copy of the recording, marks the variable answered and deletes the temp
     * file. On most failures it shows an error, and it ends with notify.
     */
    private void notifyFromCaptureScreen() {

    	ClientDataSource datasource = getClientContext().getClientDataSource();

    	try {

    		FileConnection f = 
                    (FileConnection)Connector.open(this.m_audioFilePath, Connector.READ_WRITE);
    		// A missing temp file returns early, so the notify at the end is skipped and the error
    		// message stays on screen.
    		if(!f.exists()){
                System.err.println("SODA: Failed to lookup audio file from media store. File: " + f.getPath());
    			setErrorMessage("Failed to capture audio");
    	        getClientContext().getClientDevice().addSyncLogItem("Error saving audio file. File not found on the device. File: " + f.getPath());
    	        return;
    		}
            // The free-space check uses the temp file's size; when space is short, the temp file
            // is deleted and the method returns without notify.
            if(! datasource.checkInternalStorageEnoughSpace(f.fileSize())){

                this.showNotEnoughSpaceErrorMessage(f.getPath());

                f.delete();
                f.close();
                return;

            }

            // Any earlier recording is deleted first, so the new copy replaces it instead of
            // adding to it.
            if(datasource.hasResponseFile(m_response, m_var.getVariable())) {
            	datasource.deleteResponseFile(m_response, m_var.getVariable());
    		}
    		// The value is set without notifying observers, because notify is called directly at
    		// the end of this method.
    		m_var.setValueWithoutNotify("wav", false);
            ClientFileConnection filenow = datasource.openResponseFile(m_response, m_var.getVariable(), true);
            OutputStream out = filenow.openOutputStream();
			//copy audio file from temp location into response directory
			InputStream in = f.openInputStream();

			// The streams are closed in finally even when the copy fails. A failed copy is logged
			// and rethrown, so the variable is not marked answered and the temp file is kept.
			try {
                System.out.println("SODA: Copy audio file to new storage location: " + m_var.getVariable().asString());
                GeneralUtils.copyStream(in, out);
			} catch(IOException ex) {
                System.err.println("SODA: Unable to copy audio file to new storage location: " + ex.getMessage());
                throw ex;
			} finally {
                in.close();
                out.close();
                filenow.close();
			}
			
			// Reached only after a successful copy. The variable is marked answered, and its
			// upload flag and file ID are reset so the new file counts as not yet uploaded.
			m_var.setMissing(0);
			m_var.getVariable().setFileUploaded(false);
			m_var.getVariable().setFileID(0);
			//delete the old temp file
            try {
                System.out.println("SODA: Delete temporary audio file...");
				f.delete();
				f.close();
			} catch (IOException e) {
                System.err.println("SODA: Failed to remove temp audio file " + m_audioFilePath + " Reason: " + e.getMessage());
			}
            

    	} catch (Exception e) {
			
    		setErrorMessage("Failed to capture audio");
            System.err.println("SODA: Error saving audio file.  Reason: " + e.getMessage());
            getClientContext().getClientDevice().addSyncLogItem("Error saving audio file.", e);
		}
    	
        notify(m_var);

    }
    
    /**
     * True from startRecording until OnRecordComplete or OnRecordError clears it; stopRecording
     * alone does not clear it.
     */
    public boolean isCapturing(){
		
		return m_isRecording;
		
	}
 
    /**
     * Rebuilds the section from the variable's state. An answered variable with a file shows play
     * and delete with the duration. Without a file, a non-backcheck task shows a failure label
     * with delete, and a backcheck task shows the download item and the capture row. An unanswered
     * variable shows the idle capture row.
     */
    public void notify(SODAVar var) {
        m_outerSection.clearChildren();
        m_lblPlay.clearInfoItem();
        m_lblCapture.clearInfoItem();
        if (this.m_lblVarLable != null)
            this.m_lblVarLable.addToParent(m_immediately);
        if (var.getMissing() == 0){


            ClientDataSource dataSource = getClientContext().getClientDataSource();
            try
            {
                if(dataSource.hasResponseFile(m_response, m_var.getVariable())) {
                    m_btnPlay.addToParent(m_immediately);
                    m_btnDelete.addToParent(m_immediately);
                    int length = 
                    		ClientUtils.getMediaDuration(getClientContext(), m_response, m_var.getVariable());
                    // A negative duration means the length could not be read; the row then shows
                    // an info note and no time.
                    if(length < 0){
                    	this.m_lblPlay.addInfo("Failed to get length");
                    	this.m_lblPlay.setSubHeaderText("");
                    } else {
                    	// A length of 75 seconds shows as "01:15".
                    	this.m_lblPlay.setSubHeaderText(getLengthString(length));
                    }
                }
                else {

                    // 800 = backcheck task
                    if(m_response.getTaskType() != Task.TYPE_BACKCHECK) {

                        ((StringItem)this.m_lblInfo.getChildItem()).setText("Failed to capture audio");
                        this.m_lblInfo.addToParent(m_immediately);
                        m_btnDelete.addToParent(m_immediately);

                    } else {

                    	((AndroidMidlet)getClientContext()).getDownloadManager()
                    	        .isInQueue(downloadBackcheckItem, m_response.getResponseID(), m_var);
                    	downloadBackcheckItem.checkFileExists();
                    	
                    	downloadBackcheckItem.addToSection(m_form, m_sectionBuilder);
            		    m_btnCapture.addToParent(m_immediately);

                    }
                }
            }
            catch (Exception e)
            {
                SODALogger.logError("Failed to capture audio", e);
                setErrorMessage("Failed to capture audio");
            }

        }
        else{
            
            this.m_imgCapture.setImage("icon_sound_capture");
            this.m_lblCapture.setHeaderText(Locale.get(127));
            this.m_lblCapture.setSubHeaderText("");
            m_btnCapture.addToParent(m_immediately);

        }
        
        // Runs at the end of every rebuild, in every branch.
        BackgroundUploadResponseFileAction.resetCapturingVar();
    }


    /**
     * Builds the range text for the variable. With min 5 and max 60 it gives "(Min: 5    Max:
     * 60)". Without bounds (min Integer.MIN_VALUE, max Integer.MAX_VALUE) it gives "()".
     */
    private String getMinMaxInfo() {
        StringBuilder info = new StringBuilder();
        info.append("(");
        boolean bothApplied = false;
        if(m_var.getVariableRef().getMin() > Integer.MIN_VALUE ) {
               bothApplied = true;
               info.append("Min: ");
               info.append((int)m_var.getVariableRef().getMin());
        }
        if(m_var.getVariableRef().getMax() < Integer.MAX_VALUE ) {
               if(bothApplied) info.append("    ");
               info.append("Max: ");
               info.append((int)m_var.getVariableRef().getMax());
        }
        info.append(")");
        return info.toString();
    }

    /**
     * Capture toggles between starting and stopping a recording, but only when there is enough
     * storage and the variable is not being uploaded. Delete asks for confirmation first. Play
     * starts playback only when m_isPlaying is false.
     */
    public void commandAction(Command cmd, Item item) {

        if (cmd == m_cmdCaptureAudio) {

        	if(!getClientContext().getClientDataSource().checkInternalStorageEnoughSpace())
        		 showNotEnoughSpaceErrorMessage("");
        	else{
        		// While a background upload of this variable is running, no recording starts; a
        		// modal message is shown instead.
        		if(!BackgroundUploadResponseFileAction.isUploadingVar(m_var.getVariable())){
            		recordAudio();
        		} else {

        			MicroFormMessage infoUpdateApp = 
        					new MicroFormMessage(getClientContext(), Locale.get(157), 0);
        			((MicroClientGUI) getClientContext().getClientGUI()).displayModally(infoUpdateApp, false);
        		}
        	}

        } 
        else if (cmd == m_cmdDelete) {
            final MicroFormConfirmation confirmationModal = 
                new MicroFormConfirmation(getClientContext(), Locale.get(85) + "?");

            // Only the OK command deletes, but any command closes the modal.
            m_form.showModal(confirmationModal, new CommandListener() {

				@Override
				public void commandAction(Command c, Displayable d) {
					if(c == confirmationModal.getCommandOk())
						deleteAudio();
					m_form.hideModal();
				}
            	
            });
        }
        else if(cmd == m_cmdPlay && !m_isPlaying){
        	playAudio();

        }
        else if(cmd == m_cmdPlay && m_isPlaying){
        }
    }
    
    /**
     * Opens the existing response file without the flag openResponseFile gets when a recording is
     * saved, hands it to the form's media player and closes the connection after play starts. Any
     * exception is only logged.
     */
    private void playAudio(){
    	
    	AndroidDataSource adataSource = 
    			(AndroidDataSource)getClientContext().getClientDataSource();
    	try {
			ClientFileConnection _filenow = adataSource.openResponseFile(m_response, m_var.getVariable(), false);
        	m_form.getMediaPlayer().setMedia(_filenow, null);
        	m_form.getMediaPlayer().play();
        	((AndroidMidlet)getClientContext()).getBackgroundAudioRecorder().setKeepRecord(true);
        	_filenow.close();
			
		} catch (Exception e) {

			System.out.println("Error playing video");
		}
    	
    }


    /**
     * Both branches rebuild the temp path and its Android form first. When a recording is running
     * it is stopped; the file is copied later in OnRecordComplete, not here.
     */
    protected void recordAudio() {

        m_lblCapture.clearInfoItem();
        this.m_audioFilePath = "file:/" + AndroidDataSource.getTempRootFilePath(getClientContext(), TEMPFILENAME);
        String androidPath = AndroidDataSource.getAndroidFilePath(m_audioFilePath);
        
        if( m_isRecording ){
        	stopRecording();
            this.m_lblCapture.setHeaderText(Locale.get(127));
            this.m_lblCapture.setSubHeaderText("");
        }
        else{
            // The recording icon and "00:00" are set before the recorder starts, so OnRecording
            // updates begin from a reset display.
            this.m_imgCapture.setImage("icon_sound_recording");
            this.m_lblCapture.setSubHeaderText("00:00");
        	startRecording(androidPath);
            this.m_lblCapture.setHeaderText(Locale.get(155));
        }

    }
    
    /**
     * Deletion is skipped while m_isPlaying is true.
     */
    protected void deleteAudio() {
    	if(!m_isPlaying)
    		deleteAudioFile();

    }

	private void deleteAudioFile() {
		
		AndroidDataSource adataSource = 
    			(AndroidDataSource)getClientContext().getClientDataSource();
		
		try{
    		adataSource.deleteResponseFile(m_response, m_var.getVariable());
    	}catch(IOException ioe){
    		System.out.println("SODA: Error deleting audio file: " + ioe.getMessage());
    	}
        // A failed delete is only logged; the variable is still marked missing, and notify shows
        // the capture row again.
        m_var.setMissing(-2);
        notify(m_var);
	}
    

	@Override
	public void stopListener() {


	}
	
	/**
	 * Play and delete are disabled so the user cannot use the old file while a new recording runs.
	 * The duration limit is given in milliseconds and is set only when one was configured.
	 */
	public void startRecording(String filePath){

		m_btnPlay.disable();
		m_btnDelete.disable();
		
        this.audioPlayer.setRecordingSource(filePath);
        
        if(m_maxRecordTimeSecs > 0){
        	this.audioPlayer.setRecordingMaxDuration
        						(m_maxRecordTimeSecs * 1000);
        }
        this.audioPlayer.startRecording();
        m_isRecording = true;

	}
	
	/**
	 * Stops the recorder, enables play and delete again and shows a "please wait" modal while the
	 * file is saved. OnRecordComplete or OnRecordError later clears m_isRecording and closes the
	 * modal.
	 */
	public void stopRecording(){

		this.audioPlayer.stopRecording();
        m_btnPlay.enable();
		m_btnDelete.enable();
		MicroFormMessage frm = new MicroFormMessage(getClientContext(), Locale.get(380), false,0);//Please wait while recorded audio is saved
		m_form.showModal(frm, new CommandListener() {
			
			@Override
			public void commandAction(Command c, Displayable d) {
				m_form.hideModal();
			}
		});

	}
	
	@Override
	public void OnRecording(long ms) {

		// The elapsed time is cut down to whole seconds: 61999 ms gives 61 seconds, shown as
		// "01:01".
		int secs = (int)((float)ms/1000);

		this.m_lblCapture.setSubHeaderText(getLengthString(secs));
	}
	
	/**
	 * Formats seconds as zero-padded minutes and seconds: 125 gives 2 minutes and 5 seconds, shown
	 * as "02:05". Minutes are not capped, so 6000 seconds gives "100:00".
	 */
	private String getLengthString(int secs){
		
		int mins = secs / 60;
		secs -= mins * 60;
		
		String minsStr = mins < 10 ? "0" + mins : mins + "";
		String secsStr = secs < 10 ? "0" + secs : secs + "";
			
		return  minsStr + ":" + secsStr;
		
		
	}

	@Override
	public void OnRecordSaveStarted() {

		
	}

	/**
	 * The order matters: the modal is shown, the temp file is copied and notify rebuilds the view,
	 * then the flag is cleared and the modal closed.
	 */
	@Override
	public void OnRecordComplete() {
		stopRecording();
        notifyFromCaptureScreen();
        m_isRecording = false;
        m_form.hideModal();

		
	}

	/**
	 * Nothing is copied on error; notify rebuilds from the variable's current state, so any
	 * earlier answer stays as it was.
	 */
	@Override
	public void OnRecordError(Exception ex) {

		stopRecording();
		m_isRecording = false;
		m_form.hideModal();
		notify(m_var);
		
	}

}
