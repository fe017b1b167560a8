/*
 * Checks that BigCalc keeps rationals and radicals exact, orders values (including non-algebraic
 * ones known only through ranges) and prints ten-digit decimal forms. Each test runs typed
 * expressions through Calc.value, which returns the exact result text, or Calc.decimal, which
 * returns the first decimal line. A few tests call BigRational and RationalRange directly. Tests
 * that compare or evaluate functions of non-algebraic values carry time limits, so a comparison
 * that runs too long fails the test instead of hanging it.
 */
package com.lanretix.euclid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;

/** Exact rationals and radicals, their ranges and their decimal forms. */
public class ArithmeticTest
{
	/**
	 * Runs before every test so that each starts with precision 10 and base 10, which every
	 * ten-digit decimal below depends on.
	 */
	@Before
	public void setUp()
	{
		Calc.init();
	}

	@Test
	public void rootsPowersFloorCeilingAbsAndConstants() throws Exception
	{
		assertEquals("4", Calc.value("sqrt(16)"));
		// Square factors are pulled out of a radical: 8 = 4 * 2, so sqrt(8) shows as 2 * sqrt(2).
		assertEquals("2 * sqrt(2)", Calc.value("sqrt(8)"));
		assertEquals("3", Calc.value("27^(1/3)"));
		// (2/5)^6 = 64/15625, and a proper fraction prints inside parentheses.
		assertEquals("(64 / 15625)", Calc.value("(2 / 5) ^ 6"));
		assertEquals("(1 / 100)", Calc.value("10 ^ -2"));
		assertEquals("3", Calc.value("floor(7/2)"));
		assertEquals("4", Calc.value("ceiling(7/2)"));
		// 0 - 3/2 = -1.5 and floor rounds down to -2, printed with a space after the minus sign;
		// these expressions write 0 - n for a negative value.
		assertEquals("- 2", Calc.value("floor(0 - 3/2)"));
		assertEquals("3", Calc.value("abs(0 - 3)"));
		// Decimals are rounded to ten places because Calc.init set precision 10.
		assertEquals("3.1415926536", Calc.decimal("pi"));
		assertEquals("2.7182818285", Calc.decimal("epsilon"));
		assertEquals("1.6180339887", Calc.decimal("phi"));
		assertEquals("1.4142135624", Calc.decimal("sqrt(2)"));
	}

	@Test
	public void compareMaxMinOnRationalsAndRadicals() throws Exception
	{
		assertEquals("- 1", Calc.value("compare(2/3, 3/4)"));
		assertEquals("0", Calc.value("compare(4/6, 2/3)"));
		assertEquals("1", Calc.value("compare(sqrt(2), 1)"));
		// 1 + sqrt(2) is about 2.414 and sqrt(5) + 1 about 3.236, so the left side is smaller.
		assertEquals("- 1", Calc.value("compare(1 + sqrt(2), sqrt(5) + 1)"));
		assertEquals("sqrt(3)", Calc.value("max(sqrt(3), sqrt(2))"));
		assertEquals("sqrt(2)", Calc.value("min(sqrt(3), sqrt(2))"));
		assertEquals("- 3", Calc.value("min(2, 0 - 3)"));
		assertEquals("1", Calc.value("compare(pi, 3)"));
		// sin(1) is about 0.841 and cos(1) about 0.540; max returns the larger operand in its
		// exact form.
		assertEquals("sin(1)", Calc.value("max(sin(1), cos(1))"));
		// log(5) is about 0.699 and ln(2) about 0.693, close enough that the ranges must be
		// narrowed before min can pick ln(2).
		assertEquals("ln(2)", Calc.value("min(log(5), ln(2))"));
		assertEquals("0", Calc.value("compare(pi, pi*1)"));
	}

	@Test(timeout = 60000)
	public void nonAlgebraicValuesCompareThroughRanges() throws Exception
	{
		// The timeout fails the test if any of these comparisons runs longer than a minute.
		assertEquals("1", Calc.value("compare(sin(1), 0)"));
		assertEquals("sin(1)", Calc.value("min(sin(1), 1)"));
		assertEquals("1", Calc.value("compare(2*pi, 6)"));
		assertEquals("- 1", Calc.value("compare(epsilon, pi)"));
		// 2*pi/2 must compare equal to pi even though both are known only through ranges.
		assertEquals("0", Calc.value("compare(pi, 2*pi/2)"));
		assertEquals("0", Calc.value("compare(epsilon, epsilon*1)"));
		// sin(1)^2 + cos(1)^2 is exactly 1, so floor must give 1 and not 0 from a range that
		// reaches just below 1.
		assertEquals("1", Calc.value("floor(sin(1)^2 + cos(1)^2)"));
	}

	@Test(timeout = 60000)
	public void functionsOfNonAlgebraicArguments() throws Exception
	{
		assertEquals("0.1142873095", Calc.decimal("log(log(20))"));
		assertEquals("2.0000000000", Calc.decimal("ln(epsilon^2)"));
		assertEquals("0.9457136229", Calc.decimal("log(2^pi)"));
		assertEquals("0.6663667454", Calc.decimal("cos(sin(1))"));
	}

	@Test
	public void integerPowerOfARadical() throws Exception
	{
		// Calc.run returns the full output; an integer result also gets a Hexadecimal line, and
		// that line is the last one.
		assertTrue(Calc.run("sqrt(2)^2").endsWith(") = 2\nHexadecimal = 0x2"));
		assertEquals("2", Calc.value("(2^(1/3))^3"));
		// Set elements are sorted by value: 1 < sqrt(2) (1.414) < sqrt(5) (2.236).
		assertEquals("{1, sqrt(2), sqrt(5)}", Calc.value("{1, sqrt(5), sqrt(2)}"));
	}

	@Test
	public void signOfRanges() throws Exception
	{
		// 1.4142 - sqrt(2) is about -0.0000136, a tiny negative value, so floor must give -1
		// rather than 0.
		assertEquals("- 1", Calc.value("floor(1.4142 - sqrt(2))"));
		Calc.run("x = 1 - sqrt(2)");
		assertEquals("- 1", Calc.value("compare(x, 0)"));
		assertEquals("- 0.4142135624", Calc.decimal("x"));
		// cos is even, so cos(-7) = cos(7), about 0.7539.
		assertEquals("0.7539022543", Calc.decimal("cos(-7)"));
		assertEquals("0.5000000000", Calc.decimal("cos(-pi/3)"));
		assertEquals("- 3.1415926536", Calc.decimal("pi * (0 - 1)"));
	}

	@Test
	public void zeroTermsAreDropped() throws Exception
	{
		assertEquals("- sqrt(2)", Calc.value("0 - sqrt(2)"));
		assertEquals("sqrt(2)", Calc.value("sqrt(2) - 0"));
		// Equal radical terms cancel and the result collapses to 0.
		assertEquals("0", Calc.value("sqrt(2) - sqrt(2)"));
	}

	@Test
	public void rootsOfFractionsBelowOne() throws Exception
	{
		assertEquals("0.5000000000", Calc.decimal("(1/8)^(1/3)"));
		assertEquals("0.7937005260", Calc.decimal("(1/2)^(1/3)"));
		assertEquals("0.1133147323", Calc.decimal("(1/2)^pi"));
	}

	@Test
	public void negativeFractionalExponents() throws Exception
	{
		assertEquals("0.7071067812", Calc.decimal("2^(-1/2)"));
		assertEquals("0.2500000000", Calc.decimal("8^(-2/3)"));
		// pi^(0-1) = 1/pi, about 0.3183.
		assertEquals("0.3183098862", Calc.decimal("pi^(0-1)"));
	}

	@Test
	public void zero() throws Exception
	{
		assertEquals("0", Calc.value("sqrt(0)"));
		assertEquals("0", Calc.value("0^(1/2)"));
		assertEquals("0", Calc.value("sqrt(2) * 0"));
	}

	@Test
	public void inverseOfASumWithARoot() throws Exception
	{
		assertEquals("0.4424933340", Calc.decimal("1/(1 + 2^(1/3))"));
		// The result comes out rationalised: multiplying by (sqrt(2) - 1)/(sqrt(2) - 1) gives
		// (sqrt(2) - 1)/(2 - 1).
		assertEquals("sqrt(2) - 1", Calc.value("1/(1 + sqrt(2))"));
	}

	@Test(timeout = 30000)
	public void equalValuesCompareEqual() throws Exception
	{
		assertEquals("0", Calc.value("compare(1 + sqrt(2), sqrt(2) + 1)"));
		assertEquals("0", Calc.value("compare(0 - sqrt(2), 0 - sqrt(2))"));
		assertEquals("1.6180339887", Calc.decimal("max(phi, phi)"));
		// 4^(1/4) equals sqrt(2), so the two sums must compare equal.
		assertEquals("0", Calc.value("compare(4^(1/4) + sqrt(3), sqrt(2) + sqrt(3))"));
		// sqrt(1/2) equals sqrt(2)/2, so the expression is exactly 3 and floor must not slip to 2.
		assertEquals("3", Calc.value("floor(sqrt(1/2) - sqrt(2)/2 + 3)"));
	}

	@Test
	public void rationalRules() throws Exception
	{
		// 1/2 + 5 = 11/2.
		assertEquals(new BigRational(11, 2), new BigRational(1, 2).add(BigInteger.valueOf(5)));
		// -7/3 is about -2.33, which rounds to -2.
		assertEquals(BigInteger.valueOf(-2), new BigRational(-7, 3).intRound());
		// -2/-4 must reduce to 1/2, so both have the same hash code.
		assertEquals(new BigRational(1, 2).hashCode(), new BigRational(-2, -4).hashCode());
		// Bisection with arguments 2 and 1/1000 on 1/4 yields a range; the check requires it to
		// contain 1/2, the exact square root.
		RationalRange root = new BigRational(1, 4).rootUsingBisection(BigInteger.valueOf(2), new BigRational(1, 1000));
		assertTrue(root.toString(), root.getMin().compareTo(BigRational.HALF) <= 0 && root.getMax().compareTo(BigRational.HALF) >= 0);
	}

	@Test
	public void absOfNonAlgebraicValues() throws Exception
	{
		assertEquals("3.1415926536", Calc.decimal("abs(pi)"));
		assertEquals("3.1415926536", Calc.decimal("abs(0 - pi)"));
		assertEquals("0.8584073464", Calc.decimal("abs(pi - 4)"));
	}

	@Test
	public void precisionOfProducts() throws Exception
	{
		// Ten places after the point on pi * 10^6 needs pi to sixteen significant digits.
		assertEquals("3141592.6535897932", Calc.decimal("pi*1000000"));
		assertEquals("301029.9956639812", Calc.decimal("log(2)*1000000"));
		// 1/(pi * 100000) is about 3.18e-6, so leading zeros must not eat the ten places.
		assertEquals("0.0000031831", Calc.decimal("1/(pi*100000)"));
	}

	@Test
	public void rootsOfLargeIntegers() throws Exception
	{
		String out = Calc.run("sqrt(10^30+1)");
		// sqrt(10^30 + 1) exceeds 10^15 by only about 5e-16, which rounds away; the check takes
		// the output from "Decimal" to its end.
		assertEquals(out, "Decimal Approx = 1000000000000000.0000000000", out.substring(out.indexOf("Decimal")));
		assertEquals("31622.7767123635", Calc.decimal("sqrt(1000000007)"));
	}

	@Test
	public void mixedNumbersParenthesised() throws Exception
	{
		// 56/5 = 11 + 1/5, shown as a parenthesised mixed number before the radical.
		assertEquals("(11 + (1 / 5)) * sqrt(2)", Calc.value("56/5 * sqrt(2)"));
		// 3/2 = 1 + 1/2 and the exponent 1/3 is wrapped in a second pair of parentheses.
		assertEquals("(1 + (1 / 2)) ^ ((1 / 3))", Calc.value("(3/2)^(1/3)"));
		assertEquals("(4 / 5) * sqrt(2)", Calc.value("4/5 * sqrt(2)"));
	}

	@Test
	public void lastDigitRounded() throws Exception
	{
		// Each value hinges on the rounded tenth digit: tan(1) = 1.55740772465..., log(2) =
		// 0.30102999566..., sqrt(5)/2 = 1.11803398874...
		assertEquals("1.5574077247", Calc.decimal("tan(1)"));
		assertEquals("0.3010299957", Calc.decimal("log(2)"));
		assertEquals("1.1180339887", Calc.decimal("sqrt(5)/2"));
	}
}
