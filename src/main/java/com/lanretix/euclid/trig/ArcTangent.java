package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class ArcTangent extends TrigFunction
{
    public static BigNumber simplify(BigNumber number)
    {
        if (number instanceof Tangent)
        {
            Tangent sin = (Tangent) number;
            return sin.getArg();
        }
        else
        {
            return new ArcTangent(number);
        }
    }


    public ArcTangent(BigNumber num)
    {
        super(num);
    }

    
    protected String getFunctionName()
    {
        return "arctan";
    }


    /**
     * Alternating series x - x^3/3 + x^5/5 - ...; terms are evaluated to a precision of interval
     * squared.
     */
    protected RationalRange
    updateRationalRange(BigRational interval) throws Exception
    {
        BigRational intervalSquare = interval.multiply(interval);
        
        BigNumber x = m_trigArg;
        BigNumber x2 = m_trigArg.multiply(m_trigArg);
        RationalRange sum = RationalRange.ZERO;
        
        BigInteger k = BigInteger.ZERO;
        BigInteger denomTerm = BigInteger.ONE;

        for (;;)
        {
            RationalRange innerTerm = x.divide(denomTerm).rationalRange(intervalSquare);
            // Once a term is within interval, the result spans sum and the next partial sum:
            // upward when k is even, since that term would be added, downward when k is odd.
            if (innerTerm.isLessThanOrEqualTo(interval))
            {
                if (BigIntegerUtils.isEven(k))
                    return RationalRange.merge(sum, sum.add(innerTerm));
                else
                    return RationalRange.merge(sum.subtract(innerTerm),
                                               sum);
            }
                

            // Even k adds and odd k subtracts, matching the series signs.
            if (BigIntegerUtils.isEven(k))
            {
                sum = sum.add(innerTerm);
            }
            else
            {
                sum = sum.subtract(innerTerm);
            }

            // The denominator walks the odd numbers 1, 3, 5, ... while x becomes x^(2k+1).
            denomTerm = denomTerm.add(BigIntegerUtils.TWO);
            x = x.multiply(x2);
            k = k.add(BigInteger.ONE);
        }
    }
}
