/*
 * Tests the calculator's trigonometric functions and their inverses by evaluating expressions
 * through Calc and comparing the decimal text with java.lang.Math values formatted to ten places.
 * A few exact results are checked through Calc.value instead. Each test relies on Calc.init having
 * run first.
 */
package com.lanretix.euclid;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The twelve trigonometric built-ins, checked against java.lang.Math to the 10 places shown. */
public class TrigTest
{
	@Before
	public void setUp()
	{
		Calc.init();
	}

	static void assertNear(String expression, double expected) throws Exception
	{
		// Calc writes a negative as "- 1" with a space, so the space is dropped to match the "-1"
		// that String.format produces.
		String shown = Calc.decimal(expression).replace("- ", "-");
		assertEquals(expression, String.format("%.10f", expected), shown);
	}

	@Test
	public void valuesOfEachFunction() throws Exception
	{
		// Both signs are run so that each function is checked on a negative argument too. The
		// divisors keep arcsin and arccos inputs within [-1, 1], e.g. 2/5 = 0.4.
		for (int x : new int[] { 2, -2 })
		{
			assertNear("sin(" + x + "/3)", Math.sin(x / 3.0));
			assertNear("cos(" + x + "/3)", Math.cos(x / 3.0));
			assertNear("tan(" + x + "/3)", Math.tan(x / 3.0));
			assertNear("sec(" + x + "/3)", 1 / Math.cos(x / 3.0));
			assertNear("csc(" + x + "/3)", 1 / Math.sin(x / 3.0));
			assertNear("cot(" + x + "/3)", 1 / Math.tan(x / 3.0));
			assertNear("arcsin(" + x + "/5)", Math.asin(x / 5.0));
			assertNear("arccos(" + x + "/5)", Math.acos(x / 5.0));
			assertNear("arctan(" + x + "/5)", Math.atan(x / 5.0));
			assertNear("arcsec(" + x + "*3)", Math.acos(1 / (x * 3.0)));
			assertNear("arccsc(" + x + "*3)", Math.asin(1 / (x * 3.0)));
			// The expected arccot is pi/2 minus arctan, so its range is (0, pi). For x = -2 it is
			// 1.5708 + 0.3805 ≈ 1.9513, not a negative angle.
			assertNear("arccot(" + x + "/5)", Math.PI / 2 - Math.atan(x / 5.0));
		}
		assertEquals("(1 / 2)", Calc.value("sin(pi/6)"));
	}

	@Test
	public void oddSeriesWithNegativeArguments() throws Exception
	{
		assertNear("sin(-1)", Math.sin(-1));
		assertNear("sin(-pi/6)", -0.5);
		assertNear("arctan(-1/3)", Math.atan(-1 / 3.0));
		assertNear("arcsin(-9/10)", Math.asin(-0.9));
	}

	@Test
	public void arcsinRangeOnTheRightSide() throws Exception
	{
		// Zero is shown as "0.0" rather than to ten places, so it is compared directly instead of
		// through assertNear.
		assertEquals("0.0", Calc.decimal("arcsin(0)"));
		assertNear("arcsin(-1/2)", Math.asin(-0.5));
		assertNear("arcsin(1/3)", Math.asin(1 / 3.0));
	}

	@Test(timeout = 60000)
	public void inverseFunctionsAtAndBeyondOne() throws Exception
	{
		assertNear("arctan(1)", Math.atan(1));
		assertNear("arctan(2)", Math.atan(2));
		assertNear("arctan(-3)", Math.atan(-3));
		assertNear("arcsin(1)", Math.PI / 2);
		assertNear("arcsin(999/1000)", Math.asin(0.999));
	}

	@Test
	public void arccosArcsecArccscArccot() throws Exception
	{
		// Calc.value keeps arccos(1/2) symbolic, while Calc.decimal on the next line still
		// evaluates it.
		assertEquals("arccos((1 / 2))", Calc.value("arccos(1/2)"));
		assertNear("arccos(1/2)", Math.acos(0.5));
		assertNear("arccos(0)", Math.PI / 2);
		assertNear("arcsec(2)", Math.acos(0.5));
		assertNear("arccsc(2)", Math.asin(0.5));
		assertNear("arccot(1)", Math.PI / 4);
		assertNear("arccot(1/2)", Math.atan(2));
	}

	@Test(timeout = 60000)
	public void secAndCscOfLargeArguments() throws Exception
	{
		assertNear("sec(30)", 1 / Math.cos(30));
		assertNear("sec(100)", 1 / Math.cos(100));
		assertNear("csc(30)", 1 / Math.sin(30));
		assertNear("csc(100)", 1 / Math.sin(100));
	}

	@Test(timeout = 60000)
	public void argumentsAreReduced() throws Exception
	{
		assertNear("sin(10000)", Math.sin(10000));
		assertNear("sin(100000)", Math.sin(100000));
		assertNear("tan(1000)", Math.tan(1000));
		assertNear("cot(1000)", 1 / Math.tan(1000));
	}

	@Test(timeout = 60000)
	public void inverseOfItsFunctionGivesThePrincipalValue() throws Exception
	{
		assertEquals("1", Calc.value("arctan(tan(1))"));
		// 3 lies outside [-pi/2, pi/2], so the expected value is pi - 3 ≈ 0.1416, not 3.
		assertNear("arcsin(sin(3))", Math.asin(Math.sin(3)));
		assertNear("arctan(tan(3))", Math.atan(Math.tan(3)));
	}

	@Test(timeout = 60000)
	public void cosineOfMultiplesOfPi() throws Exception
	{
		assertEquals("1", Calc.value("cos(2*pi)"));
		assertEquals("- 1", Calc.value("cos(3*pi)"));
		assertEquals("- 1", Calc.value("cos(5*pi)"));
		assertNear("cos(7*pi/3)", 0.5);
	}
}
