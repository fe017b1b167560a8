/*
 * Provides a single shared transcendental constant. Its rational bounds come from summing the
 * alternating series 1/2! - 1/3! + 1/4! - ..., which tends to 1/e, and taking the reciprocal. Its
 * text form is the same at any precision.
 */
package com.lanretix.euclid;

import java.math.BigInteger;

public class Epsilon extends TranscendentalNumber {
  static final Epsilon s_instance = new Epsilon();

  private Epsilon()
  {
  }

  public String
  toString(int precision)
  {
    return "epsilon";
  }

  protected RationalRange
  updateRationalRange(BigRational precision) throws Exception
  {
    BigRational               a, b, c, d;
    BigInteger              n, one, two;

    two = BigIntegerUtils.TWO;

    // With precision 1/100 this is 100, the denominator every estimate is converted to.
    BigInteger maxDenom = precision.multiplicativeInverse().ceiling().toInteger();

    one = BigInteger.ONE;
    n = two;
    a = new BigRational(BigInteger.ZERO);
    b = new BigRational(BigInteger.ZERO);
    while (true) {
      // one holds n!, which is 2, 6, 24 as n goes 2, 3, 4. So c is 1/2, 1/6, 1/24.
      one = one.multiply(n);
      c = BigRational.multiplicativeInverse(one);
      if (BigIntegerUtils.isEven(n)) {
        a = a.add(c);
      } else {
        a = a.subtract(c);
      }
      n = n.add(BigInteger.ONE);

      d = a.multiplicativeInverse().convertDenominator(maxDenom);
      // Stops once two successive estimates agree at maxDenom. b starts at zero, so the first pass
      // never stops.
      if (d.compareTo(b) == 0)
        break;
      b = d;
    }

    // The range is [b, b + precision].
    return new RationalRange(b, b.add(precision));
  }

  public boolean
  canCompareToAny()
  {
    return true;
  }

  public int
  compareTo(BigNumber n) throws Exception
  {
    if (n == this)
      return 0;

    // Narrowed until the ranges separate, or until they are equal to far below any precision
    // shown.
    return compareRanges(this, n);
  }
}
