/*
 * Abstract base for script containers that keeps the client context and script engine given to its
 * constructor and leaves variable access and function calls to subclasses.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.response.Variable;

import java.util.Vector;

import murlen.util.fscriptME.FSException;

/**
 * An abstract class that describes an object to facilitate running a scripting container.
 */
public abstract class ClientScriptAbstractContainer {
    
    /**
     * Set only by the constructor and protected so subclasses can use them directly.
     */
    protected ClientContext m_clientContext = null;
    protected ClientScriptEngine m_engine = null;

    public ClientScriptAbstractContainer(ClientContext ctx,ClientScriptEngine engine) {
        m_clientContext = ctx;
        m_engine = engine;
    }

    public abstract Object setSystemVar(Integer lineno, String key, Object val) throws FSException;
    public abstract Object getVar(Integer lineno, String key) throws FSException;
    /**
     * Unlike the other hooks, which throw FSException, this may throw any Exception.
     */
    public abstract void setVariableVar(Variable var, String key, Object val) throws Exception;
    public abstract Object callVariableFunction(Integer lineno, String varname, Vector param) throws FSException;
    public abstract Object callFunction(Integer lineno, Vector param) throws FSException;
}
