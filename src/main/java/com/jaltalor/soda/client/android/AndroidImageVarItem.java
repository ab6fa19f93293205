/*
 * Presents an Android photo question: it builds a container for the label and a status line or
 * preview, plus buttons to capture, choose, delete or view a backcheck photo, and shows only those
 * that fit the variable's missing state. Capture and choose launch an Android activity for a
 * result, with this object registered as the activity listener until the result arrives.
 * onActivityResult resolves the photo to a file, and saveImage scales, rotates and writes it as
 * the response file for m_response. saveImage then calls notify, which reads the stored file back
 * and shows a scaled preview. addToSection must run first, because it sets m_form and builds the
 * buttons that every later call touches.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.backgroundsync.BackgroundUploadResponseFileAction;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleCustomItem;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormConfirmation;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.client.micro.ui.ImageThumbnailCreator;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.Task;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives button commands through ItemCommandListener and camera or picker results through
 * AndroidActivityListener.
 */
public class AndroidImageVarItem extends MicroVarItem implements ItemCommandListener , AndroidActivityListener {

	// ********* Temp file for photo
	private static final String TEMPFILENAME = "temp.jpg";
        
	// ********* Maximum dimension allowed (max = -1, in Pixels)
	private static final int DEFAULT_PHOTO_DIMENSION =-1;	// Max size allowed (Pixel size)
	
	// ********* Commands
	private Command cmdTakePhoto = new Command(Locale.get(171), Command.ITEM, 2);
	private Command cmdDelete = new Command(Locale.get(173), Command.ITEM, 4);
	private Command cmdViewBackcheckPhoto = new Command(Locale.get(205), Command.ITEM, 1);
	private Command cmdChoosePhoto = new Command(Locale.get(172), Command.ITEM, 3);
	private Command cmdViewPhoto = new Command("View Photo", Command.ITEM, 5);
	
	
	/**
	 * Temp path the camera writes to; set just before the capture activity starts and read again
	 * in onActivityResult, so it must not change while the activity is open.
	 */
	private String m_photoFilePath;
	/**
	 * Form given to addToSection; used for modals and repaint, so it is null until that call.
	 */
	private MicroFormQuestion m_form;
	
	// ******* Flag passed to add/remove calls; false while the control is being built
	private boolean m_immediately = false;
	
	// ******** Main Container
	private MultipleCustomItem m_mainContainer;
	/**
	 * Wraps the container so the whole label, status and preview block can be added or removed as
	 * one item; setInfoText and setImage detach it when the container is empty.
	 */
	private SingleCustomItem m_mainContainerWrapper;
	/**
	 * When true, child 0 of the container is the variable label, so the status or preview child
	 * sits at index 1 instead of 0.
	 */
	private boolean m_hasLabel = false;
	/**
	 * Makes setImage reinsert the wrapper at index 1 rather than 0, leaving the section header
	 * first.
	 */
	private boolean m_hasHeaderLabel = false;
	
	// ******* Capture
	private SectionItem m_btnViewBackcheck;
	private SectionItem m_btnCapture;
	private SectionItem m_btnDelete;
	private SectionItem m_btnSelect;
	private SingleStringItem m_lblCapture;
	
	/**
	 * Action chosen lazily by photoChooserSupport; if no picker action is found it is reset to
	 * null, so the next call queries the device again.
	 */
	private String m_photoChooseIntentName=null;
	
	private List m_exifExcludeList=null;
	
	/**
	 * Holds the result of the last media store query made by convertImageUriToFile.
	 */
	private Cursor cursor=null;
	
	// ******* Response
	private Response m_response;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult and passed to
	 * saveImage to choose its error text.
	 */
	public static final int ANDROID_ACTIVITY_PHOTO_CAPTURE = 1;
	public static final int ANDROID_ACTIVITY_PHOTO_CHOOSE = 2;
	
	/**
	 * The response is fetched once here, and every later read, write or delete of the photo file
	 * uses it.
	 */
	public AndroidImageVarItem(ClientContext clientContext, SODAVar var) {
		super(clientContext, var);
		
		m_response = getClientContext().getClientEngine().getResponse();
		
		m_exifExcludeList = new ArrayList();
		
	}
	
	/**
	 * Builds the control and then runs notify once, with m_immediately false, to set the first
	 * visible state.
	 */
	public void addToSection(MicroFormQuestion form, SectionBuilder sectionBuilder) {
				
		m_form = form;
		
		// ********** Retrieves the variable label
        String varLabel = m_var.getLabel();        
        
        // *********** Container to hold label
        m_mainContainer = ItemFactory.createMultipleCustomItem();
        
        // *********** Container (SingleCustomItem) to wrap the MultipleCustomItem so it can be added/removed
        m_mainContainerWrapper = ItemFactory.createSingleCustomItem(m_mainContainer.getRoot());
        // The wrapper is added before any button, so the label and status block sits above them in
        // the section.
        sectionBuilder.addItem(m_mainContainerWrapper);
        
        if (varLabel!=null && varLabel.length()>0){
        	m_hasLabel = true;
        	m_mainContainer.addChild(ItemFactory.createSingleStringItem(varLabel));
        }else{
        	m_hasLabel = false;
        }
        
        // Records whether the section already has a header; setImage reads this flag when it
        // reinserts the wrapper.
        if(sectionBuilder.ComponentHeaderExistFlag){
			m_hasHeaderLabel = true;
		}
        
        // Without photo capture support, the section gets only a message item, none of the buttons
        // is created, and the variable is marked missing with -8.
        if(getClientContext().getMultiMediaManager().photoCaptureSupported()){

        	// ********* Label for Capture button
        	m_lblCapture = ItemFactory.createSingleStringItem(Locale.get(171));
        	
        	// ********* Button for View Photo
        	m_btnViewBackcheck  = SectionItemBuilder.start().addLeftSeparator().addLeftItem(ItemFactory.createSingleImageItemCenter("icon_camera")).addCommand(cmdViewBackcheckPhoto, this).addCenterItem(ItemFactory.createSingleStringItem(Locale.get(205))).build();
            sectionBuilder.addItem(m_btnViewBackcheck);
            // Each button is added and then detached at once (false), so it already has a parent
            // that notify and updateImage can later reattach it to.
            m_btnViewBackcheck.removeFromParent(false);
        	
	        // ********* Button for Capture
	        m_btnCapture  = SectionItemBuilder.start().addLeftSeparator().addLeftItem(ItemFactory.createSingleImageItemCenter("icon_camera_capture")).addCommand(cmdTakePhoto, this).addCenterItem(m_lblCapture).build();
	        sectionBuilder.addItem(m_btnCapture);
	        m_btnCapture.removeFromParent(false);
	        
	        // ********* Button for Choose
	        m_btnSelect  = SectionItemBuilder.start().addLeftSeparator().addLeftItem(ItemFactory.createSingleImageItemCenter("icon_image_capture")).addCommand(cmdChoosePhoto, this).addCenterItem(ItemFactory.createSingleStringItem(Locale.get(172))).build();
	        // The select button only gets a parent when a chooser is available, and every later
	        // add or remove of it is guarded by this same check.
	        if (photoChooserSupport()){
	        	sectionBuilder.addItem(m_btnSelect);
	        	m_btnSelect.removeFromParent(false);
	        }
	        
	        // ********* Button for Delete
	        m_btnDelete  = SectionItemBuilder.start().addLeftSeparator().addLeftItem(ItemFactory.createSingleImageItemCenter("icon_delete")).addCommand(cmdDelete, this).addCenterItem(ItemFactory.createSingleStringItem(Locale.get(173))).build();
	        sectionBuilder.addItem(m_btnDelete);
	        m_btnDelete.removeFromParent(false);
	        
			// The first notify runs with deferred add and remove calls while the form is still
			// being built; later changes take effect immediately.
			m_immediately = false;
			this.notify(m_var);
			m_immediately = true;
        }else{
        	
        	sectionBuilder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(Locale.get(133)).getRoot()));
			m_var.setMissing(-8);
        }
		
	}
	
	private boolean photoChooserSupport() {
		if(m_photoChooseIntentName==null){
			m_photoChooseIntentName = android.content.Intent.ACTION_GET_CONTENT;
			
			AndroidMidlet mid = (AndroidMidlet) getClientContext();
			if(MicroUtils.isIntentAvailable(mid._getMidletBridge(), android.content.Intent.ACTION_PICK, "image/*")){
				m_photoChooseIntentName = android.content.Intent.ACTION_PICK;
			}else if(MicroUtils.isIntentAvailable(mid._getMidletBridge(), android.content.Intent.ACTION_GET_CONTENT, "image/*")){
				m_photoChooseIntentName = android.content.Intent.ACTION_GET_CONTENT;
			}else{
				m_photoChooseIntentName = null;
			}
		}
		
		return m_photoChooseIntentName==null?false:getClientContext().getClientDevice().isChoosePhotoEnabled();
	}
	
	/**
	 * Only the delete button counts as this variable's item; the other buttons and the container
	 * return false.
	 */
	public boolean isVarItem(Item itemToCheck) {

    	boolean result = false;
    	
    	if (itemToCheck == m_btnDelete.getRoot()){
		    	result = true;
    	}
    	
    	return result;
		
		
	}
	
	/**
	 * Switches the buttons to match the variable. Missing code 0 with a stored file shows the
	 * preview and the delete button. Missing code 0 with no file shows a failure note, or, for a
	 * backcheck task, the view-backcheck button plus capture and choose. Any other missing code
	 * shows capture and choose. The upload capture marker is reset at the end of every path.
	 */
	public void notify(SODAVar var) {
		
		if(var.getMissing() == 0){

			ClientDataSource ds = getClientContext().getClientDataSource();
			ClientFileConnection filecon = null;
			try {
				
				InputStream is = null;
				if(ds.hasResponseFile(m_response, m_var.getVariable())) {
					Image image;
					try {
						
						filecon = ds.openResponseFile(m_response, var.getVariable(), false);
						is = filecon.openInputStream();
						
						image = Image.createImage(is);
					} finally {
						if(is != null)
							is.close();
						if(filecon != null)
							filecon.close();
					}
					
					updateImage(image);
				}else {
					
					// Outside backcheck tasks, missing code 0 with no file means the saved photo
					// was lost, so the failure text and delete button are shown to let the user
					// reset it.
					if(m_response.getTaskType() != Task.TYPE_BACKCHECK){
					
						m_btnCapture.removeFromParent(m_immediately);
						if (photoChooserSupport()) m_btnSelect.removeFromParent(m_immediately);
						m_btnViewBackcheck.removeFromParent(m_immediately);
						setInfoText("Failed to capture photo");
						m_btnDelete.addToParent(m_immediately);
						m_lblCapture.setText(Locale.get(174));
					}else{
						
						// When the status container is shown, the view button goes at index 1,
						// just below it; otherwise it goes at index 0.
						if(m_mainContainerWrapper.isInParent()){
							m_btnViewBackcheck.addToParent(1, m_immediately);
						}else{
							m_btnViewBackcheck.addToParent(0, m_immediately);
						}
						
						m_lblCapture.setText(Locale.get(174));
						m_btnCapture.addToParent(m_immediately);
						if (photoChooserSupport()) m_btnSelect.addToParent(m_immediately);
	
					}
				}				
			} catch (Exception e) {
				setInfoText("Failed to capture photo");
				m_lblCapture.setText(Locale.get(174));
				m_btnCapture.addToParent(m_immediately);
				if (photoChooserSupport()) m_btnSelect.addToParent(m_immediately);
				SODALogger.logError("Failed to capture photo", e);
			}

		}else{
			// An unanswered variable clears the status line and offers only capture and choose.
			setInfoText(null);
			
			m_btnViewBackcheck.removeFromParent(m_immediately);
			m_btnDelete.removeFromParent(m_immediately);
			m_btnCapture.addToParent(m_immediately);
			if (photoChooserSupport()) m_btnSelect.addToParent(m_immediately);
			m_lblCapture.setText(Locale.get(171));
		}
		
		BackgroundUploadResponseFileAction.resetCapturingVar();
	}
	
	/**
	 * Replaces the status line and keeps the label. With a label the children go from [label, old]
	 * to [label, message]. With no label and a null message the container ends up empty, and the
	 * wrapper is detached.
	 */
	private void setInfoText(String message){
		
		if(m_hasLabel)
			m_mainContainer.removeChildren(1, 1, true);
		else
			m_mainContainer.removeChildren(0, 0, true);
		
		if (message!=null) m_mainContainer.addChild(ItemFactory.createSingleStringItem(message));
		
		if (m_mainContainer.getChildrenCount()==0){
			m_mainContainerWrapper.removeFromParent(m_immediately);
		}else{
			if (!m_mainContainerWrapper.isInParent()){
				m_mainContainerWrapper.addToParent(0, m_immediately);
			}
		}
		
		// Asks the container root to re-run its layout after its children change.
		m_mainContainer.getRoot().requestInit();
	}
    
    /**
     * Shows the error in the status line and also writes it to the sync log, with the file path
     * (callers here pass an empty string).
     */
    private void showNotEnoughSpaceErrorMessage(String filePath) {
    	setInfoText("Not enough space to complete this operation");
    	getClientContext().getClientDevice().addSyncLogItem("Error saving photo file. Not enough space. File: "+filePath);
    }
	
	/**
	 * Same slot logic as setInfoText, but the child at the label's slot is replaced with the
	 * preview image.
	 */
	private void setImage(Image image){

		if(m_hasLabel)
			m_mainContainer.removeChildren(1, 1, true);
		else
			m_mainContainer.removeChildren(0, 0, true);
		
		m_mainContainer.addChild(ItemFactory.createSingleImageItem(image, 1));
		
		if (m_mainContainer.getChildrenCount()==0){
			m_mainContainerWrapper.removeFromParent(m_immediately);
		}else{
			if (!m_mainContainerWrapper.isInParent()){
				if(m_hasHeaderLabel){
					m_mainContainerWrapper.addToParent(1, m_immediately);
				}else{
					m_mainContainerWrapper.addToParent(0, m_immediately);
				}
			}
		}
		
	}
	
	/**
	 * Runs on a separate thread so the download does not block the UI. It builds the response file
	 * URL with the device credentials, downloads the bytes into memory and scales the image to fit
	 * 75% of the screen, for example 360x600 on a 480x800 screen. It then shows the result in a
	 * modal, or shows an error modal if any step throws.
	 */
	private void displayImage() {

		Thread immediateThread = new Thread() {
			
			private Thread tempThread;
			public void run() {
				try {
					tempThread = this;
					// ******* Image on Server
					
					String url = MicroUtils.getResponseFileURL(getClientContext().getClientDevice().getServiceURL(), m_response, m_var, getClientContext().getClientDevice().getUsername(), getClientContext().getClientDevice().getPassword());
					
					String message = "";
					
					// ********* Resizes received image, and displays in the screen
					
						ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();
						
						// The whole image is held in memory, so decoding only starts once the
						// download has finished.
						getClientContext().getSyncManager().downloadResource(url, tempOutputStream);
						
						// ******* Image
						Image image = Image.createImage(tempOutputStream.toByteArray(),0,tempOutputStream.toByteArray().length);
						
						Image resizeImage = null;
						
						if (image != null){
								ImageThumbnailCreator.Size unscaledSize = new ImageThumbnailCreator.Size();
		                        
		                        unscaledSize.height = (int)(getClientContext().getClientGUI().getScreenHeight()*0.75);
		                        unscaledSize.width = (int)(getClientContext().getClientGUI().getScreenWidth()*0.75);   		                         
		                        
		                        ImageThumbnailCreator.Size scaledSize = ImageThumbnailCreator.thumbnailSize(image, unscaledSize);                       
		                        
		                        resizeImage = ImageUtils.resizeImage(image, scaledSize.width, scaledSize.height);
						}
						
						MicroFormMessage frm = new MicroFormMessage(getClientContext(), message, ItemFactory.createSingleCustomItemCenter(ItemFactory.createSingleImageItem(resizeImage, 1).getRoot()));
						m_form.showModal(frm, new CommandListener() {
							
							public void commandAction(Command c, Displayable d) {
								m_form.hideModal();
								try {
									tempThread.join(1);
								} catch (InterruptedException e) {
									//Shouldn't interrupt
								}
								
							}
						});
					
					} catch (Exception e) {

						MicroFormMessage frm = new MicroFormMessage(getClientContext(), Locale.get(25), 1);
						m_form.showModal(frm, new CommandListener() {
							
							public void commandAction(Command c, Displayable d) {

								m_form.hideModal();
								try {
									tempThread.join(1);
								} catch (InterruptedException e) {
									//Shouldn't interrupt
								}
								
							}
						});
					}
			}
		};
		
		// The sync indicator is started on the calling thread before the worker thread begins.
		getClientContext().getClientGUI().displaySyncStart();
		
		immediateThread.start();
		
	}

	/**
	 * Dispatches on the command object itself, so each button is routed by the command instance
	 * built in the fields above.
	 */
	public void commandAction(Command c, Item item) {
		
		if (c == cmdTakePhoto){
			
			// Capture is refused when internal storage is low, because the photo is written to a
			// temp file and then copied into the response file.
			if (getClientContext().getClientDataSource().checkInternalStorageEnoughSpace()){
				
				// While this variable's file is being uploaded in the background, capture and
				// choose are blocked and an info modal is shown instead.
				if(!BackgroundUploadResponseFileAction.isUploadingVar(m_var.getVariable())){
					
					AndroidMidlet mid = (AndroidMidlet) getClientContext();
					if (MicroUtils.isIntentAvailable(mid._getMidletBridge(),MediaStore.ACTION_IMAGE_CAPTURE)) {
						
						// ******** Gets file to store photo
						
						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
						
						m_photoFilePath = AndroidDataSource.getTempRootFilePath(getClientContext(), TEMPFILENAME);
						
						// ****** Creates the folders for the temp file and clears any previous one
						File file = new File(m_photoFilePath);
						
						// mkdirs on the full path creates the parent folders; the delete that
						// follows removes whatever is now at the path itself, so the camera writes
						// a fresh file there.
						file.mkdirs();
						if(file.exists()) {
							file.delete();
						}

						Uri imageUri = Uri.fromFile(file);
						// EXTRA_OUTPUT makes the camera write to the temp path; onActivityResult
						// reads that path and only uses the returned Uri as a fallback.
						takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri);
						takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						//Listen for activity result
						
						mid._getMidletBridge().addActivityListener(this);
						mid._getMidletBridge().startActivityForResult(takePictureIntent, ANDROID_ACTIVITY_PHOTO_CAPTURE);
						
						// keeps recording after taking picture
						((AndroidMidlet)getClientContext()).getBackgroundAudioRecorder().setKeepRecord(true);
						
					}else{
						// With no camera app, the variable is marked missing with -8, the listener
						// is cleared and the message is shown in the status line.
						m_var.setMissing(-8);	
						stopListener();
						setInfoText(Locale.get(133));
					}
				}else{
					MicroFormMessage infoUpdateApp = new MicroFormMessage(getClientContext(), Locale.get(157), 0);
					((MicroClientGUI)getClientContext().getClientGUI()).displayModally(infoUpdateApp, false);
				}
				
			}else{
				showNotEnoughSpaceErrorMessage("");
			}
				
		}else if (c == cmdViewBackcheckPhoto){
			// The backcheck photo is downloaded, so storage is checked first; a native modal is
			// shown when space is short.
			if (getClientContext().getClientDataSource().checkInternalStorageEnoughSpace()){
				displayImage();
			}else{
				ClientUtils.ShowNativeModal(getClientContext(), "SODA", "Not enough space to complete this operation", false);
			}
		}else if (c == cmdDelete) {
			// Deletes only when the OK command of the confirmation is chosen; any other command
			// just closes the modal.
			MicroFormConfirmation confirmationModal = new MicroFormConfirmation(getClientContext(),Locale.get(85)+"?");
			
			m_form.showModal(confirmationModal, new CommandListener(){
				
				public void commandAction(Command c, Displayable d) {
	
					if (c == confirmationModal.getCommandOk()){
						deletePhoto();
					}
					
					m_form.hideModal();
				}
				
			});

		}else if (c== cmdChoosePhoto){
			if(!BackgroundUploadResponseFileAction.isUploadingVar(m_var.getVariable())){
				AndroidMidlet mid = (AndroidMidlet) getClientContext();

				// Uses the action resolved by photoChooserSupport; this button is only placed in
				// the section when that check returned true.
				Intent photoPickerIntent = new Intent(m_photoChooseIntentName);
	    		photoPickerIntent.setType("image/*");
	    		photoPickerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
	    		//Listen for activity result
				
				mid._getMidletBridge().addActivityListener(this);
				mid._getMidletBridge().startActivityForResult(photoPickerIntent, ANDROID_ACTIVITY_PHOTO_CHOOSE);
				
				// keeps recording after choosing picture
				((AndroidMidlet)getClientContext()).getBackgroundAudioRecorder().setKeepRecord(true);
				
			}else{
				MicroFormMessage infoUpdateApp = new MicroFormMessage(getClientContext(), Locale.get(157), 0);
				((MicroClientGUI)getClientContext().getClientGUI()).displayModally(infoUpdateApp, false);
			}
		}else if(c == cmdViewPhoto){
			//Get the absolute path of current file
			String path = AndroidDataSource.getAndroidFilePath(((AndroidDataSource)getClientContext().getClientDataSource()).fileURL(m_response, m_var.getVariable()));
			//Create the intent and add path of file
			final Intent intent = new Intent(((AndroidMidlet)getClientContext()).getMidletBridge(), AndroidImageViewerActivity.class);
			intent.putExtra("file.path", path);
			//Start activity
			((AndroidMidlet)getClientContext()).getMidletBridge().startActivity(intent);
		}
		
	}

	public void itemStateChanged(Item item) {
		
	}
	
	/**
	 * A failed delete is only logged; the variable is still marked missing with -2, and notify
	 * shows the capture buttons again.
	 */
	protected void deletePhoto() {
		
		ClientDataSource ds = getClientContext().getClientDataSource();
		
		// *********** Delete current file
		try {
			ds.deleteResponseFile(m_response, m_var.getVariable());	
		} catch (IOException e) {
			SODALogger.logError("Failed to delete response file", e);
		}
		m_var.setMissing(-2);
		
		notify(m_var);
	}
	
	/**
	 * Switches to the has-photo buttons first, then scales the image to fit 75% of the screen. The
	 * result goes to resizedImage, and any exception thrown by the resize goes to resizeError; a
	 * null image leaves the preview unchanged.
	 */
	protected void updateImage(Image image) {
		
		m_btnCapture.removeFromParent(m_immediately);
        if (photoChooserSupport()) m_btnSelect.removeFromParent(m_immediately);
        m_btnViewBackcheck.removeFromParent(m_immediately);
		m_btnDelete.addToParent(m_immediately);
		m_lblCapture.setText(Locale.get(174));
		
            
	    if (image != null){
	        
	        ImageThumbnailCreator.Size unscaledSize = new ImageThumbnailCreator.Size();
	        
	        unscaledSize.height = (int)(getClientContext().getClientGUI().getScreenHeight()*0.75);
	        unscaledSize.width = (int)(getClientContext().getClientGUI().getScreenWidth()*0.75);
	        
	        ImageThumbnailCreator.Size scaledSize = ImageThumbnailCreator.thumbnailSize(image, unscaledSize);
	        
	        try{
	         Image resizeImage = ImageUtils.resizeImage(image, scaledSize.width, scaledSize.height);
	         resizedImage(resizeImage);
	        }catch(Exception oome){
		        resizeError(oome);
		    }
	        
	    }
		
	}

	/**
	 * The listener is removed before the request code is checked, so each registration handles one
	 * result. A result other than RESULT_OK changes nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		stopListener();
		
		if(requestCode == ANDROID_ACTIVITY_PHOTO_CAPTURE){
			if(resultCode == Activity.RESULT_OK){
				try {
					
					File f = new File(m_photoFilePath);
					
					// ******* Falls back to the file from Intent data when the photo file path doesn't exist
					
					if(!f.exists() && data != null && data.getData() != null) {
						f = convertImageUriToFile(data.getData());
					}
					
					if(f == null || !f.exists()){
						m_var.setMissing(-10);
						setInfoText("Error locating file from camera");
						return;
					}
					
					// A captured photo is a temp file and is deleted after saving (true); a chosen
					// photo belongs to the gallery and is kept (false).
					saveImage(f, true, ANDROID_ACTIVITY_PHOTO_CAPTURE);
				} catch (Exception e) {
					m_var.setMissing(-10);
					setInfoText("Failed to lookup photo file from camera");
					SODALogger.logError("Failed to lookup photo file from camera", e);
				}
			}			
		} else if(requestCode == ANDROID_ACTIVITY_PHOTO_CHOOSE) {
			if(resultCode == Activity.RESULT_OK){
				try {
					File f = null;
					
					if(data != null && data.getData() != null) {
						f  = convertImageUriToFile(data.getData());
					}
					if(f == null || !f.exists()){
						m_var.setMissing(-10);
						setInfoText("Failed to insert photo. Source file not found.");
						return;
					}
					saveImage(f, false, ANDROID_ACTIVITY_PHOTO_CHOOSE);
				} catch (Exception e) {
					m_var.setMissing(-10);
					setInfoText("Failed to lookup photo file from camera");
					SODALogger.logError("Failed to lookup photo file from camera", e);
				}
			}	
		}
		System.gc();
		
	}

	
	/**
	 * Replaces the stored photo with a processed copy of f. The observer is detached while the
	 * value and missing code change, so notify does not run in the middle of the write; it is
	 * reattached in the finally block, and notify runs once after the file is closed. Any failure
	 * marks the variable missing with -10 and shows text that depends on type.
	 */
	private void saveImage(File f, boolean delete, int type) {

		try {
			ClientDataSource ds = getClientContext().getClientDataSource();
			
			// ********* Remove previous file if exists
			if(ds.hasResponseFile(m_response, m_var.getVariable()))
				ds.deleteResponseFile(m_response, m_var.getVariable());						
			
			// ******* Saves the file

			m_var.removeObserver(this);
			
			ClientFileConnection outputFile = null;
			OutputStream out = null;
			InputStream in = null;
			try {
			try {
				
				// The value is set to the format name before the file is written; the image bytes
				// go only to the response file.
				m_var.setValue("jpeg", false);

				outputFile = ds.openResponseFile(m_response, m_var.getVariable(), true);
				out  = outputFile.openOutputStream();

				in = new FileInputStream(f);
				
				// The variable's max, when positive, bounds both width and height; otherwise -1 is
				// passed as the bound.
				int maximum = DEFAULT_PHOTO_DIMENSION;
				if (m_var.getVariableRef().getMax() > 0)
				  maximum = (int)m_var.getVariableRef().getMax();	
				
			    ImageThumbnailCreator.Size originalSize = new ImageThumbnailCreator.Size();
			    ImageThumbnailCreator.Size maxSize = new ImageThumbnailCreator.Size();
			    
			    System.gc();
			    
			    //Retrieve the exif data from the image
		    	ExifInterface exif = new ExifInterface(f.getPath());
		    		    		    	
				Bitmap bm = BitmapFactory.decodeFile(f.getPath());
			    originalSize.height = bm.getHeight();
			    originalSize.width = bm.getWidth();
			    
			    maxSize.height = maximum;
			    maxSize.width = maximum;
			    
			    ImageThumbnailCreator.Size newSize = ImageThumbnailCreator.scaleDimensions(originalSize, maxSize);
			    
			    // No scaling was needed. An image within 1024x800 is re-encoded at JPEG quality 90
			    // with EXIF rotation applied; a larger one is copied byte for byte, so its file
			    // and orientation tag are unchanged.
			    if ((newSize.height == originalSize.height) && (newSize.width == originalSize.width)) {
			    	
			    	// Doesn't resize image
			    	 if ((newSize.width <= 1024) && (newSize.height <= 800)) {
			    		 
			    		 	Matrix matrix = rotateMatrix(exif, newSize.width, newSize.height);
					    	
					    	//createBitmap can return the original Bitmap if the rotation is not needed
					    	Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, newSize.width, newSize.height, matrix, true);
					    	// Recycling the source when createBitmap returned the same object
					    	// would leave nothing to compress.
					    	if (rotatedBitmap != bm) {
					    		bm.recycle();
					    	}
					    	
					    	bm=null;
				    		System.gc();
				    		
			    		 	rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			    		 	rotatedBitmap.recycle();
				    		rotatedBitmap=null;
				    		System.gc();
			    	 }else {
			    		 	GeneralUtils.copyBytesFromStream(in, out, (int)f.length());
			    		 	bm.recycle();
				    		bm=null;
				    		System.gc();
			    	 }
					    	
			    } else {

			    	final int MAX_ORIGINAL_SIZE_FOR_MAX = 2000;
			    	final int MAX_RESIZE_SIZE = 1024;
			    	
			    	try {
			    		
			    		// Very large originals with a large max are capped at 1024. For example, a
			    		// 2500-wide image with max 1600 (over 1024 and at most 500000) gets a
			    		// 1024x1024 bound instead of 1600.
			    		if((originalSize.width > MAX_ORIGINAL_SIZE_FOR_MAX || originalSize.height > MAX_ORIGINAL_SIZE_FOR_MAX) && 
			    			maximum > MAX_RESIZE_SIZE && maximum <= 500000) {
			    			
			    			maxSize.width = MAX_RESIZE_SIZE;
					    	maxSize.height = MAX_RESIZE_SIZE;
					    	newSize = ImageThumbnailCreator.scaleDimensions(originalSize, maxSize);
					    	
			    		}
					    	    	
				    	// Rotation is only applied within 1024x800. For example, a 1024x768 result
				    	// is rotated, but a 768x1024 portrait result fails the height test and is
				    	// scaled without rotation.
				    	if ((newSize.width <= 1024) && (newSize.height <= 800)) {
			
					    	Bitmap bitmap;
	
					    	// The source is recycled right after scaling, so only one full bitmap
					    	// is kept in memory during rotation.
					    	bitmap = Bitmap.createScaledBitmap(bm, newSize.width, newSize.height, true);
					    	bm.recycle();
					    	bm=null;
					    	System.gc();
					    	
					    	Matrix matrix = rotateMatrix(exif, newSize.width, newSize.height);
					    	bitmap = Bitmap.createBitmap(bitmap, 0, 0, newSize.width, newSize.height, matrix, true);
					    	
					    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					    	bitmap.recycle();
					    	System.gc();
				    	
				    	} else {
				    		
					    		Bitmap bitmap;
					    		
					    		bitmap = Bitmap.createScaledBitmap(bm, newSize.width, newSize.height, true);
					    		
					    		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					    		bitmap.recycle();
					    		bitmap=null;
					    		bm.recycle();
					    		bm=null;
						    	System.gc();
				    	}
			    	
			    	} catch (Exception e) {
			    		// If scaling throws, the unscaled bitmap is written instead, so the
			    		// response still gets a file, and the error is logged.
			    		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			    		bm.recycle();
			    		bm=null;
			    		System.gc();
			    		
			    		SODALogger.logError("Error scaling captured photo", e);
			    	}
				}

				// Marks the variable answered and clears its uploaded flag and file id, so the new
				// file is not taken for one that was already uploaded.
				m_var.setMissing(0);
				m_var.getVariable().setFileUploaded(false);
				m_var.getVariable().setFileID(0);
				
				getClientContext().getClientDevice().addSyncLogSavingMedia(m_response, m_var.getVariable());
			} finally {
				// Streams close before the connection that owns the output stream.
				if(out != null)
					out.close();
				if(in != null)
					in.close();
				if(outputFile != null)
					outputFile.close();								
			}
			} finally {
				// Runs even when the save fails, so the control keeps getting variable updates.
				m_var.addObserver(this);
				
				if(delete) {
					try {
						// Only the temp capture file is deleted; a failed delete is ignored.
						f.delete();
					}catch (Exception e) {
						// Temporal photo, couldn't delete temp file, ignore
					}
				}
			}
			
			// Reloads the saved file through notify, which rebuilds the preview and buttons.
			notify(m_var);
			
		} catch (Exception e) {					
			m_var.setMissing(-10);
			if (type == ANDROID_ACTIVITY_PHOTO_CAPTURE){
				setInfoText("Failed to capture photo");
			}else{
				setInfoText("Failed to insert photo");
			}
			SODALogger.logError("Error saving captured photo", e);
		}
	}
	
	/**
	 * Maps EXIF orientation ROTATE_90, ROTATE_180 and ROTATE_270 to those degrees and rotates
	 * about the image centre; any other value gives 0. For example, orientation 6 on a 1000x800
	 * image gives 90 degrees about (500, 400). A parse error is logged and the matrix is returned
	 * as it stands.
	 */
	private Matrix rotateMatrix(ExifInterface exif, int width, int height) {
		Matrix matrix = new Matrix();
		try {
			//Get the orientation data from the image
			final String data = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			final int orientation;
			if(data != null)
				orientation = Integer.parseInt(data);
			else
				orientation = ExifInterface.ORIENTATION_NORMAL;
			
			//Calculate the image rotation
			int rotate = 0;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotate = 90;		
			if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotate = 180;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotate = 270;

			//Set values into matrix
			matrix.setRotate(rotate, width / 2, height / 2);
			
			//Reset image tag orientation value to 1
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL+"");
            
		} catch (Exception e) {
			SODALogger.logError("Failed to rotate captured image", e);
		}
		
		return matrix;
	}
	
	/**
	 * Looks up the DATA column for the Uri and returns its path as a File, or null when the query
	 * returns no row. A missing column throws from getColumnIndexOrThrow, and the callers in
	 * onActivityResult catch it.
	 */
	private File convertImageUriToFile (Uri imageUri){
		try {
			String[] proj = { MediaStore.Images.Media.DATA, BaseColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION };
			AndroidMidlet mid = (AndroidMidlet) getClientContext();
			cursor = mid._getMidletBridge().managedQuery( imageUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if(cursor.moveToFirst()) {
				return new File(cursor.getString(column_index));
			}		
	   
		} finally {
		}
	   
	    return null;
	}
	
	/**
	 * This control has no single input item; its parts are the section items built in
	 * addToSection.
	 */
	public Item getInputItem() {
		return null;
	}

	/**
	 * Removes this object from the bridge's activity listeners; called on every activity result
	 * and when no camera app is found.
	 */
	public void stopListener() {
		AndroidMidlet mid = (AndroidMidlet) getClientContext();
		mid._getMidletBridge().removeActivityListner(this);
		
	}
	
	/**
	 * Shows the scaled preview and repaints the form, so the new image is drawn at once.
	 */
	public void resizedImage(Image image){
		setImage(image);
		m_form.repaint();
	}
	
	/**
	 * Replaces the preview with fixed status text when resizing fails.
	 */
	public void resizeError(Throwable e){
		setInfoText("form.question.photo.preview.notavailable");
	}
	
}
