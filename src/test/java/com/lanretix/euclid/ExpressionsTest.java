/*
 * Checks how typed expressions are split and evaluated: left grouping of division, parameters
 * hiding user variables, calls nested in arguments, when a minus belongs to an exponent, term
 * collection in solve, and that rowReduce leaves the matrix in its argument variable unchanged.
 * Each test starts from a fresh session and compares exact result text.
 */
package com.lanretix.euclid;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** How typed expressions are split, looked up and handed to user functions, solve and rowReduce. */
public class ExpressionsTest
{
	@Before
	public void setUp()
	{
		Calc.init();
	}

	@Test
	public void divisionGroupsFromTheLeft() throws Exception
	{
		// (8/4)/2 = 1, whereas 8/(4/2) would give 4.
		assertEquals("1", Calc.value("8/4/2"));
		assertEquals("4", Calc.value("24/2/3"));
		// (8/2)*4 = 16, not 8/(2*4) = 1.
		assertEquals("16", Calc.value("8/2*4"));
	}

	@Test
	public void parametersHideUserVariables() throws Exception
	{
		Calc.run("x = 10");
		Calc.run("f(x) = 2*x + 1");
		assertEquals("19", Calc.value("f(9)"));
		// The argument x is read in the caller's scope as 10, then bound to the parameter: 2 * 10
		// + 1 = 21.
		assertEquals("21", Calc.value("f(x)"));
	}

	@Test
	public void callsInsideArguments() throws Exception
	{
		Calc.run("q(t) = t + 1");
		Calc.run("g(a,b) = a*b");
		assertEquals("4", Calc.value("q(q(2))"));
		assertEquals("3", Calc.value("q((1+1))"));
		assertEquals("9", Calc.value("g(3, q(2))"));
		// g(2, 3) = 6 is computed first, then 6 * 2 = 12.
		assertEquals("12", Calc.value("g(g(2, 3), 2)"));
	}

	@Test
	public void exponentMinusOnlyAfterANumber() throws Exception
	{
		// 1e-3 is one number, so this is 5 - 0.001 = 4 + 999/1000.
		assertEquals("4 + (999 / 1000)", Calc.value("5 - 1e-3"));
		assertEquals("(3 / 2000)", Calc.value("1.5E-3"));
		Calc.run("rate = 5");
		// The e in rate is part of a name, so the minus that follows is subtraction.
		assertEquals("4", Calc.value("rate - 1"));
		// In 0x1e the e is a hex digit: 30 - 28 = 2.
		assertEquals("2", Calc.value("0x1e - 28"));
	}

	@Test
	public void solveAddsRepeatedTerms() throws Exception
	{
		// 2x + 3 + 5 = 0 collects to 2x + 8 = 0, giving x = -4.
		assertEquals("- 4", Calc.value("solve(2*x + 3 + 5)"));
		assertEquals("2", Calc.value("solve(x + x - 4)"));
		assertEquals("2", Calc.value("solve(2*x + 3*x - 10)"));
	}

	@Test
	public void rowReduceLeavesItsArgument() throws Exception
	{
		Calc.run("M = [2, 1, 5; 1, 3, 10]");
		assertEquals("[1 0 1\n 0 1 3]", Calc.value("rowReduce(M)"));
		assertEquals("[2 1 5\n 1 3 10]", Calc.value("M"));
		Calc.run("Z = [0, 1, 2; 1, 0, 3]");
		// Z's first column has 0 on top, so rows must be swapped to reach 1 0 3 / 0 1 2.
		assertEquals("[1 0 3\n 0 1 2]", Calc.value("rowReduce(Z)"));
		assertEquals("[0 1 2\n 1 0 3]", Calc.value("Z"));
	}
}
