/*
 * Checks log (base 10), lg (base 2), ln and logWithBase inside typed expressions, giving exact
 * results when the argument is a power of the base and ten-digit decimals otherwise, including
 * mixed bases and bases below one.
 */
package com.lanretix.euclid;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** log, lg, ln and logWithBase inside typed expressions. */
public class LogarithmTest
{
	@Before
	public void setUp()
	{
		Calc.init();
	}

	@Test
	public void logarithmValues() throws Exception
	{
		assertEquals("3", Calc.value("log(1000)"));
		// 1/8 = 2^-3, so lg gives exactly -3.
		assertEquals("- 3", Calc.value("lg(1/8)"));
		assertEquals("4", Calc.value("logWithBase(3, 81)"));
		assertEquals("0.6931471806", Calc.decimal("ln(2)"));
		// log(20) - log(4) = log(20/4) stays exact as log(5).
		assertEquals("log(5)", Calc.value("log(20) - log(4)"));
	}

	@Test
	public void mixedBasesCompareWithEpsilon() throws Exception
	{
		// lg(3) is about 1.58496 and ln(2) about 0.69315, summing to 2.27811.
		assertEquals("2.2781096813", Calc.decimal("lg(3) + ln(2)"));
		assertEquals("- 0.2160259258", Calc.decimal("log(3) - ln(2)"));
		// Here epsilon is e, about 2.718, so 2 is smaller and 3 is larger.
		assertEquals("- 1", Calc.value("compare(2, epsilon)"));
		assertEquals("3", Calc.value("max(3, epsilon)"));
	}

	@Test
	public void integerPowersOfTheBaseAreExact() throws Exception
	{
		assertEquals("2", Calc.value("logWithBase(4, 16)"));
		assertEquals("2", Calc.value("logWithBase(9, 81)"));
		assertEquals("1", Calc.value("ln(epsilon)"));
	}

	@Test
	public void baseBelowOne() throws Exception
	{
		// (1/2)^-3 = 8, so the base-one-half logarithm of 8 is -3.
		assertEquals("- 3", Calc.value("logWithBase(1/2, 8)"));
		assertEquals("- 1.5849625007", Calc.decimal("logWithBase(1/2, 3)"));
	}
}
