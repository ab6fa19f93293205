/*
 * Stores a set of integers in insertion order with no duplicates, and converts it to and from a
 * braced, comma-separated text form such as "{3,1}". include and exclude keep the no-duplicate
 * rule, which the equality, subset and superset tests rely on when they compare sizes before
 * checking membership. Variable stores sets in this text form and parses them back on demand.
 */
package com.jaltalor.soda.common.response;

import java.util.Vector;

public class SetVariable {

    private static final char SET_START = '{';

    private static final char SET_END = '}';

    private static final char SET_DELIMITER = ',';

    /**
     * Holds Integer objects; indexOf finds them by value through Integer.equals, and each
     * membership check is linear in the set size.
     */
    private Vector m_set = new Vector();

    public void include(int value) {
        Integer intval = new Integer(value);
        if (m_set.indexOf(intval) < 0) {
            m_set.addElement(intval);
        }
    }

    public int valueAt(int index) {
        return ((Integer)m_set.elementAt(index)).intValue();
    }

    public void exclude(int value) {
        Integer intval = new Integer(value);
        int index = m_set.indexOf(intval);
        if (index >= 0) {
            m_set.removeElementAt(index);
        }
    }

    public boolean selected(int value) {
        Integer intval = new Integer(value);
        return m_set.indexOf(intval)>=0;
    }

    public void excludeAll() {
        m_set.removeAllElements();
    }

    public int size() {
        return m_set.size();
    }

    public String toString() {
        return toString(this);
    }

    /**
     * Order follows insertion: including 3, then 1, then 3 again gives "{3,1}"; an empty set gives
     * "{}".
     */
    public static String toString(SetVariable setVar) {
        StringBuffer buf = new StringBuffer();
        buf.append(SET_START);
        int valCount = 0;
        for (int v=0; v<setVar.size(); v++) {
            if (valCount>0) {
                buf.append(SET_DELIMITER);
            }
            buf.append(Integer.toString(setVar.valueAt(v)));
            valCount++;
        }
        buf.append(SET_END);
        return buf.toString();
    }

    /**
     * An empty string yields an empty set, as does "{}". For "{3,1}" the loop parses "3" between
     * indexes 1 and 2, then finds no further comma, uses the closing brace at 4 as the end and
     * parses "1". Whitespace or an empty element, as in "{1, 2}" or "{,1}", makes parseInt fail,
     * and that failure is rethrown as SetFormatException.
     */
    public static SetVariable parseSet(String str) throws SetFormatException, NumberFormatException {
        SetVariable setVar = new SetVariable();
        if (str.length()==0) {
            return setVar;
        } else if ((str.length()<1) || (str.charAt(0)!=SET_START)) {
            throw new SetFormatException("Not a set. Missing start "+String.valueOf(SET_START));
        } else if ((str.length()<2) || (str.charAt(str.length()-1)!=SET_END)) {
            throw new SetFormatException("Not a set. Missing end "+String.valueOf(SET_END));
        } else {
            int nextIndex = 1;
            try {
                while (nextIndex < str.length()-1) {
                    int delimIndex = str.indexOf(SET_DELIMITER,nextIndex);
                    if (delimIndex<0) {
                        delimIndex=str.length()-1;
                    }
                    int value = Integer.parseInt(str.substring(nextIndex,delimIndex));
                    setVar.include(value);
                    nextIndex = delimIndex+1;
                }
            } catch (Exception e) {
                throw new SetFormatException("Failed to parse set value "+str);
            }
        }
        return setVar;
    }

    /**
     * Element order is ignored, so "{1,2}" equals "{2,1}". Equal sizes plus every element of this
     * set being present in the other is enough, because neither side holds duplicates.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof SetVariable) {
            SetVariable setVar = (SetVariable) obj;
            if (this.size()==setVar.size()) {
                for (int s=0; s<this.size(); s++) {
                    int value = this.valueAt(s);
                    if (!setVar.selected(value)) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public boolean superset(SetVariable set) {
        boolean result = false;
        if (this.size()>=set.size()) {
            for (int s=0; s<set.size(); s++) {
                int value = set.valueAt(s);
                if (!this.selected(value)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public boolean subset(SetVariable set) {
        boolean result = false;
        if (this.size()<=set.size()) {
            for (int s=0; s<this.size(); s++) {
                int value = this.valueAt(s);
                if (!set.selected(value)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

}
