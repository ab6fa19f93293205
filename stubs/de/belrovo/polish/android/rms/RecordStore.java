/*
 * Stand-in for the missing de.belrovo.polish framework: MIDP record stores, kept in
 * one SQLite database (rms.db) in the app's private storage. Ids start at 1 and are
 * never reused; opens are counted; a zero-length record reads back as byte[0].
 */
package de.belrovo.polish.android.rms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;

import com.jaltalor.soda.client.android.AndroidApplicationContext;

import de.belrovo.polish.android.midlet.MidletBridge;

import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class RecordStore {
	private static SQLiteDatabase db;
	private static Context dbContext;
	/** The open stores by name. */
	private static final Hashtable open = new Hashtable();

	private final String name;
	private int opens;
	/**
	 * Version and modification time are kept only in this object, so they start again at 0 when
	 * the store is next opened after a full close; MIDP keeps them with the store.
	 */
	private int version;
	private long modified;
	private final Vector listeners = new Vector();

	private RecordStore(String name) {
		this.name = name;
	}

	/** The database of the running application (reopened when the application changes). */
	private static synchronized SQLiteDatabase db() {
		Context c = AndroidApplicationContext.getContext();
		if (c == null && MidletBridge.instance != null) {
			c = MidletBridge.instance.getApplicationContext();
		}
		if (c == null) {
			throw new IllegalStateException("No application context for record stores");
		}
		if (c != dbContext) {
			if (db != null) {
				db.close();
			}
			open.clear();
			db = c.openOrCreateDatabase("rms.db", Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS stores(name TEXT PRIMARY KEY, next INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS records(store TEXT, id INTEGER, data BLOB, PRIMARY KEY(store, id))");
			dbContext = c;
		}
		return db;
	}

	/**
	 * Any name is accepted here, including an empty or long one, whereas MIDP rejects a name
	 * outside 1 to 32 characters with IllegalArgumentException.
	 */
	public static synchronized RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		RecordStore rs = (RecordStore) open.get(name);
		if (rs == null) {
			SQLiteDatabase d = db();
			if (DatabaseUtils.queryNumEntries(d, "stores", "name=?", new String[] { name }) == 0) {
				if (!create) {
					throw new RecordStoreNotFoundException(name);
				}
				ContentValues v = new ContentValues();
				v.put("name", name);
				v.put("next", 1);
				d.insertOrThrow("stores", null, v);
			}
			rs = new RecordStore(name);
			open.put(name, rs);
		}
		rs.opens++;
		return rs;
	}

	/** The names of all stores (an empty array when there are none). */
	public static synchronized String[] listRecordStores() {
		Cursor c = db().rawQuery("SELECT name FROM stores", null);
		try {
			String[] names = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				names[i] = c.getString(0);
			}
			return names;
		} finally {
			c.close();
		}
	}

	/** Deletes a store that is not open. */
	public static synchronized void deleteRecordStore(String name) throws RecordStoreException {
		if (open.get(name) != null) {
			throw new RecordStoreException(name + " is open");
		}
		String[] arg = new String[] { name };
		SQLiteDatabase d = db();
		if (d.delete("stores", "name=?", arg) == 0) {
			throw new RecordStoreNotFoundException(name);
		}
		d.delete("records", "store=?", arg);
	}

	public void closeRecordStore() throws RecordStoreException {
		synchronized (RecordStore.class) {
			check();
			if (--opens == 0) {
				open.remove(name);
				listeners.removeAllElements();
			}
		}
	}

	private void check() throws RecordStoreNotOpenException {
		if (opens <= 0) {
			throw new RecordStoreNotOpenException(name);
		}
	}

	private String[] args(int id) {
		return new String[] { name, String.valueOf(id) };
	}

	/** A one-value query; SQLiteDoneException when it finds no row. */
	private long num(String sql, String[] args) throws RecordStoreNotOpenException {
		check();
		return DatabaseUtils.longForQuery(db(), sql, args);
	}

	public String getName() throws RecordStoreNotOpenException {
		check();
		return name;
	}

	public int getVersion() throws RecordStoreNotOpenException {
		check();
		return version;
	}

	public long getLastModified() throws RecordStoreNotOpenException {
		check();
		return modified;
	}

	public int getNumRecords() throws RecordStoreNotOpenException {
		return (int) num("SELECT count(*) FROM records WHERE store=?", new String[] { name });
	}

	/** The sum of the record lengths. */
	public int getSize() throws RecordStoreNotOpenException {
		return (int) num("SELECT total(length(data)) FROM records WHERE store=?", new String[] { name });
	}

	public int getSizeAvailable() throws RecordStoreNotOpenException {
		check();
		return (int) Math.min(Integer.MAX_VALUE, new File(db().getPath()).getParentFile().getUsableSpace());
	}

	public int getNextRecordID() throws RecordStoreException {
		return (int) num("SELECT next FROM stores WHERE name=?", new String[] { name });
	}

	public int getRecordSize(int id) throws RecordStoreException {
		try {
			return (int) num("SELECT length(data) FROM records WHERE store=? AND id=?", args(id));
		} catch (SQLiteDoneException e) {
			throw new InvalidRecordIDException(name + " " + id);
		}
	}

	public int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
		int id;
		synchronized (RecordStore.class) {
			id = getNextRecordID();
			ContentValues v = new ContentValues();
			v.put("next", id + 1);
			db().update("stores", v, "name=?", new String[] { name });
			v.clear();
			v.put("store", name);
			v.put("id", id);
			v.put("data", copy(data, offset, length));
			db().insertOrThrow("records", null, v);
		}
		changed(id, 0);
		return id;
	}

	public void setRecord(int id, byte[] data, int offset, int length) throws RecordStoreException {
		check();
		ContentValues v = new ContentValues();
		v.put("data", copy(data, offset, length));
		if (db().update("records", v, "store=? AND id=?", args(id)) == 0) {
			throw new InvalidRecordIDException(name + " " + id);
		}
		changed(id, 1);
	}

	public void deleteRecord(int id) throws RecordStoreException {
		check();
		if (db().delete("records", "store=? AND id=?", args(id)) == 0) {
			throw new InvalidRecordIDException(name + " " + id);
		}
		changed(id, 2);
	}

	public byte[] getRecord(int id) throws RecordStoreException {
		check();
		Cursor c = db().rawQuery("SELECT data FROM records WHERE store=? AND id=?", args(id));
		try {
			if (!c.moveToFirst()) {
				throw new InvalidRecordIDException(name + " " + id);
			}
			byte[] data = c.getBlob(0);
			// MIDP returns null for a record that has no data; here the caller gets an empty array
			// instead.
			return data == null ? new byte[0] : data;
		} finally {
			c.close();
		}
	}

	/** Copies the record into buffer at offset; returns its length. */
	public int getRecord(int id, byte[] buffer, int offset) throws RecordStoreException {
		byte[] data = getRecord(id);
		System.arraycopy(data, 0, buffer, offset, data.length);
		return data.length;
	}

	/**
	 * A snapshot of the matching record ids, in comparator order, or in ascending id
	 * order without a comparator. keepUpdated is ignored.
	 */
	public RecordEnumeration enumerateRecords(RecordFilter filter, final RecordComparator comparator, boolean keepUpdated)
			throws RecordStoreNotOpenException {
		check();
		boolean withData = filter != null || comparator != null;
		Cursor c = db().rawQuery("SELECT id" + (withData ? ", data" : "") + " FROM records WHERE store=? ORDER BY id",
				new String[] { name });
		Vector rows = new Vector();
		try {
			while (c.moveToNext()) {
				byte[] data = withData ? c.getBlob(1) : null;
				if (withData && data == null) {
					data = new byte[0];
				}
				if (filter == null || filter.matches(data)) {
					rows.addElement(new Object[] { Integer.valueOf(c.getInt(0)), comparator == null ? null : data });
				}
			}
		} finally {
			c.close();
		}
		if (comparator != null) {
			Collections.sort(rows, (a, b) -> comparator.compare((byte[]) ((Object[]) a)[1], (byte[]) ((Object[]) b)[1]));
		}
		int[] ids = new int[rows.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Integer) ((Object[]) rows.elementAt(i))[0]).intValue();
		}
		return new RecordEnumeration(this, ids);
	}

	public void addRecordListener(RecordListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeRecordListener(RecordListener listener) {
		listeners.removeElement(listener);
	}

	private static byte[] copy(byte[] data, int offset, int length) {
		byte[] b = new byte[length];
		if (length > 0) {
			System.arraycopy(data, offset, b, 0, length);
		}
		return b;
	}

	/** Counts a change and tells the listeners: kind 0 added, 1 changed, 2 deleted. */
	private void changed(int id, int kind) {
		version++;
		modified = System.currentTimeMillis();
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++) {
			RecordListener r = (RecordListener) l[i];
			if (kind == 0) {
				r.recordAdded(this, id);
			} else if (kind == 1) {
				r.recordChanged(this, id);
			} else {
				r.recordDeleted(this, id);
			}
		}
	}
}
