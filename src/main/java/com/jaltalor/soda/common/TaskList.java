/*
 * Holds a collection of Task objects in insertion order and moves it to and from XML and a binary
 * stream. The comparator form of getTasks sorts the same Vector in place, so later plain
 * enumerations also see the sorted order. XML parsing reads a whole document with one TASKLIST
 * root. The binary form is a task count followed by each task's record. Parsing and deserializing
 * append to the tasks already held.
 */
package com.jaltalor.soda.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TaskList implements XmlSerializable, BinarySerializable {

	public static final String TASK_LIST="TASKLIST";
	
	Vector m_tasks = new Vector();

	public TaskList() {
	}
	
	public void addTask(Task task) {
		m_tasks.addElement(task);
	}
	
	// the task enumeration is returned without sorting
	public Enumeration getTasks() {
		return m_tasks.elements();
	}

	public Enumeration getTasks(GeneralUtils.Comparator comp) {
		// Exactly two tasks are ordered by a single compare-and-swap. Every other size, including
		// empty with range 0 to -1, goes to GeneralUtils.quicksort.
		if (m_tasks.size() == 2) {
			if (comp.compare(m_tasks.elementAt(0), m_tasks.elementAt(1))>0) {
				Task temp = (Task)m_tasks.elementAt(0);
				m_tasks.setElementAt(m_tasks.elementAt(1), 0);
				m_tasks.setElementAt(temp, 1);
			}
		} else {
			GeneralUtils.quicksort(m_tasks, comp, 0, m_tasks.size()-1);
		}
		return m_tasks.elements();
	}
	
	public Task getTask(int taskID) {
		Task task;
		for (Enumeration e = m_tasks.elements(); e.hasMoreElements();) {
			task = (Task)e.nextElement();
			if (task.getTaskID() == taskID) {
				return task;
			}
		}
		return null;
	}
	
    public void removeTask(Task task) {
        // indexOf relies on Task.equals, which matches on task ID, so this removes the first task
        // with the same ID even if it is a different object.
        int pos = m_tasks.indexOf(task);
       
        if (pos >= 0) {
            m_tasks.removeElementAt(pos);
        }
	}
	
	public void removeAllTasks() {
		m_tasks.removeAllElements();
	}
	
	public int getNumTasks() {
		return m_tasks.size();
	}

	// interfaces
	public void parse(XmlPullParser parser) 
	throws XmlPullParserException, IOException {
		// The parser must be fresh, still at the start of the document.
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		parser.next();
		parser.require(XmlPullParser.START_TAG, null, TASK_LIST);

		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			if (tag.equalsIgnoreCase(Task.TASK)) {
				Task t = new Task();
				t.parse(parser);
				addTask(t);
			} else {
				GeneralUtils.parserSkipTag(parser);
			}

			// Each child, whether parsed or skipped, must leave the parser on its own end tag.
			parser.require(XmlPullParser.END_TAG, null, tag);
		}
		parser.require(XmlPullParser.END_TAG, null, TASK_LIST);
		parser.next();
		parser.require(XmlPullParser.END_DOCUMENT, null, null);
	}

	public void serialize(XmlSerializer serializer) 
	throws IOException {
		serializer.startDocument(null, null);
		serializer.startTag(null, TASK_LIST);
		for (Enumeration e = getTasks(); e.hasMoreElements();) {
			Task task = (Task)e.nextElement();
			task.serialize(serializer);
		}
		serializer.endTag(null, TASK_LIST);
		serializer.endDocument();
	}

	public void serialize(DataOutput out, int version) throws IOException {
		out.writeInt(getNumTasks());
		
		for (Enumeration e = getTasks(); e.hasMoreElements();) {
			Task task = (Task)e.nextElement();
			task.serialize(out, version);
		}
	}
	
	public void deserialize(DataInput in) throws IOException {
		int numTasks = in.readInt();
		
		for (int i = 0; i < numTasks; i++) {
			Task task = new Task();
			task.deserialize(in);	
			addTask(task);
		}
	}
}
