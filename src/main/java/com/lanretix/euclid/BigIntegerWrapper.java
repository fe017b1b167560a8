package com.lanretix.euclid;

import java.math.BigInteger;

/**
 * Mutable holder for a BigInteger; null until setValue is called. The value is volatile, so a
 * factoring worker can read the other worker's result without taking its lock.
 */
public class BigIntegerWrapper
{
	public void setValue(BigInteger bd)
	{
		mValue = bd;
	}
	public BigInteger getValue()
	{
		return mValue;
	}
	private volatile BigInteger mValue;
}
