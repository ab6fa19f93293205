/*
 * Holds one group's form definitions purely in memory. A vector keeps them in append order, and
 * two hashtables index them by upper-cased alias and by boxed form ID. appendFormDef is the only
 * way to add forms; setFormDef, removeFormDef and removeFormDefs throw a RuntimeException.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MicroFormGroup2 extends FormGroup
{
   /**
    * Position in this vector defines order for getFormDefByOrder; each form's own order field is
    * not used.
    */
   private Vector m_forms = new Vector();
   private Hashtable m_formsAliasHash = new Hashtable();
   private Hashtable m_formsIDHash = new Hashtable();

   public FormDef getFormDefByID(int FID) throws IOException
   {
      FormDef formDef = (FormDef)m_formsIDHash.get(new Integer(FID));
      if (formDef == null)
      {
         throw new IOException("Form " + Integer.toString(FID) + " not found.");
      }
      return formDef;
   }

   public FormDef getFormDefByOrder(int order) throws IOException
   {
      FormDef formDef = null;
      // order is 1-based
      if (order >= 1 && order <= m_forms.size())
      {
         // Order 1 reads element 0, so the third appended form answers order 3.
         formDef = (FormDef)m_forms.elementAt(order - 1);
      }
      if (formDef == null)
      {
         throw new IOException("Form order " + Integer.toString(order) + " not found.");
      }
      return formDef;
   }

   public FormDef getFormDefByAlias(String alias) throws IOException
   {
      // Keys are upper-cased both when stored and when looked up, which makes alias matching
      // ignore case.
      FormDef formDef = (FormDef)m_formsAliasHash.get(alias.toUpperCase());
      if (formDef == null)
      {
         throw new IOException("Form alias " + alias + " not found.");
      }
      return formDef;
   }

   public void setFormDef(FormDef form) throws IOException
   {
      throw new RuntimeException("setFormDef is not supported");
   }

   public void appendFormDef(FormDef form) throws IOException
   {
      // A later form with the same alias or ID replaces the earlier one in that hashtable, while
      // the vector keeps both entries.
      m_forms.addElement(form);
      m_formsAliasHash.put(form.getAlias().toUpperCase(), form);
      m_formsIDHash.put(new Integer(form.getFormID()), form);
   }

   public void removeFormDef(FormDef form) throws IOException
   {
      throw new RuntimeException("removeFormDef is not supported");
   }

   public void removeFormDefs() throws IOException
   {
      throw new RuntimeException("removeFormDef is not supported");
   }

   public Enumeration getFormDefs() throws IOException
   {
      // Enumerates the vector itself in append order.
      return m_forms.elements();
   }

   public boolean hasFormDef(int FID) throws IOException
   {
      return m_formsIDHash.containsKey(new Integer(FID));
   }

   public boolean hasFormDef(String alias) throws IOException
   {
      return m_formsAliasHash.containsKey(alias.toUpperCase());
   }

   public int getFormDefCount()
   {
      return m_forms.size();
   }
}
