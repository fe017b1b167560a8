/*
 * Maps function names to Function objects in a Hashtable, where a later add with the same name
 * replaces the earlier definition. eval takes a full call text, splits off the name and hands the
 * text from the first '(' on to that Function's eval.
 */
package com.lanretix.euclid;

import java.util.Enumeration;
import java.util.Hashtable;

public class FunctionTable
{
    public FunctionTable()
    {
        m_hashTable = new Hashtable(997);
    }

    public void add(String name, String variables, String value)
    {
        Function func = new Function(name, variables, value);
        m_hashTable.put(name, func);
    }

    public void clear()
    {
        m_hashTable.clear();
    }

    public boolean lookup(String name)
    {
        return (m_hashTable.get(name) != null);
    }

    public Function getFunction(String name)
    {
        return (Function)m_hashTable.get(name);
    }

    public MathValue eval(String full_value) throws Exception
    {
        // The function name is everything in front of the "(", without trailing spaces.
        int param_start = full_value.indexOf('(');
        String func_params = full_value.substring(param_start, full_value.length());
        // pos starts just before '(' and backs over spaces, so "f (2)" yields the name "f".
        int pos = param_start - 1;
        while (full_value.charAt(pos) == ' ') --pos;
        
        String name = full_value.substring(0, pos + 1);
        return eval(name, func_params);
    }
    
    public MathValue eval(String name, String params) throws Exception
    {
        // A name that was never added makes get return null and this call throw a
        // NullPointerException; lookup tells whether the name exists.
        return ((Function)m_hashTable.get(name)).eval(params);
    }

    public Enumeration getEntries()
    {
        return m_hashTable.elements();
    }

    public Enumeration getKeys()
    {
        return m_hashTable.keys();
    }
    
    private Hashtable m_hashTable;
}
