package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.Pi;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class ArcTangent extends TrigFunction
{
    /**
     * Collapses arctan(tan(y)) to y less its nearest multiple of pi, the principal value between
     * -pi/2 and pi/2; any other argument stays symbolic.
     */
    public static BigNumber simplify(BigNumber number) throws Exception
    {
        if (number instanceof Tangent)
        {
            Tangent tan = (Tangent) number;
            return tan.reducedArg(1);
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
        // The series converges slowly near 1 and not at all above it, so the argument is reduced
        // first: arctan(x) = +-pi/2 - arctan(1/x) for |x| > 1, and
        // arctan(x) = 2 * arctan(x / (1 + sqrt(1 + x^2))) for 1/2 < |x| <= 1.
        BigNumber size = m_trigArg.abs();
        if (size.compareTo(BigNumber.ONE) > 0)
        {
            BigNumber halfPi = Pi.s_instance.divide(BigNumber.TWO);
            if (m_trigArg.isNegative())
                halfPi = halfPi.negate();
            return halfPi.subtract(new ArcTangent(m_trigArg.reciprocal())).rationalRange(interval);
        }
        if (size.compareTo(BigNumber.fromRational(BigRational.HALF)) > 0)
        {
            BigNumber root = BigNumber.ONE.add(m_trigArg.multiply(m_trigArg)).squareRoot();
            BigNumber half = m_trigArg.divide(BigNumber.ONE.add(root));
            return new ArcTangent(half).multiply(BigNumber.TWO).rationalRange(interval);
        }

        BigRational intervalSquare = interval.multiply(interval);
        
        BigNumber x = m_trigArg;
        BigNumber x2 = m_trigArg.multiply(m_trigArg);
        RationalRange sum = RationalRange.ZERO;
        
        BigInteger k = BigInteger.ZERO;
        BigInteger denomTerm = BigInteger.ONE;

        for (;;)
        {
            RationalRange innerTerm = x.divide(denomTerm).rationalRange(intervalSquare);
            // Once a term's size is within interval, the result spans sum and the next partial
            // sum: that term is added when k is even and subtracted when k is odd.
            if (innerTerm.abs().isLessThanOrEqualTo(interval))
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
