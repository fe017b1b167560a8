/*
 * Represents an exact rational number as a BigInteger numerator and denominator, with arithmetic,
 * comparison, rounding, power and root routines on it. Arithmetic methods return new objects whose
 * parts are left unreduced. Only simplify() changes a value in place: it reduces the value and
 * moves a negative sign to the numerator, and toString and toDecimalString call it first.
 * isPositive, intFloor and isInteger rely on a positive denominator. Non-integer powers and roots
 * cannot be exact, so they return a RationalRange no wider than a caller-given delta, found by
 * bisection, false position or Newton iteration.
 */
package com.lanretix.euclid;

import java.math.BigInteger;

public class BigRational
{
	public static final BigRational ZERO = new BigRational(BigInteger.ZERO);
	public static final BigRational ONE = new BigRational(BigInteger.ONE);
	public static final BigRational TWO = new BigRational(BigIntegerUtils.TWO);
	/**
	 * HALF is 1/2, which intRound adds or subtracts before taking a floor or ceiling.
	 */
	public static final BigRational HALF = new BigRational(BigInteger.ONE, BigIntegerUtils.TWO);

	/**
	 * On a tie, min and max both return the first argument, so equal values in different forms
	 * give back a.
	 */
	public static BigRational min(BigRational a, BigRational b)
	{
		if (a.compareTo(b) <= 0)
			return a;
		else
			return b;
	}

	public static BigRational max(BigRational a, BigRational b)
	{
		if (a.compareTo(b) >= 0)
			return a;
		else
			return b;
	}

	public
	BigRational(String str) throws Exception
	{
		this (str,10);
	}

	/**
	 * Parses an optional '-' followed by an integer, a fraction "n/d" or a decimal "i.f" in the
	 * given base; for example "-3.25" in base 10 gives 325/100, negated to -325/100 and left
	 * unreduced. The integer and fraction forms trim their parts, but the decimal parts are parsed
	 * untrimmed, and any unparsable part makes BigInteger throw NumberFormatException.
	 */
	public
	BigRational(String str,int base) throws Exception
	{
		BigInteger numerator;
		BigInteger denominator;
		int length = str.length();
		int startIndex;
		boolean sign;
		int pos;
		
		// A '-' anywhere in the string sets the sign, and parsing resumes just after the first
		// one.
		if ((pos = str.indexOf ('-')) == -1)
		{
			sign = false;
			startIndex = 0;
		} else
		{
			sign = true;
			startIndex = pos + 1;
		}
		
		if ((pos = str.indexOf ('.',startIndex)) == -1)
		{
			if ((pos = str.indexOf ('/',startIndex)) == -1)
			{
				m_numerator = new BigInteger (str.substring (startIndex,length).trim(),base);
				m_denominator = BigInteger.ONE;
			} else
			{
				m_numerator = new BigInteger (str.substring (startIndex,pos).trim(),base);
				m_denominator = new BigInteger (str.substring (pos + 1,length).trim(),base);
			}
		} else
		{
			// A leading point, as in ".5", gives an integer part of zero.
			if (pos == startIndex)
				numerator = BigInteger.ZERO;
			else
				numerator = new BigInteger (str.substring (startIndex,pos),base);
			
			str = str.substring (pos + 1,length);
			BigInteger decimalPortion = new BigInteger (str,base);
			pos = str.length();
			// The denominator is the base raised to the number of fraction digits, so those digits
			// become the low-order part of the numerator.
			denominator = BigIntegerUtils.power (BigInteger.valueOf(base),BigIntegerUtils.fromInt (pos));
			m_numerator = numerator.multiply (denominator).add (decimalPortion);
			m_denominator = denominator;
		}
		
		if (sign)
			m_numerator = m_numerator.multiply (new BigInteger ("-1"));
	}

	/**
	 * Builds the mixed number integerPortion + numerator/denominator; for example (2, 1, 3) gives
	 * 7/3.
	 */
	public
	BigRational(BigInteger integerPortion,BigInteger numerator,BigInteger denominator)
	{
		m_numerator = integerPortion.multiply (denominator).add (numerator);
		m_denominator = denominator;
	}

	public
	BigRational(BigInteger numerator,BigInteger denominator)
	{
		m_numerator = numerator;
		m_denominator = denominator;
	}

	public
	BigRational(int numerator,int denominator)
	{
		m_numerator = BigInteger.valueOf (numerator);
		m_denominator = BigInteger.valueOf (denominator);
	}

	public
	BigRational(String numerator,String denominator)
	{
		m_numerator = new BigInteger (numerator);
		m_denominator = new BigInteger (denominator);
	}

	public
	BigRational(BigInteger numerator)
	{
		m_numerator = numerator;
		m_denominator = BigInteger.ONE;
	}

//
// BigRational.toDecimalString
//
// Returns a decimal String representation of this BigRational.
//

	public String
	toDecimalString (int numDecimalPlaces)
	{
		return toDecimalString (numDecimalPlaces,"","");
	}

	public String
	toDecimalString (int numDecimalPlaces,String repeatLeftDelim)
	{
		return toDecimalString (numDecimalPlaces,repeatLeftDelim,null);
	}

	/**
	 * Simplifies in place, writes the integer part, then long-divides the remainder one digit at a
	 * time and rounds the last shown digit half up. With a non-null repeatRightDelim, digits stop
	 * once the remainder reaches zero and the result is prefixed with repeatRightDelim; otherwise
	 * it is prefixed with repeatLeftDelim. The one-argument form passes "" and so stops early,
	 * while the two-argument form passes null and never does. A negative value's "- " comes after
	 * the delimiter.
	 */
	public String
	toDecimalString (int numDecimalPlaces,String repeatLeftDelim,String repeatRightDelim)
	{
		simplify();
		BigInteger numerator;
		BigInteger integerPart;
		BigInteger remainder;
		String userFriendly = "";
		
		if (isNegative())
		{
			numerator = m_numerator.negate();
			userFriendly = userFriendly + "- ";
		} else
		{
			numerator = m_numerator;
		}
		
		if (numerator.compareTo (m_denominator) >= 0)
		{
			integerPart = numerator.divide (m_denominator);
			remainder = numerator.mod (m_denominator);
		} else
		{
			integerPart = BigInteger.ZERO;
			remainder = numerator;
		}
		
		// Calculate fractional part with the specified number of
		// places.
		BigInteger tmpFractionalPart = BigInteger.ZERO;
		boolean bRepeat = false;
		int place = 0;
		while (place < numDecimalPlaces)
		{
			if (repeatRightDelim != null && remainder.compareTo (BigInteger.ZERO) == 0)
			{
				// The fraction terminates before the requested number of places
				bRepeat = true;
				// A terminating value still keeps at least one digit, so 3 gives "3.0" and 1/2
				// gives "0.5".
				numDecimalPlaces = (place == 0) ? 1 : place;
				break;
			}
			
			// Each pass shifts the remainder one decimal place: for 2/3, 20/3 gives digit 6 with
			// remainder 2, so two places build 66.
			BigInteger tmp = remainder.multiply (BigInteger.TEN);
			BigInteger fracDigit = tmp.divide (m_denominator);
			tmpFractionalPart = tmpFractionalPart.multiply (BigInteger.TEN).add (fracDigit);
			remainder = tmp.mod (m_denominator);
			place++;
		}
		
		// A leftover remainder of at least half the denominator rounds up: 2/3 leaves remainder 2,
		// and 4 >= 3, so 66 becomes 67.
		if (remainder.multiply (BigIntegerUtils.TWO).compareTo (m_denominator) >= 0)
		{
			//
			// We round up the last place shown.
			//
			tmpFractionalPart = tmpFractionalPart.add (BigInteger.ONE);
		}
		
		// A carry can lengthen the fraction: 999/1000 at two places builds 99, rounds to 100, and
		// ends as integer 1 with fraction "00". With zero places any round-up goes straight to the
		// integer, so 5/2 prints "3.".
		String fractionText = tmpFractionalPart.toString();
		// As a result of the above rounding, we may have to strip off the
		// left-most digit of the fractional part.
		if (fractionText.length() > numDecimalPlaces)
		{
			//
			// We need to increment the integer part because of the 
			// round-up operation above.
			//
			integerPart = integerPart.add (BigInteger.ONE);
			fractionText = fractionText.substring (1,fractionText.length());
		}
		
		userFriendly = userFriendly + integerPart.toString() + ".";
		
		//
		// Now pad the fractional part with leading zeroes if necessary.
		//
		place = fractionText.length();
		// tmpFractionalPart is a number and drops leading zeroes, so 1/20 at two places builds 5,
		// which is padded to "05" to give "0.05".
		while (place < numDecimalPlaces)
		{
			userFriendly = userFriendly + "0";
			place++;
		}
		userFriendly = userFriendly + fractionText;
		
		if (bRepeat)
		{
			userFriendly = repeatRightDelim + userFriendly;
		} else
		{
			userFriendly = repeatLeftDelim + userFriendly;
		}
		
		return (userFriendly);
	}

	public String
	toString()
	{
		return (toString (10));
	}

	/**
	 * Simplifies in place, then prints a whole number alone, an improper fraction as an integer
	 * plus a proper fraction, and a proper fraction in parentheses, all digits in the given base.
	 * For example 7/2 gives "3 + (1 / 2)", -7/2 gives "- (3 + (1 / 2))" and -1/2 gives "(- 1 /
	 * 2)".
	 */
	public String
	toString (int base)
	{
		simplify();
		
		if (m_numerator.compareTo (BigInteger.ZERO) == 0)
			return "0";
		
		String str;
		BigInteger numerator;
		if (isNegative())
		{
			numerator = m_numerator.negate();
			str = "- ";
		} else
		{
			numerator = m_numerator;
			str = "";
		}
		
		if (numerator.compareTo (m_denominator) >= 0)
		{
			BigInteger integerPart = numerator.divide (m_denominator);
			BigInteger remainder = numerator.mod (m_denominator);
			
			if (remainder.compareTo (BigInteger.ZERO) == 0)
			{
				str = str + integerPart.toString (base);
			} else if (str.length() == 0)
			{
				str = str + integerPart.toString (base) + " + " + "(" + remainder.toString (base) + " / " + m_denominator.toString (base) + ")";
			} else
			{
				str = str + "(" + integerPart.toString (base) + " + " + "(" + remainder.toString (base) + " / " + m_denominator.toString (base) + "))";
			}
		} else
		{
			str = "(" + str + numerator.toString (base) + " / " + m_denominator.toString (base) + ")";
		}
		
		return (str);
	}

	/**
	 * Equality is by value through compareTo, so 1/2 equals 2/4; any object that is not a
	 * BigRational, null included, is unequal.
	 */
	public boolean equals (Object o)
	{
		if (o instanceof BigRational)
			return compareTo ((BigRational)o) == 0;
		else
			return false;
	}

	public int
	hashCode()
	{
		// Equal values in other forms, such as 1/2 and -2/-4, hash alike through their lowest
		// terms with a positive denominator.
		BigInteger gcd = m_numerator.gcd (m_denominator);
		if (m_denominator.signum() < 0)
			gcd = gcd.negate();
		return m_numerator.divide (gcd).hashCode() * 31 + m_denominator.divide (gcd).hashCode();
	}

	public int
	compareTo (BigInteger n)
	{
		return compareTo (new BigRational (n));
	}

	/**
	 * Compares a*d with c*b for a/b and c/d, which orders by value when both denominators are
	 * positive, as simplify() leaves them.
	 */
	public int
	compareTo (BigRational r)
	{
		return m_numerator.multiply (r.m_denominator).compareTo (m_denominator.multiply (r.m_numerator));
	}

	/**
	 * Divides both parts by the GCD from BigIntegerUtils when it exceeds one, then negates both
	 * parts if the denominator is negative. The object itself changes, so even printing it alters
	 * its stored form.
	 */
	protected void
	simplify()
	{
		BigInteger gcd = BigIntegerUtils.GCD (m_numerator,m_denominator);
		if (gcd.compareTo (BigInteger.ONE) > 0)
		{
			m_numerator = m_numerator.divide (gcd);
			m_denominator = m_denominator.divide (gcd);
		}
		
		if (m_denominator.compareTo (BigInteger.ZERO) < 0)
		{
			m_numerator = m_numerator.negate();
			m_denominator = m_denominator.negate();
		}
	}

	public BigRational
	reciprocal()
	{
		return multiplicativeInverse();
	}

	public BigRational
	negate()
	{
		return new BigRational (m_numerator.negate(),m_denominator);
	}

	/**
	 * Adds an integer by scaling it to this denominator: 1/3 + 2 gives (1 + 6)/3 = 7/3.
	 */
	public BigRational
	add (BigInteger bi)
	{
		BigInteger numerator = m_numerator.add (bi.multiply (m_denominator));
		return new BigRational (numerator,m_denominator);
	}

	/**
	 * Rewrites both fractions over the denominator from BigIntegerUtils.LCM and adds the scaled
	 * numerators; the sum is not reduced.
	 */
	public BigRational
	add (BigRational bigr2)
	{
		BigInteger denominator = BigIntegerUtils.LCM (m_denominator,bigr2.m_denominator);
		BigInteger tmp1 = denominator.divide (m_denominator);
		BigInteger numerator = m_numerator.multiply (tmp1);
		BigInteger tmp2 = denominator.divide (bigr2.m_denominator);
		numerator = numerator.add (bigr2.m_numerator.multiply (tmp2));
		
		return new BigRational (numerator,denominator);
	}

	/**
	 * Works like add(BigRational), with the second scaled numerator subtracted.
	 */
	public BigRational
	subtract (BigRational bigr2)
	{
		BigInteger denominator = BigIntegerUtils.LCM (m_denominator,bigr2.m_denominator);
		BigInteger tmp1 = denominator.divide (m_denominator);
		BigInteger numerator = m_numerator.multiply (tmp1);
		BigInteger tmp2 = denominator.divide (bigr2.m_denominator);
		numerator = numerator.subtract (bigr2.m_numerator.multiply (tmp2));
		
		return new BigRational (numerator,denominator);
	}

	/**
	 * Multiplies numerators and denominators directly, so parts can grow unreduced: 2/3 times 3/4
	 * gives 6/12.
	 */
	public BigRational
	multiply (BigRational bigr2)
	{
		BigInteger numerator = m_numerator.multiply (bigr2.m_numerator);
		BigInteger denominator = m_denominator.multiply (bigr2.m_denominator);
		
		return new BigRational (numerator,denominator);
	}

	public BigRational
	multiply (BigInteger i2)
	{
		BigInteger numerator = m_numerator.multiply (i2);
		return new BigRational (numerator,m_denominator);
	}

	/**
	 * A zero divisor raises a checked Exception before inversion, since inverting zero would give
	 * a zero denominator.
	 */
	public BigRational
	divide (BigRational bigr2) throws Exception
	{
		if (bigr2.compareTo (BigInteger.ZERO) == 0)
			throw new Exception ("ERROR: Illegal division by 0");
		
		BigRational inverse = bigr2.multiplicativeInverse();
		
		return multiply (inverse);
	}

	/**
	 * Scales only the denominator, so 3/4 divided by 2 gives 3/8, unreduced.
	 */
	public BigRational
	divide (BigInteger i2)
	{
		BigInteger denominator = m_denominator.multiply (i2);
		return new BigRational (m_numerator,denominator);
	}

	public static BigRational
	multiplicativeInverse (BigInteger n)
	{
		return new BigRational (BigInteger.ONE,n);
	}

	/**
	 * Swaps the parts and keeps any negative sign in the new numerator, so -2/3 gives -3/2 rather
	 * than 3/-2; zero gives a zero denominator.
	 */
	public BigRational
	multiplicativeInverse()
	{
		if (m_numerator.compareTo (BigInteger.ZERO) < 0)
			return new BigRational (m_denominator.negate(),m_numerator.negate());
		else
			return new BigRational (m_denominator,m_numerator);
	}

	public boolean
	isZero()
	{
		return (m_numerator.compareTo (BigInteger.ZERO) == 0);
	}

	public AlgebraicNumber
	exponent (BigRational exp) throws Exception
	{
		// An integer exponent is computed exactly, a base of one stays one and a base of zero
		// stays zero.
		if (exp.isInteger())
			return AlgebraicNumber.fromBigRational (exponent (exp.toInteger()));
		
		if (compareTo (ONE) == 0)
			return (AlgebraicNumber.ONE);
		if (isZero())
			return AlgebraicNumber.fromBigRational (ZERO);
		
		// When simplifyRoot's first element for the numerator exceeds one, and the denominator is
		// one or its own first element also exceeds one, the first elements form preroot and the
		// second elements form underroot; an underroot of one leaves a plain rational. Every other
		// case keeps this base and exponent unchanged in one AlgebraicTerm.
		BigInteger numerator = getNumerator();
		BigInteger denominator = getDenominator();
		BigInteger[] simplifiedNum = BigNumber.simplifyRoot (numerator,exp);
		if (simplifiedNum[0].compareTo (BigInteger.ONE) > 0)
		{
			BigInteger[] simplifiedDenom = BigNumber.simplifyRoot (denominator,exp);
			
			if (denominator.compareTo (BigInteger.ONE) == 0 ||
				simplifiedDenom[0].compareTo (BigInteger.ONE) > 0)
			{
				BigRational preroot = new BigRational (simplifiedNum[0],simplifiedDenom[0]);
				BigRational underroot = new BigRational (simplifiedNum[1],simplifiedDenom[1]);
				
				//
				// Build a simplified exponent
				//
				if (underroot.compareTo (ONE) == 0)
					return AlgebraicNumber.fromBigRational (preroot);
				else
					return AlgebraicNumber.fromTerm (new AlgebraicTerm (preroot,underroot,exp));
			}
		}
		return AlgebraicNumber.fromTerm (new AlgebraicTerm (this,exp));
	}

	/**
	 * A base of one returns at once, and a negative exponent raises to its magnitude and then
	 * inverts: (2/3)^-2 is the inverse of 4/9, which is 9/4.
	 */
	public BigRational
	exponent (BigInteger exp) throws Exception
	{
		if (compareTo (ONE) == 0)
			return ONE;
		
		if (exp.compareTo (BigInteger.ZERO) < 0)
			return power (exp.negate()).multiplicativeInverse();
		else
			return power (exp);
	}

	/**
	 * Raises the numerator and denominator separately, so (2/3)^3 gives 8/27.
	 */
	public BigRational
	power (BigInteger exp) throws Exception
	{
		return new BigRational (
			BigIntegerUtils.power (m_numerator,exp),
			BigIntegerUtils.power (m_denominator,exp));
	}

	public RationalRange
	power (BigRational exp,BigRational delta) throws Exception
	{
		BigRational coefficient;
		
		if (isInteger())
		{
			//
			// BigIntegerUtils.power handles integral bases.
			//
			return BigIntegerUtils.power (toInteger(),exp,delta);
		}
		
		// The search below needs a base above one, so a base between 0 and 1 is computed as
		// 1 / (1/this)^exp. That power is at least one, so inverting it keeps the range within delta.
		if (isPositive() && compareTo (ONE) < 0)
			return multiplicativeInverse().power (exp,delta).multiplicativeInverse();
		
		if (exp.compareTo (ONE) >= 0)
		{
			//
			// If the exponent is at least one, split off its integer part:
			// raise this number to that integer power as a coefficient,
			// keep only the fractional part of the exponent, and scale the
			// tolerance down by the coefficient.
			//
			BigInteger floorExponent = exp.floor().toInteger();
			
			// For this = 3/2 and exp = 5/2, the floor is 2, the coefficient 9/4 and the remaining
			// exponent 1/2; an exponent with no fractional part returns the exact coefficient as a
			// zero-width range.
			coefficient = power (floorExponent);
			exp = exp.subtract (new BigRational (floorExponent));
			if (exp.compareTo (ZERO) == 0)
			{
				return new RationalRange (coefficient,coefficient);
			}
		} else
		{
			coefficient = ONE;
		}
		
		// The bisected range is later multiplied by the coefficient, so its width must be at most
		// delta/coefficient for the final range to stay within delta.
		delta = delta.divide (coefficient);
		
		BigRational min = ONE;
		BigRational max = this;
		
		//
		// We need to maintain the ordering min < max
		//
		if (min.compareTo (max) > 0)
		{
			// Positive bases below one were inverted above, so any base below one that reaches
			// here is not positive; the swap keeps min as the smaller end.
			BigRational tmp = min;
			min = max;
			max = tmp;
		}
		
		while (max.subtract (min).compareTo (delta) > 0)
		{
			//
			// Bisect the interval
			//
			BigRational midRational = min.add (max).divide (BigIntegerUtils.TWO);
			// Only the sign of compareLog is used: positive makes the midpoint the new max,
			// negative makes it the new min, and zero collapses the range onto it.
			int comparison = Logarithm.compareLog (midRational,this,exp,delta);
			if (comparison == 0)
			{
				min = midRational;
				max = midRational;
				break;
			} else if (comparison > 0)
			{
				max = midRational;
			} else
			{
				min = midRational;
			}
		}
		return (new RationalRange (min.multiply (coefficient),max.multiply (coefficient)));
	}

	public static BigRational
	divide (BigInteger numerator,BigInteger denominator)
	{
		return new BigRational (numerator,denominator);
	}

	/**
	 * Starts the bracket at 2^i, where i is Logarithm.intLog(this, 2) divided by n, with twice
	 * that as the upper end. It then narrows the bracket by false position on f(x) = x^n - this
	 * until the bracket is no wider than delta.
	 */
	public RationalRange
	root (BigInteger n,BigRational delta) throws Exception
	{
		BigInteger logint = Logarithm.intLog (this,2);
		BigInteger i = logint.divide (n);
		BigInteger a2pown = BigIntegerUtils.power (BigIntegerUtils.TWO,i);
		
		BigRational high;
		BigRational low = new BigRational (a2pown);
		
		// Doubling a zero lower end would leave it at zero, so the upper end becomes 0 + 1
		// instead.
		if (low.compareTo (BigInteger.ZERO) == 0)
		{
			high = new BigRational (a2pown.add (BigInteger.ONE));
		} else
		{
			high = new BigRational (a2pown.add (a2pown));
		}
		
		BigRational flow = low.power (n).subtract (this);
		BigRational fhigh = high.power (n).subtract (this);
		
		// Each new estimate is truncated onto multiples of 1/coeffBI, where coeffBI is twice
		// floor(1/delta); for delta = 1/100 the grid step is 1/200, which keeps denominators from
		// growing with every step.
		BigInteger coeffBI = delta.multiplicativeInverse().intFloor().multiply (BigIntegerUtils.TWO);
		int lastSoFar = 0;
		while (high.subtract (low).compareTo (delta) > 0)
		{
			//
			// x[1] = (f(low) * high - f(high) * low) / (f(low) - f(high))
			//
			BigRational x1 = (fhigh.multiply (low).subtract (flow.multiply (high)).divide (fhigh.subtract (flow))).convertDenominator (coeffBI);
			
			BigRational fx1 = x1.power (n);
			int comparison = fx1.compareTo (this);
			if (comparison > 0)
			{
				high = x1;
				fhigh = fx1.subtract (this);
				// When the same end moves twice in a row, the f value at the other end is halved,
				// pulling the next secant point toward the end that has not moved.
				if (lastSoFar > 0)
					flow = flow.divide (BigIntegerUtils.TWO);
			} else if (comparison < 0)
			{
				low = x1;
				flow = fx1.subtract (this);
				if (lastSoFar < 0)
					fhigh = fhigh.divide (BigIntegerUtils.TWO);
			} else
			{
				return new RationalRange (x1,x1);
			}
			lastSoFar = comparison;
		}
		
		return new RationalRange (low,high);
	}

	public RationalRange
	rootUsingBisection (BigInteger n,BigRational delta) throws Exception
	{
		// [0, max(this, 1)] contains the root: below one the root lies above this, up to 1.
		BigRational high = max (this,ONE);
		BigRational low = ZERO;
		
		while (high.subtract (low).compareTo (delta) > 0)
		{
			// Each pass halves the bracket, and an exact n-th power returns a zero-width range.
			BigRational x1 = high.add (low).divide (BigIntegerUtils.TWO);
			BigRational higherPower = x1.power (n);
			int comparison = higherPower.compareTo (this);
			if (comparison > 0)
			{
				high = x1;
			} else if (comparison < 0)
			{
				low = x1;
			} else
			{
				return new RationalRange (x1,x1);
			}
		}
		return new RationalRange (low,high);
	}

	/**
	 * Runs Newton's iteration for x^n = this, starting from 1 and snapping each guess onto the
	 * 1/coeffBI grid. It returns only when guess and guess plus or minus delta fall on opposite
	 * sides of the root; the loop has no other exit.
	 */
	public RationalRange
	rootUsingNewton (BigInteger n,BigRational delta) throws Exception
	{
		BigInteger coeffBI = delta.multiplicativeInverse().intFloor().multiply (BigIntegerUtils.TWO);
		BigInteger nMinusOne = n.subtract (BigInteger.ONE);
		BigRational bigrN = new BigRational (n);
		
		//
		// Newton iteration g = a / (n * g^(n-1)) + (n-1) * g / n,
		// starting from g = 1.
		//
		BigRational guess = new BigRational (BigInteger.ONE);
		while (true)
		{
			guess = divide (bigrN.multiply (guess.power (nMinusOne)))
				.add (guess.multiply (nMinusOne).divide (n)).convertDenominator (coeffBI);
			
			// A guess whose n-th power is below this is a lower bound, so guess + delta is tested
			// as the upper end; otherwise guess - delta is tested as the lower end.
			if (guess.power (n).compareTo (this) < 0)
			{
				BigRational upperbound = guess.add (delta);
				if (upperbound.power (n).compareTo (this) > 0)
				{
					return new RationalRange (guess,upperbound);
				}
			} else
			{
				BigRational lowerbound = guess.subtract (delta);
				if (lowerbound.power (n).compareTo (this) < 0)
				{
					return new RationalRange (lowerbound,guess);
				}
			}
		}
	}

	public RationalRange
	squareRoot (BigRational delta) throws Exception
	{
		return root (BigIntegerUtils.TWO,delta);
	}

	/**
	 * Applies BigIntegerUtils.integerSquareRoot to the numerator and the denominator separately
	 * and pairs the two results.
	 */
	public BigRational
	rationalSquareRoot() throws Exception
	{
		return new BigRational (BigIntegerUtils.integerSquareRoot (m_numerator),BigIntegerUtils.integerSquareRoot (m_denominator));
	}

	/**
	 * Halves round away from zero: 5/2 gives floor(3) = 3, and -5/2 gives ceiling(-3) = -3.
	 */
	public BigInteger
	intRound() throws Exception
	{
		if (isInteger())
		{
			return toInteger();
		} else if (isPositive())
		{
			return add (HALF).intFloor();
		} else
		{
			return subtract (HALF).intCeiling();
		}
	}

	/**
	 * BigInteger.divide truncates toward zero, which equals the floor only for positive values, so
	 * a negative non-integer subtracts one: -7/2 gives -3 - 1 = -4. Both branches assume a
	 * positive denominator.
	 */
	public BigInteger
	intFloor() throws Exception
	{
		if (isInteger())
		{
			return toInteger();
		} else if (isPositive())
		{
			return m_numerator.divide (m_denominator);
		} else
		{
			return m_numerator.divide (m_denominator).subtract (BigInteger.ONE);
		}
	}

	/**
	 * A non-integer gives one above its floor, so -7/2 gives -4 + 1 = -3.
	 */
	public BigInteger
	intCeiling() throws Exception
	{
		if (isInteger())
		{
			return toInteger();
		} else
		{
			return intFloor().add (BigInteger.ONE);
		}
	}

	public BigRational
	floor() throws Exception
	{
		BigInteger integer = intFloor();
		return new BigRational (integer);
	}

	public BigRational
	ceiling() throws Exception
	{
		BigInteger integer = intCeiling();
		return new BigRational (integer);
	}

	public BigRational
	round() throws Exception
	{
		BigInteger integer = intRound();
		return new BigRational (integer);
	}

	/**
	 * A non-negative value returns this same object rather than a copy.
	 */
	public BigRational
	abs() throws Exception
	{
		if (isNegative())
			return negate();
		else
			return this;
	}

//
// BigRational.isNegative
//
// Returns true if the current number is negative.
//

	public boolean
	isNegative()
	{
		//
		// NOTE: We take advantage of normalization
		//
		if (m_numerator.compareTo (BigInteger.ZERO) < 0)
			return true;
		else
			return false;
	}

//
// BigRational.isPositive
//
// Returns true if the current number is positive.
//

	public boolean
	isPositive()
	{
		//
		// NOTE: We take advantage of normalization and assume the following
		//       precondition:
		//          m_numerator != 0 ==> 0 < m_denominator
		//
		if (m_numerator.compareTo (BigInteger.ZERO) > 0)
			return true;
		else
			return false;
	}

//
// BigRational.isInteger
//
// Returns true if the current number is an integer.
//

	public boolean
	isInteger()
	{
		// BigInteger.mod throws ArithmeticException for a non-positive modulus, so this needs a
		// positive denominator; a zero remainder then means the value is whole.
		return m_numerator.mod (m_denominator).compareTo (BigInteger.ZERO) == 0;
	}

//
// BigRational.toInteger()
//
// Returns the integer part of this BigRational number, if it's an integer
//

	public BigInteger
	toInteger() throws Exception
	{
		// Zero is answered before mod runs, so it returns 0 whatever the denominator.
		if (m_numerator.equals (BigInteger.ZERO))
		{
			return BigInteger.ZERO;
		} else if (m_numerator.mod (m_denominator).equals (BigInteger.ZERO))
		{
			return m_numerator.divide (m_denominator);
		} else
		{
			// The message is built with toString, which simplifies this in place before the
			// exception is thrown.
			throw new Exception ("toInteger(): " + this + " is not an integer");
		}
	}

	public BigInteger
	getNumerator()
	{
		return m_numerator;
	}

	public BigInteger
	getDenominator()
	{
		return m_denominator;
	}

	/**
	 * Rewrites the value over denominator n, truncating the new numerator toward zero: 2/3 with n
	 * = 10 gives 20/3 = 6, so 6/10.
	 */
	public BigRational
	convertDenominator (BigInteger n)
	{
		return new BigRational (m_numerator.multiply (n).divide (m_denominator),n);
	}

	/* Data Members */
	protected BigInteger m_numerator;
	/**
	 * Holds the numerator and denominator as last stored: arithmetic leaves them unreduced, and
	 * the denominator may be negative until simplify() runs.
	 */
	protected BigInteger m_denominator;
	private static final boolean s_debug = false;
};
