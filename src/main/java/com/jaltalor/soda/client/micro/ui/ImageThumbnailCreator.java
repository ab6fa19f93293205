package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.micro.ImageUtils;

import de.belrovo.polish.android.lcdui.Image;

public class ImageThumbnailCreator implements Runnable
{
	private Image               m_original; 
	private Size                m_thumbSize; 
	private ImageThumbnailListener m_listener; 
	
	/**
	 * Creates the thumbnail image. 
	 * 
	 * @param original The original image 
	 * @param thumbSize The size of the thumbnail
	 * @param listener The listener to callback
	 */
	public static void resizeImage(Image original, Size thumbSize, ImageThumbnailListener listener)
	{
		ImageThumbnailCreator creator = new ImageThumbnailCreator(original, thumbSize, listener); 
		Thread thread = new Thread(creator); 
		thread.start(); 
	}	
		
	/**
		 * Scale the x y sizes based on a bounding size.
		 *
		 * @param imgSize The size to alter
		 * @param thumbSize The largest thumbnail size
		 * @return The scaled size
		 */
		public static Size scaleDimensions(Size imgSize, Size thumbSize)
		{
			Size mrThumbSize = new Size();

			/*Determine the current size of the thumbnail */
			if(imgSize.width > thumbSize.width && thumbSize.width >= 0)
				mrThumbSize.width = thumbSize.width;
			else
				mrThumbSize.width = imgSize.width;

			/*Scale the height */
			mrThumbSize.height = (mrThumbSize.width * imgSize.height) / imgSize.width;


			/*For cases where the height is larger than the screen */
			if(mrThumbSize.height > thumbSize.height && thumbSize.height >= 0)
			{
				mrThumbSize.height = thumbSize.height;
				mrThumbSize.width = (mrThumbSize.height * imgSize.width) / imgSize.height;
			}

			return mrThumbSize;
		}
		
		
	/**
	 * Determine a thumbnail size from the original image based on the maximum
	 * size of the thumbnail
	 *
	 * @param img the original image
	 * @param thumbSize the maximum size of the thumbnail
	 * @return The thumbnail size
	 */
	public static Size thumbnailSize(Image img, Size thumbSize)
	{
		Size mrThumbSize = new Size();

		/*Determine the current size of the thumbnail */
		if(img.getWidth() > thumbSize.width && thumbSize.width >= 0)
			mrThumbSize.width = thumbSize.width;
		else
			mrThumbSize.width = img.getWidth();

		/*Scale the height*/
		mrThumbSize.height = (mrThumbSize.width * img.getHeight()) / img.getWidth();


		/*For cases where the height is larger than the screen */
		if(mrThumbSize.height > thumbSize.height && thumbSize.height >= 0)
		{
			 mrThumbSize.width = (img.getWidth() * thumbSize.height) / img.getHeight();
			 mrThumbSize.height = thumbSize.height;

		}

		return mrThumbSize;

	}
	
	private ImageThumbnailCreator(Image original, Size thumbSize, ImageThumbnailListener listener)
	{
		super();
		m_original = original;
		m_thumbSize = thumbSize;
		m_listener = listener;
	}



	@Override
	public void run()
	{
		// Any Throwable, including out-of-memory on large images, goes to resizeError, so the
		// listener always gets exactly one callback.
		try
		{
			Image resized = ImageUtils.resizeImage(m_original, m_thumbSize.width, m_thumbSize.height);
			m_listener.resizedImage(resized);
		}
		catch(Throwable e)
		{
			m_listener.resizeError(e);
		}
		
	}


	public static class Size
	{
		/**
		 * Height comes first, the reverse of the usual width-height order.
		 */
		public Size(int height, int width)
		{
			super();
			this.height = height;
			this.width = width;
		}

		public Size()
		{
			super();
			
		}

		public int height;
		public int width;

	}
}
