/*
 * The base for numbers with no algebraic form: toAlgebraic always throws, and isAlgebraic always
 * returns false.
 */
package com.lanretix.euclid;

public class TranscendentalNumber extends BigNumber
{
   public AlgebraicNumber toAlgebraic() throws Exception
   {
      throw new Exception( this + " is not algebraic" );
   }

   public boolean isAlgebraic()
   {
      return false;
   }

}
