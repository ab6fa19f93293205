/*
 * Receives the result of a thumbnail resize and puts it on one choice item: the thumbnail on
 * success, or an error icon on failure. Both updates hold the form's paint lock, because
 * ImageThumbnailCreator calls back from a thread it starts itself rather than from the UI thread.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.UiAccess;

public class ChoiceItemThumbnailListener implements ImageThumbnailListener
{

	private ChoiceItem _choiceItem;
	private MicroFormQuestion _form;

	public ChoiceItemThumbnailListener(MicroFormQuestion form, ChoiceItem choiceItem)
	{
		super();
		_form = form;
		_choiceItem = choiceItem;
	}

	public void resizedImage(Image mrThumbnail)
	{
		synchronized(UiAccess.getPaintLock(_form))
		{
			_choiceItem.setImage(mrThumbnail);
		}
	}

	public void resizeError(Throwable e)
	{
		Image error = ImageUtils.loadIcon("icon_error_picture");
		synchronized(UiAccess.getPaintLock(_form))
		{
			_choiceItem.setImage(error);
		}
	}
}
