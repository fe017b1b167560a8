/*
 * Holds a polynomial as a list of coefficient and exponent terms in the order they were added, and
 * prints them joined by " + ". solve() merges like powers into constant, linear and square
 * coefficients, then returns a root. It handles only the constant-only and linear cases.
 */
package com.lanretix.euclid;

import java.util.Vector;

public class Polynomial
{

   Vector mTerms;
 
   public Polynomial()
   {
      mTerms = new Vector();
   }

   public void addTerm(BigNumber coefficient, BigNumber exponent)
   {
      PolynomialTerm term = new PolynomialTerm(coefficient,exponent);
      mTerms.addElement(term);
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      int size = mTerms.size();
      for( int i=0;i<size;i++)
      {
         PolynomialTerm term = (PolynomialTerm) mTerms.elementAt(i);
         if ( i != 0 )
            buf.append(" + ");
         buf.append( term.toString() );
      }
      return buf.toString();
   }

   /**
    * Other exponents make this throw before any root is formed.
    */
   public BigNumber solve() throws Exception
   {
      BigNumber c0 = null;
      BigNumber c1 = null;
      BigNumber c2 = null;
      int size = mTerms.size();
      for( int i=0;i<size;i++)
      {
         PolynomialTerm term = (PolynomialTerm) mTerms.elementAt(i);
         BigNumber exponent = term.getExponent();
         BigNumber coefficient = term.getCoefficient();
         // A repeated exponent adds its coefficient to the one seen earlier.
         if ( exponent.equals(BigNumber.ZERO) )
            c0 = c0 == null ? coefficient : c0.add(coefficient);
         else if ( exponent.equals(BigNumber.ONE) )
            c1 = c1 == null ? coefficient : c1.add(coefficient);
         else if ( exponent.equals(BigNumber.TWO) )
            c2 = c2 == null ? coefficient : c2.add(coefficient);
         else
            throw new Exception("Exponent = " + exponent + " not supported yet.");
      }
      // With no constant term, every remaining term has a factor of x, so x = 0 is a root.
      if ( c0 == null )
         return BigNumber.ZERO;
      // A constant-only equation c0 = 0 holds for any x when c0 is zero, and zero is returned;
      // otherwise no x satisfies it.
      if ( c1 == null && c2 == null )
      {
         if ( c0.equals(BigNumber.ZERO) )
            return BigNumber.ZERO;
         throw new Exception("No solutions.");
      }
      // Linear case c0 + c1·x = 0 gives x = −c0/c1; for example, 3 + 2x gives −3/2.
      if ( c2 == null )
         return c0.divide(c1).negate();

      throw new Exception("Quadratics not supported yet");
   }

   /**
    * One coefficient and exponent pair; it prints as "c" for exponent 0, "(c) * x" for exponent 1,
    * or "(c) * x ^ e" otherwise, such as "(2) * x ^ 2".
    */
   class PolynomialTerm
   {
      public PolynomialTerm(BigNumber coefficient, BigNumber exponent)
      {
         mCoefficient = coefficient;
         mExponent = exponent;
      }

      public final BigNumber getCoefficient()
      {
         return mCoefficient;
      }

      public final BigNumber getExponent()
      {
         return mExponent;
      }

      public String toString()
      {
         if ( mExponent.equals(BigNumber.ZERO) )
            return mCoefficient.toString();
         if ( mExponent.equals(BigNumber.ONE) )
            return "(" + mCoefficient + ") * x";
         return "(" + mCoefficient + ") * x ^ " + mExponent;
      }

      private BigNumber mCoefficient;
      private BigNumber mExponent;
   }


}
