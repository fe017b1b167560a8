/*
 * Gives cosine a symbolic and a numeric form. simplify brings the argument into (-pi, pi] modulo
 * 2pi and returns exactly 1 at 0 and -1 at pi; otherwise it returns a Cosine of the reduced
 * argument. updateRationalRange sums the series 1 - x^2/2! + x^4/4! ... on the stored argument
 * until a term is no larger than interval.
 */
package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigIntegerUtils;
import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.Pi;
import com.lanretix.euclid.RationalRange;

import java.math.BigInteger;

public class Cosine extends TrigFunction
{
    public static BigNumber simplify(BigNumber number) throws Exception 
    {
        // A rational multiple of pi is reduced on its coefficient, which compares exactly, into
        // (-1, 1]: cos(2pi) = 1 and cos(3pi) = -1.
        BigNumber coeffn = number.divide(Pi.s_instance);
        if (coeffn.isRational())
        {
            BigRational c = coeffn.toRational();
            // Takes the coefficient modulo 2 into [0, 2); for 7/2 this gives 7/2 - 1*2 = 3/2,
            // which the next step moves to -1/2.
            c = c.subtract(c.divide(BigRational.TWO).floor().multiply(BigRational.TWO));
            if (c.compareTo(BigRational.ONE) > 0)
                c = c.subtract(BigRational.TWO);
            if (c.isZero())
                return BigNumber.ONE;
            if (c.compareTo(BigRational.ONE) == 0)
                return BigNumber.fromString("-1");
            // The argument is rebuilt only when reduction changed the coefficient.
            if (c.compareTo(coeffn.toRational()) != 0)
                number = Pi.s_instance.multiply(BigNumber.fromRational(c));
            return new Cosine(number);
        }
        // For other arguments the same reduction uses BigNumber floor and comparison.
        BigNumber twopi = Pi.s_instance.multiply(BigNumber.TWO);
        BigInteger twopicoeff = number.divide(twopi).intFloor();
        if (twopicoeff.compareTo(BigInteger.ZERO) != 0)
            number = number.subtract(twopi.multiply(twopicoeff));

        // After the floor step the argument is in [0, 2pi); this maps (pi, 2pi) to (-pi, 0).
        if (number.compareTo(Pi.s_instance) > 0)
        {
            number = number.subtract(twopi);
        }
        
        if (number.equals(BigNumber.ZERO))
            return BigNumber.ONE;
        else if (number.equals(Pi.s_instance))
            return BigNumber.fromString("-1");
        else
            return new Cosine(number);
    }
    
    public Cosine(BigNumber num)
    {
        super(num);
    }

    
    protected String getFunctionName()
    {
        return "cos";
    }


    protected RationalRange
    updateRationalRange(BigRational interval) throws Exception
    {
        BigRational intervalSquare = interval.multiply(interval);
        
        // x holds arg^(2k), starting at the constant term 1.
        BigNumber x = BigNumber.ONE;
        BigNumber x2 = m_trigArg.multiply(m_trigArg);
        RationalRange sum = RationalRange.ZERO;
        
        BigInteger k = BigInteger.ZERO;
        BigInteger denomTerm = BigInteger.ONE;
        
        for (;;)
        {
            BigNumber tmp = x.divide(denomTerm);
            RationalRange innerTerm = tmp.rationalRange(intervalSquare);

            // The terms x^(2k)/(2k)! are never negative, so no abs is taken here.
            if (innerTerm.isLessThanOrEqualTo(interval))
            {
                if (BigIntegerUtils.isEven(k))
                    return RationalRange.merge(sum,
                                               sum.add(innerTerm));
                else
                    return RationalRange.merge(sum.subtract(innerTerm),
                                               sum);
            }
                

            // Signs alternate: even k adds, odd k subtracts.
            if (BigIntegerUtils.isEven(k))
            {
                sum = sum.add(innerTerm);
            }
            else
            {
                sum = sum.subtract(innerTerm);
            }

            BigInteger twoK = k.multiply(BigIntegerUtils.TWO);
            // Keeps denomTerm at (2k)!: 1, then 1*1*2 = 2, then 2*3*4 = 24.
            denomTerm = denomTerm.multiply(twoK.add(BigInteger.ONE)).multiply(twoK.add(BigIntegerUtils.TWO));
            x = x.multiply(x2);
            k = k.add(BigInteger.ONE);
        }
    }
}
