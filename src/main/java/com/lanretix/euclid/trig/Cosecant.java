/*
 * Approximates csc(x) = 1/sin(x). Each pass adds one term of the sine series x - x^3/3! + x^5/5!
 * ... to sinSum and takes the reciprocal of that partial sum. The loop ends when two successive
 * reciprocals differ by at most interval, and the answer spans both.
 */
package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class Cosecant extends TrigFunction
{
    public Cosecant(BigNumber num)
    {
        super(num);
    }


    protected String getFunctionName()
    {
        return "csc";
    }


    protected RationalRange
    updateRationalRange(BigRational interval) throws Exception
    {
        // Each term is bounded to interval squared, tighter than the final tolerance.
        BigRational intervalSquare = interval.multiply(interval);
        
        // Sine's period is 2pi, so the argument is first cut to within pi of zero.
        BigNumber x = reducedArg(2);
        BigNumber x2 = x.multiply(x);
        RationalRange oldApprox = RationalRange.ZERO;
        
        BigInteger k = BigInteger.ZERO;
        BigInteger denomTerm = BigInteger.ONE;
        RationalRange sinSum = RationalRange.ZERO;
        
        for (;;)
        {
            RationalRange innerTerm = x.divide(denomTerm).rationalRange(intervalSquare);

            if (BigIntegerUtils.isEven(k))
                sinSum = sinSum.add(innerTerm);
            else
                sinSum = sinSum.subtract(innerTerm);
            
            x = x.multiply(x2);
            k = k.add(BigInteger.ONE);
            BigInteger twoK = k.multiply(BigIntegerUtils.TWO);
            // Keeps denomTerm at (2k+1)!: 1, then 1*2*3 = 6, then 6*4*5 = 120.
            denomTerm = denomTerm.multiply(twoK).multiply(twoK.add(BigInteger.ONE));
            RationalRange newApprox = sinSum.multiplicativeInverse();
            if (oldApprox.subtract(newApprox).abs().isLessThanOrEqualTo(interval))
                return RationalRange.merge(oldApprox, newApprox);
            oldApprox = newApprox;
            
        }
    }
}
