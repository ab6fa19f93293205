/*
 * A single shared marker object: the private constructor leaves getNull as the only source, which
 * creates it on the first call and reuses it afterwards.
 */
package com.jaltalor.soda.client;

public class NullScriptObject {
   
    private static NullScriptObject m_nullObject = null;
    
    private NullScriptObject() {
    }
    
    public static NullScriptObject getNull() {
        if (m_nullObject == null) {
            m_nullObject = new NullScriptObject();
        }
        return m_nullObject;
    }
    
}
