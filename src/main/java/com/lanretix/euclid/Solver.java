/*
 * Solves an equation given as text: it parses the text into an Expression, turns that into a
 * Polynomial and returns that polynomial's root. Each call uses its own instance.
 */
package com.lanretix.euclid;

public class Solver
{
   public static BigNumber solve(String function) throws Exception
   {
      return new Solver(function).solve();
   }

   private Solver(String function)
   {
      mFunction = function;
   }

   private BigNumber solve() throws Exception
   {
      mExpression = Expression.parse(mFunction);
      mPolynomial = mExpression.toPolynomial();
      return mPolynomial.solve( );
   }

   private Expression mExpression;
   private Polynomial mPolynomial;
   private String mFunction;

}
