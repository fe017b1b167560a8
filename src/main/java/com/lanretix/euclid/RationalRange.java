/*
 * Interval arithmetic on exact rationals: each value is a closed range from m_min to m_max, with
 * the midpoint cached when the range is built. Arithmetic builds new ranges from the operands'
 * ends, so a result bounds every value the operands could hold. floor, ceiling and the integer
 * rounding work only while no integer lies inside the range, and compareTo gives an order only for
 * ranges that do not overlap or that are equal points.
 */
package com.lanretix.euclid;

import java.math.BigInteger;

/**
 * A RationalRange represents a number that must be represented as being between
 * two values.  A Rational Number is a RationalRange in which both values are 
 * equal.
 */
public class RationalRange
{
   public static final RationalRange ZERO = new RationalRange(BigInteger.ZERO);
   private final BigRational m_min;
   private final BigRational m_max;
   /**
    * Computed once in the constructor; toRational and compareTo use it as the range's single
    * representative value.
    */
   private final BigRational m_midPoint;

   public RationalRange(BigInteger min, BigInteger max) throws Exception
   {
      this( new BigRational(min), new BigRational(max) );
   }

   /**
    * The ends are stored as given with no reordering, so a caller that passes them reversed gets a
    * range that getError still measures correctly.
    */
   public RationalRange(BigRational min, BigRational max) throws Exception
   {
      m_min = min;
      m_max = max;
      // For min 1 and max 2 the midpoint is 3/2.
      m_midPoint = m_min.add( m_max ).divide(BigRational.TWO);
   }

   public RationalRange(BigInteger value)
   {
      this(new BigRational(value));
   }

   public RationalRange(BigRational rational)
   {
      m_max = m_min = rational;
      m_midPoint = m_min;
   }

   /**
    * Takes the smallest min and the largest max, so the result covers both inputs and any gap
    * between them; for example, [1,2] and [5,6] give [1,6].
    */
   public static RationalRange merge( RationalRange r1, RationalRange r2)
     throws Exception
   {
      BigRational min = BigRational.min(r1.getMin(), r2.getMin());
      BigRational max = BigRational.max(r1.getMax(), r2.getMax());
      return new RationalRange( min, max );
   }

   public boolean isRational()
   {
      return m_min.equals(m_max);
   }

   public BigRational toRational( )
   {
      return m_midPoint;
   }

   public BigRational getMin()
   {
      return m_min;
   }

   public BigRational getMax()
   {
      return m_max;
   }

   /**
    * A range wholly at or above zero is returned unchanged, and one wholly at or below zero is
    * mirrored. A range straddling zero becomes [0, larger magnitude]; for example, [-3,2] gives
    * [0,3].
    */
   public RationalRange abs() throws Exception
   {
      if ( m_min.compareTo( BigRational.ZERO ) >= 0 )
         return this;
      if ( m_max.compareTo( BigRational.ZERO ) <= 0 )
         return new RationalRange(m_max.negate(), m_min.negate());
      BigRational absMin = m_min.abs();
      BigRational absMax = m_max.abs();
      if ( absMin.compareTo(absMax) >= 0 )
         return new RationalRange(BigRational.ZERO, absMin);
      return new RationalRange(BigRational.ZERO, absMax);
   }

   public RationalRange negate() throws Exception
   {
      // Negation mirrors the range, so the ends swap; for example, [1,2] gives [-2,-1].
      return new RationalRange(m_max.negate(),m_min.negate());
   }

   public BigRational getError( )
   {
      // A width is never negative, even for a range whose ends came out reversed.
      if ( m_max.compareTo(m_min) < 0 )
         return m_min.subtract(m_max);
      return m_max.subtract(m_min);
   }

   public boolean errorWithin( BigRational expected )
   {
      BigRational error = getError();
      return ( error.compareTo(expected) <= 0 );
   }

   /**
    * An integer lies within [min,max] exactly when ceiling(min) ≤ floor(max). For [2.3,2.7], 3 > 2
    * gives false, and for [2.7,3.1], 3 ≤ 3 gives true; an end that is itself an integer also
    * counts. A single-point range always returns false.
    */
   public boolean spansInteger() throws Exception
   {
      if ( m_min.equals(m_max))
         return false;
      if ( m_min.ceiling().compareTo( m_max.floor() ) <= 0 )
         return true;
      return false;
   }

   /**
    * Throws when the range reaches from below zero to zero or above, since its sign is then
    * unknown; for example, [-1,0] throws.
    */
   public boolean isNegative() throws Exception
   {
      if ( m_min.compareTo(BigInteger.ZERO) >=0 )
         return false;
      if ( m_max.compareTo(BigInteger.ZERO) < 0 )
         return true;
      throw new Exception("isNegative() failed for rational range");
   }

   /**
    * With no integer inside the range, both ends share a floor, so the floor of m_min is the floor
    * of every value in the range; for example, [2.3,2.7] gives 2.
    */
   public BigRational floor() throws Exception
   {
      if ( spansInteger() )
         throw new Exception("floor() failed for rational range");
      return ( m_min.floor() );
   }

   public BigRational ceiling() throws Exception
   {
      if ( spansInteger() )
         throw new Exception("ceiling() failed for rational range");
      return ( m_max.ceiling() );
   }
   
   /**
    * Compares how far m_min is above the floor with how far m_max is below the next integer, and
    * picks the nearer integer. [2.3,2.4] gives 2 and [2.6,2.7] gives 3; a tie goes up. It throws
    * through floor() when the range contains an integer.
    */
   public BigInteger intRound() throws Exception
   {
      BigRational intPart = floor();
      BigRational nextInt = intPart.add(BigRational.ONE);
      BigRational m1 = m_min.subtract(intPart);
      BigRational m2 = nextInt.subtract(m_max);

      if ( m1.compareTo(m2) < 0 )
         return (intPart.toInteger());
      else
         return (nextInt.toInteger());
   }

   public BigInteger intFloor() throws Exception
   {
      return ( floor().toInteger() ); 
   }

   public RationalRange add(RationalRange other ) throws Exception
   {
      return new RationalRange( m_min.add(other.m_min), m_max.add(other.m_max) );
   }

   public RationalRange add(BigRational other ) throws Exception
   {
      return new RationalRange( m_min.add(other), m_max.add(other) );
   }

   /**
    * The smallest difference pairs this min with the other's max; for example, [1,2] − [0,1] gives
    * [0,2].
    */
   public RationalRange subtract(RationalRange other ) throws Exception
   {
      return new RationalRange( m_min.subtract(other.m_max), m_max.subtract(other.m_min) );
   }

   /**
    * The range from the least to the greatest of four end products, whatever their signs.
    */
   private static RationalRange span(BigRational a, BigRational b, BigRational c, BigRational d)
     throws Exception
   {
      return new RationalRange( BigRational.min(BigRational.min(a, b), BigRational.min(c, d)),
                                BigRational.max(BigRational.max(a, b), BigRational.max(c, d)) );
   }

   /**
    * Every pairing of ends is tried because signs can reverse the order; for example, [-1,2]·[3,4]
    * gives products −3, −4, 6, 8 and the range [-4,8].
    */
   public RationalRange multiply(RationalRange other ) throws Exception
   {
      return span( m_min.multiply(other.m_min), m_min.multiply(other.m_max),
                   m_max.multiply(other.m_min), m_max.multiply(other.m_max) );
   }

   /**
    * Quotients of each end by each end of other; for example, [1,2]/[2,4] gives 1/2, 1/4, 1, 1/2
    * and the range [1/4,1].
    */
   public RationalRange divide(RationalRange other ) throws Exception
   {
      return span( m_min.divide(other.m_min), m_min.divide(other.m_max),
                   m_max.divide(other.m_min), m_max.divide(other.m_max) );
   }

   public RationalRange exponent(RationalRange other, BigRational error ) throws Exception
   {
      // Each end's power is bounded to half the requested error, and the two bounding ranges are
      // then merged.
      BigRational internalError = error.divide(BigRational.TWO);
      // algebraic functions here:
      AlgebraicNumber min = AlgebraicNumber.fromBigRational(m_min);
      AlgebraicNumber max = AlgebraicNumber.fromBigRational(m_max);
      RationalRange range_for_min = min.power(other.m_min).rationalRange(internalError);
      RationalRange range_for_max;
      // When both ranges are single points the second power would repeat the first, so it is
      // reused.
      if ( m_min.equals(m_max) && other.m_min.equals(other.m_max) )
         range_for_max = range_for_min;
      else
         range_for_max = max.power(other.m_max).rationalRange(internalError);
      return RationalRange.merge(range_for_min,range_for_max);
   }

   /**
    * Scales both ends by a single rational; for example, [1,2] times −3 gives [−6,−3].
    */
   public RationalRange multiply( BigRational other ) throws Exception
   {
      // A negative factor swaps the ends.
      if ( other.isNegative() )
         return new RationalRange( m_max.multiply(other), m_min.multiply(other) );
      return new RationalRange( m_min.multiply(other), m_max.multiply(other) );
   }

   public RationalRange multiplicativeInverse( ) throws Exception
   {
      BigRational min = m_min.multiplicativeInverse();
      BigRational max = m_max.multiplicativeInverse();
      // Inverting reverses order for ends of the same sign, so the results are reordered; for
      // example, [2,4] gives 1/2 and 1/4, stored as [1/4,1/2].
      if ( min.compareTo(max) <= 0 )
         return new RationalRange(min,max);
      return new RationalRange(max,min);
   }


   public String toString( )
   {
      return m_min + " to " + m_max;
   }

   public String toDecimalString( int maxNumDigits )
   {
      return m_min.toDecimalString(maxNumDigits) + " to " + m_max.toDecimalString(maxNumDigits);
   }

   /**
    * Prints the midpoint; the repeating-decimal marker is passed on only when the range is one
    * exact rational.
    */
   public String toDecimalString( int maxNumDigits, String decimalPt, String repeatDecimalsOpen )
   {
      BigRational value = this.toRational();
      if ( this.isRational() )
         return value.toDecimalString(maxNumDigits,decimalPt,repeatDecimalsOpen);
      else
         return value.toDecimalString(maxNumDigits,decimalPt);
   }

   /**
    * Returned by compareTo when neither order nor equality can be decided from the ranges.
    */
   public static final int CANNOT_COMPARE = 2;

   /**
    * @returns -1 if definitely less than rhs, 1 if definitely greater than rhs,
    *    2 if can't compare, 0 if ranges are identical 
    */ 
   public int compareTo(RationalRange rhs)
   {
      // first, check if fully above or below:
      if ( m_max.compareTo(rhs.m_min) < 0 )
         return -1;
      if ( m_min.compareTo(rhs.m_max) > 0 )
         return 1;
      // check if rational numbers in range are equal:
      if ( ( m_midPoint.compareTo(rhs.m_midPoint) == 0 ) && m_min.compareTo(m_max)==0 && rhs.m_min.compareTo(rhs.m_max)==0 )
         return 0;
      // Ranges that overlap or merely touch, such as [1,3] with [2,4] or [1,2] with [2,3], cannot
      // be ordered here.
      return CANNOT_COMPARE;
   }

   public boolean isLessThanOrEqualTo(BigRational rhs)
   {
      // Only the upper end is checked, so true means every value in the range is at most rhs.
      if ( m_max.compareTo(rhs) <= 0 )
         return true;
      return false;
   }

   public RationalRange convertDenominator(BigInteger denom) throws Exception
   {
      return new RationalRange( m_min.convertDenominator(denom), m_max.convertDenominator(denom) );
   }
 
   public RationalRange rationalSquareRoot() throws Exception
   {
      BigRational min = m_min.rationalSquareRoot();
      BigRational max ;
      // A single-point range takes one root and uses it for both ends.
      if ( m_min.equals(m_max) )
         max = min;
      else
         max = m_max.rationalSquareRoot();
      return new RationalRange(min,max);
   }


}
