package com.lanretix.euclid;

import java.math.BigInteger;

/*

This class handles logarithmic expressions, BigNumber instances that look like

log(2)

lg(3)

log (base 7) of 5

The static simplify() methods don't always return a Logarithm.  If the
argument is found to be an integer power of the base, then we'll just
return the equivalent integer value.  For instance, we won't
represent "log(8) (base 2)" as a logarithm, because that's just equal
to the integer 3.

 */

public class Logarithm extends BigNumber
{

    /**
     * Reduce a logarithmic expression.  We could leave the Logarithm instance alone,
     * but since we can simplify in some cases (= just return a simpler BigNumber sub-class),
     * we do.  Note that this is a static function, not a constructor--we may or may not
     * actually return an instance of the Logarithm class.
     *
     @param arg argument to the logarithm whose value is to be reduced.
     @param base base of the logarithm whose value is to be reduced.
     @exception Exception on error
     */

    public static BigNumber simplify(BigNumber arg, int base) throws Exception
    {
	// Delegates to the BigNumber-base overload so integer bases get the same simplification.
	return simplify(arg, new BigNumber(base));
    }
	
	

   /**
     * Reduce a logarithmic expression.  We could leave the Logarithm instance alone,
     * but since we can simplify in some cases (= just return a simpler BigNumber sub-class),
     * we do.  Note that this is a static function, not a constructor--we may or may not
     * actually return an instance of the Logarithm class.
     *
     @param arg argument to the logarithm whose value is to be reduced.
     @param base base of the logarithm whose value is to be reduced.
     @exception Exception on error
     */

    public static BigNumber simplify(BigNumber arg, BigNumber base)
	throws Exception
    {
	// A base between 0 and 1 uses log_b(x) = -log_(1/b)(x), since the searches below need a
	// base above one.
	if (base.isPositive() && base.compareTo(BigNumber.ONE) < 0)
	    return simplify(arg, base.reciprocal()).negate();
	// Integer arguments go to the overload that can pull out perfect powers and return exact
	// integers.
	if (arg.isInteger())
	    return simplify(arg.toInteger(), base);

	BigNumber answer;

	// The argument equal to the base gives exactly one.
	if (arg.equals(base))
	    return BigNumber.ONE;

	// If the argument to the logarithm is between zero and one, then
	// log(x) base y = -log(1/x) base y; if 1/x is an exact power of
	// the base, we can return that negated integer.

	if (arg.compareTo(BigInteger.ONE) < 0) {
	    // For x below one, 1/x is at least one, so the integer-part search can run on it. For
	    // example, x = 1/8 in base 2 gives 1/x = 8, integer part 3 and remainder 1, so the answer
	    // is -3.
	    BigNumber inverse = arg.reciprocal();
	    Logarithm logTemp = new Logarithm(inverse, base);
	    BigRational epsilonR = new BigRational(1, 1000);
	    BigRational[] integerResult;
	    integerResult = logTemp.computeIntegerPart(epsilonR);
	    BigInteger bigAnswer = integerResult[0].toInteger();
	    // A remainder of exactly one means 1/x is an exact power of the base. Otherwise the value
	    // stays symbolic on the original argument.
	    if (integerResult[1].equals(BigRational.ONE))
		answer = new BigNumber(bigAnswer.negate());
	    else
		answer = new Logarithm(arg, base);
	} else
	    answer = new Logarithm(arg, base);

	return answer;
    }

	

  /**
     * Reduce a logarithmic expression.  We could leave the Logarithm instance alone,
     * but if we can simplify in some cases (= just return a simpler BigNumber sub-class),
     * we do.  Note that this is a static function, not a constructor--we may or may not
     * actually return an instance of the Logarithm class.
     *
     @param arg argument to the logarithm whose value is to be reduced.
     @param base base of the logarithm whose value is to be reduced.
     @exception Exception on error
     */

    public static BigNumber simplify(BigInteger arg, BigNumber base)
	throws Exception
    {
	// The log of 1 is zero in any base, so this is checked before the sign test.
	if (arg.compareTo(BigInteger.ONE) == 0)
	    return BigNumber.ZERO;
	int diff = arg.compareTo(BigInteger.ZERO);
	if (diff <= 0)
	    throw new Exception("Can't take logarithm of a non-positive number: " + arg);

	// An integer power of an integer base is that integer, e.g. 16 in base 4 gives 2.
	if (base.isInteger() && base.toInteger().compareTo(BigInteger.ONE) > 0) {
	    BigInteger power = intLog(arg, base.toInteger());
	    if (BigIntegerUtils.power(base.toInteger(), power).equals(arg))
		return new BigNumber(power);
	}

	// If the argument is a perfect power, pull the exponent out in
	// front; if the core of that power is the base, the value is exact.

	BigInteger[] perfectPower = BigIntegerUtils.factorPerfectPower(arg);
	// A null result or an exponent of 1 means no perfect power was found, and the code falls
	// through. For example, 8 = 2^3 gives 3 in base 2, and 3 * log(2) in base 4.
	if (perfectPower != null) {
	    BigInteger core = perfectPower[0];
	    BigInteger exponent = perfectPower[1];
	    if (exponent.compareTo(BigInteger.ONE) > 0) {
		if (base.compareTo(core) == 0)
		    return new BigNumber(exponent);
		return BigNumber.product(exponent, new Logarithm(core, base));
	    }
	}

	// The argument equal to the base gives exactly one.
	if (base.compareTo(arg) == 0)
	    return BigNumber.ONE;

	return new Logarithm(arg, base);
    }

    /**
     * Only the argument is range-checked; the base is not.
     */
    public Logarithm(BigRational arg, BigRational base)
	throws Exception
    {
	if (arg.compareTo(BigRational.ZERO) <= 0)
	    throw new Exception("Can't take logarithm of a non-positive number: " + arg);
	try {
	    m_arg = BigNumber.fromRational(arg);
	    m_base = BigNumber.fromRational(base);
	} catch (Exception ignore) {
	}
    }

    public Logarithm(BigNumber arg, int base)
	throws Exception
    {
	if (arg.compareTo(BigNumber.ZERO) <= 0)
	    throw new Exception("Can't take logarithm of a non-positive number: " + arg);
	m_arg = arg;
	try {
	    m_base = new BigNumber(base);
	} catch (Exception ignore) {
	}
    }

    public Logarithm(BigInteger arg, BigNumber base) throws Exception {
	this(new BigNumber(arg), base);
    }
    
    /**
     * Rejects non-positive arguments; the base is stored as given.
     */
    public Logarithm(BigNumber arg, BigNumber base)
	throws Exception
    {
	if (arg.compareTo(BigNumber.ZERO) <= 0)
	    throw new Exception("Can't take logarithm of a non-positive number: " + arg);
	m_arg = arg;
	m_base = base;
    }
	
    /**
     * Logarithm operands go to the overload that can merge them into one logarithm.
     */
    public BigNumber add(BigNumber other) throws Exception
    {
	other = asLogarithm(other);
	if (other.isLogarithm())
	    return add((Logarithm) other);
	return super.add(other);
    }

    /**
     * log_b x + log_b y = log_b(xy). For example, lg(2) + lg(4) becomes lg(8), which simplify
     * reduces to 3. Different bases fall back to generic addition.
     */
    public BigNumber add(Logarithm other) throws Exception
    {
	if (m_base.compareTo(other.m_base) != 0)
	    return super.add(other);
	return simplify(m_arg.multiply(other.m_arg), m_base);
    }

    public BigNumber subtract(BigNumber other) throws Exception
    {
	other = asLogarithm(other);
	if (other.isLogarithm())
	    return subtract((Logarithm) other);
	return super.subtract(other);
    }

    /**
     * log_b x - log_b y = log_b(x / y), under the same base rule as add.
     */
    public BigNumber subtract(Logarithm other) throws Exception
    {
	if (m_base.compareTo(other.m_base) != 0)
	    return super.subtract(other);
	return simplify(m_arg.divide(other.m_arg), m_base);
    }

    /**
     * A product k * log_b(c) with a positive integer k, as simplify builds it, stands for
     * log_b(c^k), so that add and subtract can merge it; anything else is returned unchanged.
     */
    private static BigNumber asLogarithm(BigNumber n) throws Exception
    {
	BigNumber of = n.getWhatAlgebraicMultipleOf();
	if (of == null || of == n || !of.isLogarithm())
	    return n;
	AlgebraicNumber k = n.getAlgebraicMultiple(of);
	if (k == null || !k.isInteger() || k.toInteger().signum() <= 0)
	    return n;
	Logarithm log = (Logarithm) of;
	return new Logarithm(log.m_arg.exponent(new BigNumber(k.toInteger())), log.m_base);
    }

    /**
     * Two logarithms with equal base and equal argument are equal; anything else is compared as
     * any BigNumber is.
     */
    public int compareTo(BigNumber n) throws Exception
    {
	if (n.isLogarithm() && m_base.compareTo(((Logarithm) n).m_base) == 0
	    && m_arg.compareTo(((Logarithm) n).m_arg) == 0)
	    return 0;
	return super.compareTo(n);
    }
  
    public AlgebraicNumber toAlgebraic() throws Exception
    {
	throw new Exception("logarithm is not algebraic");
    }

    public boolean isAlgebraic()
    {
	return false;
    }
  
    public boolean isLogarithm() throws Exception {
	return true;		
    }
	
    /**
     * Always false, even for a value such as log base 2 of 8 built directly with a constructor.
     */
    public boolean isInteger() throws Exception {
	return false;
    }

    public String toString() {
	return toString(10);
    }

    /**
     * Bases 10 and 2 and the Epsilon instance get short names. A comparison that throws falls
     * through to the general form.
     */
    public String toString(int radix) {
	try {
	    if (m_base.compareTo(BigInteger.TEN) == 0)
		return "log(" + m_arg.toString(radix) + ")";
	    if (m_base.compareTo(BigIntegerUtils.TWO) == 0)
		return "lg(" + m_arg.toString(radix) + ")";
	    if (m_base.equals(Epsilon.s_instance))
		return "ln(" + m_arg.toString(radix) + ")";
	} catch (Exception e) {}
	return "log (base " + m_base.toString(radix) + ") of " + m_arg.toString(radix);
    }

    /**
     * This is a generic function to return the integer part of the
     * logarithm of arg to the given base, i.e. the largest i such
     * that base ^ i does not exceed arg.
     *
     @param arg the large integer to take the log of.
     @param base base of the logarithm to take
     @exception exception on error
     */

    public static BigInteger intLog(BigInteger arg,
				    BigInteger base)
	throws Exception
    {
	return intLog(new BigRational(arg), new BigRational(base));
    }

    /**
     * Needs a base above one. b holds base^r: when a >= b it divides b out and squares b,
     * otherwise it halves r with a square root. A square root is only taken after a squaring, so
     * it is exact. For example, 100 in base 3 gives 4, since 81 <= 100 < 243.
     */
    public static BigInteger intLog(BigRational arg, BigRational base)
	throws Exception
    {
	BigRational b = base;
	BigRational a = arg;
	BigInteger r = BigInteger.ONE;
	BigInteger answer = BigInteger.ZERO;
	while (a.compareTo(base) >= 0) {
	    if (a.compareTo(b) >= 0) {
		a = a.divide(b);
		answer = answer.add(r);
		b = b.multiply(b);
		r = r.multiply(BigIntegerUtils.TWO);
	    } else {
		b = b.rationalSquareRoot();
		r = r.divide(BigIntegerUtils.TWO);
	    }
	}
	return answer;
    }

    /**
     * Reuses computeIntegerPart with a tolerance of 1/10 so non-rational arguments and bases work.
     */
    public static BigInteger intLog(BigNumber arg, int base)
	throws Exception
    {
	Logarithm logTemp = new Logarithm(arg, base);
	BigRational tenth = new BigRational(1, 10);
	BigRational[] a = logTemp.computeIntegerPart(tenth);
	return a[0].toInteger();
    }

    public static BigInteger intLog(BigRational arg, int base)
	throws Exception
    {
	return intLog(BigNumber.fromRational(arg), base);
    }

    public static BigInteger intLog(BigInteger arg, int base)
	throws Exception
    {
	return intLog(new BigNumber(arg), base);
    }

    // Returns the integer part of the logarithm and the remaining
    // quotient of the argument after dividing out that power of the base.
    private BigRational[] computeIntegerPart(BigRational epsilonR)
	throws Exception
    {
	epsilonR = epsilonR.multiply(epsilonR);
	RationalRange baseR = m_base.rationalRange(epsilonR);
	RationalRange b = baseR;
	BigInteger r = BigInteger.ONE;
	RationalRange a = m_arg.rationalRange(epsilonR);
	BigInteger answer = BigInteger.ZERO;
	// The same doubling search as intLog, but on rational ranges so irrational values can be
	// bracketed.
	while (a.compareTo(baseR) >= 0) {
	    if (a.compareTo(b) >= 0) {
		a = a.divide(b);
		answer = answer.add(r);
		b = b.multiply(b);
		r = r.multiply(BigIntegerUtils.TWO);
	    } else {
		b = b.rationalSquareRoot();
		r = r.divide(BigIntegerUtils.TWO);
	    }
	}
	BigRational[] integerBounds = new BigRational[2];
	integerBounds[0] = new BigRational(answer);
	// The quotient left after dividing out base^answer. It equals one exactly when the argument is
	// an exact power.
	integerBounds[1] = a.toRational();
	return integerBounds;
    }

    protected RationalRange updateRationalRange(BigRational epsilon)
        throws Exception
    {
	// For arguments below one, use log(x) = -log(1/x):

	if (m_arg.compareTo(BigNumber.ONE) < 0) {
	    BigNumber inverse = m_arg.reciprocal();
	    Logarithm logTemp = new Logarithm(inverse, m_base);
	    RationalRange answer = logTemp.updateRationalRange(epsilon);
	    return answer.negate();
	}

	// Integer part first; an exact power yields a single-point range.
	BigRational[] bigR = computeIntegerPart(epsilon);
	BigInteger answer = bigR[0].toInteger();
	BigRational a = bigR[1];
	if (a.equals(BigRational.ONE))
	    return new RationalRange(answer);
	
	// Intermediate values are rounded to denominator ceil(1/epsilon^2), for example 100 when
	// epsilon is 1/10.
	BigRational epsilonRSquared = epsilon.multiply(epsilon);
	BigRational epsRInverse = epsilonRSquared.multiplicativeInverse();
	BigInteger errBigInt = epsRInverse.ceiling().toInteger();
	BigRational error = BigRational.ZERO;
	RationalRange b = new RationalRange(a);

	// Compute the fractional part bit by bit by repeated squaring.
	BigInteger m = BigIntegerUtils.TWO;
	BigRational t = BigRational.multiplicativeInverse(m);
	RationalRange baseR = m_base.rationalRange(epsilonRSquared);
	while (true) {
	    // Squaring the remainder doubles its logarithm. Reaching the base means the current binary
	    // digit is 1. For example, remainder sqrt(2) in base 2 squares to 2, so the digit is 1 and
	    // the remainder becomes 1.
	    b = b.multiply(b);
	    b = b.convertDenominator(errBigInt);
	    if (b.compareTo(baseR) >= 0) {
		error = error.add(t);
		b = b.divide(baseR);
	    }
	    // Stops once the digit weight t is at most epsilon, so the returned range is no wider than
	    // epsilon.
	    if (t.compareTo(epsilon) <= 0)
		break;
	    t = t.divide(m);
	}
	BigRational lower = new BigRational(answer).add(error);
	return new RationalRange(lower, lower.add(t));
    }

    /**
     * Compares log_base(arg) with other by extracting binary digits as updateRationalRange does.
     * error collects only fractional bits and stays below 1. Values are rounded to denominator
     * floor(1/epsilon).
     */
    public static int compareLog(BigRational arg, BigRational base,
				 BigRational other,
				 BigRational epsilon)
	throws Exception
    {
	BigRational b = arg;
	BigRational error = BigRational.ZERO;

	BigInteger m = BigIntegerUtils.TWO;
	BigRational t = BigRational.multiplicativeInverse(m);
	BigInteger errBigInt
	    = epsilon.multiplicativeInverse().intFloor();

	while (true) {
	    BigRational bOld = b;
	    b = b.multiply(b);
	    b = b.convertDenominator(errBigInt);

	    if (b.compareTo(bOld) == 0) // no more accuracy possible
		return 0;

	    if (b.compareTo(base) >= 0) {
		error = error.add(t);
		b = b.divide(base);
		// A remainder of exactly one makes error the exact logarithm, so a direct comparison is
		// final.
		if (b.equals(BigRational.ONE))
		    return error.compareTo(other);
	    }
	    // Returns early once the interval [error, error + t] lies wholly on one side of other.
	    if (error.compareTo(other) > 0)
		return 1;
	    if (error.add(t).compareTo(other) < 0)
		return -1;
	    t = t.divide(m);
	}
    }

    BigNumber m_arg;

    BigNumber m_base;

    private static final boolean s_debug = false;

}
