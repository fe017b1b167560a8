/*
 * Maps variable names to MathValue objects; getKeys and getEntries enumerate the same Hashtable.
 */
package com.lanretix.euclid;

import java.util.Enumeration;
import java.util.Hashtable;

public class VarTable
{
    public String add(MathValue mv)
    {
        // Probes v0, v1, ... for the first free name; with v0 and v1 taken, the value is stored as
        // v2.
        for (int i = 0; ; i++)
        {
            String varName = "v" + i;
            if (lookup(varName) == null)
            {
                add(varName, mv);
                return varName;
            }
        }
    }

    public void add(String name, MathValue mv)
    {
        // An existing name is overwritten.
        m_hashTable.put(name, mv);
    }


    public void clear()
    {
        m_hashTable.clear();
    }


    public MathValue lookup(String name)
    {
        MathValue val;
        // A stored object of another type reads as null, the same as a missing name.
        try
        {
            val = (MathValue) m_hashTable.get(name);
        }
        catch (ClassCastException ex)
        {
            val = null;
        }
        
        return val;
    }

    
    public Enumeration getEntries()
    {
        return m_hashTable.elements();
    }


    public Enumeration getKeys()
    {
        return m_hashTable.keys();
    }
        
    private Hashtable m_hashTable = new Hashtable(997);
}
