/*
 * Wraps one response variable for the client UI. Its definition and current value are resolved
 * once, at construction. Readers honor the offpath flag, which masks the stored value with empty
 * defaults. Most setters change only the in-memory value and notify observers; nothing reaches the
 * engine's variable store until commit. setValues and setRanks turn a checkbox array into one set
 * or rank change that respects exclusive items and the reference's max. validate then checks the
 * result against the reference's limits and reports failures through the client GUI.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.Label;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.Task;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class SODAVar extends ClientContextAware implements VarRefListener
{

	private VariableRef m_varRef;
	private VariableDefinition m_varDef;
	private Variable m_var;
	/**
	 * Observers called by each notifying write; addObserver keeps each one at most once.
	 */
	private Vector m_observers = new Vector();

	/**
	 * Built lazily by getCategory; stays null while the definition's category ID is 0.
	 */
	private SODACategory m_category = null;
	/**
	 * Cached after the first getLabel call and never cleared in this class.
	 */
	private String m_label = null;
	private int m_formIndex = -1;
	
	private int m_visibility = 0;

	/**
	 * Looks up the definition by the reference's variable ID, then the value at the engine's
	 * current var index, and clears offpath so reads see it.
	 */
	public SODAVar(ClientContext context,VariableRef varRef) throws IOException
	{
		super(context);
		m_varRef = varRef;
		m_varDef = getClientContext().getClientEngine().getProjectVariables().getVariableDefinition(varRef.getVariableID());
		m_var = getClientContext().getClientEngine().getVariables().getVariable(m_varDef,getClientContext().getClientEngine().getVarIndex());
		m_var.setOffpath(false);
	}
	
	public int getVisibility()
	{
		return m_visibility;
	}
	
	public void setVisibility(int visibility)
	{
		m_visibility = visibility;
	}

	public VariableRef getVariableRef()
	{
		return m_varRef;
	}

	public VariableDefinition getVariableDef()
	{
		return m_varDef;
	}

	public Variable getVariable()
	{
		return m_var;
	}

	public int getVariableID()
	{
		return m_var.getVariableID();
	}

	public int getType()
	{
		return m_varDef.getType();
	}

	public int getIndex()
	{
		return m_var.getIndex();
	}

	/**
	 * Off-path variables report -1 whatever missing code is stored.
	 */
	public int getMissing()
	{
		if (m_var.getOffpath() == true)
			return -1;
		else
			return m_var.getMissing();
	}

	public void setMissing(int missing)
	{
		m_var.setMissing(missing);
	}

	public void setOffpath(boolean offpath)
	{
		m_var.setOffpath(offpath);
	}


	/**
	 * While off path, each as* reader returns a neutral default: "", 0, Date(0), or a set or rank
	 * parsed from "". The stored value is left untouched.
	 */
	public String asString()
	{
		if (m_var.getOffpath() == true)
			return "";
		else
			return m_var.asString();
	}

	public int asInt()
	{
		if (m_var.getOffpath() == true)
			return 0;
		else
			return m_var.asInt();
	}

	public double asDouble()
	{
		if (m_var.getOffpath() == true)
			return 0;
		else
			return m_var.asDouble();
	}

	public long asLong()
	{
		if (m_var.getOffpath() == true)
			return 0;
		else
			return m_var.asLong();
	}

	public Date asDate()
	{
		if (m_var.getOffpath() == true)
			return new Date(0);
		else
			return m_var.asDate();
	}

	public SetVariable asSetVariable()
	{
		if (m_var.getOffpath() == true)
			return SetVariable.parseSet("");
		else
			return m_var.asSetVariable();
	}

	public RankVariable asRankVariable()
	{
		if (m_var.getOffpath() == true)
			return RankVariable.parseRank("");
		else
			return m_var.asRankVariable();
	}

	/**
	 * With setMissing, a non-empty string sets missing to 0 and an empty one to -2; the value is
	 * stored and observers notified either way.
	 */
	public void setValue(String value,boolean setMissing)
	{
		if (setMissing == true)
		{
			if (value.length() > 0)
				m_var.setMissing(0);
			else
				m_var.setMissing(-2);
		}
		
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * Same missing rule as setValue(String, boolean), but observers are not told.
	 */
	public void setValueWithoutNotify(String value,boolean setMissing)
	{
		if (setMissing == true)
		{
			if (value.length() > 0)
				m_var.setMissing(0);
			else
				m_var.setMissing(-2);
		}
		
		m_var.setValue(value);
	}

	/**
	 * The numeric, Date and SetVariable overloads set missing to 0 whenever setMissing is true,
	 * whatever the value.
	 */
	public void setValue(int value,boolean setMissing)
	{
		if (setMissing == true)
		{
			m_var.setMissing(0);
		}
		
		m_var.setValue(value);
		notifyObservers();
	}

	public void setValue(double value,boolean setMissing)
	{
		if (setMissing == true)
		{
			m_var.setMissing(0);
		}
		
		m_var.setValue(value);
		notifyObservers();
	}
	
	public void setValue(long value,boolean setMissing)
	{
		if (setMissing == true)
		{
			m_var.setMissing(0);
		}
		
		m_var.setValue(value);
		notifyObservers();
	}

	public void setValue(Date value,boolean setMissing)
	{
		if (setMissing == true)
		{
			m_var.setMissing(0);
		}
		
		m_var.setValue(value);
		notifyObservers();
	}

	public void setValue(SetVariable value,boolean setMissing)
	{
		if (setMissing == true)
		{
			m_var.setMissing(0);
		}
		
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * As with strings, an empty ranking sets missing to -2.
	 */
	public void setValue(RankVariable value,boolean setMissing)
	{
		if (setMissing == true)
		{
			if (value.size() > 0)
				m_var.setMissing(0);
			else
				m_var.setMissing(-2);
		}
		
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * Resets value, missing code and offpath without notifying observers.
	 */
	public void clearValue()
	{
		m_var.setValue("");
		m_var.setMissing(-1);
		m_var.setOffpath(false);
	}
	
	public void addObserver(VarRefObserver observer)
	{
		if (m_observers.contains(observer) == false)
		{
			m_observers.addElement(observer);
		}
	}

	/**
	 * Loops until nothing is found, so every copy of the observer is removed.
	 */
	public void removeObserver(VarRefObserver observer)
	{
		while (m_observers.removeElement(observer) == true);
	}

	public void notifyObservers()
	{
		VarRefObserver observer;
		Enumeration observerEnum = m_observers.elements();
		while (observerEnum.hasMoreElements())
		{
			observer = (VarRefObserver) observerEnum.nextElement();
			observer.notify(this);
		}
	}

	public void removeAllObservers()
	{
		m_observers.removeAllElements();
	}

	/**
	 * Tries the response's language, then "eng", then falls back to ""; found text is run through
	 * the engine's text scripts. An IOException caches the error text, so loading is not retried.
	 */
	public String getLabel()
	{
		Label label;
		if (m_label == null)
		{
			try
			{
				label = m_varRef.getLabel(getClientContext().getClientEngine().getResponse().getLang());
				if (label == null) label = m_varRef.getLabel("eng");
				
				if (label == null)
					m_label = "";
				else
					m_label = getClientContext().getClientEngine().processTextScripts(label.getText());
			}
			catch (IOException e)
			{
				m_label = "Error loading text";
			}
		}
		return m_label;
	}

	/**
	 * Returns null without caching when the category ID is 0; otherwise builds the wrapper once.
	 */
	public SODACategory getCategory() throws IOException
	{
		if (m_category == null)
		{
			if (m_varDef.getCategoryID() == 0) return null;
			Category category = getClientContext().getClientEngine().getProjectCategories().getCategory(m_varDef.getCategoryID());
			m_category = new SODACategory(getClientContext(),category,this);
		}
		return m_category;
	}

	public void resetCategory() throws IOException
	{
		m_category = null;
		getCategory();
	}
	
	public void setCategory(Category category)
	{
		if (m_varDef.getCategoryID() != 0)
        {
	        m_category = new SODACategory(getClientContext(),category,this);
        }
	}
	
	/**
	 * Turns a checkbox array, indexed by item index, into one set change. Corrections are written
	 * back into selected so the caller can redraw. Expects a category with an item for every index
	 * of selected.
	 */
	public SetVariable setValues(boolean[] selected) throws IOException
	{
		SetVariable setVar = m_var.asSetVariable();
		
		int max = (int)m_varRef.getMax();

		int value;

		
		boolean exclusiveSet = false;
		
		// applies the first change found between the stored set and the selection
		for (int i=0;i<selected.length;i++)
		{
			SODAItem item = getCategory().findItemByIndex(i);
			value = item.getValue();
			
			if (setVar.selected(value) == false && selected[i] == true)
			{
				// A newly ticked exclusive item clears every tick and every set member before it
				// is added.
				if (item.isExclusive() == true)
				{
					for (int j=0;j<selected.length;j++)
					{
						selected[j] = false;
					}					
					
					setVar.excludeAll();
				}
				else if (m_category.hasExclusive() == true)
				{
					exclusiveSet = true;
				}

				// Example: max 2 and set {1,2}; ticking value 3 finds size 2 not below max, so
				// selected[i] is reset to false and the set stays {1,2}.
				if (setVar.size() < max)
				{
					selected[i] = true;
					setVar.include(value);
				}
				else
				{
					selected[i] = false;
				}
								
				break;
			}
			else if (setVar.selected(value) == true && selected[i] == false)
			{				
				selected[i] = false;
				setVar.exclude(value);
				break;
			}
		}
		
		// Unticks and excludes every exclusive item; items whose index lies outside the array are
		// only excluded.
		if (exclusiveSet == true)
		{
			Enumeration items = getCategory().getItems();
			while (items.hasMoreElements())
			{
				SODAItem tempItem = (SODAItem)items.nextElement();
				if (tempItem.isExclusive() == true)
				{
					if (tempItem.getIndex() >= 0 && tempItem.getIndex() < selected.length)
					{
						selected[tempItem.getIndex()] = false;
					}
					
					setVar.exclude(tempItem.getValue());
				}
			}
		}
		
		// Stores the set with missing 0 and notifies observers, even when no difference was found.
		setValue(setVar,true);

		return setVar;		
	}
	
	/**
	 * Rank counterpart of setValues, where a rank of 0 means unranked and a new tick gets rank
	 * size+1. Example: ranks {A:1,B:2} with max 3; ticking C gives C rank 3. A tick refused at max
	 * is left in selected.
	 */
	public RankVariable setRanks(boolean[] selected) throws IOException
	{
		RankVariable rankVar = m_var.asRankVariable();
		
		int max = (int)m_varRef.getMax();

		int value;
		int rank;


		boolean exclusiveSet = false;
		
		for (int i=0;i<selected.length;i++)
		{
			SODAItem item = getCategory().findItemByIndex(i);
			value = item.getValue();
			rank = rankVar.getRank(value);
			
			if (rank == 0 && selected[i] == true)
			{	
				if (rankVar.size() < max)
				{					
					if (item.isExclusive() == true)
					{
						// After all ranks are removed, size is 0, so the exclusive item gets rank
						// 1.
						rankVar.removeAllRanks();
					}
					else if (m_category.hasExclusive() == true)
					{
						exclusiveSet = true;
					}
					
					rankVar.setRank(value,rankVar.size()+1);
				}
				
				break;
			}
			else if (rank > 0 && selected[i] == false)
			{
				rankVar.unRank(value);
				break;
			}
		}

		
		// Exclusive items lose their ranks, but their ticks in selected stay.
		if (exclusiveSet == true)
		{
			Enumeration items = getCategory().getItems();
			while (items.hasMoreElements())
			{
				SODAItem tempItem = (SODAItem)items.nextElement();
				if (tempItem.isExclusive() == true)
				{
					rankVar.unRank(tempItem.getValue());
				}
			}
		}
		
		
		setValue(rankVar,true);

		return rankVar;		
	}

	/**
	 * Writes the in-memory value to the engine's variable store; the setters alone do not.
	 */
	public void commit() throws IOException
	{
		getClientContext().getClientEngine().getVariables().setVariable(m_var);
	}

	/**
	 * On failure, shows the matching GUI error and returns false. With missing 0, the value is
	 * checked by type; otherwise only required references can fail. Types 5 and 6 and the required
	 * branch read m_category directly, so getCategory must have run first.
	 */
	public boolean validate() throws IOException
	{
		if (m_var.getMissing() == 0)
		{
			double min = m_varRef.getMin();
			double max = m_varRef.getMax();

			switch(getType())
			{
			// Type 1 compares the value as a double against min and max, both inclusive.
			case 1: 
				double value = m_var.asDouble();
				
				if (value > max)
				{
					getClientContext().getClientGUI().displayValidationErrorMaxNumeric(this);
					return false;
				}
				if (value < min)
				{
					getClientContext().getClientGUI().displayValidationErrorMinNumeric(this);
					return false;
				}
				break;
			case 2: 
				// Length is taken after trimming, so surrounding spaces do not count.
				String string = m_var.asString().trim();
				double len = string.length();

				if (len > max)
				{
					getClientContext().getClientGUI().displayValidationErrorMaxString(this);
					return false;
				}
				if (len < min)
				{
					getClientContext().getClientGUI().displayValidationErrorMinString(this);
					return false;
				}
				break;
			case 5: 
				SetVariable setVar = m_var.asSetVariable();
				double size = setVar.size();

				// Min is capped at the category size, so a min of 3 over 2 items needs only 2
				// choices.
				min = Math.min(min,m_category.size());

				if (size > max)
				{
					getClientContext().getClientGUI().displayValidationErrorMaxSet(this);
					return false;
				}
				if (size < min)
				{
					getClientContext().getClientGUI().displayValidationErrorMinSet(this,min);
					return false;
				}
				break;
			case 6: 
				RankVariable rankVar = m_var.asRankVariable();
				size = rankVar.size();

				min = Math.min(min,m_category.size());

				if (size > max)
				{
					getClientContext().getClientGUI().displayValidationErrorMaxRank(this);
					return false;
				}
				if (size < min)
				{
					getClientContext().getClientGUI().displayValidationErrorMinRank(this,min);
					return false;
				}
				break;
			case 7:
			case 9:
				// tasks of type 800 skip the media file check
				if (getClientContext().getClientEngine().getTask().getType() != Task.TYPE_BACKCHECK)
				{
					// Types 7 and 9 need a stored response file larger than 0 bytes; failures are
					// also written to the sync log.
					ClientDataSource dataset = getClientContext().getClientDataSource();
					int fileSize = (int)dataset.getResponseFileSize(getClientContext().getClientEngine().getResponse(),getVariable());
	
					if (fileSize <= 0)
					{
						getClientContext().getClientDevice().addSyncLogItem("System Error: Failed to save media file to memory (variableID: "+m_var.getVariableID()+", variableIndex: "+m_var.getIndex()+")");
						getClientContext().getClientGUI().displayValidationErrorFileSaving(this);
						return false;
					}
				}
				break;

			case 8:
				// tasks of type 800 skip the media file check
				if (getClientContext().getClientEngine().getTask().getType() != Task.TYPE_BACKCHECK)
				{
					ClientDataSource dataset = getClientContext().getClientDataSource();
					int fileSize = (int)dataset.getResponseFileSize(getClientContext().getClientEngine().getResponse(),getVariable());
	
					// Type 8 needs more than 4096 bytes, so exactly 4096 still fails.
					if (fileSize <= 4096)
					{
						getClientContext().getClientDevice().addSyncLogItem("System Error: Failed to save media file to memory (variableID: "+m_var.getVariableID()+", variableIndex: "+m_var.getIndex()+")");
						getClientContext().getClientGUI().displayValidationErrorFileSaving(this);
						return false;
					}
				}
				break;
			}
		}
		else
		{
			// A missing code of -8, or a categorical variable with no items, satisfies a required
			// reference.
			if (m_varRef.getRequired() == 1)
			{
				if (m_var.getMissing() == -8)
				{
					return true;
				}
				else if (m_varDef.getCategoryID() != 0 && m_category.size() == 0)
				{
					return true;
				}
				else
				{
					getClientContext().getClientGUI().displayValidationErrorMissing(this);
					return false;
				}
			}
		}
		// Non-required missing values, and type codes without a case, pass.
		return true;
	}

	public int getFormIndex()
	{
		return m_formIndex;
	}
	
	public void setFormIndex(int formIndex)
	{
		m_formIndex = formIndex;
	}
}
