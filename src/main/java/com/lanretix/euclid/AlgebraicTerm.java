/*
 * Represents one algebraic term M * N ^ R with rational parts, supporting like-term addition,
 * multiplication, inverses, powers, ordering and printing. Multiplying two terms equalises R
 * through convertToR, pulls perfect powers out of N with simplify, and wraps the product with
 * AlgebraicNumber.fromTerm. Ordering raises both terms to integer powers through power until the
 * comparison can be made. Approximations come from rationalRange, which keeps its last
 * RationalRange in the instance and rebuilds it only when that range's error is not within the
 * requested precision.
 */
package com.lanretix.euclid;

import java.math.BigInteger;
import java.util.Vector;

public class AlgebraicTerm {
	public static final AlgebraicTerm ZERO = new AlgebraicTerm(BigRational.ZERO);
	public static final AlgebraicTerm ONE = new AlgebraicTerm(BigRational.ONE);
	//A Term is just m_M * m_N ^ m_R.  These are all generally rational numbers.
	protected BigRational m_M;
	protected BigRational m_N;
	protected BigRational m_R;
	/**
	 * Last range built by updateRationalRange, reused by rationalRange.
	 */
	private RationalRange m_ratRange;

	public AlgebraicTerm(int n) throws Exception {
		this(new BigInteger(n + ""));
	}
		
	public AlgebraicTerm(BigInteger i) throws Exception {
		m_M = new BigRational(i);
		m_N = BigRational.ONE;
		m_R = BigRational.ONE;
	}
		
	public AlgebraicTerm(BigRational i) {
		this(i, BigRational.ONE, BigRational.ONE);
	}
		
	public AlgebraicTerm(BigInteger i, BigRational r) throws Exception {
		this(new BigRational(i),r);
	}
		
	public AlgebraicTerm(BigRational i, BigRational r) throws Exception {
		this(BigRational.ONE, i, r);
	}
	
	public AlgebraicTerm(BigRational m, BigRational n, BigRational r) {
		m_M = m;
		m_N = n;
		m_R = r;
	}
	
	/**
	 * Works only when N is an integer and 1/R is an integer r, taking each factor pair as (prime,
	 * exponent). Example: N = 72 = 2^3 * 3^2 with R = 1/2 gives r = 2. The primes 2 and 3 each
	 * move out once, so M is multiplied by 6 and N becomes 72 / 36 = 2, giving 6 * sqrt(2).
	 */
	protected void simplify() throws Exception {
		//if N is a perfect enough root of R, then pull it out and simplify
		if (!m_N.isInteger()) return;
		BigInteger n = m_N.toInteger();
		Vector v = BigIntegerUtils.factor(n,new BigInteger("9999"));	//incomplete factoring, only up to 9999
		int len = v.size();
		BigInteger newN = BigInteger.ONE;
		BigInteger temp = BigInteger.ONE;
		BigRational oneOverR = m_R.multiplicativeInverse();
		if (!oneOverR.isInteger()) return;
		BigInteger r = oneOverR.toInteger();
		for (int i = 0; i < len; i++) {
			BigInteger[] pair = (BigInteger[])v.elementAt(i);
			if (pair[1].compareTo(r) >= 0) {	//i.e. there is a power of {pair[0]} in {n}
				BigInteger div2 = pair[1].divide(r);
				BigInteger fact = BigIntegerUtils.power(pair[0],div2);
				newN = newN.multiply(BigIntegerUtils.power(fact,r));
				temp = temp.multiply(fact);
			}
		}
		m_M = m_M.multiply(temp);
		m_N = new BigRational(n.divide(newN));
		// Once N is 1 the root no longer matters, so R becomes 1 and isRational treats the term as
		// plain M.
		if (m_N.compareTo(BigInteger.ONE) == 0) m_R = BigRational.ONE;
	}

	public String toString() {
		return toString(10);
	}

	public String toString(int radix) {
		if (m_N.compareTo(BigInteger.ONE) == 0) {
			return m_M.toString(radix);
		} else {
			String term = "";
			// A coefficient of -1 prints as a leading " - ", and a coefficient of 1 prints
			// nothing.
			if (m_M.compareTo(new BigInteger("-1")) == 0) {
				term += " - ";
			} else if (m_M.compareTo(BigInteger.ONE) != 0) {
				term += group(m_M, radix) + " * ";
			}
			if (m_R.compareTo(BigRational.HALF) == 0) {
				term += "sqrt(" + m_N.toString(radix) + ")";
			} else {
				term += group(m_N, radix) + " ^ (" + m_R.toString(radix) + ")";
			}
			return term;
		}
	}	

	/**
	 * A positive mixed number such as 11 + (1 / 5) is parenthesised, so that it reads as one value
	 * beside * or ^.
	 */
	private static String group(BigRational value, int radix) {
		String text = value.toString(radix);
		if (text.indexOf(" + ") >= 0 && !text.startsWith("- "))
			return "(" + text + ")";
		return text;
	}
	
	public boolean isNegative() {
		return this.m_M.isNegative();
	}

	/**
	 * Only like terms combine: N and R must match, and only the coefficients are added, as in
	 * subtract below.
	 */
	public AlgebraicTerm add(AlgebraicTerm rhs) throws Exception {
		if (m_N.compareTo(rhs.m_N) == 0 && m_R.compareTo(rhs.m_R) == 0) {
			return new AlgebraicTerm(m_M.add(rhs.m_M), m_N, m_R);
		} else {
			throw new Exception("Illegal AlgebraicTerm addition");
		}
	}
	
	public AlgebraicTerm subtract(AlgebraicTerm rhs) throws Exception {
		if (m_N.compareTo(rhs.m_N) == 0 && m_R.compareTo(rhs.m_R) == 0) {
			return new AlgebraicTerm(m_M.subtract(rhs.m_M), m_N, m_R);
		} else {
			throw new Exception("Illegal AlgebraicTerm subtraction");
		}
	}

	/**
	 * Rational operands reduce to scaling the other term's M. Unequal roots are rewritten over R =
	 * 1 / lcm of the denominators, and the method then recurses with equal R. Example: sqrt(2) *
	 * 3^(1/3) uses R = 1/6, with N values 8 and 9, giving 72^(1/6). Simplify leaves that
	 * unchanged, since no prime of 72 appears six times.
	 */
	public AlgebraicNumber multiply(AlgebraicTerm rhs) throws Exception {
		if (this.isRational()) {
			return rhs.multiply(this.toRational());
		}
		if (rhs.isRational()) {
			return this.multiply(rhs.toRational());
		}
		if (m_R.compareTo(rhs.m_R) == 0) {
			BigRational m = m_M.multiply(rhs.m_M);
			BigRational n = m_N.multiply(rhs.m_N);
			AlgebraicTerm product = new AlgebraicTerm(m,n,m_R);
			product.simplify();
			return AlgebraicNumber.fromTerm(product);
		} else {
			//bring both terms to a common root before multiplying
			BigInteger denomLCM = BigIntegerUtils.LCM(m_R.getDenominator(), rhs.m_R.getDenominator());
			BigRational newR = new BigRational(BigInteger.ONE,denomLCM);
			return this.convertToR(newR).multiply(rhs.convertToR(newR));
		}
	}
	
	/**
	 * Scales only M, so the root part N ^ R is unchanged; divide below works the same way.
	 */
	public AlgebraicNumber multiply(BigRational rhs) throws Exception {
		return AlgebraicNumber.fromTerm(new AlgebraicTerm(m_M.multiply(rhs), m_N, m_R));
	}

	public AlgebraicNumber divide(BigRational rhs) throws Exception {
		return AlgebraicNumber.fromTerm(new AlgebraicTerm(m_M.divide(rhs), m_N, m_R));
	}

	/**
	 * Rewrites N ^ R as (N ^ (R / r)) ^ r, which needs R / r to be an integer. For example, R =
	 * 1/2 with r = 1/6 gives a factor of 3, so N becomes N^3.
	 */
	public AlgebraicTerm convertToR(BigRational r) throws Exception {
		BigRational oldR_over_newR = m_R.divide(r);
		if (!oldR_over_newR.isInteger()) {
			throw new Exception("Illegal conversion of R from " + m_R.toString() + " to " + r.toString());
		}
		BigInteger oldR_over_newR_Integer = oldR_over_newR.toInteger();
		BigRational newN = m_N.power(oldR_over_newR_Integer);
		return new AlgebraicTerm(m_M, newN, r);
	}

	public boolean isRational() {
		return (m_R.compareTo(BigInteger.ONE) == 0);
	} 

	public BigRational toRational() throws Exception {
		if (m_R.compareTo(BigInteger.ONE) != 0) {
			throw new Exception("ERROR:  Not rational: " + this.toString());
		}
		return m_M;
	}

	public AlgebraicTerm reciprocal() throws Exception {
		return multiplicativeInverse();
	}

	public AlgebraicTerm multiplicativeInverse() throws Exception {
		if (isRational()) {
			return new AlgebraicTerm(this.toRational().reciprocal());
		}
		// (1/M) * (1/N)^R equals 1 / (M * N^R), so R is kept.
		return new AlgebraicTerm(m_M.reciprocal(), m_N.reciprocal(), m_R);
	}

	public AlgebraicTerm negate() throws Exception {
		return new AlgebraicTerm(m_M.negate(), m_N, m_R);
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof AlgebraicTerm)) return false;
		AlgebraicTerm rhs = (AlgebraicTerm)o;
		try {
			return this.compareTo(rhs) == 0;
		} catch (Exception e) {
			//this shouldn't happen, if code has been tested well enough
			return false;
		}		
	}

	/**
	 * The sign comes from M alone, and two negatives compare by their negations in reverse order.
	 * Otherwise both nonnegative terms are raised to the larger R denominator, which keeps their
	 * order, and the comparison recurses. Example: sqrt(2) against 3^(1/3) becomes 2^(3/2) against
	 * 3, then 8 against 9, giving -1.
	 */
	public int compareTo(AlgebraicTerm rhs) throws Exception {
		//simple cases first
		if (this.isNegative()) {
			if (rhs.isNegative()) return rhs.negate().compareTo(this.negate());
			return -1;
		} else if (rhs.isNegative()) {
			return 1;
		} else if (this.isRational() && rhs.isRational()) {
			return this.toRational().compareTo(rhs.toRational());
		}
		//complicated case now
		BigInteger r;
		if (this.m_R.getDenominator().compareTo(rhs.m_R.getDenominator()) > 0) {
			r = this.m_R.getDenominator();
		} else {
			r = rhs.m_R.getDenominator();
		}
		return this.power(r).compareTo(rhs.power(r));
	}
	
	private BigRational rationalApproximation(int n) throws Exception {
		// The precision is 10^-n; for example, n = 3 gives 1/1000.
		BigInteger den = BigIntegerUtils.power(10,n);
		BigRational precision = BigRational.multiplicativeInverse(den);
		return rationalRange(precision).toRational();
	}

	public RationalRange rationalRange(BigRational precision) throws Exception {
		if (m_ratRange == null || !m_ratRange.errorWithin(precision)) {
			updateRationalRange(precision);
		}
		return m_ratRange;
	}
		
	protected void updateRationalRange(BigRational precision) throws Exception {
		// A zero coefficient makes the term exactly zero, whatever N and R are.
		if (isRational() || m_M.equals(BigRational.ZERO)) {
			m_ratRange = new RationalRange(m_M);
		} else {
			// Multiplying the range by M scales its error by |M|, so N ^ R is computed to
			// precision / |M|.
			BigRational order = precision.divide(m_M.abs());
			m_ratRange = m_N.power(m_R,order);
			m_ratRange = m_ratRange.multiply(m_M);
		}
	}

	public AlgebraicTerm power(BigInteger rhs) throws Exception {
		return power(new BigRational(rhs));
	}

	public AlgebraicTerm power(BigRational rhs) throws Exception {
		if (m_M.equals(BigRational.ZERO) || m_N.equals(BigRational.ZERO)) {
			return AlgebraicTerm.ZERO;
		}
		if (isRational()) {
			BigRational rat = toRational();
			// Integer exponents are computed exactly; otherwise the result is the unevaluated 1 *
			// base ^ rhs.
			if (rhs.isInteger()) {
				return new AlgebraicTerm(rat.power(rhs.toInteger()));
			} else {
				return new AlgebraicTerm(BigRational.ONE, rat, rhs);
			}
		}
		//now for the complicated approach, if the term is not rational
		BigInteger rDenominator = m_R.getDenominator();
		BigRational termM = this.m_M.power(rDenominator);
		BigRational termN = this.m_N.power(m_R.multiply(rDenominator).toInteger());
		AlgebraicTerm term = new AlgebraicTerm(termM.multiply(termN));
		BigInteger newDenominator = rhs.getDenominator().multiply(rDenominator);
		BigRational newRhs = new BigRational(rhs.getNumerator()).divide(newDenominator);
		newRhs.simplify();
		return term.power(newRhs);
	}
	
}
