/*
 * Keeps the form definitions of one form group in a record store reached through the user
 * interface object, and writes the group's own fields to a byte record. Each lookup, count and
 * listing first asks the UI for an in-memory vector of form definitions. When the UI returns one,
 * the vector is scanned for entries with this group's ID. When it returns null, the record store
 * is queried with one of the inner filters instead. The filters and the record comparator read
 * form records by position: a skipped int, the form group ID, the form ID, the order, then the
 * alias as UTF.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroStorageObject;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;

import de.belrovo.polish.android.rms.RecordComparator;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroFormGroup extends FormGroup implements MicroStorageObject
{
   /**
    * Supplies both the form definition record store and the optional in-memory vector; every store
    * or vector access below goes through it.
    */
   private MicroUserInterface m_ui;

   public MicroFormGroup(MicroUserInterface ui)
   {
      m_ui = ui;
   }

   /**
    * Replaces a form: records with this group's ID and the form's ID are deleted first, so the
    * append that follows does not leave an older record for that ID beside the new one.
    */
   public void setFormDef(FormDef formDef) throws IOException
   {
      removeFormDef(formDef);
      appendFormDef(formDef);
   }

   public void appendFormDef(FormDef formDef) throws IOException
   {
      // Adds the form as a new record without checking for an existing record with the same ID,
      // which is why replacement goes through setFormDef.
      MicroUtils.addRecord(m_ui.getFormDefStore(), MicroUtils.serialize(formDef, 4));
   }

   public FormDef getFormDefByID(int FID) throws IOException
   {
      FormDef formDef;
      Vector formDefs = m_ui.getFormDefs();
      if (formDefs != null)
      {
         Enumeration iter = formDefs.elements();
         // The do-while checks for exhaustion before taking each element. An empty vector, or one
         // with no entry matching both this group and FID, ends in an IOException rather than a
         // null result.
         do
         {
            if (!iter.hasMoreElements())
            {
               throw new IOException("Form ID " + FID + " not found in form group " + getFormGroupID());
            }

            formDef = (FormDef)iter.nextElement();
         } while (formDef.getFormGroupID() != getFormGroupID() || formDef.getFormID() != FID);
      }
      else
      {
         // Without a vector, the record that MicroUtils.getRecord fetches through FormIDFilter is
         // deserialized into a fresh FormDef.
         formDef = new FormDef();
         MicroUtils.deserialize(formDef, MicroUtils.getRecord(m_ui.getFormDefStore(), new FormIDFilter(getFormGroupID(), FID)));
      }

      return formDef;
   }

   /**
    * Matches on the order field held by each form, not on its position in the vector; the search
    * and failure rules are those of getFormDefByID.
    */
   public FormDef getFormDefByOrder(int order) throws IOException
   {
      FormDef formDef;
      Vector formDefs = m_ui.getFormDefs();
      if (formDefs != null)
      {
         Enumeration iter = formDefs.elements();
         do
         {
            if (!iter.hasMoreElements())
            {
               throw new IOException("Form order " + order + " not found in form group " + getFormGroupID());
            }

            formDef = (FormDef)iter.nextElement();
         } while (formDef.getFormGroupID() != getFormGroupID() || formDef.getOrder() != order);
      }
      else
      {
         formDef = new FormDef();
         MicroUtils.deserialize(formDef, MicroUtils.getRecord(m_ui.getFormDefStore(), new FormOrderFilter(getFormGroupID(), order)));
      }

      return formDef;
   }

   /**
    * Alias comparison ignores case in both branches, so a lookup for "abc" finds a form stored as
    * "ABC".
    */
   public FormDef getFormDefByAlias(String alias) throws IOException
   {
      FormDef formDef;
      Vector formDefs = m_ui.getFormDefs();
      if (formDefs != null)
      {
         Enumeration iter = formDefs.elements();
         do
         {
            if (!iter.hasMoreElements())
            {
               throw new IOException("Form alias " + alias + " not found in form group " + getFormGroupID());
            }

            formDef = (FormDef)iter.nextElement();
         } while (formDef.getFormGroupID() != getFormGroupID() || !formDef.getAlias().equalsIgnoreCase(alias));
      }
      else
      {
         formDef = new FormDef();
         MicroUtils.deserialize(formDef, MicroUtils.getRecord(m_ui.getFormDefStore(), new FormAliasFilter(getFormGroupID(), alias)));
      }

      return formDef;
   }

   public void removeFormDef(FormDef formDef) throws IOException
   {
      // Records are chosen by this group's ID together with formDef's form ID; the group ID held
      // by formDef is not consulted.
      MicroUtils.removeRecords(m_ui.getFormDefStore(), new FormIDFilter(getFormGroupID(), formDef.getFormID()));
   }

   public Enumeration getFormDefs() throws IOException
   {
      Enumeration enumeration;
      Vector formDefs = m_ui.getFormDefs();
      if (formDefs != null)
      {
         Vector forms = new Vector();
         Enumeration iter = formDefs.elements();
         while (iter.hasMoreElements())
         {
            FormDef formDef = (FormDef)iter.nextElement();
            if (formDef.getFormGroupID() == getFormGroupID())
            {
               forms.addElement(formDef);
            }
         }

         // Sorts the copied entries by their order field, so callers get ascending order whatever
         // the vector's sequence; orders 3, 1, 2 come back as 1, 2, 3.
         GeneralUtils.quicksort(forms, new MicroFormGroup.FormDefComparator(), 0, forms.size() - 1);
         enumeration = forms.elements();
      }
      else
      {
         try
         {
            // The store does the filtering and ordering: FormGroupFilter keeps this group's
            // records and FormDefRecordComparator sorts them by stored order. Passing false means
            // the enumeration is not kept in step with later store changes.
            RecordEnumeration records = m_ui.getFormDefStore().enumerateRecords(new FormGroupFilter(getFormGroupID()),
                    new MicroFormGroup.FormDefRecordComparator(), false);
            enumeration = new FormDefEnumeration(records);
         }
         catch (RecordStoreException rse)
         {
            // Callers only deal with IOException, so the store exception is rewrapped, keeping
            // just its message.
            throw new IOException(rse.getMessage());
         }
      }

      return enumeration;
   }

   /**
    * Counts only this group's forms in either branch; the result is zero when none match.
    */
   public int getFormDefCount() throws IOException
   {
      int i;
      Vector formDefs = m_ui.getFormDefs();
      if (formDefs != null)
      {
         i = 0;
         Enumeration iter = formDefs.elements();
         while (iter.hasMoreElements())
         {
            FormDef formDef = (FormDef)iter.nextElement();
            if (formDef.getFormGroupID() == getFormGroupID())
            {
               ++i;
            }
         }
      }
      else
      {
         i = MicroUtils.getRecordCount(m_ui.getFormDefStore(), new FormGroupFilter(getFormGroupID()));
      }

      return i;
   }

   /**
    * Delegates to the UI's findForm and reports whether it returned anything; this group's ID is
    * not passed along.
    */
   public boolean hasFormDef(int FID) throws IOException
   {
      return m_ui.findForm(FID) != null;
   }

   public boolean hasFormDef(String alias) throws IOException
   {
      return m_ui.findForm(alias) != null;
   }

   /**
    * Deletes every record whose group ID equals this group's, leaving other groups' forms in the
    * store.
    */
   public void removeFormDefs() throws IOException
   {
      MicroUtils.removeRecords(m_ui.getFormDefStore(), new FormGroupFilter(getFormGroupID()));
   }

   /**
    * Writes the group's own record, not a form record: group ID, order, alias, name, display
    * order. microDeserialize reads the same fields in the same order, so the two must change
    * together.
    */
   public byte[] microSerialize() throws IOException
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(baos);
      out.writeInt(getFormGroupID());
      out.writeInt(getOrder());
      out.writeUTF(getAlias());
      out.writeUTF(getName());
      out.writeInt(getDisplayOrder());
      return baos.toByteArray();
   }

   public void microDeserialize(byte[] record) throws IOException
   {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
      setFormGroupID(in.readInt());
      setOrder(in.readInt());
      setAlias(in.readUTF());
      setName(in.readUTF());
      setDisplayOrder(in.readInt());
   }

   /**
    * Reads past the first int, the group ID, the form ID and the order to reach the alias. It
    * relies on that layout in the bytes MicroUtils.serialize writes for a FormDef.
    */
   private class FormAliasFilter implements RecordFilter
   {
      private int m_FGID;
      private String m_alias;

      public FormAliasFilter(int FGID, String alias)
      {
         m_FGID = FGID;
         m_alias = alias;
      }

      public boolean matches(byte[] candidate)
      {
         // A record too short or malformed to read lands in the empty catch with z still false, so
         // it counts as a non-match; the other filters behave the same way.
         boolean z = false;

         try
         {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
            dis.readInt();
            int formGroupID = dis.readInt();
            dis.readInt();
            dis.readInt();
            String alias = dis.readUTF();
            if (formGroupID == m_FGID && m_alias.equalsIgnoreCase(alias))
            {
               z = true;
            }
         }
         catch (IOException e) { }

         return z;
      }
   }

   /**
    * Matches the group ID and the fourth int, the order; the alias is never read.
    */
   private class FormOrderFilter implements RecordFilter
   {
      private int m_FGID;
      private int m_order;

      public FormOrderFilter(int FGID, int order)
      {
         m_FGID = FGID;
         m_order = order;
      }

      public boolean matches(byte[] candidate)
      {
         boolean z = false;

         try
         {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
            dis.readInt();
            int formGroupID = dis.readInt();
            dis.readInt();
            int order = dis.readInt();
            if (formGroupID == m_FGID && order == m_order)
            {
               z = true;
            }
         }
         catch (IOException e) { }

         return z;
      }
   }

   /**
    * Matches the group ID and form ID, the second and third ints of a form record; used for ID
    * lookup, replacement and removal.
    */
   private class FormIDFilter implements RecordFilter
   {
      private int m_FGID;
      private int m_FID;

      public FormIDFilter(int FGID, int FID)
      {
         m_FGID = FGID;
         m_FID = FID;
      }

      public boolean matches(byte[] candidate)
      {
         boolean z = false;

         try
         {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
            dis.readInt();
            int formGroupID = dis.readInt();
            int formID = dis.readInt();
            if (formGroupID == m_FGID && formID == m_FID)
            {
               z = true;
            }
         }
         catch (IOException e) { }

         return z;
      }
   }

   /**
    * Reads only the second int, so every form record of the group matches; used for listing,
    * counting and bulk removal.
    */
   private class FormGroupFilter implements RecordFilter
   {
      private int m_FGID;

      public FormGroupFilter(int FGID)
      {
         m_FGID = FGID;
      }

      public boolean matches(byte[] candidate)
      {
         boolean z = false;

         try
         {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
            dis.readInt();
            int formGroupID = dis.readInt();
            if (formGroupID == m_FGID)
            {
               z = true;
            }
         }
         catch (IOException e) { }

         return z;
      }
   }

   private class FormDefRecordComparator implements RecordComparator
   {
      public int compare(byte[] record1, byte[] record2)
      {
         // Compares the fourth int, the order, of two form records and gives -1, 1 or 0. If either
         // record fails to parse, the result stays 0, so it sorts as equal to the other.
         int i = 0;

         try
         {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record1));
            dis.readInt();
            dis.readInt();
            dis.readInt();
            int order1 = dis.readInt();

            DataInputStream dis1 = new DataInputStream(new ByteArrayInputStream(record2));
            dis1.readInt();
            dis1.readInt();
            dis1.readInt();
            int order2 = dis1.readInt();

            if (order1 < order2)
            {
               i = -1;
            }
            else if (order1 > order2)
            {
               i = 1;
            }
         }
         catch (IOException e) { }

         return i;
      }
   }

   /**
    * Orders in-memory FormDefs by subtracting their orders; orders 2 and 5 give -3, putting the
    * first form ahead.
    */
   private static class FormDefComparator implements GeneralUtils.Comparator
   {
      public int compare(Object x, Object y)
      {
         FormDef form1 = (FormDef)x;
         FormDef form2 = (FormDef)y;
         return form1.getOrder() - form2.getOrder();
      }
   }
}
