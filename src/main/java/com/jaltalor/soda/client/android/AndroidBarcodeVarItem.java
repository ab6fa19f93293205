/*
 * Lets the user answer a question with a barcode, either scanned or typed. addToSection adds the
 * label, a capture row when barcode recognition is supported (otherwise a plain notice row) and a
 * text box bound to the variable. The capture command starts the scanner activity with request
 * code 0 and registers this item for its result. onActivityResult then stores the scanned value,
 * and edits in the text box are written back through itemStateChanged.
 */
package com.jaltalor.soda.client.android;

import android.content.Intent;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.TextBoxItem;
import com.jaltalor.soda.client.items.TextBoxItemBuilder;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class AndroidBarcodeVarItem
extends MicroVarItem implements ItemCommandListener, AndroidActivityListener{

    private TextBoxItem m_textField;
    private SectionItem m_captureItem;
    private Command cmdCapture = new Command(Locale.get(161), Command.ITEM, 1);
    /**
     * BARCODE_EXTRA is the key of the scanned value in the result intent, and the three codes are
     * the result codes handled in onActivityResult.
     */
    public static final String BARCODE_EXTRA = "get.barcode";
    public static final int BARCODE_OK = 1;
    public static final int BARCODE_ERRORED = 2;
    public static final int BARCODE_CANCELED = 3;
    
    public AndroidBarcodeVarItem(ClientContext cc, SODAVar var) {
        super(cc, var);
    }

    @Override
    public void addToSection(MicroFormQuestion form, SectionBuilder toSection) {
        ItemFactory.createMultipleCustomItem();
        String labelStr = this.m_var.getLabel();
        if (labelStr != null && labelStr.length() > 0)
        {
            toSection.addItem(ItemFactory.createSingleCustomItem(
                    ItemFactory.createSingleStringItem(labelStr).getRoot()));
        }
        // Without support, the row gets no command and m_captureItem stays null, so isVarItem
        // returns false for every item.
        if(getClientContext().getMultiMediaManager().barcodeRecognitionSupported() )
        {
	        m_captureItem = 
                    SectionItemBuilder.start()
                    .addLeftSeparator()
                    .addCommand(cmdCapture, this)
                    .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_barcode_capture"))
                    .addCenterItem(ItemFactory.createSingleStringItem(Locale.get(161)))
                    .build();
	        toSection.addItem(m_captureItem);
        }
        else{
            toSection.addItem(SectionItemBuilder.start()
                    .addLeftSeparator()                  
                    .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_barcode_capture"))
                    .addCenterItem(ItemFactory.createSingleStringItem(Locale.get(131)))
                    .build());
        }
        
        // Text box holding the barcode value
        m_textField = TextBoxItemBuilder.start()
        .addText(m_var.asString())
        .addMaxCharacters((int)m_var.getVariableRef().getMax())
        .addProperties(8)
        .build();
        // Registers this item as the field's state listener, so typed edits reach
        // itemStateChanged.
        UiAccess.setItemStateListener(m_textField.getTextField(), this);
        toSection.addItem(ItemFactory.createSingleCustomItem(m_textField.getRoot()));
        notify(m_var);
    }

    public boolean isVarItem(Item item) {
        // The null check covers devices without barcode support, where no capture row was built.
        return (m_captureItem != null && item == m_captureItem.getRoot());
    }

    public void notify(SODAVar var){

        m_textField.setText(var.asString());
    }

    public void append(MicroFormQuestion appendToForm){ }

    public void commandAction(Command c, Item item) {

        if (c == cmdCapture)
        {
            
        	// The listener is registered before the activity starts, so the result for request
        	// code 0 comes back to this item. The same bridge object is the intent's context.
        	AndroidMidlet midlet = ((AndroidMidlet)getClientContext());
        	Intent myIntent = new Intent(midlet._getMidletBridge(), ScanditActivity.class);
        	midlet._getMidletBridge().addActivityListener(this);
        	midlet._getMidletBridge().startActivityForResult( myIntent, 0);
        	((AndroidMidlet)getClientContext()).getBackgroundAudioRecorder().setKeepRecord(true);
       
        }
    }

    public void itemStateChanged(Item item) {
        // The observer is detached while the typed text is stored, so the change notification does
        // not write the text back into the field being edited.
        if (item == m_textField.getTextField())
        {
           //disable notify
           m_var.removeObserver(this);
           m_var.setValue(m_textField.getText(), true);
           m_var.addObserver(this);
        }
    }

	@Override
	public void onActivityResult(int req, int resp, Intent intent) {
		
		// Results for other request codes are ignored. For request 0 the listener is removed
		// first, so later activity results do not reach this item.
		if(req == 0){
		    stopListener();

			switch (resp){
		    case BARCODE_OK:  
		    	String barcodeValue = intent.getExtras().getString(BARCODE_EXTRA);
		    	// An empty scan leaves the variable unchanged; a cancelled scan also changes
		    	// nothing.
		    	if(!MicroUtils.EmptyString(barcodeValue)){
		    		m_var.setValue(barcodeValue, true);
		    		notify(m_var);
		    	}
		        break;

		    case BARCODE_CANCELED:
		        break;

		    case BARCODE_ERRORED:
		        // A failed scan marks the variable missing and shows the failure text in the text
		        // box.
		        m_var.setMissing(-10);
		        m_textField.setText("Barcode capture failed");
		        break;

			}
		}

		
	}

	@Override
	public Item getInputItem() {
		
		return m_textField.getRoot();
	}

	@Override
	public void stopListener() {
    	AndroidMidlet midlet = ((AndroidMidlet)getClientContext());
    	midlet._getMidletBridge().removeActivityListner(this);
	}
}
