/*
 * Keeps one shared static table from image path to loaded image, used by every loader here and by
 * ImageUtils. Each loader checks the table, and on a miss reads the resource, optionally resizes
 * it, and stores it under the path. Every successful call counts as an access, and every 20th
 * access runs a sweep that drops entries older than the age limit. Age is counted from when an
 * entry was created, because the access timestamp is set only then, so images fall out about two
 * minutes after loading even if still in use.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.android.AndroidMidlet;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Display;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * Handles loading and caching of images. This helps avoid unnecessary loading
 * of images throughout the application.
 */
public class ImageCache {

    // Cache cleaned every x accesses
    private static final int IMAGE_CACHE_CLEANUP_ACCESS_COUNT = 20;
    // How old an image needs to be to be removed from cache (2 minutes) - not
    // technically LRU but it's close enough in this case
    private static final int IMAGE_CACHE_CLEANUP_AGE_LIMIT = 2 * 60 * 1000;

    /**
     * Keys are resource paths; values are CachedImage. The table is shared by all the loader
     * variants, so a path cached by one variant is returned as-is by the others.
     */
    private static Hashtable m_imageCache = new Hashtable();
    /**
     * Counts successful calls across all loaders; a failed load returns before incrementing it.
     */
    private static int m_imageCacheAccess = 0;

    /**
     * True if either screen dimension is at least 400 pixels, e.g. a 320x480 screen counts as
     * high-res.
     */
    public static boolean highResScreen() {

	return (Display.getScreenWidth() >= 400)
		|| (Display.getScreenHeight() >= 400);

    }

    public static Image loadImage(String imageName) {

	// A hit skips loading entirely and does not refresh the entry's timestamp.
	CachedImage cachedImage = (CachedImage) m_imageCache.get(imageName);
	if (cachedImage == null) {
	    try {
		// Any IOException from reading the resource makes the method return null, and nothing is
		// cached for that path, so the next call tries again.
		Image image = Image.createImage(imageName);
		cachedImage = new CachedImage(image);
		// This is the only call that sets lastAccessed, and the sweep below reads that value, so
		// removing it would leave the timestamp null.
		cachedImage.incrementAccessCount();
		m_imageCache.put(imageName, cachedImage);
	    } catch (IOException e) {
		return null;
	    }
	}

	// Check if it is time to clear the cache of stale images
	m_imageCacheAccess++;
	// With the count of 20, the sweep runs on the 20th, 40th, 60th call and so on, whether that
	// call was a hit or a miss.
	if (m_imageCacheAccess % IMAGE_CACHE_CLEANUP_ACCESS_COUNT == 0) {

	    // Anything last stamped more than 120000 ms ago is older than this limit, e.g. at time
	    // 500000 the limit is 380000.
	    long ageLimit = (new Date()).getTime() - IMAGE_CACHE_CLEANUP_AGE_LIMIT;
	    Enumeration iter = m_imageCache.keys();
	    // Keys are collected first and removed in a second pass, so the table is not changed while
	    // its key enumeration is still being walked.
	    Vector keysToRemove = new Vector();
	    while (iter.hasMoreElements()) {
		String key = (String) iter.nextElement();
		CachedImage cached = (CachedImage) m_imageCache.get(key);
		if (cached.getLastAccessed().getTime() < ageLimit) {
		    keysToRemove.addElement(key);
		}
	    }
	    Enumeration removeIter = keysToRemove.elements();
	    while (removeIter.hasMoreElements()) {
		m_imageCache.remove(removeIter.nextElement());
	    }

	}
	// The image just returned may have been removed by the sweep in the same call; the caller
	// still gets it.
	return cachedImage.getImage();
    }

    /**
     * Resizes to a square of targetWidth on both sides. The cache key is the plain path, so if the
     * path is already cached at another size, that size is returned and targetWidth is ignored.
     */
    public static Image loadReScaledImage(String imageName, int targetWidth) {

		CachedImage cachedImage = (CachedImage) m_imageCache.get(imageName);
		if (cachedImage == null) {
		    try {
		    	
			Image image = Image.createImage(imageName);
			// ImageUtils.resizeImage returns the original unchanged when it already has the target
			// size.
			cachedImage = new CachedImage(ImageUtils.resizeImage(image, targetWidth, targetWidth));
			cachedImage.incrementAccessCount();
			m_imageCache.put(imageName, cachedImage);
			
		    } catch (IOException e) {
		    	
			return null;
			
		    }
		}
	
		// Check if it is time to clear the cache of stale images
		m_imageCacheAccess++;
		if (m_imageCacheAccess % IMAGE_CACHE_CLEANUP_ACCESS_COUNT == 0) {
	
		    long ageLimit = (new Date()).getTime() - IMAGE_CACHE_CLEANUP_AGE_LIMIT;
		    Enumeration iter = m_imageCache.keys();
		    Vector keysToRemove = new Vector();
		    while (iter.hasMoreElements()) {
		    	
			String key = (String) iter.nextElement();
			CachedImage cached = (CachedImage) m_imageCache.get(key);
			if (cached.getLastAccessed().getTime() < ageLimit) {
			    keysToRemove.addElement(key);
			}
			
		    }
		    
		    Enumeration removeIter = keysToRemove.elements();
		    while (removeIter.hasMoreElements()) {
		    	
			m_imageCache.remove(removeIter.nextElement());
	
		    }
	
		}
	
		return cachedImage.getImage();
    }

    /**
     * Same as the square variant but with separate width and height; the cache key is again only
     * the path.
     */
    public static Image loadReScaledImage(String imageName,
	    int targetWidth, int targetHeight) {

	CachedImage cachedImage = (CachedImage) m_imageCache.get(imageName);
	if (cachedImage == null) {
	    try {
		Image image = Image.createImage(imageName);
		cachedImage = new CachedImage(ImageUtils.resizeImage(image,
			targetWidth, targetHeight));
		cachedImage.incrementAccessCount();
		m_imageCache.put(imageName, cachedImage);

	    } catch (IOException e) {

		return null;
	    }
	}

	// Check if it is time to clear the cache of stale images
	m_imageCacheAccess++;
	if (m_imageCacheAccess % IMAGE_CACHE_CLEANUP_ACCESS_COUNT == 0) {

	    long ageLimit = (new Date()).getTime() - IMAGE_CACHE_CLEANUP_AGE_LIMIT;
	    Enumeration iter = m_imageCache.keys();
	    Vector keysToRemove = new Vector();
	    while (iter.hasMoreElements()) {

		String key = (String) iter.nextElement();
		CachedImage cached = (CachedImage) m_imageCache.get(key);
		if (cached.getLastAccessed().getTime() < ageLimit) {
		    keysToRemove.addElement(key);
		}

	    }
	    Enumeration removeIter = keysToRemove.elements();
	    while (removeIter.hasMoreElements()) {

		m_imageCache.remove(removeIter.nextElement());

	    }

	}

	return cachedImage.getImage();

    }

    /**
     * Scales both sides by the same factor, truncating toward zero, e.g. a 100x60 image at 1.5
     * becomes 150x90.
     */
    public static Image loadReScaledImage(String imageName,float scaleFactor) {

	CachedImage cachedImage = (CachedImage) m_imageCache.get(imageName);
	
	if (cachedImage == null) {
	
	    try {
	    
		Image image = Image.createImage(imageName);
		cachedImage = new CachedImage(ImageUtils.resizeImage(image, (int) (image.getWidth() * scaleFactor), (int) (image.getHeight() * scaleFactor)));
		cachedImage.incrementAccessCount();
		m_imageCache.put(imageName, cachedImage);
	    
	    } catch (IOException e) {
	
		return null;
		
	    }
	}
	
	// Check if it is time to clear the cache of stale images
	m_imageCacheAccess++;
	
	if (m_imageCacheAccess % IMAGE_CACHE_CLEANUP_ACCESS_COUNT == 0) {
	
	    long ageLimit = (new Date()).getTime() - IMAGE_CACHE_CLEANUP_AGE_LIMIT;
	    Enumeration iter = m_imageCache.keys();
	    Vector keysToRemove = new Vector();
	    
	    while (iter.hasMoreElements()) {
	    
		String key = (String) iter.nextElement();
		CachedImage cached = (CachedImage) m_imageCache.get(key);
		
		if (cached.getLastAccessed().getTime() < ageLimit) {
		    keysToRemove.addElement(key);
		}
		
	    }
	    
	    Enumeration removeIter = keysToRemove.elements();
	    
	    while (removeIter.hasMoreElements()) {
	    
		m_imageCache.remove(removeIter.nextElement());
	    
	    }
	    
	}
	
	return cachedImage.getImage();
	
    }
    
    /**
     * Builds an icon path from the name, a size tag and the extension. Above 240 dpi the "32" file
     * is loaded and resized to 48x48. Otherwise "32" is used on a high-res screen and "16"
     * elsewhere, e.g. "save" on a 480-wide 160 dpi screen loads "/save32.png".
     */
    public static Image loadScaledImage(String imageName) {
	Image scaledImage;
	String imageSize;
	if(AndroidMidlet.getScreenDpi() > 240){
	    scaledImage = ImageCache.loadReScaledImage("/" + imageName + "32" + ImageUtils.ICON_EXTENSION, 48);
	}
	else{
	    
	    if (ImageCache.highResScreen()) {
		imageSize = "32";
	    } else {
		imageSize = "16";
	    }
	    scaledImage = ImageCache.loadImage("/" + imageName + imageSize + ImageUtils.ICON_EXTENSION);
	}
	return scaledImage;
    }

    /**
     * Above 240 dpi the 32-pixel icon is resized to 64x64; otherwise it is loaded at its own size.
     * The two message icons below follow the same rule.
     */
    public static Image getMessageInfoIcon() {
	return (AndroidMidlet.getScreenDpi() > 240) ? 
		loadReScaledImage("/comment32" + ImageUtils.ICON_EXTENSION, 64) :
		loadImage("/comment32" + ImageUtils.ICON_EXTENSION);
    }

    public static Image getMessageWarningIcon() {
	return (AndroidMidlet.getScreenDpi() > 240) ? 
		loadReScaledImage("/error32" + ImageUtils.ICON_EXTENSION, 64) : 
		loadImage("/error32" + ImageUtils.ICON_EXTENSION);
    }

    public static Image getMessageErrorIcon() {
	return (AndroidMidlet.getScreenDpi() > 240) ? 
		loadReScaledImage("/exclamation32" + ImageUtils.ICON_EXTENSION, 64) :
		loadImage("/exclamation32" + ImageUtils.ICON_EXTENSION);
    }

    /**
     * One cache entry: the image together with its creation timestamp, which the sweep reads as
     * its last access, and a use count.
     */
    private static class CachedImage {

	/**
	 * Stays null until incrementAccessCount is called; the loaders call it right after
	 * constructing each entry.
	 */
	private Date lastAccessed = null;
	private int accessCount = 0;
	private Image image;

	public CachedImage(Image image) {
	    this.image = image;
	}

	/**
	 * Bumps the count and stamps the current time; the sweep compares that time against its age
	 * limit.
	 */
	public void incrementAccessCount() {
	    accessCount++;
	    lastAccessed = new Date();
	}

	public int getAccessCount() {
	    return accessCount;
	}

	public Image getImage() {
	    return image;
	}

	public Date getLastAccessed() {
	    return lastAccessed;
	}
    }

}
