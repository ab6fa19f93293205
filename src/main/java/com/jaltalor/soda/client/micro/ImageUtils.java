/*
 * Helpers for sizing images to the screen and adding logo and splash images to forms. Screen size
 * and density decide which resource file is picked and whether it is scaled, and most loads go
 * through ImageCache so later calls can reuse them. Project file images are read from a
 * ClientDataSource, capped in width or enlarged on dense screens, and replaced by an error icon
 * when reading fails.
 */
package com.jaltalor.soda.client.micro;

import android.graphics.Bitmap;

import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.AndroidScreenManager;
import com.jaltalor.soda.client.micro.ui.ImageThumbnailCreator;
import com.jaltalor.soda.common.project.ProjectFile;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.FramedForm;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	
	/**
	 * Density tags as text; none of the methods shown here read them.
	 */
	public static final String RATIO_MDPI = "~mdpi";
	public static final String RATIO_LDPI = "~ldpi";
	public static final String RATIO_HDPI = "~hdpi";
	public static final String RATIO_XHDPI = "~xhdpi";
	public static final String RATIO_XXHDPI = "~xxhdpi";
	public static final String RATIO_XXXHDPI = "~xxxhdpi";
	
	public static final String ICON_EXTENSION = ".png";
	
	/**
	 * Density boundaries in dpi; code here checks only the higher one, treating anything strictly
	 * above 240 as high density.
	 */
	public static final int LOW_DPI_THREASHOLD = 160;
	public static final int HIGH_DPI_THREASHOLD = 240;
	
	/**
	 * Pixel sizes for scaled icons on high-density screens.
	 */
	public static final int HIGH_DPI_IMAGE_SCALE_SIZE = 48;
	public static final int HIGH_DPI_IMAGE_SCALE_LARGE_SIZE = 64;
	
	public static final float HIGH_DPI_LOGO_IMAGE_SCALE_FACTOR = 2.0f;
	public static final float HIGH_DPI_PROJECT_RESOURCE_IMAGE_SCALE_FACTOR = 1.5f;
	
	/**
	 * Nearest-neighbour scaling of a row-major pixel array of x by y into x2 by y2. Each output
	 * pixel takes the source pixel at the proportionally scaled, truncated coordinate, e.g.
	 * shrinking width 4 to 2 maps output column 1 to source column 1*4/2 = 2.
	 */
	public static int[] scaleArray(int[] ini, int x, int y, int x2, int y2){
		int[] out = new int[x2*y2];
		for (int yy = 0; yy < y2; yy++) {
			int dy = yy * y / y2;
			for (int xx = 0; xx < x2; xx++) {
				int dx = xx * x / x2;
				out[(x2 * yy) + xx] = ini[(x * dy) + dx];
			}
		}
		return out;
	}
	
    /**
     * At or below 240 dpi the same image object is returned. Above it, both sides are multiplied
     * and truncated, e.g. 50x30 at 1.5 becomes 75x45.
     */
    public static Image scaleUserImageForDpi(Image image, int dpi, float multiplier) {
    	
        return (dpi > HIGH_DPI_THREASHOLD) ?
            resizeImage(image, (int)(image.getWidth() * multiplier),
                    (int)(image.getHeight() * multiplier))
            : image;
    }
    
    /**
     * Returns the original when both sides already match; otherwise it wraps a new Bitmap scaled
     * with filtering off, giving a blocky rather than smoothed result.
     */
    public static Image resizeImage(Image original, int width, int height){ 
        
    	if ((original.getHeight() != height) 
    			|| (original.getWidth() != width)) { 

    		//resize images
    		Bitmap thumb = Bitmap.createScaledBitmap(original.getBitmap(), width, height, false);  
        
    		Image resized = new Image(thumb);  

    		original = resized;

        }
        return original;
        
    } 
	
	/**
	 * Never throws on a read error: an IOException from opening or reading the file yields the
	 * "icon_error_picture" icon instead, which itself can be null if that icon fails to load.
	 */
	public static Image loadProjectFileImage(ProjectFile file, ClientDataSource dataSource, int maxWidth) {

		Image image;
		
		try {
		
			ClientFileConnection fconn = dataSource.openProjectFile(file, false);
			InputStream in = fconn.openInputStream();
			Image loadedImage;
			
			try{
				
				loadedImage = Image.createImage(in);
				
			}finally
			{
				
				// Runs even when decoding fails, so both the stream and the file connection are
				// closed before the exception reaches the catch below.
				in.close();
				fconn.close();
				
			}
		
			// Only images wider than maxWidth are reduced; the new size comes from
			// ImageThumbnailCreator, given a bound built from -1 and maxWidth.
			if(loadedImage.getWidth() > maxWidth)
			{
	
				ImageThumbnailCreator.Size maxSize = new ImageThumbnailCreator.Size(-1, maxWidth);
				ImageThumbnailCreator.Size newSize = ImageThumbnailCreator.thumbnailSize(loadedImage, maxSize);
				image = resizeImage(loadedImage, newSize.width, newSize.height);
	
			} else {
			
				// Images that already fit are enlarged by 1.5 on screens above 240 dpi, e.g.
				// 200x100 becomes 300x150, so the result can be wider than maxWidth.
				image = AndroidMidlet.getScreenDpi() > HIGH_DPI_THREASHOLD ?
						resizeImage(loadedImage,(int)(loadedImage.getWidth() * HIGH_DPI_PROJECT_RESOURCE_IMAGE_SCALE_FACTOR), (int)(loadedImage.getHeight() * HIGH_DPI_PROJECT_RESOURCE_IMAGE_SCALE_FACTOR)) : 
								loadedImage;
				
			}				
		
		} catch(IOException ioe) {
	
				image = ImageUtils.loadIcon("icon_error_picture");
			
		}	
		
		return image;
		
	}

	/**
	 * Picks the logo file by the screen's shorter side, which is the width when both sides are
	 * equal. Above 640 it uses logo640, above 320 logo320, otherwise logo, e.g. 720x1280 gives 720
	 * and the 640 file. The image sits in its own Container whose layout joins the given alignment
	 * with vertical centring.
	 */
	public static void addLogo(FramedForm form, int alignment) {
		
		int lowerSideSize;
		
		if(AndroidScreenManager.getWidth() > AndroidScreenManager.getHeight())
		{
			
			lowerSideSize = AndroidScreenManager.getHeight();

		}else{
			
			lowerSideSize = AndroidScreenManager.getWidth();

		}
		
		Style style =  new Style(StyleSheet.logosectioncontainerStyle);
		// 0x30: vertically centred layout
		style.layout = alignment | 0x30;
		ImageItem item; 
		
		Container container = new Container(false, style);
		
		// splash 640 logo size
		if(lowerSideSize > 640)
		{
	    	item = new ImageItem(null, ImageCache.loadImage("/logo640.png"), alignment, null, StyleSheet.imagelogoStyle);
	    }
	    else if(lowerSideSize > 320)
	    {
	    	item = new ImageItem(null, ImageCache.loadImage("/logo320.png"), alignment, null, StyleSheet.imagelogoStyle);
		}
		else
		{
	    	item = new ImageItem(null, ImageCache.loadImage("/logo.png"), alignment, null, StyleSheet.imagelogoStyle);
 		}
		container.add(item);
		 
		form.append(container);

	}
	
	/**
	 * Uses the same shorter-side rule as addLogo to pick one of three splash files, e.g. a 480x800
	 * screen gets splashscreen320.
	 */
	public static void addSplashImage(Form form) {
		
		int lowerSideSize;
		
		if(AndroidScreenManager.getWidth() > AndroidScreenManager.getHeight())
		{
			
			lowerSideSize = AndroidScreenManager.getHeight();

		}else{
			
			lowerSideSize = AndroidScreenManager.getWidth();

		}
		
		// splash 640 logo size
		if(lowerSideSize > 640)
	    {
	    	form.append(ImageCache.loadImage("/splashscreen640.png"), StyleSheet.imagelogoStyle);
	    }
	    else if(lowerSideSize > 320)
	    {
	    	form.append(ImageCache.loadImage("/splashscreen320.png"), StyleSheet.imagelogoStyle);
	    }
	    else
	    {
	    	form.append(ImageCache.loadImage("/splashscreen.png"), StyleSheet.imagelogoStyle);
	    }

	}

	/**
	 * Above 240 dpi the logo is doubled through the cache; it shares the "/logo.png" key with
	 * addLogo's small-screen branch, so whichever caller loads it first fixes the size both get.
	 */
	public static void addSODALogo(Form form) {

		String logoFile = "/logo.png";

		Image imageLogo;
		
		if(AndroidMidlet.getScreenDpi() > HIGH_DPI_THREASHOLD)
		{
			imageLogo = ImageCache.loadReScaledImage(logoFile, ImageUtils.HIGH_DPI_LOGO_IMAGE_SCALE_FACTOR);
			
		}else{
			
			imageLogo = ImageCache.loadImage(logoFile);
			
		}
		
		form.append(imageLogo,StyleSheet.imageiteminviteStyle);
		
	}
	
	public static void addSODASplash(Form form) {

		String splashFile = "/splashscreen.png";

		Image imageSplash;
		
		if(AndroidMidlet.getScreenDpi() > HIGH_DPI_THREASHOLD)
		{
			imageSplash = ImageCache.loadReScaledImage(splashFile, ImageUtils.HIGH_DPI_LOGO_IMAGE_SCALE_FACTOR);
			
		}else{
			
			imageSplash = ImageCache.loadImage(splashFile);
			
		}
		
		form.append(imageSplash,StyleSheet.imageitemsplashStyle);
		
	}
	
    /**
     * The suffix comes from AndroidScreenManager and sits between the name and ".png", e.g.
     * "/name" + suffix + ".png"; returns null when ImageCache cannot load the file.
     */
    public static Image loadIcon(String iconName) {
    	
    	String suffix = AndroidScreenManager.getIconAdjustmentSuffix();
    	return ImageCache.loadImage("/" + iconName + suffix + ".png");
    	
    }

    public static Image loadIcon(String iconName, String suffix) {
    	
    	return ImageCache.loadImage("/" + iconName + suffix + ".png");
    	
    }   
    
    /**
     * Builds the same path that loadIcon would load, without loading anything.
     */
    public static String getIconURL(String iconName) {
    	
    	String suffix = AndroidScreenManager.getIconAdjustmentSuffix();
    	return "/" + iconName + suffix + ".png";
    	
    }
    
    /**
     * Returns 0 when the icon cannot be loaded, so callers cannot tell a missing icon from a
     * zero-height one.
     */
    public static int getIconHeight(String iconName) {
    	
        Image icon = loadIcon(iconName);
        return (icon != null) ? icon.getHeight() : 0;
        
    }

    public static int getIconHeight(String iconName, String suffix) {
    	
        Image icon = loadIcon(iconName, suffix);
        return (icon != null) ? icon.getHeight() : 0;
        
    }
    
}
