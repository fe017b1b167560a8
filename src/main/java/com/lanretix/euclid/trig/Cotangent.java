/*
 * Approximates cot(x) = cos(x)/sin(x) by summing both series in one loop, on the argument less its
 * nearest multiple of pi, which is cotangent's period. After each pass it divides the partial
 * sums. It ends when two successive ratios differ by at most interval and returns a range spanning
 * both.
 */
package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class Cotangent extends TrigFunction
{
    public Cotangent(BigNumber num)
    {
        super(num);
    }


    protected String getFunctionName()
    {
        return "cot";
    }


    protected RationalRange
    updateRationalRange(BigRational interval) throws Exception
    {
        BigRational intervalSquare = interval.multiply(interval);
        
        BigNumber arg = reducedArg(1);
        BigNumber cosx = BigNumber.ONE;
        RationalRange oldApprox = RationalRange.ZERO;
        
        BigInteger k = BigInteger.ZERO;
        BigInteger denomTerm = BigInteger.ONE;
        RationalRange cosSum = RationalRange.ZERO;
        RationalRange sinSum = RationalRange.ZERO;
        
        for (;;)
        {
            BigInteger twoK = k.multiply(BigIntegerUtils.TWO);
            
            // cosx holds arg^(2k) and denomTerm holds (2k)! here; for k = 1 the term is arg^2/2.
            RationalRange innerTerm1 =
                cosx.divide(denomTerm).rationalRange(intervalSquare);

            BigNumber sinx = cosx.multiply(arg);
            // Raising denomTerm to (2k+1)! pairs arg^(2k+1) with its factorial, e.g. arg^3/6 at k
            // = 1.
            denomTerm = denomTerm.multiply(twoK.add(BigInteger.ONE));
            RationalRange innerTerm2 =
                sinx.divide(denomTerm).rationalRange(intervalSquare);

            cosx = sinx.multiply(arg);
            // denomTerm is now (2k+2)!, ready for the next cosine term: 2 after k = 0, 24 after k
            // = 1.
            denomTerm = denomTerm.multiply(twoK.add(BigIntegerUtils.TWO));
            
            // Both series alternate in step, so one parity test signs both terms.
            if (BigIntegerUtils.isEven(k))
            {
                cosSum = cosSum.add(innerTerm1);
                sinSum = sinSum.add(innerTerm2);
            }
            else
            {
                cosSum = cosSum.subtract(innerTerm1);
                sinSum = sinSum.subtract(innerTerm2);
            }
            k = k.add(BigInteger.ONE);
            RationalRange newApprox = cosSum.divide(sinSum);
            if (oldApprox.subtract(newApprox).abs().isLessThanOrEqualTo(interval))
                return RationalRange.merge(oldApprox, newApprox);
            oldApprox = newApprox;
            
        }
        
    }
}
