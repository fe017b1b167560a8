package com.lanretix.euclid;

import java.math.BigInteger;

public class LongUtils {

    static final boolean USE_THREADS = true;
    
    /**
     * Either returns a factor of the argument, or the argument itself.
     *
     @param arg argument to factor
     @param minStart don't look for factors smaller than this
     @param propMax maximum value to try to find a factor
     @return the smallest factor found, or the argument itself if none was found.
     */
    
    public static BigInteger getFirstFactor(long arg,
                                            long minStart, long propMax) {
        // Trial division never needs to go past the integer square root.
        long max = integerSquareRoot(arg);
        long start;
        // 2 and 3 are tested directly, so the search starts at 5 or later.
        if (minStart < 5L)
            start = 5L;
        else
            start = minStart;

        if ((arg % 2L) == 0L)
            return BigInteger.valueOf(2L);
        if ((arg % 3L) == 0L)
            return BigInteger.valueOf(3L);

        if (propMax > max)
            propMax = max;
        
        long n = start;
        // A start that is neither 6k-1 nor 6k+1 moves up to the next one; the values passed over
        // are multiples of 2 or 3, which were tested above.
        while (n % 6L != 1L && n % 6L != 5L)
            n++;
        // A start of the form 6k+1 is tested alone, then n moves to the next 6k-1. For example, 7
        // is tested, then the threads start at 11 and 13.
        if (n % 6L == 1L) {
            if ((arg % n) == 0L)
                return BigInteger.valueOf(n);
            n += 4L;
        }

        BigInteger gotAnswer;
        
        // Two threads search the candidates 6k - 1 and 6k + 1 in parallel.
        BigIntegerWrapper wrapper1 = new BigIntegerWrapper();
        BigIntegerWrapper wrapper2 = new BigIntegerWrapper();
        // Both locks are held until wait releases them. A worker's notify therefore cannot fire
        // before the matching wait begins.
        synchronized (wrapper1) {
            synchronized (wrapper2) {
                Thread t1, t2;
                Runnable run1, run2;
                run1 = new getFirstFactorLong6NThread(arg, n, propMax, wrapper1, wrapper2);
                // The second thread covers the 6k+1 candidates two above the first.
                run2 = new getFirstFactorLong6NThread(arg, n + 2L, propMax, wrapper2, wrapper1);
                t1 = new Thread(run1, "");
                t2 = new Thread(run2, "");
                t1.start();
                t2.start();
                
                try {
                    wrapper1.wait();
                    wrapper2.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                
                BigInteger answer1 = wrapper1.getValue();
                BigInteger answer2 = wrapper2.getValue();

                // Null means no factor was found in range, so the argument itself stands in. When
                // both threads find a factor, the smaller one wins.
                if (answer1 == null)
                    answer1 = BigInteger.valueOf(arg);
                if (answer2 == null)
                    gotAnswer = answer1;
                else if (answer1.compareTo(answer2) < 0)
                    gotAnswer = answer1;
                else
                    gotAnswer = answer2;
            }
        } // end of synchronized wrapper1

	return gotAnswer;
    }

    /**
     * Newton iteration for the floor square root, starting from arg and stopping when the estimate
     * stops shrinking. For example, 10 goes 10, 5, 3, 3 and gives 3. The argument must not be
     * negative; 0 gives 0.
     */
    public static long integerSquareRoot(long arg) {
        long n;

        if (arg == 0L)
            return 0L;
        n = arg;
        while (true) {
            // The sum can pass Long.MAX_VALUE, so it is halved as an unsigned value.
            long newN = (arg / n + n) >>> 1;
            if (newN >= n)
                return n;
            n = newN;
        }
    }

    // Threads

    private static class getFirstFactorLong6NThread
        implements Runnable
    {
        public getFirstFactorLong6NThread(long testPrime, long start, long max,
                                          BigIntegerWrapper wrapper, BigIntegerWrapper other) {
            m_testPrime = testPrime;
            m_start = start;
            m_max = max;
            m_wrapper = wrapper;
            m_other = other;
        }

        /**
         * Steps by 6 along one residue class, and stops early once the other thread has found a
         * factor below this position, since the smallest factor is then settled. notify is sent
         * whether or not a factor is found, so the waiting caller always wakes.
         */
        public void run() {
            BigInteger answer = null;
            long n = m_start;
            while (n <= m_max) {
                BigInteger found = m_other.getValue();
                if (found != null && found.longValue() < n)
                    break;
                if ((m_testPrime % n) == 0L) {
                    answer = BigInteger.valueOf(n);
                    // Set without the lock, which the caller may hold while it waits on the other
                    // thread, so the other thread sees it at once.
                    m_wrapper.setValue(answer);
                    break;
                }
                n += 6L;
            }
            synchronized (m_wrapper) {
                m_wrapper.notify();
            }
        }
        
        private long m_testPrime;
        private long m_start;
        private long m_max;
        private BigIntegerWrapper m_wrapper;
        private BigIntegerWrapper m_other;
    }
    
    
}
