/*
 * Runs number-theory, bit and ordering operations on BigNumber values. Most public methods first
 * pass each argument through checkInteger or checkPositiveInteger, which turns it into a
 * BigInteger or throws an Exception naming the caller. They then hand the work to BigIntegerUtils
 * or BigInteger and wrap the result in a new BigNumber. Yes/no results from isPrime and
 * isProbablyPrime come back as BigNumber.ONE or BigNumber.ZERO, while isPerfectSquare returns a
 * plain boolean. randomNumber tries an integer route first and then picks a uniform multiple of a
 * rational step, drawing from one shared Random. mergeSort orders MathValue arrays in place using
 * compareTo.
 */
package com.lanretix.euclid;

import java.math.BigInteger;
import java.util.Random;

/**
 * Utility functions related to number theory et al.
 */
public class BigNumberUtils
{
    /**
     * One unseeded generator shared by every draw randomNumber makes.
     */
    final static Random          s_randomGen  = new Random();
    /**
     * Integer.MAX_VALUE as a BigInteger: the largest bucket count a single nextInt call in
     * randomNumber is asked to cover.
     */
    private static final BigInteger     s_RandomMaxValues     = new BigInteger( ""+Integer.MAX_VALUE );

    public static boolean isPerfectSquare( BigNumber operand )
        throws Exception
    {
        BigInteger    operand_bi = checkPositiveInteger( operand, "isPerfectSquare()" );
        return( BigIntegerUtils.isPerfectSquare(operand_bi) );
    }


    public static BigNumber nextPrime( BigNumber operand )
        throws Exception
    {
        BigInteger    operand_bi = checkPositiveInteger( operand, "nextPrime()" );
        BigInteger    nextValue_bi = BigIntegerUtils.nextPrime( operand_bi );
        return( new BigNumber( nextValue_bi ) );
    }


    public static BigNumber nearestPrime( BigNumber operand )
        throws Exception
    {
        BigInteger    operand_bi    = checkPositiveInteger( operand, "nearestPrime()" );
        BigInteger    nextValue_bi  = BigIntegerUtils.nearestPrime( operand_bi );
        return( new BigNumber( nextValue_bi ) );
    }


    public static BigNumber nearestProbablePrime( BigNumber operand,
                                                  BigNumber certainty )
        throws Exception
    {
        // Both arguments must be integers of at least zero before the search is delegated.
        BigInteger    operand_bi    = checkPositiveInteger( operand,   "nearestPrime()" );
        BigInteger    certainty_bi  = checkPositiveInteger( certainty, "nearestPrime()" );
        BigInteger    nextValue_bi  = BigIntegerUtils.nearestProbablePrime( operand_bi, certainty_bi );
        return( new BigNumber( nextValue_bi ) );
    }


    public static BigNumber fibonacci( BigNumber operand )
        throws Exception
    {
        BigInteger    operand_bi = checkPositiveInteger( operand, "fibonacci()" );
        BigInteger    fib_bi = BigIntegerUtils.fibonacci( operand_bi );
        return( new BigNumber(fib_bi) );
    }


    public static BigNumber isPrime( BigNumber operand )
        throws Exception
    {
        BigInteger    operand_bi = checkPositiveInteger( operand, "isPrime()" );

        if ( BigIntegerUtils.isPrime(operand_bi) ) {
            return( BigNumber.ONE );
        }
        return( BigNumber.ZERO );
    }


    public static BigNumber bitCount( BigNumber operand )
        throws Exception
    {
        BigInteger    operand_bi = checkInteger( operand, "bitCount()" );
        // For a negative operand, BigInteger.bitCount counts the bits that differ from the sign
        // bit, not the one bits.
        int           value = operand_bi.bitCount();
        return( new BigNumber(value) );
    }


    public static BigNumber clearBit( BigNumber op1,
                                      BigNumber op2 )
        throws Exception
    {
        BigInteger    operand_bi = checkInteger( op1, "clearBit()" );
        BigInteger    index_bi   = checkPositiveInteger( op2, "clearBit()" );
        // The index has already been checked to be at least zero before it is narrowed to an int
        // for BigInteger.clearBit.
        BigInteger    value = operand_bi.clearBit( index_bi.intValue() );
        return( new BigNumber(value) );
    }


    public static BigNumber setBit( BigNumber op1,
                                    BigNumber op2 )
        throws Exception
    {
        BigInteger    operand_bi = checkInteger( op1, "setBit()" );
        BigInteger    index_bi   = checkPositiveInteger( op2, "setBit()" );
        BigInteger    value = operand_bi.setBit( index_bi.intValue() );
        return( new BigNumber(value) );
    }


    public static BigNumber toggleBit( BigNumber op1,
                                       BigNumber op2 )
        throws Exception
    {
        BigInteger    operand_bi = checkInteger( op1, "toggleBit()" );
        BigInteger    index_bi   = checkPositiveInteger( op2, "toggleBit()" );
        BigInteger    value = operand_bi.flipBit( index_bi.intValue() );
        return( new BigNumber(value) );
    }


    public static BigNumber lowestSetBit( BigNumber operand )
        throws Exception
    {
        BigInteger    operand_bi = checkInteger( operand, "lowestSetBit()" );
        // BigInteger.getLowestSetBit gives -1 for zero, so a zero operand yields -1 here.
        int           nValue = operand_bi.getLowestSetBit();
        return( new BigNumber(nValue) );
    }


    public static BigNumber testBit( BigNumber op1,
                                     BigNumber op2 )
        throws Exception
    {
        BigInteger    operand_bi = checkInteger( op1, "testBit()" );
        BigInteger    index_bi   = checkPositiveInteger( op2, "testBit()" );
        // Maps the bit test to 1 when set and 0 when clear, so callers get a BigNumber rather than
        // a boolean.
        int           nValue     = (operand_bi.testBit( index_bi.intValue() )) ?1:0;
        return( new BigNumber(nValue) );
    }


    public static BigNumber digitCount( BigNumber operand )
        throws Exception
    {
        BigInteger    operand_bi = checkInteger( operand, "digitCount()" );
        BigInteger    nDigits = BigIntegerUtils.digitCount( operand_bi );
        return( new BigNumber(nDigits) );
    }


    public static BigNumber numFactors( BigNumber operand )
        throws Exception
    {
        BigInteger operand_bi   = checkInteger( operand, "numFactors()" );
        BigInteger nFactors     = BigIntegerUtils.numFactors( operand_bi );
        return( new BigNumber(nFactors) );
    }


    public static Set primeFactors( BigNumber operand )
        throws Exception
    {
        BigInteger operand_bi   = checkInteger( operand, "primeFactors()" );
        Set        primeFactors = BigIntegerUtils.primeFactors( operand_bi );
        return( primeFactors );
    }


    public static Set properFactors( BigNumber operand )
        throws Exception
    {
        BigInteger operand_bi    = checkInteger( operand, "properFactors()" );
        Set        properFactors = BigIntegerUtils.properFactors( operand_bi );
        return( properFactors );
    }


    public static BigNumber partition( BigNumber operand )
        throws Exception
    {
        BigInteger operand_bi   = checkInteger( operand, "partition()" );
        BigInteger partitions   = BigIntegerUtils.partition( operand_bi );
        return( new BigNumber(partitions) );
    }


    public static BigNumber totient( BigNumber operand )
        throws Exception
    {
        BigInteger operand_bi     = checkPositiveInteger( operand, "totient()" );
        BigInteger totient_bi     = BigIntegerUtils.totient( operand_bi );
        return( new BigNumber(totient_bi) );
    }


    public static BigNumber isProbablyPrime( MathValue argList[] )
        throws Exception
    {
        // argList needs at least two entries, and both must be BigNumber or the cast throws
        // ClassCastException.
        BigInteger    operand_bi    = checkPositiveInteger( (BigNumber)argList[0], "isProbablyPrime()" );
        BigInteger    certainty_bi  = checkPositiveInteger( (BigNumber)argList[1], "isProbablyPrime()" );
        // Zero passes the certainty check, and BigInteger.isProbablePrime returns true for any
        // certainty of zero or below.
        boolean       isProbablyPrime = operand_bi.isProbablePrime( certainty_bi.intValue() );
        if ( isProbablyPrime ) {
            return( BigNumber.ONE );
        }
        return( BigNumber.ZERO );
    }


    public static BigNumber nthPrime( BigNumber operand )
        throws Exception
    {
        // Used only to reject non-integer or negative input; the value passed on is taken from
        // operand again.
        BigInteger    operand_bi    = checkPositiveInteger( operand, "nthPrime()" );
        BigInteger    prime_bi      = BigIntegerUtils.nthPrime( operand.toInteger() );
        return( new BigNumber(prime_bi) );
    }


    public static BigNumber nextProbablePrime( MathValue argList[] )
        throws Exception
    {
        BigInteger    operand_bi    = checkPositiveInteger( (BigNumber)argList[0], "nextProbablePrime()" );
        BigInteger    certainty_bi  = checkPositiveInteger( (BigNumber)argList[1], "nextProbablePrime()" );
        BigInteger    result_bi     = BigIntegerUtils.nextProbablePrime( operand_bi, certainty_bi );
        return( new BigNumber(result_bi) );
    }


    public static BigNumber randomNumber( BigNumber min,
                                          BigNumber max,
                                          BigNumber gran )
        throws Exception
    {
        if ( min.isInteger()
             && max.isInteger()
             && gran.isInteger() )
        {
            // When min, max and gran are all integers, the integer routine gets the first try; a
            // null result falls through to the rational computation below.
            BigNumber random = BigIntegerUtils.randomNumber( min.toInteger(),
                                                             max.toInteger(),
                                                             gran.toInteger() );
            if ( random != null ) {
                return( random );
            }
        }

        /*
         *  pick a random bucket of size gran between min and max; ranges too
         *  large for a single int are built from several smaller random digits
         */
        if ( min.isRational()
             && max.isRational()
             && gran.isRational() )
        {
            BigRational min_br  = min.toRational();
            BigRational max_br  = max.toRational();
            BigRational gran_br = gran.toRational();

            // Counts the reachable values min, min+gran, and so on up to max: for min 0, max 1,
            // gran 1/4, (1-0)/(1/4) = 4, floor 4, plus 1 gives 5 buckets (0, 1/4, 1/2, 3/4, 1).
            BigInteger nBuckets = (max_br.subtract(min_br)
                                   .divide(gran_br)
                                   .intFloor()).add(BigInteger.ONE);
            BigInteger rand = BigInteger.ZERO;
            // A count that fits in an int is drawn directly, giving a bucket index in [0,
            // nBuckets); if nBuckets is zero or negative, nextInt throws IllegalArgumentException.
            if(nBuckets.compareTo(s_RandomMaxValues) <= 0) {
                rand = BigInteger.valueOf( s_randomGen.nextInt(nBuckets.intValue()) );
            }
            else{
                // For larger counts the index is built from several smaller random digits;
                // logRand, one more than Logarithm.intLog of nBuckets against s_RandomMaxValues,
                // is how many digits are drawn.
                BigInteger logRange = Logarithm.intLog(nBuckets,  s_RandomMaxValues);

                BigInteger logRand = logRange.add( BigInteger.ONE );

                BigInteger maxRand = BigIntegerUtils.integerRoot( nBuckets, logRand );

                // maxRand is the digit base: one more than the logRand-th integer root of
                // nBuckets.
                maxRand = maxRand.add( BigInteger.ONE );
                BigInteger nRand = BigInteger.ZERO;

                // Each pass builds rand from logRand base-maxRand digits, so it lies in [0,
                // maxRand^logRand). Values that are not below nBuckets are thrown away and drawn
                // again, which keeps every bucket equally likely.
                while ( true ) {
                    rand = BigInteger.ZERO;
                    nRand = BigInteger.ZERO;
                    while ( nRand.compareTo(logRand) < 0 ) {
                        int val = s_randomGen.nextInt( maxRand.intValue() );
                        // Appends one digit: with base 4, the digits 2 then 3 give 0*4+2 = 2, then
                        // 2*4+3 = 11.
                        rand = rand.multiply( maxRand ).add( BigInteger.valueOf(val) );
                        nRand = nRand.add( BigInteger.ONE );
                    }
                    if ( rand.compareTo(nBuckets) < 0 ) {
                	    break;
                    }
                }
            }

            // Maps the bucket index back to a value: index 3 with min 0 and gran 1/4 gives 3/4.
            BigRational answer = min_br.add( gran_br.multiply(rand) );
            return( BigNumber.fromRational(answer) );
        }

        // Reached when any of min, max or gran is not rational.
        throw( new Exception("Random requires rational min, max, granularity") );
    }


    public static BigNumber choose( BigNumber N,
                                    BigNumber K )
        throws Exception
    {
        // Only integer pairs are accepted; anything else ends in the Exception below.
        if ( N.isInteger() && K.isInteger() ) {
           BigInteger N_bi = N.toInteger();
           BigInteger K_bi = K.toInteger();
           return( new BigNumber(BigIntegerUtils.choose(N_bi,K_bi)) );
        }
        throw( new Exception("ERROR:  choose is only valid for integers.") );
    }


    public static BigNumber gcd( BigNumber op1,
                                 BigNumber op2 )
        throws Exception
    {
        // Only integer pairs are accepted; anything else ends in the Exception below.
        if ( op1.isInteger() && op2.isInteger() ) {
            BigInteger op1_bi    = op1.toInteger();
            BigInteger op2_bi    = op2.toInteger();
            return( new BigNumber(BigIntegerUtils.GCD(op1_bi,op2_bi)) );
        }

        throw( new Exception("ERROR:  gcd is only valid for integers.") );
    }


    public static BigNumber lcm( BigNumber op1,
                                 BigNumber op2 )
        throws Exception
    {
        // Only integer pairs are accepted; anything else ends in the Exception below.
        if ( op1.isInteger() && op2.isInteger() ) {
            BigInteger op1_bi    = op1.toInteger();
            BigInteger op2_bi    = op2.toInteger();
            return( new BigNumber(BigIntegerUtils.LCM(op1_bi,op2_bi)) );
        }

        throw( new Exception("ERROR:  lcm is only valid for integers.") );
    }


    public static BigNumber max( BigNumber op1,
                                 BigNumber op2 )
        throws Exception
    {
        // On a tie compareTo gives 0, so op2 is returned.
        if ( op1.compareTo(op2) > 0 ) {
            return( op1 );
        }
        return( op2 );
    }


    public static BigNumber min( BigNumber op1,
                                 BigNumber op2 )
        throws Exception
    {
        // On a tie op2 is returned, as in max.
        if ( op1.compareTo(op2) < 0 ) {
            return( op1 );
        }
        return( op2 );
    }


    public static BigInteger checkPositiveInteger( BigNumber operand,
                                                   String    sFunc )
        throws Exception
    {
        // The error message starts with sFunc, so each caller's exception names the function that
        // was called.
        if ( !operand.isInteger() ) {
            throw new Exception(sFunc+" argument must be integer") ;
        }
        BigInteger biOperand = operand.toInteger();
        // Zero passes; only values below zero are rejected, so callers get a non-negative
        // BigInteger.
        if ( biOperand.compareTo(BigInteger.ZERO) < 0 ) {
            throw new Exception(sFunc+" argument must be positive integer") ;
        }
        return( biOperand );
    }


    public static BigInteger checkInteger( BigNumber operand,
                                           String    sFunc )
        throws Exception
    {
        if ( !operand.isInteger() ) {
            throw new Exception(sFunc+" argument must be integer") ;
        }

        return( operand.toInteger() );
    }


    public static void mergeSort( MathValue input[] )
        throws Exception
    {
        // For an empty array end is -1, and the recursive sort returns at once.
        BigNumberUtils.mergeSort( input, 0, input.length-1 );
    }


    public static void mergeSort( MathValue input[],
                                  int end )
        throws Exception
    {
        // end is an inclusive index, so this sorts input[0..end] and leaves later elements
        // untouched.
        BigNumberUtils.mergeSort( input, 0, end );
    }


    private static void mergeSort( MathValue arr[], int start, int end )
        throws Exception
    {
        // Recursive implementation of Merge Sort

        final int middle = (start + end) / 2;

        // Ranges of zero or one element are already sorted.
        if (start >= end) {
            return;
        }

        // middle equals start only when end is start+1, so a two-element range is settled with at
        // most one swap and no merge.
        if (middle == start) {
            if (arr[start].compareTo(arr[end]) > 0)
            {
                MathValue temp = arr[start];
                arr[start]     = arr[end];
                arr[end]       = temp;
            }

            return;
        }
        mergeSort(arr, start, middle);
        mergeSort(arr, middle + 1, end); // Merge the two sorted subarrays

        int p, q;

        p = start; // Index of first sub-array
        q = middle + 1; // Index of second sub-array

        // size is the inclusive length of the range being merged, and aux holds the merged run
        // before it is copied back.
        int size = end - start + 1;

        MathValue[] aux = new MathValue[size]; // Auxiliary array

        for (int i = 0; i < size; i++) {
            // The left element is taken while the left run lasts and either the right run is used
            // up or the left element is not greater. Taking the left element on ties keeps equal
            // elements in their original order.
            if ( (p <= middle)
                 && (q > end || arr[p].compareTo(arr[q]) <= 0) )
            {
                aux[i] = arr[p];
                p++;
            }
            else {
                aux[i] = arr[q];
                q++;
            }
        }

        // Writes the merged run back over arr[start..end], so the caller sees the range sorted in
        // place.
        for (int i = 0; i < size; i++) {
            arr[start + i] = aux[i];
        }
    }

}
