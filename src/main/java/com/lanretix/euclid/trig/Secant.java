/*
 * Approximates sec(x) = 1/cos(x) on the argument less its nearest multiple of 2pi. Each pass adds
 * one term of 1 - x^2/2! + x^4/4! ... to cosSum and takes the reciprocal of that partial sum. The
 * loop ends when two successive reciprocals differ by at most interval, and the result spans both.
 */
package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class Secant extends TrigFunction
{
    public Secant(BigNumber num)
    {
        super(num);
    }


    protected String getFunctionName()
    {
        return "sec";
    }


    protected RationalRange
    updateRationalRange(BigRational interval) throws Exception
    {
        // Terms are bounded to interval squared, finer than the stopping tolerance.
        BigRational intervalSquare = interval.multiply(interval);
        
        BigNumber arg = reducedArg(2);
        BigNumber x = BigNumber.ONE;
        BigNumber x2 = arg.multiply(arg);
        RationalRange oldApprox = RationalRange.ZERO;
        
        BigInteger k = BigInteger.ZERO;
        BigInteger denomTerm = BigInteger.ONE;
        RationalRange cosSum = RationalRange.ZERO;
        
        for (;;)
        {
            RationalRange innerTerm = x.divide(denomTerm).rationalRange(intervalSquare);

            if (BigIntegerUtils.isEven(k))
                cosSum = cosSum.add(innerTerm);
            else
                cosSum = cosSum.subtract(innerTerm);
            
            BigInteger twoK = k.multiply(BigIntegerUtils.TWO);
            // Keeps denomTerm at (2k)! for the next term: 2 after k = 0, 24 after k = 1.
            denomTerm = denomTerm.multiply(twoK.add(BigInteger.ONE)).multiply(twoK.add(BigIntegerUtils.TWO));
            x = x.multiply(x2);
            k = k.add(BigInteger.ONE);
            RationalRange newApprox = cosSum.multiplicativeInverse();
            if (oldApprox.subtract(newApprox).abs().isLessThanOrEqualTo(interval))
                return RationalRange.merge(oldApprox, newApprox);
            oldApprox = newApprox;
            
        }
        
    }
}
