package com.lanretix.euclid;

import java.math.BigInteger;

/**
 * Mutable holder for a BigInteger; null until setValue is called.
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
	private BigInteger mValue;
}
