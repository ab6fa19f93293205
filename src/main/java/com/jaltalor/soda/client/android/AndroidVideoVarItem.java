/*
 * Shows a video answer for one variable as a section of a form: a label, an info line and capture,
 * play and delete buttons. addToSection builds every item once and detaches it; notify then clears
 * the section and reattaches only the items that fit the variable's missing code and whether a
 * response file exists. Capture starts the system video capture activity with this item registered
 * as activity listener. onActivityResult copies the recorded video into the response file and
 * calls notify again. addToSection must run before notify, commandAction or setErrorMessage, since
 * they use m_form, m_outerSection and the buttons it stores.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.backgroundsync.BackgroundUploadResponseFileAction;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleCustomItem;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormConfirmation;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.Cleanup;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.Task;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.util.Locale;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides a way to handle videos.
 */

public class AndroidVideoVarItem extends MicroVarItem implements ItemCommandListener, AndroidActivityListener {

    /**
     * Request code given to startActivityForResult; onActivityResult handles only results that
     * carry this code.
     */
    public static final int ANDROID_ACTIVITY_VIDEO_CAPTURE = 1;

    // Media functions
    private Command cmdCaptureVideo = new Command(Locale.get(189), Command.ITEM, 1);
    private Command cmdDelete = new Command(Locale.get(190), Command.ITEM, 1);
    private Command cmdPlay = new Command(Locale.get(191), Command.ITEM, 1);

    /**
     * Created in addToSection only when video capture is supported; notify, isVarItem and
     * setErrorMessage use the buttons and m_lblCapture directly, so they rely on that branch
     * having run.
     */
    private SectionItem m_btnCapture;
    private SectionItem m_btnDelete;
    private SectionItem m_btnPlay;
    private SingleStringItem m_lblCapture;
    private SingleCustomItem m_lblInfo;
    /**
     * Header label, either taken from the builder's existing first child or built from the
     * variable label; stays null when there is neither, and is reattached first on every rebuild.
     */
    private SingleCustomItem m_lblVarLable = null;
    private Section m_outerSection;
    private SectionBuilder m_sectionBuilder;
    private MicroFormQuestion m_form;

    /**
     * Passed as the flag to every addToParent call; it is false only during the first notify
     * inside addToSection.
     */
    private boolean m_immediately = false;

    /**
     * File name resolved by AndroidDataSource.getTempRootFilePath into m_videoFilePath, where the
     * capture activity may write on some devices.
     */
    private final static String TEMPFILENAME = "temp.3gp";

    /**
     * Set by recordVideo and read by onActivityResult when the result has to be read from the
     * file.
     */
    private String m_videoFilePath;

    private Response m_response;
    /**
     * Used only for backcheck tasks that have no local response file, to offer the download in
     * place of the video.
     */
    private AndroidDownloadItem downloadBackcheckItem;

    public AndroidVideoVarItem(ClientContext context, SODAVar var) {
        super(context, var);
        m_response = context.getClientEngine().getResponse();
        downloadBackcheckItem = new AndroidDownloadItem(context, var, 1);

    }

    @Override
    public void addToSection(MicroFormQuestion form, SectionBuilder builder) {

    m_form = form;
    m_sectionBuilder = builder;
    m_outerSection = builder.getSection();

    // With a component header the builder already placed the label as child 0 of the section, so
    // that item is reused rather than a new one being created.
    if (m_sectionBuilder.ComponentHeaderExistFlag) {
      m_lblVarLable = (SingleCustomItem)m_outerSection.getChildren().elementAt(0);
      builder.addItem(m_lblVarLable);
      m_lblVarLable.removeFromParent(false);
    } else {
      String label = m_var.getLabel();
      if (label != null && label.length() > 0) {
        m_lblVarLable = ItemFactory.createSingleCustomItem(ItemFactory
            .createSingleStringItem(label).getRoot());
        builder.addItem(m_lblVarLable);
        m_lblVarLable.removeFromParent(false);
       }
    }

    // Starts with Locale text 133; setErrorMessage, notify and recordVideo later overwrite its
    // text for errors.
    m_lblInfo = ItemFactory.createSingleCustomItem(ItemFactory
        .createSingleStringItem(Locale.get(133)).getRoot());

    if (getClientContext().getMultiMediaManager().videoCaptureSupported()) {
      m_lblCapture = ItemFactory.createSingleStringItem(Locale.get(189));

      m_btnCapture = SectionItemBuilder
          .start()
          .addLeftSeparator()
          .addCommand(cmdCaptureVideo, this)
          .addLeftItem(
              ItemFactory.createSingleImageItemCenter("icon_movie_capture"))
          .addCenterItem(m_lblCapture)
          .build();

      m_btnPlay = SectionItemBuilder
          .start()
          .addLeftSeparator()
          .addCommand(cmdPlay, this)
          .addLeftItem(
              ItemFactory.createSingleImageItemCenter("icon_movie_play"))
          .addCenterItem(
              ItemFactory
                  .createSingleStringItem(Locale.get(191)))
          .build();

      m_btnDelete = SectionItemBuilder
          .start()
          .addLeftSeparator()
          .addCommand(cmdDelete, this)
          .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_delete"))
          .addCenterItem(
              ItemFactory
                  .createSingleStringItem(Locale.get(190)))
          .build();
      // Each item is added through the builder and then detached, so the section starts empty and
      // notify alone decides which items are attached.
      builder.addItem(m_lblInfo);
      m_lblInfo.removeFromParent(false);
      builder.addItem(m_btnCapture);
      m_btnCapture.removeFromParent(false);
      builder.addItem(m_btnPlay);
      m_btnPlay.removeFromParent(false);
      builder.addItem(m_btnDelete);
      m_btnDelete.removeFromParent(false);
      // The first layout is built with the flag false; every later rebuild uses true.
      m_immediately = false;
      notify(m_var);
      m_immediately = true;
    } else {
      // Without capture support only the info line is shown and the variable gets missing code -8,
      // so none of the buttons exist.
      builder.addItem(m_lblInfo);
      m_var.setMissing(-8);
    }
  }

    @Override
    public boolean isVarItem(Item item) {
        // Compares against the roots of the three buttons, so it only works after the capture
        // branch of addToSection.
        return item == m_btnDelete.getRoot() || item == m_btnCapture.getRoot() || item == m_btnPlay.getRoot();
    }

    @Override
    public void notify(SODAVar var) {

        // Rebuilds the whole section each time. Cases: missing 0 with a file shows play and
        // delete; missing 0 without a file shows a failure line and delete, or for a backcheck
        // task the download item and capture; any other missing code shows only capture with
        // Locale text 189.
        m_outerSection.clearChildren();
        if (m_lblVarLable != null) {
            m_lblVarLable.addToParent(m_immediately);
        }

        if (var.getMissing() == 0) {
            ClientDataSource dataSource = getClientContext().getClientDataSource();
            try {
                    if (dataSource.hasResponseFile(m_response, m_var.getVariable())) {
                        m_lblCapture.setText(Locale.get(192));
                        m_btnPlay.addToParent(m_immediately);
                        m_btnDelete.addToParent(m_immediately);
                    } else {
                        m_lblCapture.setText(Locale.get(192));
                        if (m_response.getTaskType() != Task.TYPE_BACKCHECK) {
                            ((StringItem)m_lblInfo.getChildItem()).setText("Failed to capture video");
                            m_lblInfo.addToParent(m_immediately);
                            m_btnDelete.addToParent(m_immediately);
                        } else {
                            AndroidMidlet theMIDlet = (AndroidMidlet)getClientContext();
                            // Looks up this response and variable in the download manager's queue,
                            // then lets the download item check for its file and add itself
                            // through the stored form and builder.
                            theMIDlet.getDownloadManager().isInQueue(downloadBackcheckItem, m_response.getResponseID(), m_var);
                            downloadBackcheckItem.checkFileExists();
                            downloadBackcheckItem.addToSection(m_form, m_sectionBuilder);
                            m_btnCapture.addToParent(m_immediately);
                        }
                    }

            } catch (Exception e) {
                // Any exception while checking the file replaces the layout with the error layout.
                SODALogger.logError("Failed to capture video", e);
                setErrorMessage("Failed to capture video");
            }
        } else {
            m_lblCapture.setText(Locale.get(189));
            m_btnCapture.addToParent(m_immediately);
        }
    }

    /**
     * Error layout: header label, the info line with the given text, and the capture button so the
     * user can try again.
     */
    private void setErrorMessage(String errMsg) {
        m_outerSection.clearChildren();
        if (m_lblVarLable != null) {
            m_lblVarLable.addToParent(m_immediately);
        }
        ((StringItem)m_lblInfo.getChildItem()).setText(errMsg);
        m_lblInfo.addToParent(m_immediately);
        m_btnCapture.addToParent(m_immediately);

    }

    /**
     * The path may be empty; the message goes to standard error, to the info line and to the
     * device sync log.
     */
    private void showNotEnoughSpaceErrorMessage(String path) {
         System.err.println("SODA: Error saving video file. Not enough space. File: " + path);
         setErrorMessage("Not enough space to complete this operation");
         getClientContext().getClientDevice().addSyncLogItem("Error saving video file. Not enough space. File: " + path);
    }

    /** Override this method to react on commands. */
    @Override
    public void commandAction(Command command, Item item) {

        if (command == cmdCaptureVideo) {
            // Order of checks: storage space first, then whether this variable is being uploaded
            // in the background; while it uploads, a modal with Locale text 157 is shown instead
            // of recording.
            if (!getClientContext().getClientDataSource().checkInternalStorageEnoughSpace()) {
                showNotEnoughSpaceErrorMessage("");
            } else if (!BackgroundUploadResponseFileAction.isUploadingVar(m_var.getVariable())) {
                recordVideo();
            } else {
                final MicroFormMessage infoUpdateApp = new MicroFormMessage(getClientContext(), Locale.get(157), 0);
                ((MicroClientGUI)getClientContext().getClientGUI()).displayModally(infoUpdateApp, false);
            }
        } else if (command == cmdDelete) {
            final MicroFormConfirmation confirmationModal = new MicroFormConfirmation(getClientContext(), Locale.get(85) + "?");

            // The modal listener deletes only when OK was chosen, and hides the modal for every
            // command.
            m_form.showModal(confirmationModal, new CommandListener() {

                @Override
                public void commandAction(Command cmd, Displayable disp) {

                    if (cmd == confirmationModal.getCommandOk()) {
                            deleteVideo();
                    }
                    m_form.hideModal();
                }
            });
        } else if (command == cmdPlay) {
            playVideo();
        }
    }
    /**
     * Record the video on the phone.
     */
    private void recordVideo() {

        AndroidMidlet midlet = (AndroidMidlet)getClientContext();

        // Recording starts only if some activity handles ACTION_VIDEO_CAPTURE; otherwise the info
        // line is shown with Locale text 133.
        if (MicroUtils.isIntentAvailable(midlet._getMidletBridge(), MediaStore.ACTION_VIDEO_CAPTURE))
        {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            m_videoFilePath = AndroidDataSource.getTempRootFilePath(getClientContext(), TEMPFILENAME);
            File file = new File(m_videoFilePath);

            // mkdirs creates the whole path, the last component included, as directories; the
            // delete that follows removes that empty last directory or an old file, leaving the
            // parent directories in place and the path itself free.
            file.mkdirs();

            if (file.exists()) {
                file.delete();
            }
            Uri outputFileUri = Uri.fromFile(file);

		// The output URI is passed only for SDK below 8 or the two listed models; for these same
		// cases onActivityResult reads the temp file instead of the returned data.
		if (Integer.parseInt(Build.VERSION.SDK) < 8 || Build.MODEL.equalsIgnoreCase("Q10") || Build.MODEL.equalsIgnoreCase("Q5")) {
          		// For api level < 8 need to pass this save video uri for video capture
          		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
          	}

             	final double media_max = m_var.getVariableRef().getMax();
                // The limit is in seconds and sent in milliseconds; the product must stay below
                // Integer.MAX_VALUE to fit the int. Example: max 30 gives 30000, and max 2.5 is
                // truncated to 2 and gives 2000.
                if (Integer.parseInt(Build.VERSION.SDK) >= 8 && media_max > 0 && (media_max * 1000 < Integer.MAX_VALUE))
                {
                    final int jmedia_max = (int) media_max;
                    int max = 1000 * jmedia_max;
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,max);
                }
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The listener is registered before the activity starts so its result reaches
                // onActivityResult, which unregisters it again through stopListener.
                midlet._getMidletBridge().addActivityListener(this);
                midlet._getMidletBridge().startActivityForResult(
                    intent, ANDROID_ACTIVITY_VIDEO_CAPTURE);

            ((AndroidMidlet) getClientContext()).getBackgroundAudioRecorder().setKeepRecord(true);

            // A toast with Locale text 3 shows the integer part of a positive, finite maximum.
            if (m_var.getVariableRef().getMax() > 0 && m_var.getVariableRef().getMax()!= Double.POSITIVE_INFINITY)
            {
            	String maxDuration = String.valueOf((int)m_var.getVariableRef().getMax());
                Toast.makeText(midlet._getMidletBridge(),Locale.get(3, maxDuration), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
       		 // Unregisters this item as activity listener before showing the info line.
       		 stopListener();
        	m_lblInfo.addToParent(m_immediately);
        	((StringItem)m_lblInfo.getChildItem()).setText(Locale.get(133));
        }
    }

    @Override
    public void itemStateChanged(Item item) {
    }


    protected void playVideo() {
        ClientDataSource dataSource = getClientContext().getClientDataSource();
        try {
            // Opens the response file with false as the last argument and hands it to the form's
            // media player; any exception only prints a message.
            m_form.getMediaPlayer().setMedia(dataSource.openResponseFile(m_response, m_var.getVariable(), false), null);
            m_form.getMediaPlayer().play();

            ((AndroidMidlet) getClientContext()).getBackgroundAudioRecorder().setKeepRecord(true);
        } catch (Exception e) {
            System.out.println("Error playing video");
        }
    }

    protected void deleteVideo() {
        ClientDataSource dataSource = getClientContext().getClientDataSource();
        try {
            dataSource.deleteResponseFile(m_response, m_var.getVariable());
        } catch (IOException e) {
            System.out.println("Error deleting video");
        }

        // Whether or not the delete threw, the variable gets missing code -2 and notify shows the
        // capture button again.
        m_var.setMissing(-2);

        notify(m_var);
    }

   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

            if (requestCode == ANDROID_ACTIVITY_VIDEO_CAPTURE){

                // Unregisters before handling, so this item gets no further activity results until
                // the next recording.
                stopListener();

                // Results other than RESULT_OK leave the variable and the section unchanged.
                if (resultCode == Activity.RESULT_OK){

                    File f                     = null;
                    boolean isGetDataWorking   = false;
                    AssetFileDescriptor videoAsset = null;
                    InputStream in = null;

                    try{
                        String fileExt = "";
                        // Main path: read the returned content URI and take the extension from the
                        // MIME subtype, so "video/mp4" gives "mp4". Any exception here, such as
                        // null data or a null type, is logged and the file path below is used.
                        if (Integer.parseInt(Build.VERSION.SDK) >= 8 && !Build.MODEL.equalsIgnoreCase("Q10") && !Build.MODEL.equalsIgnoreCase("Q5")){
                            //new methods to solve multi cameras etc
                            try{
                                Uri selectedVideo = data.getData();
                                AndroidMidlet midlet = (AndroidMidlet)getClientContext();
                                ContentResolver cr = midlet._getMidletBridge().getContentResolver();
                                videoAsset = cr.openAssetFileDescriptor(selectedVideo, "r");
                                in = videoAsset.createInputStream();
                                String mimeType = cr.getType(selectedVideo);
                                fileExt = mimeType.substring(mimeType.lastIndexOf("/") + 1);
                                isGetDataWorking = true;
                            } catch(Exception exp) {
                                SODALogger.logError("Error on new method for media capture - go to alternative method", exp);
                            }
                        }

                        // File path: the temp file, else the newest video in the media store; with
                        // neither the variable gets missing code -10. The extension is the text
                        // after the last dot, so "temp.3gp" gives "3gp".
                        if (!isGetDataWorking){
                            // need to get video from alternative ways
                            f = new File(m_videoFilePath);
                            if (!f.exists()){
                                f = getLastVideoFromImageStore();
                            }

                            if (f == null){
                                m_var.setMissing(-10);
                                setErrorMessage("Failed to capture video");
                                return;
                            }
                            in = new FileInputStream(f);
                            fileExt = f.getPath().substring(f.getPath().lastIndexOf(".") + 1);
                        }

                        ClientDataSource datasource = getClientContext().getClientDataSource();

                        if (isGetDataWorking){
                            // Space is checked against the asset length or the file length,
                            // whichever source was opened.
                            if (!datasource.checkInternalStorageEnoughSpace(videoAsset.getLength()))
                            {
                                showNotEnoughSpaceErrorMessage("");
                                BackgroundUploadResponseFileAction.resetCapturingVar();
                                return;
                            }
                        }
                        else if (!datasource.checkInternalStorageEnoughSpace(f.length()))
                        {
                            showNotEnoughSpaceErrorMessage(f.getPath());
                            BackgroundUploadResponseFileAction.resetCapturingVar();
                            return;
                        }

                        // An existing response file is deleted before the new one is written.
                        if (datasource.hasResponseFile(m_response, m_var.getVariable()))
                        {
                            datasource.deleteResponseFile(m_response, m_var.getVariable());
                        }

                        // then write to video file
                        m_var.setValueWithoutNotify(fileExt, false); // set value without notifying  to db, as var not set missing yet at this point.
                        // Opens the response file for writing; the copy length is the source
                        // length cast to int, and all three handles are closed in the finally
                        // block even when the copy fails.
                        ClientFileConnection outputFile = datasource.openResponseFile(m_response, m_var.getVariable(), true);
                        OutputStream out              = outputFile.openOutputStream();
                        try{
                            if (isGetDataWorking){
                                GeneralUtils.copyBytesFromStream(in, out, (int)videoAsset.getLength());
                            } else {
                                GeneralUtils.copyBytesFromStream(in, out, (int)f.length());
                            }
                        } finally {
                            Cleanup.close(out);
                            Cleanup.close(in);
                            outputFile.close();
                        }
                        // Only after a full copy does the variable get missing 0, its uploaded
                        // flag false and file ID 0.
                        m_var.setMissing(0);
                        m_var.getVariable().setFileUploaded(false);
                        m_var.getVariable().setFileID(0);

                        // The source file from the file path is deleted afterwards, which may also
                        // be the media store video; errors are ignored.
                        if (f != null){
                            try{
                                // we tried to delete local capture video when done ...
                                f.delete();
                            } catch (Exception e){}
                        }

                        notify(m_var);
                    }
                    catch (Exception e) {
                        // Any failure while reading or writing shows the error layout and sets
                        // missing code -8.
                        setErrorMessage("Failed to capture video");
                        m_var.setMissing(-8);
                        SODALogger.logError("Error saving video", e);
                    }
                }
            }
          // Runs for every result this item receives, with any request code.
          BackgroundUploadResponseFileAction.resetCapturingVar();
    }

   private File getLastVideoFromImageStore(){
     // Set up the projection (ID, date taken and file path)
          String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA };
          // Request the media store cursor for the newest video
          Cursor cursor = null;
          try {
          		AndroidMidlet midlet = (AndroidMidlet)getClientContext();
              		ContentResolver cr = midlet._getMidletBridge().getContentResolver();
              		// Queries external videos newest first by DATE_TAKEN, using the Images column
              		// names for the projection.
              		cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

              // Return the file of the newest video if we have one
              if (cursor.moveToFirst()) {
                  // Column 2 is DATA, the file path, in the projection order above; with no rows
                  // the method returns null.
                  String path = cursor.getString(2);
                  return new File(path);
              }
          }
          finally {
          	if (cursor != null){
          		cursor.close();
          	}
          }
      	return null;
    }

    @Override
    public Item getInputItem() {
        // There is no single input item; the buttons are matched through isVarItem.
        return null;
    }

    @Override
    public void stopListener() {
         AndroidMidlet midlet = (AndroidMidlet)getClientContext();
         midlet._getMidletBridge().removeActivityListner(this);
    }
}
