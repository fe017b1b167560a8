package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.Pi;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class ArcSine extends TrigFunction
{
    /**
     * Collapses arcsin(sin(y)) to y when y is from -pi/2 to pi/2, the principal values; any other
     * argument stays symbolic.
     */
    public static BigNumber simplify(BigNumber number) throws Exception
    {
        if (number instanceof Sine
            && ((Sine) number).getArg().abs().compareTo(Pi.s_instance.divide(BigNumber.TWO)) <= 0)
        {
            Sine sin = (Sine) number;
            return sin.getArg();
        }
        else
        {
            return new ArcSine(number);
        }
    }

    
    public ArcSine(BigNumber num)
    {
        super(num);
    }


    protected String getFunctionName()
    {
        return "arcsin";
    }

    
    /** Series is x+(1/2)(x^3/3)+(1*3/(2*4))(x^5/5)+...
     */
    protected RationalRange
    updateRationalRange(BigRational interval) throws Exception
    {
        // Near 1 the series converges too slowly, so for |x| > 1/2 the value comes from
        // arcsin(x) = arctan(x / sqrt(1 - x^2)), and arcsin(+-1) = +-pi/2.
        BigNumber size = m_trigArg.abs();
        if (size.compareTo(BigNumber.fromRational(BigRational.HALF)) > 0)
        {
            BigNumber value;
            if (size.equals(BigNumber.ONE))
                value = Pi.s_instance.divide(BigNumber.TWO).multiply(m_trigArg);
            else
                value = new ArcTangent(m_trigArg.divide(BigNumber.ONE.subtract(m_trigArg.multiply(m_trigArg)).squareRoot()));
            return value.rationalRange(interval);
        }
        // Terms are evaluated to a precision of interval squared. Each term is factorialDiv *
        // x^(2k+1) / (2k+1): factorialDiv runs 1, 1/2, 3/8, ..., and factorial holds the odd
        // divisor 1, 3, 5, ...
        BigRational intervalSquare = interval.multiply(interval);
        BigNumber x = m_trigArg;
        BigNumber x2 = m_trigArg.multiply(m_trigArg);
        RationalRange sum = RationalRange.ZERO;
        BigInteger k = BigInteger.ZERO;
        BigInteger factorial = BigInteger.ONE;
        BigRational factorialDiv = BigRational.ONE;
        RationalRange innerTerm;
        for (;;)
        {
            innerTerm = x.multiply(factorialDiv).divide(factorial)
                .rationalRange(intervalSquare);

            BigInteger twoK = k.multiply(BigIntegerUtils.TWO);
            // Going from k to k+1 multiplies by (2k+1)/(2k+2); e.g. k=1 turns 1/2 into 3/8, giving
            // the term 3x^5/40.
            factorialDiv = factorialDiv.multiply(twoK.add(BigInteger.ONE))
                .divide(twoK.add(BigIntegerUtils.TWO));

            sum = sum.add(innerTerm);
            factorial = factorial.add(BigIntegerUtils.TWO);
            x = x.multiply(x2);
            k = k.add(BigInteger.ONE);
            // Stops once a term's size is within interval squared. With |x| <= 1/2 each term is at
            // most a quarter of the one before, so the tail lies between sum and sum plus that
            // term, on the side of the term's sign.
            if (innerTerm.abs().isLessThanOrEqualTo(intervalSquare))
                return RationalRange.merge(sum,
                                           sum.add(innerTerm));
            
        }
    }
}
