/*
 * Checks the built-in number theory, bit, set, matrix, solve, sigma and evalInterval functions by
 * typing expressions into a fresh session and comparing the exact result text. Most cases go
 * through assertValues, a table of expressions and expected texts. In the sets test, addToSet and
 * removeFromSet change the stored variable a between rows, so the row order matters.
 */
package com.lanretix.euclid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Built-in functions, operators and constants inside typed expressions. */
public class BuiltInsTest
{
	@Before
	public void setUp()
	{
		Calc.init();
	}

	/**
	 * Each row is {expression, expected text}; the expression is also the failure message, so a
	 * failing row names itself.
	 */
	static void assertValues(String[][] cases) throws Exception
	{
		for (String[] c : cases)
			assertEquals(c[0], c[1], Calc.value(c[0]));
	}

	@Test
	public void numberTheory() throws Exception
	{
		// Worked values: totient(612) = 612 * 1/2 * 2/3 * 16/17 = 192; 2^10 % 7 = 1024 - 1022 = 2;
		// 10! % 11 = 10 since 11 is prime; isPrime answers 1 or 0.
		assertValues(new String[][] {
			{ "gcd(10, 15)", "5" }, { "lcm(4, 6)", "12" }, { "choose(5, 2)", "10" },
			{ "fibonacci(10)", "55" }, { "totient(612)", "192" }, { "isPrime(97)", "1" },
			{ "isPrime(91)", "0" }, { "isProbablyPrime(97, 10)", "1" }, { "nthPrime(5)", "11" },
			{ "nextPrime(10)", "11" }, { "nearestPrime(100)", "101" },
			{ "nearestProbablePrime(100, 10)", "101" }, { "nextProbablePrime(100, 10)", "101" },
			{ "isPerfectSquare(49)", "1" }, { "digitCount(12345)", "5" }, { "numFactors(28)", "6" },
			{ "primeFactors(12)", "{2, 3}" }, { "properFactors(12)", "{2, 3, 4, 6}" },
			{ "partition(4)", "5" }, { "random(3, 3, 1)", "3" }, { "5!", "120" },
			{ "2^10 % 7", "2" }, { "10! % 11", "10" } });
	}

	@Test
	public void bitsAndNumberInput() throws Exception
	{
		// 0xf842 XOR 0xf113 = 0x0951, shown without the leading zero.
		assertTrue(Calc.run("0xf842 XOR 0xf113").contains("Hexadecimal = 0x951"));
		// ~0x00ff00ff = -(16711935 + 1) = -16711936, and 1001:2 reads the digits 1001 in base 2,
		// which is 9.
		assertValues(new String[][] {
			{ "1 << 4", "16" }, { "0xfeed >> 4", "4078" }, { "0xfe0d & 0xf0fd", "61453" },
			{ "0xfe0d | 0xf0fd", "65277" }, { "~0x00ff00ff", "- 16711936" }, { "bitCount(7)", "3" },
			{ "setBit(0, 3)", "8" }, { "clearBit(15, 0)", "14" }, { "toggleBit(8, 1)", "10" },
			{ "lowestSetBit(8)", "3" }, { "testBit(5, 2)", "1" }, { "0x1F", "31" },
			{ "1001:2", "9" }, { "1.5e3", "1500" } });
	}

	@Test
	public void sets() throws Exception
	{
		// A set is stored and shown sorted, whatever the typed order.
		assertEquals("Variable: a = {1, 2, 3}", Calc.run("a = {3, 1, 2}"));
		Calc.run("b = {3, 4}");
		// a + 5 and a - 1 leave a unchanged, since later rows still see {1, 2, 3}; addToSet then
		// stores {1, 2, 3, 9} into a, which removeFromSet and the last row see. mean(b) = 7/2 and
		// the standard deviation of {1, 2, 3} is 1.
		assertValues(new String[][] {
			{ "a + 5", "{1, 2, 3, 5}" }, { "a - 1", "{2, 3}" }, { "a + {7}", "{1, 2, 3, 7}" },
			{ "a - {1, 2}", "{3}" }, { "union(a, b)", "{1, 2, 3, 4}" }, { "intersection(a, b)", "{3}" },
			{ "isSubset({1}, a)", "1" }, { "mean(b)", "3 + (1 / 2)" }, { "median(a)", "2" },
			{ "sum(a)", "6" }, { "contains(a, 4)", "0" }, { "minInSet(a)", "1" }, { "maxInSet(a)", "3" },
			{ "sizeOfSet(a)", "3" }, { "nthInSet(a, 2)", "2" }, { "standardDeviation(a)", "1" },
			{ "addToSet(a, 9)", "{1, 2, 3, 9}" }, { "removeFromSet(a, 1)", "{2, 3, 9}" },
			{ "a", "{2, 3, 9}" } });
	}

	@Test
	public void matrices() throws Exception
	{
		// rowReduce solves 2x + y = 5 and x + 3y = 10 to x = 1, y = 3; in the last row the extra 5
		// in the longer middle row is dropped, leaving a 3 by 2 matrix.
		assertValues(new String[][] {
			{ "[1, 2; 3, 4] * [5, 6; 7, 8]", "[19 22\n 43 50]" },
			{ "[1, 2; 3, 4] + [1, 1; 1, 1]", "[2 3\n 4 5]" },
			{ "[1, 2; 3, 4] - [1, 1; 1, 1]", "[0 1\n 2 3]" },
			{ "2 * [1, 2; 3, 4]", "[2 4\n 6 8]" },
			{ "transpose([1, 2; 3, 4])", "[1 3\n 2 4]" },
			{ "rowReduce([2, 1, 5; 1, 3, 10])", "[1 0 1\n 0 1 3]" },
			{ "identityMatrix(2)", "[1 0\n 0 1]" },
			{ "[1, 2; 3, 4, 5; 6, 7]", "[1 2\n 3 4\n 6 7]" } });
	}

	@Test
	public void solveLinear() throws Exception
	{
		// solve takes an expression equal to zero in x: 2x + 4 = 0 gives x = -2.
		assertEquals("- 2", Calc.value("solve(2 * x + 4)"));
		assertEquals("3", Calc.value("solve(-x + 3)"));
		// x - -3 is x + 3, whose root is -3.
		assertEquals("- 3", Calc.value("solve(x - -3)"));
	}

	@Test
	public void sigmaAndEvalInterval() throws Exception
	{
		// Their own x hides a user variable x; a function's parameters stay in sight.
		Calc.run("x = 3");
		// f(2) = sigma(2*x, 1, 3) = 2 * (1 + 2 + 3) = 12: sigma's x runs over 1..3 while the
		// parameter t keeps the value 2.
		Calc.run("f(t) = sigma(t*x, 1, 3)");
		String shown = Calc.printed(() -> {
			// 1 + 4 + 9 = 14; using the user's x = 3 instead would give 27.
			assertEquals("14", Calc.value("sigma(x^2, 1, 3)"));
			assertEquals("{2, 5, 10}", Calc.value("evalInterval(x^2 + 1, 1, 3)"));
			assertEquals("12", Calc.value("f(2)"));
		});
		// evalInterval prints one line per step as "[x = n] expression = value", the last at x = 3
		// giving 10.
		assertTrue(shown, shown.contains("[x = 3] x^2 + 1 = 10"));
		// The user variable x still holds 3 after sigma and evalInterval.
		assertEquals("4", Calc.value("x + 1"));
	}
}
