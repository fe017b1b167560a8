/*
 * Computes pi as a narrowing rational range using Machin's formula, pi = 16·arctan(1/5) −
 * 4·arctan(1/239). Both arctangent series are summed one term at a time until two successive
 * results differ by at most the requested error. One shared instance prints as the symbol "pi" and
 * is compared with other numbers by narrowing ranges.
 */
package com.lanretix.euclid;

import java.math.BigInteger;

public class Pi extends TranscendentalNumber
{
   public static final Pi s_instance = new Pi();

   // private constructor is to enforce singleton design
   private Pi()
   {
   }

   public String toString(int maxNumDigits)
   {
      // The symbol is returned whatever digit count is asked for.
      return "pi";
   }

   protected RationalRange updateRationalRange(BigRational maxError) throws Exception
   {
      // denominator holds 2k+1, and power5 and power239 hold 5^(2k+1) and 239^(2k+1), so each term
      // is 1/((2k+1)·base^(2k+1)).
      BigInteger k = BigInteger.ZERO;
      BigInteger denominator = BigInteger.ONE;
      BigRational sum_5  = BigRational.ZERO;
      BigRational sum_239 = BigRational.ZERO;
      BigRational lastResult = BigRational.ZERO;
      BigInteger power5 = new BigInteger("5");
      BigInteger power239 = new BigInteger("239");
      for( ; ; )
      {
         BigRational term5 = ( new BigRational(power5.multiply(denominator) ) )
            .multiplicativeInverse();
         BigRational term239 = ( new BigRational(power239.multiply(denominator)) )
            .multiplicativeInverse();
         // The arctangent series alternate in sign: terms with even k are added and terms with odd
         // k are subtracted.
         if ( BigIntegerUtils.isEven(k) )
         {
            sum_5 = sum_5.add(term5);
            sum_239 = sum_239.add(term239);
         }
         else
         {
            sum_5 = sum_5.subtract(term5);
            sum_239 = sum_239.subtract(term239);
         }
         denominator = denominator.add(BigIntegerUtils.TWO);
         // Multiplying by the squared base moves each power from base^(2k+1) to base^(2k+3).
         power5 = power5.multiply(m_power5Squared);
         power239 = power239.multiply(m_power239Squared);
         k = k.add(BigInteger.ONE);
         // With k=0 this gives (4/5 − 1/239)·4 ≈ 3.18326, and with k=1 it gives about 3.14060, so
         // the step between them is about 0.0427.
         BigRational result = ( ( sum_5.multiply(m_four) )
            .subtract( sum_239 ) )
            .multiply(m_four);
         if ( result.subtract(lastResult).abs().compareTo(maxError) <= 0 )
         {
            BigRational min = lastResult;
            BigRational max = result;
            // The series alternate, so the newest result can be above or below the previous one;
            // the ends are swapped so that min is never above max.
            if ( lastResult.compareTo(result) > 0 )
            {
               min = result;
               max = lastResult;
            }
            return new RationalRange(min, max);
         }
         lastResult = result;
      }
   }

   public boolean canCompareToAny()
   {
      return true;
   }

   public int compareTo(BigNumber other) throws Exception
   {
      // Comparing pi with itself returns equality at once instead of narrowing two ranges of the
      // same value.
      if ( other == this )
         return 0;
      // The ranges are narrowed until they no longer overlap, or until they are equal to within
      // far less than any precision shown.
      return compareRanges(this, other);
   }

   final BigInteger m_four = new BigInteger("4");
   BigInteger m_power5Squared = new BigInteger("25");
   BigInteger m_power239Squared = new BigInteger("57121");

}
