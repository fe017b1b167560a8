package com.lanretix.euclid.trig;

import com.lanretix.euclid.BigNumber;
import com.lanretix.euclid.BigRational;
import com.lanretix.euclid.Pi;
import com.lanretix.euclid.RationalRange;
import com.lanretix.euclid.TranscendentalNumber;

import java.math.BigInteger;

/**
   Base class for trigonometric functions
 */
public class TrigFunction extends TranscendentalNumber
{
    /**
     * Uses kTrigFunction_any, for which getFunctionName falls to the default branch and reports
     * "arccos".
     */
    public TrigFunction(BigNumber num)
    {
        this(kTrigFunction_any, num);
    }

    
    public TrigFunction(int trigFunction, BigNumber trigArg)
    {
        m_trigFunction = trigFunction;
        m_trigArg = trigArg;
    }


    /**
     * Renders as name(arg), with the argument written in the given radix.
     */
    public String toString(int radix)
    {
        String name = getFunctionName();
        StringBuffer sb = new StringBuffer().append(name);
        sb.append("(");
        sb.append(m_trigArg.toString(radix));
        sb.append(")");
        return sb.toString();
    }


    protected BigNumber getArg()
    {
        return m_trigArg;
    }

    
    /**
     * Subclasses override this. Here any code other than arcsec, arccsc or arccot, including
     * kTrigFunction_any, yields "arccos".
     */
    protected String getFunctionName()
    {
        String name;

        switch (m_trigFunction)
        {
            case kTrigFunction_arcsec:
            {
                name = "arcsec";
                break;
            }

            case kTrigFunction_arccsc:
            {
                name = "arccsc";
                break;
            }

            case kTrigFunction_arccot:
            {
                name = "arccot";
                break;
            }

            case kTrigFunction_arccos:
            default:
            {
                name = "arccos";
                break;
            }
        }

        return name;
    }

    
    /**
     * The inverse functions named by the codes are found through ArcSine and ArcTangent:
     * arccos(x) = pi/2 - arcsin(x), arcsec(x) = arccos(1/x), arccsc(x) = arcsin(1/x) and
     * arccot(x) = pi/2 - arctan(x). Any other code throws; subclasses override this.
     */
    protected RationalRange
    updateRationalRange(BigRational interval) throws Exception
    {
        BigNumber halfPi = Pi.s_instance.divide(BigNumber.TWO);
        BigNumber value;
        switch (m_trigFunction)
        {
            case kTrigFunction_arccos:
                value = halfPi.subtract(new ArcSine(m_trigArg));
                break;
            case kTrigFunction_arcsec:
                value = halfPi.subtract(new ArcSine(m_trigArg.reciprocal()));
                break;
            case kTrigFunction_arccsc:
                value = new ArcSine(m_trigArg.reciprocal());
                break;
            case kTrigFunction_arccot:
                value = halfPi.subtract(new ArcTangent(m_trigArg));
                break;
            default:
                throw new Exception("Not yet implemented");
        }
        return value.rationalRange(interval);
    }

    /**
     * The argument less its nearest whole multiple of halfTurns * pi (2 for a full period, 1 for
     * tan and cot), so that a series starts from a small value, as Cosine.simplify reduces its
     * argument.
     */
    protected BigNumber reducedArg(int halfTurns) throws Exception
    {
        BigNumber period = Pi.s_instance.multiply(new BigNumber(halfTurns));
        BigInteger whole = m_trigArg.divide(period).intRound();
        if (whole.signum() == 0)
            return m_trigArg;
        return m_trigArg.subtract(period.multiply(new BigNumber(whole)));
    }


    
    //  Definition of constants
    //
    public final static int kTrigFunction_any = -1;

    //  Synonym for ArcCosine
    //
    public final static int kTrigFunction_arccos = 7;

    public final static int kTrigFunction_arcsec = 9;
    public final static int kTrigFunction_arccsc = 10;
    public final static int kTrigFunction_arccot = 11;

    
    private final int m_trigFunction;
    /**
     * Protected so that subclasses read the argument directly in their series.
     */
    protected final BigNumber m_trigArg;
}
