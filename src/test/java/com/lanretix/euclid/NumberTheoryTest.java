/*
 * Checks prime tests, factoring, totient, divisor counts and gcd/lcm on edge values such as 2^63 -
 * 1, 2^64 + 1, zero, one and negative numbers, mostly through typed expressions and the factor
 * command. Some tests call BigIntegerUtils directly, and the last one checks that no factoring
 * thread is still running after results are returned.
 */
package com.lanretix.euclid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Primes, factors, gcd/lcm and the factor command on edge values. */
public class NumberTheoryTest
{
	@Before
	public void setUp()
	{
		Calc.init();
	}

	@Test(timeout = 60000)
	public void integerSquareRootNearLongMaxAndZero() throws Exception
	{
		// 2^63 - 1, the largest long, is composite.
		assertEquals("0", Calc.value("isPrime(2^63-1)"));
		assertEquals("9223372036854775807 = 7^2 * 73 * 127 * 337 * 92737 * 649657", Calc.run("factor 2^63-1"));
		assertEquals("7713001620195508224", Calc.value("totient(2^63-1)"));
		// 0 = 0^2 counts as a perfect square.
		assertEquals("1", Calc.value("isPerfectSquare(0)"));
	}

	@Test
	public void gcdAndLcmOfNegativeNumbers() throws Exception
	{
		// gcd and lcm drop the signs of their arguments.
		assertEquals("6", Calc.value("gcd(12, -18)"));
		assertEquals("6", Calc.value("gcd(-12, -18)"));
		assertEquals("12", Calc.value("lcm(4, -6)"));
	}

	@Test
	public void nthPrimeForTheFirstHundred() throws Exception
	{
		int n = 0;
		// BigInteger.isProbablePrime(50) picks out the first 100 primes; ++n in the message runs
		// before the nthPrime argument is built, so both use the same n.
		for (int candidate = 2; n < 100; candidate++)
			if (BigInteger.valueOf(candidate).isProbablePrime(50))
				assertEquals("nthPrime(" + ++n + ")", "" + candidate, Calc.value("nthPrime(" + n + ")"));
	}

	@Test
	public void oneIsNotPrime() throws Exception
	{
		assertEquals("0", Calc.value("isPrime(1)"));
		assertEquals("1", Calc.value("isPrime(2)"));
	}

	@Test
	public void numFactorsCountsOneAndItself() throws Exception
	{
		assertEquals("2", Calc.value("numFactors(7)"));
		assertEquals("6", Calc.value("numFactors(12)"));
		// numFactors counts all divisors, including 1 and the number: 12 has 1, 2, 3, 4, 6 and 12.
		assertEquals("1", Calc.value("numFactors(1)"));
	}

	@Test(timeout = 30000)
	public void factorSearchFromAnyStart() throws Exception
	{
		// 143 = 11 * 13; the search started from 8 must find 11.
		assertEquals(BigInteger.valueOf(11), BigIntegerUtils.getFirstFactor(BigInteger.valueOf(143), BigInteger.valueOf(8)));
		// 6 = 2 * 3 gives two entries, each a BigInteger array whose first element is a prime
		// factor, 2 coming first.
		Vector factors = BigIntegerUtils.factorFermat(BigInteger.valueOf(6), null);
		assertEquals(2, factors.size());
		assertEquals(BigInteger.valueOf(2), ((BigInteger[])factors.elementAt(0))[0]);
	}

	@Test(timeout = 30000)
	public void factoringStopsOnceSettled() throws Exception
	{
		// 5 * (10^20 + 39) is composite through its factor 5, however hard the larger factor is.
		assertEquals("0", Calc.value("isPrime(5*(10^20+39))"));
		assertEquals("18446744073709551617 = 274177 * 67280421310721", Calc.run("factor 2^64+1"));
		// After half a second, no live thread may have a frame whose class name contains the
		// checked substring, so factoring has stopped once settled.
		Thread.sleep(500);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				assertFalse(frame.getClassName(), frame.getClassName().contains("6NThread"));
	}
}
