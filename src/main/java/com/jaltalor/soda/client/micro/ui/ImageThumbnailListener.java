/*
 * A callback pair that receives either a finished thumbnail or the error that stopped it.
 */
package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.android.lcdui.Image;

public interface ImageThumbnailListener
	{
		public void resizedImage(Image resized);
		public void resizeError(Throwable e); 
	}
