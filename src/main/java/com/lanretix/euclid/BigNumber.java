package com.lanretix.euclid;

import java.math.BigInteger;
import java.util.Vector;

/**
 * A class for representing a mathematical expression made of adding together
 * and multiplying rational numbers (and roots).
 * 
 * Examples of things that can be represented:
 * -3/4
 * 4
 * sqrt(2)
 * sqrt(2) + 1
 * sqrt(2) - sqrt(5)
 * sqrt(2)*sqrt(5)
 * 2^(2/3)
 */
public class BigNumber implements MathValue
{
	
	/**
	 * A BigNumber representing the integer value 2.
	 */
	public static final BigNumber TWO = new BigNumber(BigIntegerUtils.TWO);
	/**
	 * A BigNumber representing the integer value 1.
	 */
	public static final BigNumber ONE = new BigNumber(BigInteger.ONE);
	/**
	 * A BigNumber representing the integer value 0.
	 */
	public static final BigNumber ZERO = new BigNumber(BigInteger.ZERO);
	/**
	 * The type of operation that this BigNumber represents.
	 */
	private int m_operation;
	/**
	 * The "first" BigNumber to be used in the calculation of this 
	 * number,  unless this is a single algebraic number.  If this is an
	 * algebraic number then this will be null.
	 */
	BigNumber m_a;
	/**
	 * The "second" BigNumber to be used in the calculation of this number,
	 * unless this is a single algebraic number.  If this is an 
	 * algebraic number then this will be null.
	 */
	BigNumber m_b;
	/**
	 * This is the Algebraic number represented by this BigNumber, 
	 * if this is an 
	 * algebraic number.  If this is not an algebraic number this will be 
	 * null.
	 */
	AlgebraicNumber m_algebraicNumber;
	/**
	 * A rational range that the true value of this BigNumber is known to be
	 * in.  This is used when calculating the value of this BigNumber
	 * which is approximate.
	 */
	private RationalRange m_ratRange; 
	//a parameter representing a particular operation on the two numbers m_a and m_b.
	/**
	 * A parameter for the operation member representing no operation.
	 */
	private static final int kOperation_None = 0;
	/**
	 * A parameter for the operation member representing exponentiation.
	 */
	private static final int kOperation_Power = 1;
	/**
	 * A parameter for the operation member representing multiplication.
	 */
	private static final int kOperation_Multiply = 2;
	/**
	 * A parameter for the operation member representing division.
	 */
	private static final int kOperation_Divide = 3;
	/**
	 * A parameter for the operation member representing addition.
	 */
	private static final int kOperation_Add = 4;
	/**
	 * A parameter for the operation member representing subtraction.
	 */
	private static final int kOperation_Subtract = 5;
	/**
	 * Whether this class is in debug mode.
	 */
	private final static boolean s_debug = false; 
	
	/**
	 * Returns a BigNumber representing the product of the integer integer1 and
	 * the BigNumber n.
	 * @param integer1  The integer.
	 * @param n  The BigNumber n.
	 * @return A BigNumber representing the product of the integer integer1 and
	 * the BigNumber n.
	 */
    public static BigNumber product(BigInteger integer1,BigNumber n)
    {
		return product(new BigNumber(integer1),n);
    }
    /**
     * Returns a BigNumber representing the product of the BigNumbers a1 and a2.
     * @param a1  The first factor.
     * @param a2  The second factor.
     * @return A BigNumber representing the product of a1 and a2.
     */
	public static BigNumber product(BigNumber a1,BigNumber a2)
	{
		// These static factories always build an unsimplified expression node, unlike the instance
		// methods, which fold algebraic operands.
		return new BigNumber(a1,a2,BigNumber.kOperation_Multiply);
	}

    public static BigNumber ratio(BigNumber a1,BigNumber a2 )
    {
		return new BigNumber(a1,a2,BigNumber.kOperation_Divide);
    }
    public static BigNumber sum(BigNumber a1,BigNumber a2 )
    {
		return new BigNumber(a1,a2,BigNumber.kOperation_Add);
    }
	
    /**
     * The default constructor.  Constructs a BigNumber with an operation 
     * type of kOperation_None.
     */
    public BigNumber(){}
 
    
    public static BigNumber fromString(String s) throws Exception
    {
        return BigNumber.fromRational(new BigRational(s));
    }
    
    /**
     * Returns a BigNumber with the value described by the int integer1.
     * @param integer1  An integer.
     * @throws Exception  For any error reason.
     */
    public BigNumber(int integer1) throws Exception 
    {
		// The int is converted through its decimal string.
		this(new BigInteger(""+integer1));
    }
    public BigNumber(BigInteger i)
    {
    	m_operation = kOperation_None;
    	try{
    	// If this conversion throws, only the message is printed. The operation stays None while
    	// m_algebraicNumber stays null, so toAlgebraic later returns null.
    	m_algebraicNumber = AlgebraicNumber.fromBigInteger(i);
    	}
    	catch(Exception e)
    	{
    		System.out.println(e.getMessage());
    	}
    }
    
    
    public static BigNumber fromRational(BigRational rational) throws Exception
    {
       return fromAlgebraicTerm(new AlgebraicTerm(rational));
    }
    
    public static BigNumber fromAlgebraicTerm(AlgebraicTerm term)
    {
    	return fromAlgebraic(AlgebraicNumber.fromTerm(term));
    }
    
    public static BigNumber fromAlgebraic(AlgebraicNumber A)
    {
    	// The default constructor already leaves the operation at 0, i.e. kOperation_None.
    	BigNumber b = new BigNumber();
    	b.m_operation = kOperation_None;
    	b.m_algebraicNumber = A;
    	return b;
    }
    
    
    /**
     * Returns a BigNumber defined by an integer and a BigNumber.
     * @param i1  The integer to be used first in the calculation
     * @param i2  The BigNumber to be used second in the calculation
     * @param op  The operation to be used in the calculation.
     */
    public BigNumber(BigInteger i1, BigNumber i2, int op) 
    {
		this(new BigNumber(i1),i2,op);
    }
    
    /**
     * No range is cached and m_algebraicNumber stays null. Values are only approximated later
     * through rationalRange.
     */
    public BigNumber(BigNumber num1,BigNumber num2,int op)
    {
    	m_a= num1;
    	m_b = num2;
    	m_operation = op;
    }
    
    
    public AlgebraicNumber toAlgebraic() throws Exception{
    
    // Only leaf numbers hold an AlgebraicNumber. Compound expressions throw rather than return the
    // null field.
    if(m_operation!=kOperation_None)
    {
    	throw new Exception("BigNumber is not algebraic");
    }
    else
    {
    	return m_algebraicNumber;
    }
    }

    public boolean isAlgebraic(){return m_operation == kOperation_None;}

    public boolean isLogarithm() throws Exception{return false;}//TODO:  implement logs

	public boolean isInteger() throws Exception {
		if(isAlgebraic()){return toAlgebraic().isInteger();}
		else return false;
	}

	public BigInteger intFloor() throws Exception{
		if(isAlgebraic()){return toAlgebraic().intFloor();}
		else
		{
			// The result is cached in m_ratRange, so later floor, ceiling and round calls reuse
			// the narrowed range.
			m_ratRange = updateIntegerApproximation(m_ratRange);
			return m_ratRange.intFloor();
		}
	}

	public int intValue() throws Exception{return intFloor().intValue();}
    public final boolean isScalar(){return true;}
    public final boolean isSet(){return false;}
    
    public String toString(int base)
    {
    	if(isAlgebraic())
    	{
    		try{return toAlgebraic().toString(base);}
    		catch(Exception e){return "";}
    	}
    	else
    	{
    		// Each operand is parenthesised so nested expressions print unambiguously, e.g. "(a) *
    		// (b)".
    		return "("+m_a.toString(base)+") "+getOperationString()+" ("+m_b.toString(base)+")";
    	}
    }
    
    public String toString()
    {
    	return toString(10);
    }

    private String getOperationString()
    {
    	switch(m_operation)
    	{
    		case kOperation_Add: return "+";
    		case kOperation_Subtract: return "-";
    		case kOperation_Multiply: return "*";
    		case kOperation_Divide: return "/";
    		case kOperation_Power: return "^";
    	}
    	// Any unrecognised operation code prints as "+", matching the addition fallback in
    	// updateRationalRange.
    	return "+";
    }

    /**
     * Determines whether or not this BigNumber is a value that can be
     * represented eactly as a 32 bit integeger.  This method will  return
	 * true if this number is an integer and can be represented by
	 * a 4 byte int.
	 * @return  True if this number is an integer and can be represented by a
     *   4 byte int.
	 */
    public boolean isHexNumber() throws Exception
	{
		if(!isInteger()){return false;}
		BigInteger i = toInteger();
		// Both bounds are inclusive, so Integer.MAX_VALUE and Integer.MIN_VALUE themselves count
		// as hex numbers.
		if(i.compareTo(BigInteger.valueOf(Integer.MAX_VALUE))>0){return false;}
		if(i.compareTo(BigInteger.valueOf(Integer.MIN_VALUE))<0){return false;}
		return true;
	}

    /**
     * Returns a String representing this object.  If the number is an
     * integer and is a hex number, then it will return a hex string
     * beginning with 0x followed by the hex digits.  Otherwise, it will
     * throw an exception.  If the number is a negative hex number, then
     * it will print the bits in 2's complement form.
     * @return  A String representing this object.
     * @throws Exception  If the number is not an integer.
     */
    
    public String toHexString() throws Exception{
	if(!isInteger()){throw new Exception("Can't get hex string from non-integer value");}
	// Negative values print as 32-bit two's complement: intValue keeps the low 32 bits, so -1
	// gives 0xffffffff. Non-negative values use the full BigInteger hex digits.
	if(isNegative()){return "0x"+Integer.toHexString(toInteger().intValue());}
	else{return "0x"+toInteger().toString(16);}
    }


public String toDecimalString(int numPlaces,String linefeed,String TAB) throws Exception{
	// Guard digits are added, two at first and ten at most, until both ends of the range round
	// to the same last digit, so the midpoint rounds to it too.
	int guard = numPlaces + 2;
	RationalRange range = rationalRange(guard);
	while(guard < numPlaces + 10 && !range.getMin().toDecimalString(numPlaces,"").equals(range.getMax().toDecimalString(numPlaces,"")))
	{
		range = rationalRange(++guard);
	}
	return range.toDecimalString(numPlaces,linefeed,TAB);

	}
	
public String toDecimalString(int numPlaces) throws Exception{return toDecimalString(numPlaces,"","");}
	  
private BigRational rationalApproximation(int numPlaces) throws Exception{
    // The error bound is 10^-numPlaces. For example, 3 places gives 1/1000.
    return rationalApproximation(BigRational.multiplicativeInverse(BigIntegerUtils.power(10,numPlaces)));
	}
	
public BigRational rationalApproximation(BigRational range)throws Exception{return rationalRange(range).toRational();}

private RationalRange rationalRange(int numPlaces)throws Exception{
	return rationalRange(BigRational.multiplicativeInverse(BigIntegerUtils.power(10,numPlaces)));
	}

/**
 * The cached range is reused unless it is missing or its error is wider than requested, so a
 * coarser request never discards a finer cached result.
 */
public final RationalRange rationalRange(BigRational rational) throws Exception{
    if(m_ratRange==null)	
    {
	m_ratRange = updateRationalRange(rational);
    }
    else if(!m_ratRange.errorWithin(rational))
    {
    	m_ratRange = updateRationalRange(rational);
    }
    return m_ratRange;
}
	
protected RationalRange updateRationalRange(BigRational rational) throws Exception{
	if(isAlgebraic()){return toAlgebraic().rationalRange(rational);}
     // Each operand is asked for half the requested error, so a sum or difference of the two stays
     // within the request. For example, 1/100 asks each side for 1/200. A product, quotient or
     // power can widen the error, so the operands' error is then tightened tenfold until the
     // result is within the request.
     BigRational newRat = rational.divide(BigIntegerUtils.TWO);
     while(true)
     {
     RationalRange r1 = m_a.rationalRange(newRat);
     RationalRange r2 = m_b.rationalRange(newRat);
     RationalRange result;
     switch(m_operation)
     {
     	case kOperation_Subtract: result = r1.subtract(r2); break;
     	case kOperation_Multiply: result = r1.multiply(r2); break;
     	case kOperation_Divide: result = r1.divide(r2); break;
     	case kOperation_Power: result = r1.exponent(r2,rational); break;
     	// Add, and any unrecognised operation code, is evaluated as addition.
     	default: result = r1.add(r2);
     }
     if(result.errorWithin(rational)){return result;}
     newRat = newRat.divide(BigInteger.TEN);
     }
}

/**
 * Narrows the range until no integer lies inside it, so that floor, ceiling and rounding are
 * fixed. With no cached range it starts at 1/10. A range that already excludes integers is
 * returned unchanged.
 */
protected RationalRange updateIntegerApproximation(RationalRange rNum) throws Exception
{
	BigRational range = BigRational.multiplicativeInverse(BigInteger.TEN);
	if(rNum!=null){
		if(!rNum.spansInteger())
		{
			return rNum;
		}
		range = rNum.getError();
	}
		// The first pass recomputes at the cached range's own error. After that the error shrinks
		// tenfold per pass, e.g. 1/10, 1/100, 1/1000.
		rNum = updateRationalRange(range);
        
	// narrow the range tenfold until it no longer spans an integer. One that still spans it after
	// COMPARE_DIGITS passes is taken as that integer, as compareRanges counts such values equal.
	int digits = 0;
	while(rNum.spansInteger())
	{
	          if(++digits>COMPARE_DIGITS){return new RationalRange(rNum.toRational().intRound());}
	          rNum = updateRationalRange(range = range.divide(BigInteger.TEN));
	        }
	     return rNum;
} 

    
	public BigInteger toInteger() throws Exception {
		return toAlgebraic().toInteger();
		}
    
    public BigRational toRational() throws Exception{
    	return toAlgebraic().toRational();
    }
    
    
    public BigNumber mod(BigInteger i) throws Exception{
	return fromAlgebraic(toAlgebraic().mod(i));
	}

	
    public MathValue add(MathValue m) throws Exception {
	if(m instanceof BigNumber){
	    return add((BigNumber)m);
	}
	throw new Exception("ERROR:  Can't add non-scalar to scalar.");
	}

	public BigNumber add(BigNumber n) throws Exception {
		if(isAlgebraic()&&n.isAlgebraic()){return BigNumber.fromAlgebraic(toAlgebraic().add(n.toAlgebraic()));}
		else
		{
			BigNumber i1 = getWhatAlgebraicMultipleOf();
			BigNumber i2 = n.getWhatAlgebraicMultipleOf();
			if((i1==null)||(i2==null)||!i1.equals(i2))
			{
				return new BigNumber(this,n,kOperation_Add);
			}
			else
			{
				// Both sides are multiples of the same i1, so only their coefficients are added.
				// For example, 2*x + 3*x becomes x * 5.
				return 
				new BigNumber(i1,
						BigNumber.fromAlgebraic(getAlgebraicMultiple(i1).add(n.getAlgebraicMultiple(i1))),kOperation_Multiply);
			}
		}
	}

	public MathValue subtract(MathValue m) throws Exception {
	if(m instanceof BigNumber){
	    return subtract((BigNumber)m);
	}
	throw new Exception("ERROR:  Can't subtract non-scalar to scalar.");
	}

	public BigNumber subtract(BigNumber n) throws Exception {
		if(isAlgebraic()&&n.isAlgebraic()){return BigNumber.fromAlgebraic(toAlgebraic().subtract(n.toAlgebraic()));}
		else
		{
			BigNumber i1 = getWhatAlgebraicMultipleOf();
			BigNumber i2 = n.getWhatAlgebraicMultipleOf();
			if((i1==null)||(i2==null)||!i1.equals(i2))
			{
				return new BigNumber(this,n,kOperation_Subtract);
			}
			else
			{
				// Same folding as add. For example, 5*x - 3*x becomes x * 2.
				return new BigNumber(i1, BigNumber.fromAlgebraic(getAlgebraicMultiple(i1).subtract(n.getAlgebraicMultiple(i1))),
						kOperation_Multiply);
			}
		}
	}

	public BigNumber reciprocal() throws Exception {
		return multiplicativeInverse();}
	
    public BigNumber multiplicativeInverse() throws Exception{
		if(isAlgebraic()){return toAlgebraic().multiplicativeInverse();}
		// A non-algebraic value is inverted structurally as 1 / this.
		return new BigNumber(ONE,this,kOperation_Divide);
	}
    
	public BigNumber negate() throws Exception {
		if(isAlgebraic()){return BigNumber.fromAlgebraic(toAlgebraic().negate());}
		// A non-algebraic value is negated structurally as 0 - this.
		return new BigNumber(ZERO,this,kOperation_Subtract);}

	public MathValue multiply(MathValue m) throws Exception
	{
		if(m instanceof BigNumber)
		{return multiply((BigNumber)m);}
		else if(m instanceof Matrix)
		{
			return ((Matrix)m).multiply(this);
		}
		throw new Exception("ERROR:  Can't multiply scalar by "+m);
	}

	public BigNumber multiply(BigInteger n) throws Exception {
		return multiply(new BigNumber(n));	}

	public BigNumber multiply(BigRational n) throws Exception {
		return multiply(BigNumber.fromRational(n));	}
	
	public BigNumber multiply(BigNumber n) throws Exception {
		if(isAlgebraic()&&n.isAlgebraic())
		{
			
			return BigNumber.fromAlgebraic(toAlgebraic().multiply(n.toAlgebraic()));
		}
		else{return new BigNumber(this,n,kOperation_Multiply);}
	}
	
	public BigNumber multiply(AlgebraicTerm r) throws Exception
	{
		if(isAlgebraic())
		{
			return BigNumber.fromAlgebraic(toAlgebraic().multiply(r));
		}
		else return new BigNumber(this, BigNumber.fromAlgebraicTerm(r), 
					kOperation_Multiply);
	}
	
	public BigNumber divide(BigInteger n) throws Exception {
		return divide(new BigNumber(n));}

	public BigNumber divide(BigNumber n) throws Exception {
		
		try{
		// A zero dividend short-circuits to ZERO before any algebraic or structural division. A
		// failed comparison is ignored and division proceeds.
		if(equals(BigNumber.ZERO)){return BigNumber.ZERO;}}
		catch(Exception e){}
		if(isAlgebraic()&&n.isAlgebraic())return toAlgebraic().divide(n.toAlgebraic());
		else
		{
			BigNumber i1 = getWhatAlgebraicMultipleOf();
			BigNumber i2 = n.getWhatAlgebraicMultipleOf();
			if((i1==null)||(i2==null)||!i1.equals(i2))
			{
				return new BigNumber(this,n,kOperation_Divide);
			}
			else
			{
				// The common multiple cancels, leaving only the ratio of coefficients. For
				// example, (6*x) / (3*x) becomes 2.
				return getAlgebraicMultiple(i1).divide(n.getAlgebraicMultiple(i1));
			}
		}
	}

	public BigNumber exponent(BigNumber n) throws Exception {
	BigNumber result;
		// A negative rational exponent is applied as the reciprocal base to the absolute exponent.
		if(n.isRational()&&n.isNegative()){return reciprocal().exponent(n.negate());}
		// A closed form is only computed for an algebraic base with a rational exponent. Anything
		// else stays an unevaluated power.
		if(isAlgebraic()&&n.isRational()){result =  toAlgebraic().exponent(n.toRational());}
		else{result = new BigNumber(this,n,kOperation_Power);}
		return result;
	}

	/**
	 * Pulls perfect p-th powers out of number^(q/p), where p is the exponent's denominator and q
	 * its numerator, and each factor entry is read as {prime, multiplicity}. It returns
	 * {coefficient, remaining radicand}. For 72 = 2^3*3^2 with exponent 1/2, 2^2 and 3^2 are
	 * removed, giving {6, 2}, i.e. 6*2^(1/2). For 8 with exponent 2/3 it gives {4, 1}.
	 */
	public static BigInteger[]simplifyRoot(BigInteger number,BigRational exponent) throws Exception{
		BigInteger result[] = new BigInteger[2];

		Vector factors = BigIntegerUtils.factor(number);
		BigInteger p = exponent.getDenominator();
		BigInteger q = exponent.getNumerator();
		result[0] = BigInteger.ONE;
		result[1] = number;
		
		for(int i=0,size=factors.size();i<size;++i)
		{
			BigInteger pair[] = (BigInteger[])factors.elementAt(i);
			if(pair[1].compareTo(p)>=0)
			{
				// Integer division: a multiplicity of 5 under a cube root removes 3 and leaves 2
				// in the radicand.
				BigInteger coefficient = pair[1].divide(p);
				BigInteger removedFactor  = BigIntegerUtils.power(pair[0], coefficient.multiply(p)); 
				// The extracted prime is raised to q, not 1, because the whole root is raised to
				// the numerator.
				BigInteger coef = BigIntegerUtils.power(pair[0], coefficient.multiply(q));
				result[0] = result[0].multiply(coef);
				result[1] = result[1].divide(removedFactor);
			}
		}
		return result;
	}
	
    /**
     * The exponent 1/2 is built by parsing a rational string.
     */
    public BigNumber squareRoot() throws Exception {return exponent(BigNumber.fromString("1 / 2"));}
    public BigNumber floor() throws Exception{
	if (this.isAlgebraic()){return BigNumber.fromAlgebraic(toAlgebraic().floor());}
	else
	{
		m_ratRange = updateIntegerApproximation(m_ratRange);
		return BigNumber.fromRational(m_ratRange.floor());
	}
    }
    
    public BigNumber ceiling() throws Exception{
    	if(isAlgebraic()){return BigNumber.fromAlgebraic(toAlgebraic().ceiling());}
    	else
    	{
    		m_ratRange = updateIntegerApproximation(m_ratRange);
    		return BigNumber.fromRational(m_ratRange.ceiling());
    	}
    }
    
    public BigInteger intRound() throws Exception{
    	if(isAlgebraic()) {return toAlgebraic().intRound();}
    	else
    	{
    		m_ratRange = updateIntegerApproximation(m_ratRange);
    		return m_ratRange.intRound();
    	}
    }
    
    public BigNumber abs() throws Exception{
    	if(isAlgebraic()){return BigNumber.fromAlgebraic(toAlgebraic().abs());}
    	else
    	{
    		// A range clear of every integer is clear of zero too, so it settles the sign.
    		m_ratRange = updateIntegerApproximation(m_ratRange);
    		return m_ratRange.isNegative() ? negate() : this;
    	}
    }
    
    public boolean equals(Object o) 
    {
    	if(!(o instanceof BigNumber)){return false;}
			BigNumber n = (BigNumber)o;
		try{
			// A comparison that throws, as when a range can't be computed, becomes false here.
			return compareTo(n)==0;
			}
		catch(Exception e){
				return false;
			}
    }
    	
    public boolean canCompareToAny(){return false;}
    
    public boolean isNegative() throws Exception {return compareTo(ZERO)<0;}
    public boolean isPositive() throws Exception {return compareTo(ZERO)>0;}
    
    public int compareTo(Object o) throws Exception{
    if(o instanceof BigNumber){
	return compareTo((BigNumber)o);
	}
	throw new Exception("ERROR:  Can't compare "+toString()+" with "+o);
    }
	
	public int compareTo(BigNumber n) throws Exception {
		if(isAlgebraic()&&n.isAlgebraic())
		{
			return toAlgebraic().compareTo(n.toAlgebraic());
		}
		// Delegates to the other number and flips the sign to keep the order from this side.
		if(n.canCompareToAny()){return -n.compareTo(this);}
		return compareRanges(this,n);
	}

	/**
	 * Compares two values that can't be compared exactly through their rational ranges, narrowed
	 * tenfold from 1/10 until they separate. Ranges that still overlap at 10^-COMPARE_DIGITS, far
	 * below any precision shown, make the values equal.
	 */
	public static int compareRanges(BigNumber a,BigNumber b) throws Exception
	{
		BigRational error = new BigRational(BigInteger.ONE,BigInteger.TEN);
		for(int digits=1;digits<=COMPARE_DIGITS;digits++)
		{
			int result = a.rationalRange(error).compareTo(b.rationalRange(error));
			if(result!=RationalRange.CANNOT_COMPARE){return result;}
			error = error.divide(BigInteger.TEN);
		}
		return 0;
	}

	/**
	 * The finest precision, in decimal digits, at which compareRanges still tells values apart.
	 */
	static final int COMPARE_DIGITS = 50;

	public int compareTo(BigInteger n) throws Exception {
		return compareTo(new BigNumber(n));
	}

	public boolean isRational() throws Exception{
		if(isAlgebraic()){return toAlgebraic().isRational();}
		else return false;
	}
	
	/**
	 * If this is a product of two numbers and one of them is algebraic, 
	 * then this returns the other one.
	 * If this is a quotient whose divisor is rational, then this returns 
	 * the dividend.
	 * If this is algebraic, then this returns itself.
	 * Otherwise this returns null.
	 * @return  The multiple.
	 */
	public BigNumber getWhatAlgebraicMultipleOf()
	{
		if(this.m_operation==kOperation_Multiply)
		{
			// m_a is tested first, so when both factors are algebraic, m_b is the one returned.
			if(m_a.isAlgebraic()){return m_b;}
			else if (m_b.isAlgebraic()){return m_a;}
			else 
			{
				return null;
			}
		}
		else if(m_operation==kOperation_Divide)
		{
			try{
				if (m_b.isRational()){return m_a;}
			return null;
			}catch(Exception e){return null;}
		}
		else if(m_operation==kOperation_None)
		{
			return this;
		}
		else 
		{
			return null;
		}
	}
	
	public AlgebraicNumber getAlgebraicMultiple(BigNumber i) throws Exception{
		if(m_operation==kOperation_Multiply)
		{
			if(m_a.equals(i)){return m_b.toAlgebraic();}
			else if (m_b.equals(i)){return m_a.toAlgebraic();}
			else return null;
		}
		else if(m_operation==kOperation_Divide)
		{
			// x / r is treated as x * (1/r), so for x / 4 the multiple is 1/4. Only the dividend
			// can match i, which agrees with getWhatAlgebraicMultipleOf.
			if(m_a.equals(i)){return AlgebraicNumber.fromBigRational(m_b.toRational().reciprocal());}
			 return null;
		}
		else if(m_operation==kOperation_None)
		{
			// An algebraic number is 1 times itself.
			return AlgebraicNumber.ONE;
		}
		else 
		{
			return null;
		}
	}
}
