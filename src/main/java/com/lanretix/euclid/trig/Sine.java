/*
 * Gives sine a symbolic and a numeric form. simplify undoes an arcsin, returns exact values for a
 * few rational multiples of pi and otherwise wraps the argument in a Sine. updateRationalRange
 * reduces the argument to within pi of zero by whole turns and sums x - x^3/3! + x^5/5! ... until
 * a term's size is no larger than interval.
 */
package com.lanretix.euclid.trig;

import com.lanretix.euclid.AlgebraicTerm;
import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.Pi;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class Sine extends TrigFunction
{
    public static BigNumber simplify(BigNumber number) throws Exception
    {
        if (number instanceof ArcSine)
        {
            ArcSine asin = (ArcSine) number;
            // sin(arcsin(y)) = y for every y that arcsin accepts.
            return asin.getArg();
        }
        else
        {
            // The quotient is rational when the argument is a rational multiple of pi; pi/6 gives
            // 1/6.
            BigNumber coeffn = number.divide(Pi.s_instance);
            if (coeffn.isRational())
            {
                BigNumber pimultiple = simplifyMultipleOfPi(coeffn.toRational());
                // null means the coefficient has no exact entry, so the value stays symbolic.
                if (pimultiple != null)
                    return pimultiple;
            }

            return new Sine(number);
        }
    }

    
    /**
     * Matches only the exact coefficients 0, 1/6, 1/4, 1/3 and 1/2; any other, such as 5/6, 1 or
     * -1/6, returns null.
     */
    private static BigNumber simplifyMultipleOfPi(BigRational coeffn)
        throws Exception
    {
        if (coeffn.compareTo(BigRational.ZERO) == 0) // sin(0) = 0
            return BigNumber.ZERO;
        else if (coeffn.compareTo(new BigRational(1, 6)) == 0) // sin(pi/6) = 1/2
            return BigNumber.fromRational(BigRational.HALF);
        else if (coeffn.compareTo(new BigRational(1, 4)) == 0) // sin(pi/4) = sqrt(2)/2
            return BigNumber.fromAlgebraicTerm
                (new AlgebraicTerm(BigRational.HALF, BigRational.TWO,
                                   BigRational.HALF));
        else if (coeffn.compareTo(new BigRational(1, 3)) == 0) // sin(pi/3) = sqrt(3)/2
            return BigNumber.fromAlgebraicTerm
                (new AlgebraicTerm(BigRational.HALF, new BigRational("3"),
                                   BigRational.HALF));
        else if (coeffn.compareTo(BigRational.HALF) == 0) // sin(pi/2) = 1
            return BigNumber.ONE;
        
        
        else
            return null;
    }



    public Sine(BigNumber num)
    {
        super(num);
    }


    protected String getFunctionName()
    {
        return "sin";
    }


    protected RationalRange
    updateRationalRange(BigRational interval) throws Exception
    {
        BigRational intervalSquare = interval.multiply(interval);
        
        // Reducing by whole turns of 2pi keeps x within pi of zero, where the series needs fewer
        // terms.
        BigNumber x = reducedArg(2);
        BigNumber x2 = x.multiply(x);
        RationalRange sum = RationalRange.ZERO;
        
        BigInteger k = BigInteger.ZERO;
        BigInteger denomTerm = BigInteger.ONE;

        for (;;)
        {
            BigNumber tmp = x.divide(denomTerm);
            RationalRange innerTerm;
            // A rational term is kept exactly as a single-value range instead of being bounded.
            if (tmp.isRational())
                innerTerm = new RationalRange(tmp.toRational());
            else
                innerTerm = tmp.rationalRange(intervalSquare);

            // Once a term's size is within interval, the result spans sum and sum with that term
            // applied: added for even k, subtracted for odd k.
            if (innerTerm.abs().isLessThanOrEqualTo(interval))
            {
                if (BigIntegerUtils.isEven(k))
                    return RationalRange.merge(sum,
                                               sum.add(innerTerm));
                else
                    return RationalRange.merge(sum.subtract(innerTerm),
                                               sum);
            }
                

            // Signs alternate: even k adds the term, odd k subtracts it.
            if (BigIntegerUtils.isEven(k))
            {
                sum = sum.add(innerTerm);
            }
            else
            {
                sum = sum.subtract(innerTerm);
            }

            x = x.multiply(x2);
            k = k.add(BigInteger.ONE);
            BigInteger twoK = k.multiply(BigIntegerUtils.TWO);
            // Keeps denomTerm at (2k+1)!: 1*2*3 = 6 at k = 1, then 6*4*5 = 120 at k = 2.
            denomTerm = denomTerm.multiply(twoK).multiply(twoK.add(BigInteger.ONE));
        }
        
    }
}
