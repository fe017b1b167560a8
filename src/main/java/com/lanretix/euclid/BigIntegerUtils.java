/*
 * Number-theory helpers on BigInteger: primality tests, trial-division factor search,
 * factorization, integer roots and powers, GCD and LCM, factorials and binomials, partition and
 * Fibonacci numbers, and prime searches. Factorizations are Vectors of two-element arrays holding
 * a factor and its exponent. factorBF builds them from repeated getFirstFactor calls, mergeFactors
 * combines two sorted lists, and totient, numFactors, primeFactors and properFactors read them.
 * getFirstFactor hands values up to Long.MAX_VALUE to LongUtils; larger values test 2 and 3, then
 * candidates of the form 6n-1 and 6n+1, split over two threads when USE_THREADS is set. The shared
 * mutable state is the small-value cache behind fromInt, filled on first use.
 */
package com.lanretix.euclid;

import java.math.BigInteger;
import java.util.Vector;

public class BigIntegerUtils 
{
    /**
     * For values above Long.MAX_VALUE in getFirstFactor, selects the two-worker search instead of
     * the single loop; both test the same 6n-1 and 6n+1 candidates.
     */
    static final boolean USE_THREADS = true;
    
    /**
     * Values 0 through 999 are served from sCache; anything else, including negatives, goes
     * through BigInteger.valueOf each time.
     */
    private static final int CACHE_SIZE = 1000;
    private static BigInteger [] sCache;
    
    /**
     * If you already have an int, it's easier to call 
     * this method than create a new BigInteger() with
     * a String that matches the int.
     * 
     * @param num
     * @return
     */
    public static BigInteger fromInt(int num) {
        // The cache is built on the first in-range call, so later calls for the same small value
        // return the same instance.
        if (num >= 0 && num < CACHE_SIZE) {
            if (sCache == null) {
                sCache = new BigInteger[CACHE_SIZE];
                for (int i=0;i<CACHE_SIZE;i++) {
                    sCache[i] = BigInteger.valueOf(i);
                }
            }
            return sCache[num];
        }
        return BigInteger.valueOf(num);
    }

    /**
     * 
     * @param num
     * @return
     */
    public static boolean isPrime(BigInteger num) {
        // num is prime exactly when it is above 1 and its first factor found is num itself.
        if (num.compareTo(BigInteger.ONE) <= 0) {
            return false;
        }
        // getFirstFactor returns num itself when nothing up to the integer square root divides it,
        // so equality is the prime case.
        BigInteger iFactor = getFirstFactor(num);
        return iFactor.compareTo(num) == 0;
    }

    /**
     * If you already a sieve of primes, this is a faster method of checking
     * if num is prime.
     * 
     * @param num
     * @param primes
     * @return
     */
    public static boolean isPrime(BigInteger num, boolean [] primes) {
        // start is where getFirstFactor resumes after the sieve pass: the last flagged index
        // tried, or 3 if none is.
        BigInteger start = fromInt(3);
        int size = primes.length;
        int i;
        BigInteger toCheck;
        // The loop visits indices 2, 4, 6 and so on, dividing num by each index the sieve flags; a
        // zero remainder returns false at once.
        for (i=2;i<size;i+=2) {
            if (primes[i]) {
                toCheck = fromInt(i);
                if (num.mod(toCheck).compareTo(BigInteger.ZERO) == 0) {
                    return false;
                }
                start = toCheck;
            }
        }
        // The remaining trial division runs from start to the square root, so the answer is true
        // only when the first factor found is num itself.
        BigInteger factor = getFirstFactor(num, start);
        return factor.compareTo(num) == 0;
    }
    
    /**
     * Returns the first factor it finds that is not 1,
     * returns num itself if there is no non-trivial factor.
     *  
     * @param num
     * @return
     */
    public static BigInteger getAFactor(BigInteger num) {
        return getFirstFactor(num);
    }
    
    /**
     * A null start means the default starting point of 5 in both the long and BigInteger paths.
     */
    public static BigInteger getFirstFactor(BigInteger num) {
        return getFirstFactor(num, null);
    }

	/**
	 * returns the first factor of num that's greater than or equal to start
	 * e.g. getFirstFactor(new BigInteger("6"), null) returns 2
	 */
	public static BigInteger getFirstFactor(BigInteger num, BigInteger start) {
        return getFirstFactor(num, start, null);
    }
    
    /**
     * Returns the first factor of num that is in the range
     * [start ... max].
     * 
	 * @param num
	 * @param start
	 * @param max if null, max is the square root of num
	 * @return
	 */
	public static BigInteger getFirstFactor(BigInteger num, BigInteger start, BigInteger max) {
		// ROOT bounds the search, because a composite num always has a factor no larger than its
		// integer square root.
		BigInteger ROOT = integerSquareRoot(num);
		
		// Values that fit in a long go to LongUtils with start defaulting to 5 and max to ROOT;
		// the 2 and 3 tests and the cap on max below apply only to larger values.
		if (num.compareTo(MAX_LONG) <= 0) {
			long LStart = start != null ? start.longValue() : 5;
			long LMax = max != null ? max.longValue() : ROOT.longValue();
			long LNum = num.longValue();
			return LongUtils.getFirstFactor(LNum, LStart, LMax);
		}
		
        // Starts under 5 are raised to 5 because 2 and 3 are tested directly just below.
        if (start == null || start.compareTo(new BigInteger("5")) < 0) {
            start = new BigInteger("5");
        }

            // These two tests run whatever start was given, so a num divisible by 2 or 3 returns 2
            // or 3 even when start is larger.
            if (num.mod(TWO).compareTo(BigInteger.ZERO) == 0) {
                return TWO;
            }
            BigInteger three = new BigInteger("3");
            if (num.mod(three).compareTo(BigInteger.ZERO) == 0) {
                return three;
            }
        // A max above ROOT is capped there, since any divisor beyond the square root pairs with
        // one below it that is found first.
        if (max == null || max.compareTo(ROOT) > 0) {
            max = ROOT;
        }
        // A start that is neither 6n-1 nor 6n+1 moves up to the next one; the values passed over
        // are multiples of 2 or 3, which were tested above.
        while (start.mod(new BigInteger("6")).intValue() != 1 && start.mod(new BigInteger("6")).intValue() != 5)
            start = start.add(BigInteger.ONE);
        // By now start is 1 or 5 mod 6. Example: start 7 is 1 mod 6, so 7 is tested here and start
        // becomes 11, after which the candidates run 11 and 13, then 17 and 19.
        BigInteger temp = start.mod(new BigInteger("6"));
        BigInteger four = new BigInteger("4");
        // align start to a value of the form 6n-1 so the candidates
        // 6n-1 and 6n+1 can be tested in steps of 6
        if (temp.equals(BigInteger.ONE)) {
            if (num.mod(start).compareTo(BigInteger.ZERO) == 0) {
                return start;
            }
            start = start.add(four);
        }
        // The first worker walks start, start+6, start+12 (the 6n-1 values) and the second walks
        // start+2, start+8 (the 6n+1 values); each gets the other's wrapper so it can stop early.
        if (USE_THREADS) {
        	// Function to use threads
        	BigIntegerWrapper w1 = new BigIntegerWrapper();
        	BigIntegerWrapper w2 = new BigIntegerWrapper();
        	// Both monitors are taken before either worker starts, so no worker can notify until
        	// the caller is already waiting on that wrapper. w1.wait() releases only w1, so the
        	// second worker blocks at its synchronized block until w2.wait() releases w2. This way
        	// neither notify can be lost. Results are set without the lock.
        	synchronized(w1) {
        		synchronized(w2) {
        			new Thread(
    						new getFirstFactor6NThread(num, start, max, w1, w2),
    						"").start();
                    new Thread(
    						new getFirstFactor6NThread(num, start.add(TWO), max, w2, w1),
    						"").start();
                    try {
            			w1.wait();
            			w2.wait();
            		} catch (Exception ex) {
            			ex.printStackTrace();
            		}
                    // A null value means that worker found no divisor or stopped early; replacing
                    // it with num makes an empty result lose to any real divisor, and makes the
                    // method return num when both are empty.
                    BigInteger v1 = w1.getValue();
                    BigInteger v2 = w2.getValue();
                    if (v1 == null) {
                    	v1 = num;
                    }
                    if (v2 == null) {
                    	v2 = num;
                    }
                    // The smaller divisor is the first factor overall. Example: if the 6n-1 worker
                    // found 23 and the 6n+1 worker found 19, 19 is returned.
                    if (v1.compareTo(v2) < 0) {
                    	return v1;
                    } else {
                    	return v2;
                    }
        		}
        	}
        } else {
        	// Function to avoid threads
            while (start.compareTo(max) <= 0) {
                if (num.mod(start).compareTo(BigInteger.ZERO) == 0) {
                    return start;
                }
                if (num.mod(start.add(TWO)).compareTo(BigInteger.ZERO) == 0) {
                    return start.add(TWO);
                }
                start = start.add(BigInteger.valueOf(6));
            }
            // Reaching here means no candidate up to max divides num, which the isPrime methods
            // read as num being prime.
            return num;
        }
    }
	
	/**
	 * Worker that divides mTestPrime by mStart, mStart+6, mStart+12, ... up to mMax. It stores the
	 * first divisor in its wrapper and leaves the wrapper unset when none divides. It
	 * stops early once the other worker has found a divisor below its position, since the
	 * smallest divisor is then settled.
	 */
	private static class getFirstFactor6NThread
		implements Runnable {
		
		/**
		 * mWrapper is written by this worker and notified when it ends; mOther belongs to the
		 * other worker and is only read, to decide whether to stop early.
		 */
		private BigIntegerWrapper mWrapper;
		private BigInteger mTestPrime;
		private BigInteger mStart;
		private BigInteger mMax;
		private BigIntegerWrapper mOther;
		
		public getFirstFactor6NThread(BigInteger iTestPrime, BigInteger iStart, BigInteger iMax, BigIntegerWrapper iResult, BigIntegerWrapper iOther) {
			mTestPrime = iTestPrime;
			mStart = iStart;
			mMax = iMax;
			mWrapper = iResult;
			mOther = iOther;
		}

		public void run() {
			BigInteger start = mStart;
			while (start.compareTo(mMax) <= 0) {
				BigInteger found = mOther.getValue();
				if (found != null && found.compareTo(start) < 0) {
					break;
				}
                if (mTestPrime.mod(start).compareTo(BigInteger.ZERO) == 0) {
                	// Set without the lock, which the caller may hold while it waits on the other
                	// worker, so the other worker sees it at once.
                	mWrapper.setValue(start);
                	break;
                }
                start = start.add(BigInteger.valueOf(6));
            }
			// notify must be called while holding the wrapper's monitor; it runs whether or not a
			// divisor was found, so the waiting caller is woken in every case.
			synchronized(mWrapper) {
				mWrapper.notify();
			}
		}
		
	}
    
    /**
     * 
     * @param anInteger
     * @return
     */
    public static Vector factor(BigInteger anInteger) {
        // A null maxGuess selects Pollard's p-1 for values of a billion and above, and plain trial
        // division below that.
        return factor(anInteger, null);
    }
    
    /**
     * Returns {b, e} with anInteger equal to b to the power e when the exponents counted here
     * agree, and null otherwise. base starts as the first factor found. factor holds base raised
     * to exponent: it is squared after each successful division and square-rooted back after a
     * failure, so large powers come off in doubling steps while numFactors adds up the exponent
     * removed.
     */
    public static BigInteger [] factorPerfectPower(BigInteger anInteger) {
        BigInteger base = getAFactor(anInteger);
        BigInteger factor = base;
        BigInteger exponent = BigInteger.ONE;
        BigInteger tempExponent;
        
        BigInteger numFactors = BigInteger.ZERO;
        // Example with base 2 and anInteger 16: division by 2 leaves 8, by 4 leaves 2, 16 is too
        // big so factor shrinks to 4 then 2, and division by 2 leaves 1, giving numFactors 4.
        while (anInteger.compareTo(base) >= 0) {
        	if (anInteger.compareTo(factor) >= 0) {
        		if (anInteger.mod(factor).compareTo(BigInteger.ZERO) == 0) {
        			anInteger = anInteger.divide(factor);
        			factor = factor.multiply(factor);
        			tempExponent = exponent.multiply(TWO);
        			numFactors = numFactors.add(exponent);
        			exponent = tempExponent;
        		} else {
        			if (exponent.compareTo(BigInteger.ONE) > 0) {
        				factor = integerSquareRoot(factor);
        				exponent = exponent.divide(TWO);
        			} else {
        				break;
        			}
        		}
        	} else {
    			if (exponent.compareTo(BigInteger.ONE) > 0) {
    				factor = integerSquareRoot(factor);
    				exponent = exponent.divide(TWO);
    			} else {
    				break;
    			}
        	}
        }
        // What remains after removing base is handled recursively, and the result stands only if
        // it carries the same exponent. Example: 36 leaves 9 after removing 2 twice; 9 gives {3,
        // 2}, whose exponent 2 matches, so {6, 2} is returned, whereas 12 leaves 3 with exponent 1
        // against 2 and yields null.
        if (anInteger.compareTo(BigInteger.ONE) == 0) {
        	BigInteger [] ret = new BigInteger[2];
        	ret[0] = base;
        	ret[1] = numFactors;
        	return ret;
        } else {
        	BigInteger [] ret = factorPerfectPower(anInteger);
        	if (ret == null) {
        		return null;
        	} else if (!ret[1].equals(numFactors)) {
        		return null;
        	} else {
        		ret[0] = ret[0].multiply(base);
        		return ret;
        	}
        }
    }
    
    public static Vector factor(BigInteger anInteger, BigInteger maxGuess) {
        // Below one billion trial division is used directly; a caller-supplied maxGuess also
        // forces trial division with that bound.
        if (anInteger.compareTo(new BigInteger("1000000000")) < 0) {
            // brute force factor it
            return factorBF(anInteger, null);
        }
        if (maxGuess != null) {
            return factorBF(anInteger, maxGuess);
        }

        // Pollard's p-1 search: x is raised in turn to the powers 2, 3, 4 and so on modulo
        // anInteger, so it tracks 2 to the product of those exponents. When that product is a
        // multiple of p-1 for a prime p of anInteger, x-1 shares p with anInteger and the GCD
        // exposes it.
        Vector v = new Vector();
        BigInteger i = TWO;
        BigInteger a = TWO;
        BigInteger maxCounts = new BigInteger("40000");
        BigInteger tempBigInt = null;
        BigInteger x = null;
        BigInteger divisor = null;
        boolean bFound = false;
        System.out.println("Factoring " + anInteger + " using Pollard's p-1 factoring");
        BigInteger oneThousand = new BigInteger("1000");
        while (i.compareTo(maxCounts) <= 0) {
            if (tempBigInt != null) {
                x = tempBigInt.modPow(i, anInteger);
            } else {
                x = TWO.modPow(a, anInteger);
            }
            i = i.add(BigInteger.ONE);
            tempBigInt = x;
            // x below 2 means every further power stays the same, so the GCD is taken once more
            // and i is pushed past maxCounts to end the loop.
            if (x.compareTo(TWO) < 0) {
                x = tempBigInt;
                i = maxCounts.add(BigInteger.ONE);
            } else if (i.mod(oneThousand).compareTo(BigInteger.ZERO) > 0) {
                continue;
            }
            divisor = GCD(x.subtract(BigInteger.ONE), anInteger);
            // A divisor of 1 or of anInteger itself gives no split; a proper one splits anInteger
            // into two parts, each factored recursively, and the two factor lists are merged.
            if (divisor.compareTo(BigInteger.ONE) > 0 && 
                divisor.compareTo(anInteger) < 0) {

                BigInteger otherFactor = anInteger.divide(divisor);
                Vector temp1 = factor(divisor, null);
                Vector temp2 = factor(otherFactor, null);
                mergeFactors (v, temp1, temp2);
                bFound = true;
                break;
            }
        }
        if (!bFound) {
            System.out.println("Couldn't find p-1 factor...using brute force.");
            v = factorBF(anInteger);
        }
        return v;
    }
    
    /**
     * Fermat's method writes an odd non-square n as i*i - s*s = (i - s)(i + s), searching i upward
     * from just above the square root. Small inputs, probable primes, perfect squares and even
     * values are settled first.
     */
    public static Vector factorFermat(BigInteger anInteger, BigInteger maxCounts) {
        Vector ret = new Vector();
        Vector a = null;
        Vector b = null;
        if (anInteger.compareTo(TWO) <= 0) {
            ret.add(new BigInteger[]{anInteger, BigInteger.ONE});
            return ret;
        }
        if (anInteger.isProbablePrime(1000)) {
            // should (in theory be *completely* accurate, in realworld
            // it's probably 'very' accurate)
            return factorBF(anInteger, maxCounts);
        }
        BigInteger sqrt = integerSquareRoot(anInteger);
        // For a perfect square the square root is factored and each exponent doubled, so 36 from 6
        // = 2·3 gives 2 squared and 3 squared.
        if (isPerfectSquare(anInteger)) {
            a = factor(sqrt, null);
            int len = a.size();
            for (int i=0;i<len;i++) {
                BigInteger [] temp3 = (BigInteger[]) a.elementAt(i);
                ret.add(new BigInteger[]{temp3[0], temp3[1].multiply(TWO)});
            }
            return ret;
        }
        // n = 2 mod 4 is never a difference of two squares, so an even n is split as 2 * (n/2).
        if (isEven(anInteger)) {
            mergeFactors(ret, factor(TWO, null), factor(anInteger.divide(TWO), null));
            return ret;
        }
        BigInteger i = sqrt;
        BigInteger j = BigInteger.ZERO;

        while (true) {
            // Example: for 21 the floor square root is 4, so i starts at 5; 25 - 21 = 4 is a
            // square with s 2, giving 3 and 7.
            i = i.add(BigInteger.ONE);
            if (i.compareTo(anInteger) >= 0) {
                break;
            }
            j = (i.multiply(i)).subtract(anInteger);
            if (isPerfectSquare(j)) {
                sqrt = integerSquareRoot(j);
                // i - s equal to 1 means the only split is 1 times anInteger, so anInteger is
                // recorded as its own factor with exponent 1.
                if (i.subtract(sqrt).compareTo(BigInteger.ONE) == 0) {
                    addFactor(ret, anInteger, BigInteger.ONE);
                } else {
                    a = factor(i.add(sqrt), null);
                    b = factor(i.subtract(sqrt), null);
                    mergeFactors(ret, a, b);
                }
                break;
            }
        }
        // The loop can also end when i reaches anInteger with nothing found; the value is then
        // recorded as a single factor.
        if (ret == null || ret.size() == 0) {
            addFactor(ret, anInteger, BigInteger.ONE);
        }
        return ret;
    }
    
    private static void addFactor(Vector v, BigInteger factor, BigInteger power) {
        BigInteger [] ret = new BigInteger[2];
        ret[0] = factor;
        ret[1] = power;
        v.add(ret);
    }
    
    /**
     * Two-pointer merge of factor lists sorted by factor, where a factor in both lists appears
     * once with the exponents summed. Example: [2^1, 3^1] and [3^2, 5^1] give [2^1, 3^3, 5^1].
     * Pairs found in only one list are added as the same array objects.
     */
    private static void mergeFactors(Vector result, Vector a, Vector b) {
        BigInteger [] aTemp;
        BigInteger [] bTemp;
        int i;
        int j;
        int lenA = a.size();
        int lenB = b.size();
        int comparison;
        for (i=0,j=0;i<lenA && j<lenB;) {
            aTemp = (BigInteger []) a.elementAt(i);
            bTemp = (BigInteger []) b.elementAt(j);
            comparison = aTemp[0].compareTo(bTemp[0]);
            if (comparison < 0) {
                result.add(aTemp);
                i++;
            } else if (comparison > 0) {
                result.add(bTemp);
                j++;
            } else {
                addFactor(result, aTemp[0], aTemp[1].add(bTemp[1]));
                i++;
                j++;
            }
        }
        // After one list runs out, the rest of the other is already in order and is appended as
        // is.
        while (i<lenA) {
            result.add(a.elementAt(i));
            i++;
        }
        while (j < lenB) {
            result.add(b.elementAt(j));
            j++;
        }
    }
    
    public static Vector factorBF(BigInteger anInteger) {
        return factorBF(anInteger, null);
    }
    
    /**
     * Repeatedly finds the first factor not below the previous one, divides it out and counts
     * repeats. t holds the pair being built and is only added to v when a new factor appears or
     * the search ends. maxCounts is passed as the search bound.
     */
    public static Vector factorBF(BigInteger anInteger, BigInteger maxCounts) {
        // note that anInteger should be POSITIVE
        Vector v = new Vector();
        BigInteger prev = null;
        BigInteger tempBigInt;
        BigInteger [] t = null;
        while (true) {
            tempBigInt = BigIntegerUtils.getFirstFactor(anInteger, prev, maxCounts);
            if (prev != null) {
                if (tempBigInt.equals(prev)) {
                    t[1] = t[1].add(BigInteger.ONE);
                } else { 
                    v.add(t);
                    t = new BigInteger[2];
                    t[0] = tempBigInt;
                    t[1] = BigInteger.ONE;
                }
            } else {
                t = new BigInteger[2];
                t[0] = tempBigInt;
                t[1] = BigInteger.ONE;
            }
            // A first factor equal to the remaining value means that value has no smaller factor,
            // so it closes the list. Example: if the searches on 12 return 2, then 2 on 6, then 3
            // on 3, the result is [2^2, 3^1].
            if (tempBigInt.equals(anInteger)) {
                v.add(t);
                break;
            } else {
                prev = tempBigInt;
                anInteger = anInteger.divide(prev);
            }
        }
        return v;
    }

    /**
     * Multiplies 1, 2, up to anInteger in turn; 0 gives 1 and 4 gives 24.
     */
    public static BigInteger factorial(BigInteger anInteger) {
        BigInteger result = BigInteger.ONE;
        BigInteger value = BigInteger.ZERO;
        while (!value.equals(anInteger)) {
            value = value.add(BigInteger.ONE);
            result = result.multiply(value);
        }
        return result;
    }

    public static BigInteger factorial(BigInteger anInteger, BigInteger mod) {
        // For anInteger at or above mod, mod itself is one of the factors, so the product is 0
        // modulo mod.
        if (anInteger.compareTo(mod) >= 0) {
            return BigInteger.ZERO;
        }
        BigInteger result = BigInteger.ONE;
        BigInteger value = BigInteger.ZERO;
        while (!value.equals(anInteger)) {
            value = value.add(BigInteger.ONE);
            // Reducing after each step keeps every intermediate product below mod squared.
            result = result.multiply(value.mod(mod)).mod(mod);
        }
        return result;
    }
    
    public static RationalRange squareRoot(BigInteger num, BigRational accuracy) 
        throws Exception {
        BigRational numer = new BigRational(num, BigInteger.ONE);
        return numer.squareRoot(accuracy);
    }
    
    public static RationalRange root(BigInteger num, BigInteger expo, BigRational accuracy) 
        throws Exception {
        BigRational numer = new BigRational(num, BigInteger.ONE);
        System.out.println("BIGINTEGER UTILS - ROOT");
        return numer.root(expo, accuracy);
    }
    
    public static boolean isPerfectSquare(BigInteger num) {
        BigInteger x;
        // A square's last two decimal digits fall in only the residues listed, so any other
        // residue rejects num without taking a root. Example: 123 ends in 23 and is rejected at
        // once.
        switch (num.mod(new BigInteger("100")).intValue()) {
            case 0:
            case 1:
            case 4:
            case 9:
            case 16:
            case 21:
            case 24:
            case 25:
            case 29:
            case 36:
            case 41:
            case 44:
            case 49:
            case 56:
            case 61:
            case 64:
            case 69:
            case 76:
            case 81:
            case 84:
            case 89:
            case 96:
                // Passing the residue test is not enough, since 21 passes but is not a square, so
                // the floor root is squared and compared.
                x = integerSquareRoot(num);
                return num.compareTo(x.multiply(x)) == 0;
            default:
                return false;
        }
    }

    public static BigInteger integerRoot(BigInteger num, BigInteger power) throws Exception {
        // The guess is one above the floor of the lower bound of num to the power 1/power, found
        // to within 9/10; the check steps it back by one if it overshoots.
        BigRational accuracy = new BigRational(9, 10);
        BigInteger result = power(num, BigRational.multiplicativeInverse(power), accuracy).getMin().intFloor().add(BigInteger.ONE);
        if (power(result, power).compareTo(num) <= 0) {
            return result;
        }
        return result.subtract(BigInteger.ONE);
    }
    
    public static BigInteger integerSquareRoot(BigInteger num) {
    	if (num.compareTo(MAX_LONG) <= 0) {
    		return BigInteger.valueOf(LongUtils.integerSquareRoot(num.longValue()));
    	}
        BigInteger x = num;
        BigInteger y;
        while (true) {
            // Each step replaces x by the floor of (x + num/x)/2, which falls toward the floor
            // square root and stops once it no longer falls. The same steps on 10 would run 10, 5,
            // 3 and stop at 3.
            y = num.divide(x).add(x);
            y = y.divide(TWO);
            if (y.compareTo(x) >= 0) {
                return x;
            }
            x = y;
        }
    }

    public static BigInteger LCM(BigInteger a, BigInteger b) {
        BigInteger gcd = GCD(a, b);
        // Example: 4*6/2 = 12. The sign is dropped, so lcm(4, -6) is 12 too.
        return a.multiply(b).abs().divide(gcd);
    }

    public static BigInteger GCD(BigInteger a, BigInteger b) {
        BigInteger t;
        // Signs are dropped first, so gcd(12, -18) is 6.
        a = a.abs();
        b = b.abs();
        // Euclid's algorithm: 18 and 12 become 12 and 6, then 6 and 0, giving 6. gcd(a, 0) is |a|.
        while (b.compareTo(BigInteger.ZERO) > 0) {
            t = a.mod(b);
            a = b;
            b = t;
        }
        return a;
    }

    public static BigInteger choose(BigInteger n, BigInteger k) throws Exception {
        if (n.compareTo(k) < 0) {
            throw new Exception("n must be greater than k for choose(n, k) function");
        }
        BigInteger result = BigInteger.ONE;
        BigInteger kFactorial = factorial(k);
        // The product (n-k+1)·…·n divided by k! is exact. Example: choose(5, 2) multiplies 4 and 5
        // to 20 and divides by 2 to give 10; n equal to k gives 1.
        BigInteger value = n.subtract(k);
        while (!value.equals(n)) {
            value = value.add(BigInteger.ONE);
            result = result.multiply(value);
        }
        return result.divide(kFactorial);
    }

    public static BigInteger power(int num, int expo) throws Exception {
        return power(new BigInteger(Integer.toString(num)), new BigInteger(Integer.toString(expo)));
    }

    public static BigRational exponent(BigInteger num, BigInteger expo) 
        throws Exception {
        // A negative exponent gives the reciprocal of the positive power, so 2 to the -3 is 1/8.
        if (expo.compareTo(BigInteger.ZERO) < 0) {
            BigInteger denom = power(num, expo.negate());
            return new BigRational(BigInteger.ONE, denom);
        }
        return new BigRational(power(num, expo));
    }
    
    /**
     * Computes a range that contains val raised to the rational power expo,
     * narrowed by bisection until it is no wider than accuracy.
     * 
     * @param val
     * @param expo
     * @param accuracy
     * @return
     */
    public static RationalRange power(BigInteger val, BigRational expo, BigRational accuracy) 
        throws Exception {
        BigRational scalar;
        // For expo of 1 or more, the whole part is applied exactly as scalar and only the
        // fractional part is left for the bisection; an integer exponent returns a single-point
        // range at once.
        if (expo.compareTo(BigRational.ONE) >= 0) {
            BigInteger wholeExpo = expo.floor().toInteger();
            scalar = new BigRational(power(val, wholeExpo));
            expo = expo.subtract(new BigRational(wholeExpo));
            if (expo.compareTo(BigRational.ZERO) == 0) {
                return new RationalRange(scalar, scalar);
            }
        } else {
            scalar = BigRational.ONE;
        }
        // min starts at 2 to a power derived from expo and Logarithm.intLog(val, 2), and max at
        // min times 2 to the ceiling of expo + 1; bisection narrows this range.
        BigInteger expoTwos = expo.multiply(Logarithm.intLog(val, 2)).floor().toInteger();
        BigInteger base = power(TWO, expoTwos);
        // The final bounds are multiplied by scalar, so the target width is divided by it here to
        // keep the returned range within the requested accuracy.
        accuracy = accuracy.divide(scalar);
        BigRational min = new BigRational(base);
        expoTwos = expo.add(BigRational.ONE).ceiling().toInteger();
        BigRational max = min.multiply(power(TWO, expoTwos));
        // halving is the precision passed to compareLog; it starts at one thousandth of accuracy
        // and shrinks by a factor of 1000 each time a comparison is left undecided.
        BigRational halving = accuracy.divide(new BigRational("1000"));
        
        while (max.subtract(min).compareTo(accuracy) > 0) {
            BigRational nextVal = min.add(max).divide(TWO);
            int diff = Logarithm.compareLog(nextVal, new BigRational(val), expo, halving);
            // A comparison left undecided at this grid is retried on a finer one. Only an exact
            // hit, nextVal^q = val^p for expo = p/q, collapses the range to a single point.
            if (diff == 0 && !nextVal.power(expo.getDenominator()).equals(new BigRational(val).power(expo.getNumerator()))) {
                halving = halving.divide(new BigRational("1000"));
                continue;
            }
            // A positive result moves the upper bound down to nextVal and a negative one moves the
            // lower bound up.
            if (diff == 0) {
                min = nextVal;
                max = nextVal;
            } else if (diff > 0) {
                max = nextVal;
            } else {
                min = nextVal;
            }
        }
        return new RationalRange(min.multiply(scalar), max.multiply(scalar));
    }

    public static BigInteger power(BigInteger num, BigInteger expo) throws Exception {
        if (expo.compareTo(BigInteger.ZERO) == 0) {
            return BigInteger.ONE;
        }
        if (expo.compareTo(BigInteger.ONE) == 0) {
            return num;
        }
        if (expo.compareTo(BigInteger.ZERO) < 0) {
            new Exception().printStackTrace();
            throw new Exception("Illegal negative exponent -- use exponent instead of power");
        }

        // Square-and-multiply: each bit of expo, lowest first, decides whether the current square
        // joins result. Example: expo 5 is binary 101, so result is num times num^4.
        BigInteger square = num;
        BigInteger result = BigInteger.ONE;
        while (expo.compareTo(BigInteger.ZERO) > 0) {
            if (!isEven(expo)) {
                result = result.multiply(square);
            }
            square = square.multiply(square);
            expo = expo.divide(TWO);
        }
        return result;
    }

    public static boolean isEven(BigInteger anInteger) {
        // BigInteger.mod never returns a negative value, so negative even numbers are recognized
        // too.
        return anInteger.mod(TWO).compareTo(BigInteger.ZERO) == 0;
    }

    public static BigInteger totient(BigInteger phiModulus) throws Exception {
        BigInteger result = BigInteger.ONE;
        if (phiModulus.compareTo(BigInteger.ONE) == 0) {
            return result;
        }
        // Euler's product: each prime power p^k contributes (p-1)·p^(k-1). Example: 12 = 2^2·3
        // gives (1·2)·2 = 4.
        Vector v = factor(phiModulus);
        int len = v.size();
        for (int i=0;i<len;i++) {
            BigInteger [] temp = (BigInteger[]) v.elementAt(i);
            BigInteger temp2 = temp[0].subtract(BigInteger.ONE);
            if (temp[1].compareTo(BigInteger.ONE) > 0) {
                temp2 = temp2.multiply(power(temp[0], temp[1].subtract(BigInteger.ONE)));
            }
            result = result.multiply(temp2);
        }

        return result;
    }

    public static BigInteger digitCount(BigInteger bi) {
        // The decimal string includes a minus sign for negatives, which is taken off the count, so
        // -123 gives 3.
        int len = bi.toString().length();
        if (bi.compareTo(BigInteger.ZERO) < 0) {
            len--;
        }
        return new BigInteger(Integer.toString(len));
    }

    public static BigInteger numFactors(BigInteger anInteger) {
        Vector v = factor(anInteger);
        BigInteger result = BigInteger.ONE;
        int len = v.size();
        // A prime has two factors, 1 and itself; 1 has only itself.
        if (len == 1 && ((BigInteger []) v.elementAt(0))[1].compareTo(BigInteger.ONE) <= 0) {
            return anInteger.compareTo(BigInteger.ONE) > 0 ? TWO : result;
        }
        // The divisor count is the product of exponent plus one over all primes; 12 = 2^2·3 gives
        // 3·2 = 6.
        for (int i=0;i<len;i++) {
            BigInteger temp = ((BigInteger[]) v.elementAt(i))[1];
            result = result.multiply(temp.add(BigInteger.ONE));
        }
        return result;
    }

    public static Set primeFactors(BigInteger anInteger) {
        Set s = new Set();
        Vector v = factor(anInteger);
        int len = v.size();
        // Only the prime of each pair is added, so exponents are ignored and each prime appears
        // once.
        for (int i=0;i<len;i++) {
            BigInteger [] temp1 = (BigInteger[]) v.elementAt(i);
            s.addInPlace(new BigNumber(temp1[0]));
        }
        return s;
    }

    public static Set properFactors(BigInteger anInteger) {
        Set s = new Set();
        Vector v = factor(anInteger);
        int len = v.size();
        // indexes holds one chosen exponent per prime and steps like an odometer. Position
        // curIndex counts up, and once past its prime's exponent it returns to zero while the next
        // position counts up. Each state's product is added to s, and the loop ends when the last
        // position overflows. Example: 12 = 2^2·3 yields 2, 4, 3, 6 and 12, and 12 is then
        // removed.
        BigInteger [] indexes = new BigInteger[len];
        for (int i=0;i<len;i++) {
            indexes[i] = BigInteger.ZERO;
        }
        int curIndex = 0;
        while (true) {
            indexes[curIndex] = indexes[curIndex].add(BigInteger.ONE);
            BigInteger [] temp = (BigInteger []) v.elementAt(curIndex);
            if (indexes[curIndex].compareTo(temp[1]) > 0) {
                while (indexes[curIndex].compareTo(temp[1]) > 0) {
                    for (int i=0;i<= curIndex;i++) {
                        indexes[curIndex] = BigInteger.ZERO;
                    }
                    curIndex++;
                    if (curIndex == len) {
                        s.remove(new BigNumber(anInteger));
                        return s;
                    }
                    indexes[curIndex] = indexes[curIndex].add(BigInteger.ONE);
                    temp = (BigInteger []) v.elementAt(curIndex);
                }
                curIndex = 0;
            }
            BigInteger product = BigInteger.ONE;
            for (int i=0;i<len;i++) {
                BigInteger [] temp2 = (BigInteger []) v.elementAt(i);
                for (BigInteger j=BigInteger.ZERO;j.compareTo(indexes[i])<0;j=j.add(BigInteger.ONE)) {
                    product = product.multiply(temp2[0]);
                }
            }
            s.addInPlace(new BigNumber(product));
        }
    }

    public static BigInteger partition(BigInteger partition) throws Exception {
        // Comparing with fromInt(intPartition) rejects values that do not survive conversion to
        // int. sumList holds p(0) through p(n).
        int intPartition = partition.intValue();
        if (partition.compareTo(BigInteger.ZERO) < 0) {
            throw new Exception("Can only compute partition number for non-negative integers.");
        }
        if (!partition.equals(fromInt(intPartition))) {
            throw new Exception("Can only compute partition number for relatively small values");
        }
        BigInteger [] sumList = new BigInteger[intPartition+1];
        BigInteger sum = null;
        int diffI, diffJ;
        sumList[0] = BigInteger.ONE;
        for (int i=1;i<=intPartition;i++) {
            sum = BigInteger.ZERO;
            // Euler's pentagonal recurrence: p(i) adds p(i - g) for both pentagonal numbers g of
            // odd k, subtracts them for even k, and stops once both indices are negative. Example:
            // p(4) = p(3) + p(2) = 3 + 2 = 5, since the k = 2 values 5 and 7 both take the index
            // below zero.
            for (int k=1;;k++) {
            	boolean bEven = k % 2 == 0;
            	// i minus the generalized pentagonal numbers k(3k-1)/2 and k(3k+1)/2
                diffI = bEven ? i - k / 2 * (3*k-1) : i - k * ((3*k-1)/2);
                // Dividing the even factor first keeps the integer arithmetic exact: for even k,
                // k/2 is whole; for odd k, 3k-1 and 3k+1 are even. k = 1 gives 1 and 2, and k = 2
                // gives 5 and 7.
                diffJ = bEven ? i - k / 2 * (3*k+1) : i - k * ((3*k+1)/2);
                if (diffI < 0 && diffJ < 0) {
                    sumList[i] = sum;
                    break;
                }
                BigInteger temp3 = diffI < 0 ? BigInteger.ZERO : sumList[diffI];
                BigInteger temp4 = diffJ < 0 ? BigInteger.ZERO : sumList[diffJ];
                if (k%2 == 1) {
                    sum = sum.add(temp3).add(temp4);
                } else {
                    sum = sum.subtract(temp3).subtract(temp4);
                }
            }
        }
        return sumList[intPartition];
    }

    public static BigInteger nextPrime(BigInteger anInteger) throws Exception {
        // Each candidate must pass the probable-prime test with 10 rounds, and isPrime then
        // confirms it by trial division.
        int iterations = 10;
        do {
            anInteger = anInteger.add(BigInteger.ONE);
        } while (!anInteger.isProbablePrime(iterations) || !BigIntegerUtils.isPrime(anInteger));
        return anInteger;
    }

    /**
     * Returns the nearest prime, +/-. 
     * 
     * @param num
     * @return
     */
    public static BigInteger nearestPrime(BigInteger num) throws Exception {
        return nearestProbablePrime(num, null);
    }
    
    /**
     * Candidates are visited outward from num as num, num+1, num-1, num+2, num-2 and so on,
     * because increment alternates 1, -2, 3, -4; the upper one is tried first. With iters null the
     * probable test uses 10 rounds and isPrime confirms it; with iters given, the probable test
     * alone decides.
     */
    public static BigInteger nearestProbablePrime(BigInteger num, BigInteger iters) throws Exception {
        int val;
        if (iters != null) {
            val = iters.intValue();
        } else {
            val = 10;
        }
        BigInteger increment = BigInteger.ONE;
        while (true) {
            if (num.isProbablePrime(val) && (iters != null || BigIntegerUtils.isPrime(num))) {
                break;
            }
            num = num.add(increment);
            if (increment.compareTo(BigInteger.ZERO) > 0) {
                increment = increment.add(BigInteger.ONE).negate();
            } else {
                increment = increment.negate().add(BigInteger.ONE);
            }
        }
        return num;
    }
    
    public static BigInteger nextProbablePrime(BigInteger anInteger, BigInteger iterations) throws Exception {
        int val = iterations.intValue();
        do {
            anInteger = anInteger.add(BigInteger.ONE);
        } while (!anInteger.isProbablePrime(val));
        return anInteger;
    }
    
    public static BigInteger fibonacci(BigInteger anInteger) throws Exception {
        // F(1) and F(2) are 1 and each pass moves one step, so 5 gives 5. Inputs of 2 or less
        // return 1.
        BigInteger current = BigInteger.ONE;
        BigInteger previous = BigInteger.ONE;
        while (anInteger.compareTo(TWO) > 0) {
            BigInteger temp = current;
            current = current.add(previous);
            previous = temp;
            anInteger = anInteger.subtract(BigInteger.ONE);
        }
        return current;
    }

    /**
     * Returns [F(n), F(n-1)] using the doubling identities F(2m) = F(m)·(F(m) + 2F(m-1)) and
     * F(2m-1) = F(m)^2 + F(m-1)^2, with odd n going through F(m+1) = F(m) + F(m-1). Example: n = 6
     * uses [F(3), F(2)] = [2, 1] to give [8, 5].
     */
    private static BigInteger [] getTwoFibonacci(BigInteger anInteger) {
        BigInteger temp;
        BigInteger [] prev;
        BigInteger [] result;
        if (anInteger.compareTo(BigInteger.valueOf(3)) <= 0) {
            result = new BigInteger[2];
            if (anInteger.compareTo(BigInteger.ONE) == 0) {
                result[0] = BigInteger.ONE;
                result[1] = BigInteger.ZERO;
            } else if (anInteger.compareTo(TWO) == 0) {
                result[0] = BigInteger.ONE;
                result[1] = BigInteger.ONE;
            } else {
                result[0] = TWO;
                result[1] = BigInteger.ONE;
            }
            return result;
        } else {
            if (anInteger.mod(TWO).compareTo(BigInteger.ZERO) == 0) {
                temp = anInteger.divide(TWO);
                prev = getTwoFibonacci(temp);
                result = new BigInteger[2];
                result[0] = (prev[1].multiply(TWO)).add(prev[0]).multiply(prev[0]);
                result[1] = (prev[1].multiply(prev[1])).add(prev[0].multiply(prev[0]));
                return result;
            } else {
                temp = ((anInteger.subtract(BigInteger.ONE)).divide(TWO));
                prev = getTwoFibonacci(temp);
                result = new BigInteger[2];
                BigInteger f2PlusOne = prev[0].add(prev[1]);
                result[0] = prev[0].multiply(prev[0]).add(f2PlusOne.multiply(f2PlusOne));
                result[1] = prev[1].multiply(TWO).add(prev[0]).multiply(prev[0]);
                return result;
            }
        }
    }

    /**
     * Finds the nth prime. Grows an upper estimate as a power of 3 until it
     * exceeds nth times the exponent, then searches with a sieve.
     * 
     * @param nth
     * @return
     */
    public static BigInteger nthPrime(BigInteger nth) throws Exception {
        BigInteger multiplier = new BigInteger("3");
        BigInteger resultAccumulator = BigInteger.ONE;
        BigInteger nthIndex = BigInteger.ZERO;
        do {
            resultAccumulator = resultAccumulator.multiply(multiplier);
            nthIndex = nthIndex.add(BigInteger.ONE);
        } while (resultAccumulator.compareTo(nth.multiply(nthIndex)) <= 0);
        // Example: for nth 10 the estimate grows through 3, 9, 27 and 81, stopping at 81 because
        // it exceeds 10·4; a sieve up to 81 then finds the 10th prime, 29. Estimates under 100000
        // use the sieve-only search.
        if (resultAccumulator.compareTo(fromInt(100000)) < 0) {
            return nthPrime(nth, resultAccumulator.intValue());
        }
        return nthPrime(nth, resultAccumulator);
    }
    
    public static BigNumber randomNumber(BigInteger aLowBound, BigInteger aHighBound, BigInteger aStepSize) 
    throws Exception {
    	// Only int-sized bounds and step are handled; any other argument leads to a null result.
    	if (aLowBound.compareTo(MAX_INT) <= 0 && aHighBound.compareTo(MAX_INT) <= 0 && aStepSize.compareTo(MAX_INT) <= 0) {
    		int lowBound = aLowBound.intValue();
        	int highBound = aHighBound.intValue();
        	int stepSize = aStepSize.intValue();
	        // diff counts the values on the step grid; 1 to 10 with step 3 gives 4, so the result
	        // is one of 1, 4, 7 and 10.
	        int diff = (highBound - lowBound) / stepSize + 1;
	        int rand = lowBound + stepSize * BigNumberUtils.s_randomGen.nextInt(diff);
	        return new BigNumber(rand);
    	}
    	return null;
    }
    
    /**
     * Counts primes from index 2 up to value itself. When the sieve holds fewer than nth primes, 2
     * is returned.
     */
    private static BigInteger nthPrime(BigInteger nth, int value) {
    	int nthInt = nth.intValue();
    	// The sieve has value + 1 entries so that index value itself can be tested.
    	boolean [] primes = BigIntegerUtils.primeSieve(value + 1);
    	int ret = 2;
        for (int i=2;i<=value;i++) {
            if (primes[i]) {
                nthInt--;
                if (nthInt == 0) {
                    ret = i;
                    break;
                }
            }
        }
        return BigIntegerUtils.fromInt(ret);
    }
    
    /**
     * Counts primes in a fixed-size sieve first, then continues with odd
     * candidates beyond the sieve.
     * 
     * @param nth
     * @param value
     * @return
     */
    private static BigInteger nthPrime(BigInteger nth, BigInteger value) {
        // Here the sieve always has MAX_SIEVE_SIZE entries, and its flags also feed isPrime for
        // the candidates beyond it.
        boolean [] primes = BigIntegerUtils.primeSieve(MAX_SIEVE_SIZE);
        int ret;
        for (int i=2;i<MAX_SIEVE_SIZE;i++) {
            if (primes[i]) {
                nth = nth.subtract(BigInteger.ONE);
                if (nth.compareTo(BigInteger.ZERO) == 0) {
                    ret = i;
                    return BigIntegerUtils.fromInt(ret);
                }
            }
        }
        // Past the sieve, candidates start at the first odd number above MAX_SIEVE_SIZE, 100001,
        // and step by 2. Each one is filtered by the probable-prime test, then confirmed against
        // the sieve.
        ret = MAX_SIEVE_SIZE;
        BigInteger valueBI = BigIntegerUtils.fromInt(ret);
        if (ret % 2 == 0) {
            valueBI = valueBI.add(BigInteger.ONE);
        }
        int iterations = 10;
        while (true) {
            if (valueBI.isProbablePrime(iterations) && BigIntegerUtils.isPrime(valueBI, primes)) {
                nth = nth.subtract(BigInteger.ONE);
                if (nth.compareTo(BigInteger.ZERO) == 0) {
                    return valueBI;
                }
            } 
            valueBI = valueBI.add(TWO);
        }
    }
    
    /**
     * Returns boolean array that starts at 1, e.g. boolean[0] is not valid but
     * boolean[1] is. The array is full of booleans that flag whether a value is prime
     * or not.
     *
     * To find the nth prime number, you can check how many trues are in the array.
     */
    private static boolean [] primeSieve(int size) {
        // Sieve of Eratosthenes: each index still flagged when reached is prime, and its multiples
        // from 2i up are cleared. Only i up to the square root of size is needed, since a
        // composite below size has a factor no larger than that. Index 0 stays false and index 1
        // stays true.
        int limit = (int) Math.sqrt(size);
        boolean [] nums = new boolean[size];
        for (int i=1;i<size;i++) {
            nums[i] = true;
        }
        for (int i=2;i<=limit;i++) {
            if (nums[i]) {
                for (int j=i*2;j<size;j+=i) {
                    nums[j] = false;
                }
            }
        }
        return nums;
    }
    
    public final static BigInteger TWO = new BigInteger("2");
    /**
     * MAX_LONG marks where the long-based LongUtils paths end and BigInteger arithmetic takes
     * over.
     */
    private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger MAX_INT = BigInteger.valueOf(Integer.MAX_VALUE);
    /**
     * Size of the sieve used by the large-value nthPrime, and the point past which it moves on to
     * the probable-prime search.
     */
    private final static int MAX_SIEVE_SIZE = 100000;
    private static final BigInteger s_RandomMaxValues = new BigInteger("2147483647");

}
