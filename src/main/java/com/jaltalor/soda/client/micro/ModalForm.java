/*
 * Base for modal forms: subclasses must implement dismiss, no state is ever saved or restored, and
 * every modal command is accepted by default.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.items.ModalCommandListener;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Style;

import java.io.IOException;

public abstract class ModalForm 
extends MicroClientForm
implements ModalCommandListener
{
    public ModalForm( ClientContext context )
    {
        super( context );
    }
    
    public ModalForm( ClientContext context, Style style )
    {
        super( context, style );
    }
    
    public abstract void dismiss();

    /**
     * Final and returning null, so no subclass can persist modal state.
     */
    @Override
    public final byte[] getState()
    throws IOException
    {
        return null;
    }
    
    @Override
    public final void setState(byte[] state)
    throws IOException
    {
    }
    
    /**
     * Returns true for every command unless a subclass overrides it.
     */
    @Override
    public boolean modalCommandAction(
        Command command, Displayable displayable )
    {
        return true;
    }
}
