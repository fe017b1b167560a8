/*
 * A two-level table of algebraic terms: the outer key is a term's m_R text and its value is an
 * inner Hashtable keyed by m_N text. clone() copies both levels of tables, but the term objects
 * are shared, because Hashtable.clone copies only references.
 */
package com.lanretix.euclid;

import java.util.Enumeration;
import java.util.Hashtable;

class TermsTable extends Hashtable
{
   /**
    * Creates a table holding newTerm, keyed by its R value and then its N value.
    */
   public TermsTable(AlgebraicTerm newTerm)
   {
      Hashtable newHash = new Hashtable();

      // A null term prints a stack trace and ends the whole process with status −1.
      if ( newTerm == null )
      {
          System.out.println("NULL TERM");
          (new Exception()).printStackTrace();
          System.exit(-1);
      }
      newHash.put(newTerm.m_N.toString(), newTerm);
      super.put( newTerm.m_R.toString(), newHash );
   }

   public TermsTable()
   {
   }

   public Object clone()
   {
      TermsTable newThis = new TermsTable();
      for(Enumeration e = keys(); e.hasMoreElements();)
      {
          String key = (String)e.nextElement();
          newThis.put(key, ((Hashtable)get(key)).clone());
      }

      return newThis;
   }
 
}
