/*
 * Gives tangent a symbolic and a numeric form. simplify undoes an arctan and otherwise wraps the
 * argument in a Tangent. updateRationalRange sums the cosine and sine series together on the
 * argument less its nearest multiple of pi, which is tangent's period. After each pass it divides
 * the sine sum by the cosine sum, and it ends when two successive ratios differ by at most
 * interval, returning a range spanning both.
 */
package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class Tangent extends TrigFunction
{
    public static BigNumber simplify(BigNumber number)
    {
        if (number instanceof ArcTangent)
        {
            ArcTangent atan = (ArcTangent) number;
            // tan(arctan(y)) = y for every y.
            return atan.getArg();
        }
        else
        {
            return new Tangent(number);
        }
    }

    
    public Tangent(BigNumber num)
    {
        super(num);
    }


    protected String getFunctionName()
    {
        return "tan";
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
            
            // cosx holds arg^(2k) and denomTerm holds (2k)!: the term is 1 at k = 0 and arg^2/2 at
            // k = 1.
            RationalRange innerTerm1 =
                cosx.divide(denomTerm).rationalRange(intervalSquare);

            BigNumber sinx = cosx.multiply(arg);
            // denomTerm becomes (2k+1)!, so the sine term is arg^(2k+1)/(2k+1)!, e.g. arg^3/6 at k
            // = 1.
            denomTerm = denomTerm.multiply(twoK.add(BigInteger.ONE));
            RationalRange innerTerm2 =
                sinx.divide(denomTerm).rationalRange(intervalSquare);

            cosx = sinx.multiply(arg);
            // denomTerm is now (2k+2)!, the next cosine term's denominator: 2 after k = 0, 24
            // after k = 1.
            denomTerm = denomTerm.multiply(twoK.add(BigIntegerUtils.TWO));
            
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
            RationalRange newApprox = sinSum.divide(cosSum);
            if (oldApprox.subtract(newApprox).abs().isLessThanOrEqualTo(interval))
                return RationalRange.merge(oldApprox, newApprox);
            oldApprox = newApprox;
            
        }
    }
}
