/*
 * Shows one downloadable item in a form: either a media response file (audio or video) or an
 * application update. It appears as a section whose visible buttons and progress panel depend on
 * the current download status. All buttons and the info panel are built once in the constructor.
 * updateDownloadItem then clears the section, re-adds only the pieces matching
 * currentDownloadStatus and notifies an optional DownloadStateListener. addToSection binds the
 * item to the midlet's download manager, which can then drive it through setDownloadStatus,
 * updateFileSize and checkCurrentBindItemIsTurn, while button presses arrive in commandAction and
 * become queue, cancel, play, delete or install actions.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleCustomItem;
import com.jaltalor.soda.client.items.SingleSliderItem;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.util.Locale;

import java.io.File;
import java.io.IOException;

public final class AndroidDownloadItem extends MicroVarItem implements ItemCommandListener {

	public final static int DOWNLOAD_STATUS_BEFORE = 0;
	public final static int DOWNLOAD_STATUS_INQUEUE = 1;
	public final static int DOWNLOAD_STATUS_DOWNLOADING = 2;
	public final static int DOWNLOAD_STATUS_VIEW = 4;
	public final static int DOWNLOAD_STATUS_CANCEL = 5;
	public final static int DOWNLOAD_STATUS_ERROR = 6;

	/**
	 * The type picks icon, labels and play command in the constructor; only the app type skips the
	 * stored response and never shows the delete button.
	 */
	public final static int DOWNLOAD_TYPE_AUDIO = 0;
	public final static int DOWNLOAD_TYPE_VIDEO = 1;
	public final static int DOWNLOAD_TYPE_APP   = 2;

	/**
	 * Command definitions
	 */
	private Command cmdDownload = new Command(Locale.get(153), Command.ITEM, 1);
	private Command cmdDelete = new Command(Locale.get(152), Command.ITEM, 1);
	private Command cmdCancel = new Command(Locale.get(83), Command.ITEM, 1);
	private Command cmdViewCaptured = new Command(Locale.get(154), Command.ITEM, 1);
	private Command cmdAppUpdate = new Command(Locale.get(274), Command.ITEM, 1);

	private int currentItemType = DOWNLOAD_TYPE_AUDIO;
	/**
	 * UI component for download item
	 */
	private SectionItem m_btnDownload;
	private SectionItem m_btnCancel;
	private SectionItem m_btnViewCaptured;
	private SectionItem m_btnDelete;

	private MultipleCustomItem m_infoItem;
	private SingleSliderItem m_progressBarItem;
	private SingleStringItem m_lblDownloadProgress;
	private SingleCustomItem m_infoItemWrapper;

	/**
	 * Set in addToSection; playMedia uses its media player, so playing needs the item to have been
	 * added to a form first.
	 */
	private MicroFormQuestion form;

	/**
	 * Download status
	 */
	private int currentDownloadStatus = DOWNLOAD_STATUS_BEFORE;
	/**
	 * Byte counts from the latest updateFileSize call, kept so a rebuild in the downloading state
	 * shows the same percentage.
	 */
	private long totalFileSize = 0;
	private long downloadedFileSize = 0;

	/**
	 * For the response fields
	 */
	private Response m_response;

	/**
	 * Holds every button and the info panel; its children change with each status.
	 */
	private Section m_downloadItemSection;
	/**
	 * False while the constructor builds the items, true once the item sits in a form; passed to
	 * every addToParent call.
	 */
	private boolean m_immediately = false;

	/**
	 * cmdViewCaptured for audio and video, cmdAppUpdate for the app type, and left null for any
	 * other type value.
	 */
	private Command m_playCommand = null;

	/**
	 * Constructor
	 *
	 * @param ctx
	 * @param var - store the index of current media
	 * @param downloaditemType (0 for audio, 1 for video, 2 for update)
	 */
	public AndroidDownloadItem(ClientContext ctx, SODAVar var, int downloaditemType) {
		super(ctx, var);
		this.currentItemType = downloaditemType;

		// Defaults that remain when the type matches none of the three constants.
		String streaminerPictureResName = "";
		String streaminerString = null;
		String downloaderString = "";
		if (currentItemType == DOWNLOAD_TYPE_AUDIO) {
			streaminerPictureResName = "icon_sound_play";
			streaminerString = Locale.get(159);
			downloaderString = Locale.get(153);
			m_playCommand = cmdViewCaptured;
			// Only media types fetch the current response; for the app type m_response stays null,
			// and the response-based checks are guarded by the type.
			m_response = getClientContext().getClientEngine().getResponse();
		} else if (currentItemType == DOWNLOAD_TYPE_VIDEO) {
			streaminerPictureResName = "icon_movie_play";
			streaminerString = Locale.get(191);
			downloaderString = Locale.get(153);
			m_playCommand = cmdViewCaptured;
			m_response = getClientContext().getClientEngine().getResponse();
		} else if (currentItemType == DOWNLOAD_TYPE_APP) {
			streaminerPictureResName = "icon_download";
			streaminerString = Locale.get(40);
			downloaderString = Locale.get(39);
			m_playCommand = cmdAppUpdate;
		}

		m_btnDownload = SectionItemBuilder.start().addLeftSeparator().addCommand(cmdDownload, this)
				.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_download"))
				.addCenterItem(ItemFactory.createSingleStringItem(downloaderString))
				.build();

		m_btnCancel = SectionItemBuilder.start().addLeftSeparator().addCommand(cmdCancel, this)
				.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_delete"))
				.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(83)))
				.build();

		m_btnViewCaptured = SectionItemBuilder.start().addLeftSeparator().addCommand(m_playCommand, this)
				.addLeftItem(ItemFactory.createSingleImageItemCenter(streaminerPictureResName))
				.addCenterItem(ItemFactory.createSingleStringItem(streaminerString))
				.build();

		m_btnDelete = SectionItemBuilder.start().addLeftSeparator().addCommand(cmdDelete, this)
				.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_delete"))
				.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(152)))
				.build();

		//Setup info item
		m_infoItem = ItemFactory.createMultipleCustomItem();

		// updateFileSize writes a 0–100 percentage into this slider.
		m_progressBarItem = ItemFactory.createSingleSliderItem(1, 0, 100, 0);
		m_infoItem.addChild(m_progressBarItem);

		// One label is shared by all statuses; each case below sets its text.
		m_lblDownloadProgress = ItemFactory.createSingleStringItem("", 4);
		m_infoItem.addChild(m_lblDownloadProgress);

		m_infoItemWrapper = ItemFactory.createSingleCustomItem(m_infoItem.getRoot());


		m_downloadItemSection = SectionBuilder.start().removeShadow()
				.addItem(m_btnDownload)
				.addItem(m_btnCancel)
				.addItem(m_btnViewCaptured)
				.addItem(m_btnDelete)
				.addItem(m_infoItemWrapper)
				.build();

		// The builder registers every item with the section. Clearing it right away lets
		// updateDownloadItem re-add, with addToParent, only the items for the current status.
		m_downloadItemSection.clearChildren();
	}

	@Override
	public void addToSection(MicroFormQuestion form, SectionBuilder section) {
		((AndroidMidlet) this.getClientContext()).getDownloadManager().bindDonwloadItem(this);
		this.form = form;
		section.addItem(m_downloadItemSection);
		// From here on every addToParent call receives true.
		m_immediately = true;

		// A file already on disk jumps straight to the view state; otherwise the current status is
		// drawn, BEFORE for a new item.
		if (checkFileExists()) {
			setDownloadStatus(DOWNLOAD_STATUS_VIEW);
		} else {
			this.updateDownloadItem();
		}
	}
	
	/*------------------------------------ Override Section --------------------------------*/

	@Override
	public boolean isVarItem(Item item) {
		// Claims every item passed in as its own.
		return true;
	}

	@Override
	public Item getInputItem() {
		// There is no input item; the section carries all of the UI.
		return null;
	}

	@Override
	public void notify(SODAVar var) {
	}

	@Override
	public void stopListener() {
	}

	public boolean checkFileExists() {
		boolean hasMedia = false;
		// App updates have no stored response file, so this always returns false for them.
		if (currentItemType != DOWNLOAD_TYPE_APP) {
			// A failed lookup is swallowed and counts as no file.
			try {
				AndroidDataSource as = (AndroidDataSource) this.getClientContext().getClientDataSource();
				hasMedia = as.hasBackcheckResponseFile(m_response, m_var.getVariable());
				// Besides returning true, this switches the view to VIEW, which also fires
				// onDownloadFinished.
				if (hasMedia) {
					this.setDownloadStatus(DOWNLOAD_STATUS_VIEW);
				}
			} catch (IOException e) {

			}
		}
		return hasMedia;
	}

	public String getBackcheckFilePath() {
		AndroidDataSource dataSource = (AndroidDataSource) super.getClientContext().getClientDataSource();
		return dataSource.fileBackcheckURL(m_response, m_var.getVariable());
	}

	public String getServiceURL() {
		return getClientContext().getClientDevice().getServiceURL();
	}

	/**
	 * Every status change rebuilds the section from scratch.
	 */
	public void setDownloadStatus(int downloadStatus) {
		this.currentDownloadStatus = downloadStatus;
		updateDownloadItem();
	}

	public int getDownloadStatus() {
		return this.currentDownloadStatus;
	}

	private void updateDownloadItem() {
		// Emptied first so no buttons from the previous status remain; a value without a case,
		// such as 3, leaves the section empty.
		m_downloadItemSection.clearChildren();

		switch (currentDownloadStatus) {
			case DOWNLOAD_STATUS_BEFORE:
				m_btnDownload.addToParent(m_immediately);

				if (m_stateListener != null) {
					m_stateListener.onDownloadReady();
				}

				break;
			// Cancelled: the download button returns, and the panel shows only the cancelled text
			// without the slider.
			case DOWNLOAD_STATUS_CANCEL:
				m_btnDownload.addToParent(m_immediately);
				m_infoItemWrapper.addToParent(m_immediately);
				m_infoItem.clearChildren();
				m_infoItem.addChild(m_lblDownloadProgress);
				m_lblDownloadProgress.setText(Locale.get(125));
				break;
			// Queued: the panel shows a text label without the slider, plus a cancel button.
			case DOWNLOAD_STATUS_INQUEUE:
				m_infoItemWrapper.addToParent(m_immediately);
				m_btnCancel.addToParent(m_immediately);
				m_infoItem.clearChildren();
				m_infoItem.addChild(m_lblDownloadProgress);
				m_lblDownloadProgress.setText(Locale.get(126));

				if (m_stateListener != null) {
					m_stateListener.onDownloadStarted();
				}

				break;
			case DOWNLOAD_STATUS_DOWNLOADING:
				m_infoItemWrapper.addToParent(m_immediately);
				m_btnCancel.addToParent(m_immediately);
				m_infoItem.clearChildren();
				m_infoItem.addChild(m_progressBarItem);
				m_infoItem.addChild(m_lblDownloadProgress);

				int downloadPercent = 0;
				if(totalFileSize != 0){
					// Float division avoids integer truncation to 0: 512 of 2048 bytes gives 0.25,
					// so 25%. A total of 0 keeps 0%.
					downloadPercent = (int)( ((float)downloadedFileSize/totalFileSize) * 100 );
				}

				m_lblDownloadProgress.setText(downloadPercent + "%");
				break;
			case DOWNLOAD_STATUS_ERROR:
				m_btnDownload.addToParent(m_immediately);
				m_infoItemWrapper.addToParent(m_immediately);
				m_infoItem.clearChildren();
				m_infoItem.addChild(m_lblDownloadProgress);
				m_lblDownloadProgress.setText("Error occurred while downloading.");
				break;
			// Finished: the play or install button, with the delete button only for media types.
			case DOWNLOAD_STATUS_VIEW:
				m_btnViewCaptured.addToParent(m_immediately);
				if (currentItemType != DOWNLOAD_TYPE_APP) {
					m_btnDelete.addToParent(m_immediately);
				}

				if (m_stateListener != null) {
					m_stateListener.onDownloadFinished();
				}

				break;
			default:
				break;
		}
	}

	public void updateFileSize(long downloadedSize, long totalFileSize) {
		// Only updates the label and slider; it neither changes status nor rebuilds the section,
		// so the numbers are visible only while the panel is attached.
		this.totalFileSize = totalFileSize;
		this.downloadedFileSize = downloadedSize;

		int downloadPercent = 0;
		if(this.totalFileSize != 0){
			downloadPercent = (int)( ((float)downloadedFileSize/totalFileSize) * 100 );
		}

		m_lblDownloadProgress.setText(downloadPercent + "%");
		// Unlike the label, this divides in double without the zero check; with both sizes 0 the
		// NaN result casts to 0.
		m_progressBarItem.setValue((int)( (downloadedSize/(double)totalFileSize) * 100));
	}

	public boolean checkCurrentBindItemIsTurn(int responseID, SODAVar var) {
		// All three must match: response ID, variable ID and variable index, so repeated instances
		// of one variable are told apart.
		return (m_response.getResponseID() == responseID &&
				m_var.getVariable().getVariableID() == var.getVariableID() &&
				m_var.getVariable().getIndex() == var.getIndex());
	}

	public int getDownloadItemType(){
		return currentItemType;
	}

	public void startDownload(){
		// Only queues the item with the manager; this method never changes the status itself.
		if(currentItemType == DOWNLOAD_TYPE_APP){
			((AndroidMidlet) this.getClientContext()).getDownloadManager().addDownload(this, getClientContext().getClientDevice().getAppUpdateURL());
		} else {
			((AndroidMidlet) this.getClientContext()).getDownloadManager().addDownload(this, m_response, m_var);
		}
	}

	@Override
	public void commandAction(Command c, Item item) {
		if(c == cmdDownload){
			this.startDownload();
		} else if(c == cmdCancel){
			// The status is set before the manager call so the cancelled text shows at once; in
			// any other status the cancel command does nothing.
			if (currentDownloadStatus == DOWNLOAD_STATUS_DOWNLOADING){
				this.setDownloadStatus(DOWNLOAD_STATUS_CANCEL);
				((AndroidMidlet) this.getClientContext()).getDownloadManager().cancelDownload();
			} else if (currentDownloadStatus == DOWNLOAD_STATUS_INQUEUE) {
				this.setDownloadStatus(DOWNLOAD_STATUS_CANCEL);

				// The removal overload matches the one used in startDownload for this item type.
				if(currentItemType == DOWNLOAD_TYPE_APP){
					((AndroidMidlet) this.getClientContext()).getDownloadManager().removeDownload(this);
				} else {
					((AndroidMidlet) this.getClientContext()).getDownloadManager().removeDownload(this, m_response, m_var);
				}
			}
		} else if(c == cmdAppUpdate){
			try{
				// Clears the stored update URL before launching the installer.
				getClientContext().getClientDevice().setAppUpdateURL("");

				Toast.makeText(AndroidApplicationContext.getContext(),
						"Please start SODA after the installation is complete", Toast.LENGTH_LONG)
						.show();


				AndroidDataSource as = (AndroidDataSource) this.getClientContext().getClientDataSource();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// fileApplicationURL returns a "file:/" URL; stripping the prefix gives the plain
				// path that Uri.fromFile needs.
				Uri uri = Uri.fromFile(new File(AndroidDataSource.getAndroidFilePath(as.fileApplicationURL())));
				// This MIME type makes Android hand the file to the package installer.
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				((Activity) AndroidMidlet.getMidlet().getMidletBridge()).startActivity(intent);
			}catch(java.lang.Exception ex){
				// Any failure, including a failed cast of the bridge to Activity, is only logged.
				SODALogger.logError("Failed to start update application process", ex);
			}
		} else if (c == cmdViewCaptured) {
			playMedia();
		} else if (c == cmdDelete) {
			deleteFile();
			// The status resets to BEFORE even if the delete failed, since deleteFile only prints
			// the error.
			this.setDownloadStatus(DOWNLOAD_STATUS_BEFORE);
		}
	}

	private void playMedia()
	{
		AndroidDataSource dataSource = (AndroidDataSource) this.getClientContext().getClientDataSource();
		try
		{
			ClientFileConnection fileConn = dataSource.openBackcheckResponseFile(m_response, m_var.getVariable(), false);
			
			form.getMediaPlayer().setMedia(fileConn, null);
			form.getMediaPlayer().play();
			// Closed right after play() returns; the player received this open connection through
			// setMedia.
			fileConn.close();
		}
		catch (Exception ex)
		{
			// Every failure ends here with a console message; nothing is shown in the UI.
			System.out.println("Error playing video");
		}
	}

	private void deleteFile() {
		AndroidDataSource as = (AndroidDataSource) this.getClientContext().getClientDataSource();
		try {
			as.deleteBackcheckResponseFile(m_response, m_var.getVariable());
		} catch (IOException e) {
			System.out.println("SODA: Error deleting downloaded file: " + e.getMessage());
		}
	}

	/**
	 * Callbacks come only from updateDownloadItem: ready on BEFORE, started on INQUEUE and
	 * finished on VIEW. Downloading, cancel and error states report nothing.
	 */
	public interface DownloadStateListener {

		public void onDownloadReady();

		public void onDownloadStarted();

		public void onDownloadFinished();
	}

	@Override
	public void itemStateChanged(Item item)
	{
	}

	@Override
	public void append(MicroFormQuestion formQuestion)
	{
	}
	/**
	 * Optional and null-checked before every callback; setting it does not replay the current
	 * state.
	 */
	private DownloadStateListener m_stateListener;

	public void setStateListener(DownloadStateListener stateListener) {
		m_stateListener = stateListener;
	}
	
}
