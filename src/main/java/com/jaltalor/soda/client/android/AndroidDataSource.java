/*
 * Supplies the Android storage locations for the client's files. The data root sits under the
 * app's internal files directory unless the device has a stored root. There is also a cached temp
 * folder on external storage, and an older SODA folder on external storage that migration copies
 * into the root and then deletes. Free-space checks compare internal free bytes against a fixed 25
 * MB margin. Roots are kept as URLs beginning with "file:/", and getAndroidFilePath strips that
 * prefix wherever a plain java.io.File path is needed.
 */
package com.jaltalor.soda.client.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientFileDataSource;

import java.io.File;
import java.io.IOException;

public class AndroidDataSource extends MicroClientFileDataSource
{
	/**
	 * 26,214,400 bytes that must remain free on internal storage after a migration or a new file.
	 */
	private static final long STORAGE_BUFFER_SIZE = 25 * 1024 * 1024;  //Constant: 25 MB

	private String m_tempRoot = null;

	public AndroidDataSource(ClientContext context)
	{
		super(context);
	}

	/**
	 * Get the stored ROOT directory, falling back to the internal storage root
	 */
	@Override
	public String getRoot()
	{
		// The device's stored root is re-read on every call and wins over any value ROOT held
		// before.
		ROOT = ((MicroClientDevice) getClientContext().getClientDevice()).getStoredRoot();
		if (ROOT == null || ROOT.equals("")) {
			// Fills ROOT as a side effect, and that value is what gets returned below.
			getInternalRoot();
		}
		return ROOT;
	}


	/*--------------------------------------  TempRoot Support  -----------------------------------------*/

	/**
	 * Used for temp storage on the external storage (SDCARD)
	 */
	public String getTempRoot() {
		// Built once and cached; the directory is created only on the first call, so it is not
		// recreated if it disappears later.
		if (m_tempRoot == null) {
			m_tempRoot = Environment.getExternalStorageDirectory()+"/SODATEMP/";
			File tempRoot = new File(m_tempRoot);
			if (!tempRoot.exists()) {
				tempRoot.mkdirs();
			}
		}

		return m_tempRoot;
	}


	/*--------------------------------  Storage and Migration Support  ------------------------*/

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.micro.MicroClientFileDataSource#migrateExternalStorage()
	 */
	@Override
	public void migrateExternalStorage() throws IOException{
		String oldStorage = getOldSODAFolderPath();
		File file = new File(oldStorage);
		if(file.exists()){
			// If the copy throws, the IOException leaves the method before the delete below, so
			// the old folder is kept.
			ClientUtils.copyAny(file, new File(getAndroidFilePath(getRoot())));
		}
		try {
			// Runs even when the old folder never existed; any failure here is ignored.
			ClientUtils.deleteAny(file);
		} catch (Exception e){
			//NOOP if unable to delete old folder for any reason
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.micro.MicroClientFileDataSource#checkExternalStorageMigrationAvailable()
	 */
	@Override
	public boolean checkExternalStorageMigrationAvailable() throws IOException {
		boolean ok = true;
		long freeSpaceInternal = getInternalFreeSpace();
		long usedSpaceOldSODAFolder = getExternalRootUsedSpace();
		System.out.println("Free Internal: "+ freeSpaceInternal + "  Used External: "+ usedSpaceOldSODAFolder);
		// Example: 100 MB free and 80 MB in the old folder leave 20 MB, below the 25 MB margin, so
		// the user sees the modal and false is returned.
		if(freeSpaceInternal - usedSpaceOldSODAFolder < STORAGE_BUFFER_SIZE){
				ClientUtils.ShowNativeModal(getClientContext(), 
						"SODA: Upgrade Failure", 
						"There is not enough space on internal memory to perform the upgrade.  Please roll back to a prior version.", 
						true);
				ok = false;
		}
		return ok; 
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.micro.MicroClientFileDataSource#checkInternalStorageEnoughSpace()
	 */
	@Override
	public boolean checkInternalStorageEnoughSpace() {
		// Strictly greater: exactly 25 MB free counts as not enough.
		if(getInternalFreeSpace() > STORAGE_BUFFER_SIZE){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean checkInternalStorageEnoughSpace(long newFileSize)
	{
		// Example: 40 MB free and a 10 MB file leave 30 MB, above the margin, so true.
		if (getInternalFreeSpace() - newFileSize > STORAGE_BUFFER_SIZE)
			return true;
		else
			return false;
	}

	private void getInternalRoot(){
		Context ctx = ((AndroidMidlet) getClientContext()).getMidletBridge();
		ROOT = "file:/" + ctx.getFilesDir() + "/SODA/";
		File dir = new File(ctx.getFilesDir(), "SODA");
		if(!dir.exists()){
			dir.mkdir();
		}
		this.setRoot(ROOT);
	}
	private String getOldSODAFolderPath(){
		String oldStorage = Environment.getExternalStorageDirectory() + "/SODA/";
		return oldStorage;
	}
	private long getInternalFreeSpace() {
		File samplePath;
		samplePath = new File(getAndroidFilePath(getRoot()));
		long freeSpace;
		// Newer platforms report usable space directly. Older ones multiply block size by
		// available blocks, cast to long first so large volumes do not overflow int arithmetic.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			freeSpace = samplePath.getUsableSpace();
		} else {
			StatFs stat = new StatFs(samplePath.getPath());
			freeSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		}
		return freeSpace;
	}
	private long getExternalRootUsedSpace(){
			File fl = new File(getOldSODAFolderPath());
			long folderSize = ClientUtils.getFolderSize(fl);
			return (long) folderSize;
	}


	/*----------------------    Static Utilities to Support Android Media Providers   ------------------------*/
	/*The provider needs for a filename to the be relative directory to the File, not an URL starting with
	 * file://
	 */

	public static String getTempRootFilePath(ClientContext context, String file_name) {
		AndroidDataSource source = (AndroidDataSource) context.getClientDataSource();
		String tempPath = source.getTempRoot();
		return tempPath + file_name;
	}

	public static String getExternalCopiedResponseFilePath(ClientContext context, String filename){
		// A name without a dot gives lastIndexOf -1, so the whole name becomes the extension;
		// "clip.mp4" gives "mp4".
		String ext = filename.substring(filename.lastIndexOf(".")+1);
		AndroidDataSource source = (AndroidDataSource) context.getClientDataSource();
		// Every copy with the same extension lands on the same temp name, for example file.mp4,
		// replacing the previous one.
		String externalFilename = source.getTempRoot() + "file." + ext ;
		try {
			ClientUtils.copyAny(filename, externalFilename);
			
		} catch (Exception e) {
			// Callers get null instead of an exception when the copy fails.
			externalFilename = null;
		}
		return externalFilename;
	}

	/*
	 * Need to change a Fileurl to a strict Filepath, no file protocol prefix
	 */
	public static String getAndroidFilePath(String fileurl){
		// Drops the first six characters without checking them, so the input must begin with
		// "file:/".
		return fileurl.substring("file:/".length());
	}

}
