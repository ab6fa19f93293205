/*
 * Captures a GPS location into a variable. Support is checked once when the object is built, and a
 * location provider is created only if capture is supported. addToSection sets the provider's
 * accuracy and timeout from the variable's min and max. It then either starts capturing at once,
 * when the value is missing, or shows the stored value with a capture button. The provider reports
 * back through locationUpdate, locationTimeout and locationError, each under the form's paint
 * lock. Each writes the value and missing code, then calls notify to refresh the status text.
 * m_capturing stops a second capture from starting and keeps the button hidden until a capture
 * ends.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALocationListener;
import com.jaltalor.soda.client.SODALocationProvider;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleStringItem;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.response.GPSVariable;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroGPSVarItem extends MicroVarItem implements SODALocationListener
{
	/**
	 * Used when the variable's min is zero or negative.
	 */
	private static final float DEFAULT_MIN_ACCURACY = 50;
	/**
	 * Used when the variable's max is zero or negative, or infinite.
	 */
	private static final long DEFAULT_MAX_TIMEOUT = 300;
	private MultipleStringItem m_gpsStatusLabel;
	private Command cmdCaptureLocation = new Command(Locale.get(147), 8, 1);
	private SectionItem m_btnCapture;
	/**
	 * True while a capture is running. While it is set, the command is ignored and notify does not
	 * re-add the button.
	 */
	private boolean m_capturing = false;
	/**
	 * Passed to formatGPSStatus so the status text can differ after a timeout.
	 */
	private boolean m_timeout = false;
	/**
	 * Set only while addToSection calls notify, because the button was added just before.
	 */
	private boolean m_isInitializing = false;
	/**
	 * Field initializers run after the super constructor, so the client context is ready here and
	 * this value is set before the constructor body tests it.
	 */
	private boolean m_supported = getClientContext().getMultiMediaManager().gpsCaptureSupported();
	private SODALocationProvider m_locationProvider;
	private MicroFormQuestion m_form;
		
	public MicroGPSVarItem(ClientContext context, SODAVar var) 
	{
		super(context, var);	
		if (m_supported)
			m_locationProvider = getClientContext().getMultiMediaManager().createLocationProvider();
	}

	public void addToSection(MicroFormQuestion form, SectionBuilder sectionBuilder) 
	{			
		m_form = form;
		if (m_supported)
		{
			String label = m_var.getLabel();
			if (label != null && label.length() > 0)
				sectionBuilder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(label).getRoot()));
						
			m_gpsStatusLabel = ItemFactory.createMultipleStringItem("");
			sectionBuilder.addItem(ItemFactory.createSingleCustomItem(m_gpsStatusLabel.getRoot()));
			
			m_btnCapture = SectionItemBuilder.start()
					.addLeftSeparator()
					.addCommand(cmdCaptureLocation, this)
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_gps"))
					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(147)))
					.build();
	
			// The button is placed in the section and then detached. It shows only when
			// addToParent is called, either below or from notify after a capture.
			sectionBuilder.addItem(m_btnCapture);
			m_btnCapture.removeFromParent(false);
	
			//Start the GPS initializing
			double minAccuracy = m_var.getVariableRef().getMin(); 
			// For example, a min of 0 becomes an accuracy of 50.
			if (minAccuracy <= 0)
				minAccuracy = DEFAULT_MIN_ACCURACY;
	
			double maxTimeout = m_var.getVariableRef().getMax();
			// For example, a max of -1 or positive infinity becomes 300, which is cast to long for
			// the provider.
			if (maxTimeout <= 0 || maxTimeout == Double.POSITIVE_INFINITY)
				maxTimeout = DEFAULT_MAX_TIMEOUT;
							
			m_locationProvider.setConfiguration((float)minAccuracy, (long)maxTimeout);
		
			// A missing value starts a capture right away, with the button still detached.
			if (m_var.getMissing() != 0)
			{	
				m_gpsStatusLabel.clearInfoItem();	
				m_gpsStatusLabel.setHeaderText(Locale.get(373));
				m_capturing = true;
				m_timeout = false;
				m_locationProvider.captureLocation(this);					
			}
			else
			{
				// A stored value already exists, so the button is shown and the value is displayed
				// as if a capture had timed out.
				m_btnCapture.addToParent(false);
				m_capturing = false;
				m_timeout = true;
				m_isInitializing = true;
				notify(m_var);
				m_isInitializing = false;
			}
		}
		else
		{
			//GPS not supported for this device
			m_gpsStatusLabel = ItemFactory.createMultipleStringItem("");
			sectionBuilder.addItem(ItemFactory.createSingleCustomItem(m_gpsStatusLabel.getRoot()));
			m_gpsStatusLabel.clearInfoItem();	
			m_gpsStatusLabel.setHeaderText(Locale.get(140));			
		}
		
	}


	public boolean isVarItem(Item item)
	{
		return (item == m_btnCapture.getRoot());
	}

	public void notify(SODAVar var) 
	{
		// Reads the value as a GPSVariable and formats both the status header and the coordinates
		// through the provider.
		if (var.getMissing() == 0)
		{
			GPSVariable gpsVar = var.getVariable().asGPSVariable();
			m_gpsStatusLabel.setHeaderText(m_locationProvider.formatGPSStatus(gpsVar, m_timeout));
			m_gpsStatusLabel.clearInfoItem();	
			m_gpsStatusLabel.addInfo(m_locationProvider.formatGPSCoordinate(gpsVar));
		}
		else
		{
			m_gpsStatusLabel.setHeaderText(Locale.get(141));
			m_gpsStatusLabel.clearInfoItem();
		}		
		
		//Activate the "captured location" button
		if (!m_capturing && !m_isInitializing)
			m_btnCapture.addToParent(true);
	}

	public void commandAction(Command c, Item item) 
	{	
		// Presses are ignored while a capture is already running or when GPS is unsupported.
		if (c == cmdCaptureLocation && !m_capturing && m_supported)
		{
			m_gpsStatusLabel.clearInfoItem();
			m_gpsStatusLabel.setHeaderText(Locale.get(373));
			
			m_capturing = true;
			m_timeout = false;
			m_btnCapture.removeFromParent(true);
			m_locationProvider.captureLocation(this);
		}
	}

	public void itemStateChanged(Item item) 
	{
	}
	
	@Override
	public Item getInputItem() 
	{
		//We do not have an input item
		return null;
	}

	public void locationUpdate(GPSVariable var) 
	{
		// Holding the form's paint lock keeps the variable and label updates from interleaving
		// with painting.
		synchronized(UiAccess.getPaintLock(m_form))
		{			
			m_var.getVariable().setValue(var);
			// Clearing the missing code makes notify show the coordinates instead of the no-value
			// text.
			m_var.setMissing(0);
			
			// Each device write is caught and logged on its own, so one failure does not skip the
			// other write or the label refresh.
			try
			{
				getClientContext().getClientDevice().setLastGPSCapturedTime(System.currentTimeMillis());
			}
			catch(IOException ex)
			{
				SODALogger.logError("Failed to set last GPS captured time", ex);
			}
			
			try
			{
				getClientContext().getClientDevice().setLastGPSCapturedLocation(var.getLatitude(), var.getLongitude());
			}
			catch(IOException ex)
			{
				SODALogger.logError("Failed to set last GPS captured location", ex);
			}
			
			notify(m_var);
		}										
	}

	/**
	 * Placeholder stored on failure: latitude and longitude 0, and accuracy, altitude and altitude
	 * accuracy all -1.
	 */
	private GPSVariable getErroredGPSVar()
	{
		GPSVariable var = new GPSVariable();  
		var.setLatitude(0);
		var.setLongitude(0);
		var.setAccuracy(-1);
		var.setAltitude(-1);
		var.setAltitudeAccuracy(-1);
		
		return var;		
	}
	
	public void locationTimeout() 
	{
		synchronized(UiAccess.getPaintLock(m_form))
		{			
			m_capturing = false;
			m_timeout = true;
			// A timeout keeps a value captured earlier. Only a still-missing value is replaced by
			// the placeholder with code -8.
			if (m_var.getMissing() != 0)
			{
				m_var.getVariable().setValue(getErroredGPSVar());
				m_var.setMissing(-8);
			}		
			
			notify(m_var);
		}				
	}

	public void locationError(String message) 
	{
		synchronized(UiAccess.getPaintLock(m_form))
		{			
			m_capturing = false;
			// An error always overwrites the value, even one captured earlier, and sets code -10.
			// m_timeout is left unchanged.
			m_var.getVariable().setValue(getErroredGPSVar());
			m_var.setMissing(-10);
			
			notify(m_var);
		}		
	}

	@Override
	public void stopListener()
	{
		// Cancels only a running capture. A still-missing value then gets the placeholder with
		// code -2.
		if (m_capturing)
		{
			m_locationProvider.cancelCapture();
			if (m_var.getMissing() != 0)
			{
				m_var.getVariable().setValue(getErroredGPSVar());
				m_var.setMissing(-2);
			}
		}
	}
	
}
