package com.jaltalor.soda.client.items;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.common.project.ProjectFile;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

import java.io.InputStream;

/**
 * Handles the display of project logos
 *
 */
public class ProjectLogoItem extends BaseItem {

	//Components
	private ImageItem m_logoItem;
	private Container m_rootContainer;


	/**
	 * Constructor for constructing this item with the project file representing the logo
	 * 
	 * @param	projectFile 	Logo's project file object
	 */
	public ProjectLogoItem(ProjectFile projectFile, ClientDataSource cds) {
	
		//Hook up logo
		m_logoItem = new ImageItem(null, loadProjectFileImage(projectFile, cds), Item.LAYOUT_CENTER, null, StyleSheet.projectlogoitemStyle);
		
		//Wrap the logo's image in a container with given style
		m_rootContainer = new Container(false, StyleSheet.projectlogorootitemStyle);
		m_rootContainer.add(m_logoItem);
		
	}
	
	
	/**
	 * Accesses the container representing this item
	 */
	public Item getRoot() {
		
		return m_rootContainer;
		
	}
	
	
	/**
	 * Loads the image stored in project file
	 * 
	 * @param	projectFile		ProjectFile reference representing image
	 */
	private Image loadProjectFileImage(ProjectFile projectFile, ClientDataSource cds) {

		Image logoImage = null;
		
		// Any failure leaves the logo null, and the ImageItem is shown without an image.
		try {
			
		  //Open the project file
		 	ClientFileConnection fc = cds.openProjectFile(projectFile, false);

		  //Create input stream
		 	InputStream in = fc.openInputStream();

			try {

			  // decodeLogo opens its own connections, so this stream is never read.
			  logoImage = decodeLogo(projectFile, cds);
			  
			}
			finally {

			  //Clean up the stream and clean up the files fetched
				in.close();                    
				fc.close();  
				// Asks for a collection after the bitmap work so file buffers can be released.
				System.gc();

			}

		}
		catch (Exception e) {

			//Ignore...            

		}
				
		return logoImage;
		
	}
	

	/**
	 * Decodes the logo image and returns an Image object downsampled so that its
	 * width is less than twice 40 pixels (multiplied by device scale factor)
	 * 
	 * @param projectFile
	 */
	private Image decodeLogo(ProjectFile projectFile, ClientDataSource cds) {
		Image newLogo = null;
		
		try {
			//Open connection and stream
			ClientFileConnection fc = cds.openProjectFile(projectFile, false);
			InputStream in = fc.openInputStream();
			
			//Get the decode options and turn on "do not decode bits, just get size"
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// Reads only the size and does not allocate pixels for the full image.
			decodeOptions.inJustDecodeBounds = true;        
			BitmapFactory.decodeStream(in, null, decodeOptions);
			
			//Double the sample size while half the scaled width still reaches 40 (multiplied by device scale factor)
			int logoWidth = decodeOptions.outWidth;
			int newLogoScale = 1;
			// For example, with a factor of 1.5 the limit is 60. A 500 pixel wide image stops at a
			// scale of 8, because 500/8/2 is 31, which is below 60. That gives a decoded width of
			// about 62.
			int maxLogoWidth = (int)(40 * Style.ANDROID_RESIZE_FACTOR);
			// A width of 0, from a failed bounds read, keeps the scale at 1.
			while (logoWidth / newLogoScale / 2 >= maxLogoWidth)
				newLogoScale *= 2;
			
			//Re-open streams, reset decode options, set a sampleSize to scaling factor
			in.close();
			fc.close();
			// The first stream was already read for the bounds, so a new connection is opened for
			// the real decode.
			fc = cds.openProjectFile(projectFile, false);
			in = fc.openInputStream();
			decodeOptions = new BitmapFactory.Options();
			// The scale is always a power of two, which is the kind of sample size BitmapFactory
			// works with directly.
			decodeOptions.inSampleSize = newLogoScale;
			
			//Decode based off the newly set options
			Bitmap newLogoImage = BitmapFactory.decodeStream(in, null, decodeOptions);
			
			//Wrap in a Polish Image and return
			newLogo = new Image(newLogoImage);
			
			//Close the second stream
			in.close();
			fc.close();
			
		}
		catch (Exception e) {
			
		}
				
		return newLogo;
		
	}
	
}
