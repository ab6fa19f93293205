/*
 * Shows a branded splash image, falling back silently if loading fails. It then notifies its
 * command listener once with a placeholder OK command, either after two seconds or on the first
 * tap or key press, whichever comes first.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

public class MicroFormSplash extends Form 
{
	private boolean m_closed = false;
	final private static long SHOW_SPLASH_DELAY = 2000L;

	public MicroFormSplash()
	{		
		super("", StyleSheet.splashformStyle);
		
		try
		{
			if (BrandManager.isSODABrand())
				ImageUtils.addSODASplash(this);
			else
				ImageUtils.addSplashImage(this);
		}
		catch (Exception ex)
		{
		}
	}
	private void close()
	{
		// The flag is tested and set under the lock, so the timer thread and input handling notify
		// the listener only once between them.
		synchronized(this)
		{
			if (m_closed)
				return;
			
			m_closed = true;
		}
		if (UiAccess.getCommandListener(this) != null)
		{
			UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(new Command("Dummy", Command.OK, 1), this);
		}
		
	}
    public void pointerReleased(int x,int y) 
    {
    	close();
    } 
    protected boolean handleKeyPressed(int keyCode, int gameAction) 
    {
    	close();
		return true;
	}	
	public void run()
	{
		try 
		{
			Thread.sleep(SHOW_SPLASH_DELAY);
		}
		catch (InterruptedException ex)
		{ 
		}
		
		close();
	}
}
