/*
 * Represents an exact real number as a sum of AlgebraicTerm values, each a coefficient m_M times
 * m_N raised to m_R, held in a two-level table keyed first by the exponent's string and then by
 * the base's string so that like terms land in one slot. Addition and subtraction clone that
 * table, merge terms through the static table helpers and pass the result through the table
 * constructor, which drops zero terms. Multiplication, negation and rational division build their
 * results by repeated add calls. General inverses, non-rational division and powers return
 * BigNumber values. Comparison, rounding and decimal output rely on rational ranges summed from
 * per-term ranges and cached in m_ratRange.
 */
package com.lanretix.euclid;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AlgebraicNumber {
    /**
     * Shared unit value; power starts its square-and-multiply accumulator from it.
     */
    public static final AlgebraicNumber ONE = AlgebraicNumber.fromTerm(AlgebraicTerm.ONE);

    /**
     * The outer table maps each term's m_R string to an inner Hashtable that maps the m_N string
     * to the AlgebraicTerm, so after merging through the helpers there is at most one term per
     * (m_R, m_N) pair.
     */
    private final TermsTable m_rTermsTable;
    /**
     * Lazily filled cache of an enclosing rational range; rationalRange reuses it while its error
     * is small enough, and abs, floor, ceiling and intRound overwrite it with a range that lies
     * between two integers.
     */
    private RationalRange m_ratRange;

    public static AlgebraicNumber fromInt(int num) throws Exception {
        AlgebraicTerm term = new AlgebraicTerm(num);
        return fromTerm(term);
    }

    /**
     * A failure while building the term prints a stack trace and exits the JVM with status -1, so
     * callers never see a checked exception.
     */
    public static AlgebraicNumber fromBigInteger(BigInteger num) {
        try {
            AlgebraicTerm term = new AlgebraicTerm(num);
            return fromTerm(term);
        } catch (Exception e ) {
            e.printStackTrace();
            System.exit(-1);
        }
        return null;
    }

    public static AlgebraicNumber fromBigRational(BigRational num) throws Exception {
        AlgebraicTerm term = new AlgebraicTerm(num);
        return fromTerm(term);
    }

    public static AlgebraicNumber fromTerm(AlgebraicTerm term) {
        return new AlgebraicNumber(term);
    }

    /**
     * Passes mult, nth and root as m_M, m_N and m_R of one term, the same argument order
     * multiplicativeInverse uses when it builds a term.
     */
    public static AlgebraicNumber multipleOfRoot(BigRational mult, BigRational nth, BigRational root) throws Exception {
        AlgebraicTerm term = new AlgebraicTerm(mult, nth, root);
        return fromTerm(term);
    }

    /**
     * Wraps a single term without the zero filtering of the table constructor, so a zero term
     * passed here is kept as given.
     */
    private AlgebraicNumber(AlgebraicTerm term) {
        m_rTermsTable = new TermsTable(term);
    }

    /**
     * Zero-valued terms are dropped and the rest counted across all inner tables. A table with no
     * terms left, as after x - x, becomes a single zero term, so a number built here never holds
     * an empty table.
     */
    private AlgebraicNumber(TermsTable terms) {
        int count = 0;
        for (Enumeration e = terms.elements(); e.hasMoreElements(); ) {
            Hashtable nTable = (Hashtable) e.nextElement();
            // Removing through the values iterator deletes the entry from the inner Hashtable
            // itself.
            for (Iterator t = nTable.values().iterator(); t.hasNext(); )
                if (((AlgebraicTerm) t.next()).m_M.compareTo(BigInteger.ZERO) == 0) t.remove();
            count += nTable.size();
        }
        if (count == 0) {
            AlgebraicTerm term = null;
            try {
                // A construction failure here exits the JVM rather than leaving the final field
                // unset.
                term = new AlgebraicTerm(BigInteger.ZERO);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.exit(-1);
            }
            m_rTermsTable = new TermsTable(term);
        } else
            m_rTermsTable = terms;
    }

    /**
     * Builds an empty table; negate, multiply and divide use it as the starting sum, and each add
     * they make runs the filtering constructor.
     */
    private AlgebraicNumber() {
        m_rTermsTable = new TermsTable();
    }

    /**
     * Equality is numeric and delegated to compareTo; any exception raised while comparing reads
     * as not equal.
     */
    public boolean equals(Object num) {
        if (!(num instanceof AlgebraicNumber))
            return false;
        AlgebraicNumber the_num = (AlgebraicNumber) num;
        try {
            return compareTo(the_num) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Exact comparison is used for two rationals, two single terms, or a difference that is a
     * single term. Only the rest fall back to approximating both sides.
     */
    public int compareTo(AlgebraicNumber num) throws Exception {
        if (isRational() && num.isRational())
            return toRational().compareTo(num.toRational());
        else {
            AlgebraicTerm this_term = getSingleTerm();
            AlgebraicTerm num_term = num.getSingleTerm();
            if (this_term != null && num_term != null)
                return this_term.compareTo(num_term);
            // The exact difference settles equal values, whose ranges would never separate.
            AlgebraicNumber difference = subtract(num);
            AlgebraicTerm difference_term = difference.getSingleTerm();
            if (difference_term != null)
                return difference_term.compareTo(AlgebraicTerm.ZERO);
            else {
                // The ranges are narrowed tenfold from 1/10 until they separate, or until
                // 10^-COMPARE_DIGITS, past which the values count as equal.
                return BigNumber.compareRanges(BigNumber.fromAlgebraic(this), BigNumber.fromAlgebraic(num));
            }
        }
    }

    /**
     * Turns a digit count into an absolute error of 10^-sig_digits; for example, 3 gives 1/1000.
     */
    private BigRational rationalApproximation(int sig_digits) throws Exception {
        BigRational error = BigRational.multiplicativeInverse(BigIntegerUtils.power(10, sig_digits));
        return rationalApproximation(error);
    }

    private BigRational rationalApproximation(BigRational error) throws Exception {
        return rationalRange(error).toRational();
    }

    /**
     * Recomputes only when no range is cached or the cached one is too wide; a tighter cached
     * range is returned as it is.
     */
    public RationalRange rationalRange(BigRational error) throws Exception {
        if (m_ratRange == null || !m_ratRange.errorWithin(error)) updateRationalRange(error);
        return m_ratRange;
    }

    private void updateRationalRange(BigRational error) throws Exception {
        // Counting the terms lets the error budget be split evenly: with 3 terms and error 1/1000,
        // each term is bounded to 1/3000, so the summed widths stay within 1/1000.
        BigInteger count = BigInteger.ZERO;
        for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); ) {
                m_Ns.nextElement();
                count = count.add(BigInteger.ONE);
            }
        }
        BigRational currError = error.divide(count);
        RationalRange range = new RationalRange(BigInteger.ZERO);
        for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); )
                range = range.add(((AlgebraicTerm) m_Ns.nextElement()).rationalRange(currError));
        }
        // The sum is kept only if it meets the requested error; otherwise the exception reports
        // the total and per-term errors.
        if (range.errorWithin(error))
            m_ratRange = range;
        else
            throw new Exception("AlgebraicNumber updateRatApprox failed\n" +
                    "\terror = " + error + "\n" +
                    "\tcurrError = " + currError + "\n" +
                    "\trange.getError = " + range.getError());
    }

    /**
     * Returns a range that lies strictly between two consecutive integers, starting from the
     * cached range when there is one.
     */
    private RationalRange updateIntegerApproximation(RationalRange range) throws Exception {
        // The starting tolerance is 1/10 when nothing is cached; a cached range that already
        // avoids integers is returned unchanged, and otherwise its own error is where the search
        // starts.
        BigRational error = BigRational.multiplicativeInverse(BigInteger.TEN);
        if (range != null) {
            if (!range.spansInteger()) return range;
            error = range.getError();
        }
        RationalRange r = null;
        boolean floored = false;
        // The tolerance tightens tenfold per pass until the summed range lies strictly between two
        // integers. Floor, ceiling, rounding and sign are then settled. A range still spanning an
        // integer after COMPARE_DIGITS passes is taken as that integer, as BigNumber does.
        int digits = 0;
        while (!floored) {
            r = new RationalRange(BigInteger.ZERO);
            for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
                for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); )
                    r = r.add(((AlgebraicTerm) m_Ns.nextElement()).rationalRange(error));
            }
            floored = !r.spansInteger();
            // digits counts the failed passes and is checked before the error shrinks, so the last
            // tolerance tried is the starting error divided by 10^COMPARE_DIGITS.
            if (!floored && ++digits > BigNumber.COMPARE_DIGITS)
                return new RationalRange(r.toRational().intRound());
            error = error.divide(BigInteger.TEN);
        }
        return r;
    }

    /**
     * Rational values print exactly; other values are first approximated to an absolute error of
     * 10^-sig_digits and then formatted with the same digit count.
     */
    public String toDecimalString(int sig_digits) throws Exception {
        BigRational value;
        if (isRational())
            value = toRational();
        else
            value = this.rationalApproximation(sig_digits);
        return value.toDecimalString(sig_digits);
    }

    public String toString() {
        return toString(10);
    }

    /**
     * Terms appear in Hashtable enumeration order, not sorted; a negative term is joined by a
     * plain space instead of " + ", and the base is passed on to each term's toString.
     */
    public String toString(int base) {
        Enumeration m_Rs = m_rTermsTable.elements();
        String result = "";
        if (!m_Rs.hasMoreElements()) return "0";
        while (m_Rs.hasMoreElements()) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); ) {
                AlgebraicTerm term = (AlgebraicTerm) m_Ns.nextElement();
                if (result.length() > 0) {
                    if (term.isNegative())
                        result += " ";
                    else
                        result += " + ";
                }
                result += term.toString(base);
            }
        }
        return result;
    }

    protected void simplify() {
    }

    /**
     * The term is merged into a clone of the table, and the merged table then goes through the
     * filtering constructor.
     */
    public AlgebraicNumber add(AlgebraicTerm term) {
        TermsTable newTable = (TermsTable) m_rTermsTable.clone();
        addToTermsTable(newTable, term);
        return new AlgebraicNumber(newTable);
    }

    public AlgebraicNumber add(AlgebraicNumber num) {
        TermsTable newTable = (TermsTable) m_rTermsTable.clone();
        for (Enumeration m_Rs = num.m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); )
                addToTermsTable(newTable, (AlgebraicTerm) m_Ns.nextElement());
        }
        return new AlgebraicNumber(newTable);
    }

    /**
     * Only terms that share both the m_R key and the m_N key are combined, through
     * AlgebraicTerm.add, and a sum with zero m_M is dropped; adding 2*3^(1/2) to a table holding
     * -2*3^(1/2) leaves the inner table for that exponent empty, which the constructor then counts
     * as no terms.
     */
    private static void addToTermsTable(TermsTable table, AlgebraicTerm term) {
        Hashtable newNTable = (Hashtable) table.get(term.m_R.toString());
        if (newNTable == null) {
            newNTable = new Hashtable();
            table.put(term.m_R.toString(), newNTable);
        }
        AlgebraicTerm existingTerm = (AlgebraicTerm) newNTable.get(term.m_N.toString());
        if (existingTerm != null) {
            AlgebraicTerm sum = null;
            try {
                sum = existingTerm.add(term);
            } catch (Exception e) {
            }
            // The old entry is removed first, and a nonzero sum is stored again under its own m_N
            // key.
            newNTable.remove(term.m_N.toString());
            if (sum.m_M.compareTo(BigInteger.ZERO) != 0)
                newNTable.put(sum.m_N.toString(), sum);
        } else
            newNTable.put(term.m_N.toString(), term);
    }

    public AlgebraicNumber add(BigRational num) throws Exception {
        return add(fromBigRational(num));
    }

    public AlgebraicNumber subtract(AlgebraicTerm term) throws Exception {
        TermsTable newTable = (TermsTable) m_rTermsTable.clone();
        subtractFromTermsTable(newTable, term);
        return new AlgebraicNumber(newTable);
    }

    public AlgebraicNumber subtract(AlgebraicNumber num) throws Exception {
        TermsTable newTable = (TermsTable) m_rTermsTable.clone();
        for (Enumeration m_Rs = num.m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); )
                subtractFromTermsTable(newTable, (AlgebraicTerm) m_Ns.nextElement());
        }
        return new AlgebraicNumber(newTable);
    }

    /**
     * Mirrors addToTermsTable, but a term with no like term already present is stored negated, so
     * subtracting a number whose terms share no keys with this one keeps this number's terms and
     * adds the other's terms negated.
     */
    private static void subtractFromTermsTable(TermsTable table, AlgebraicTerm term) throws Exception {
        Hashtable newNTable = (Hashtable) table.get(term.m_R.toString());
        if (newNTable == null) {
            newNTable = new Hashtable();
            table.put(term.m_R.toString(), newNTable);
        }
        AlgebraicTerm existingTerm = (AlgebraicTerm) newNTable.get(term.m_N.toString());
        if (existingTerm != null) {
            AlgebraicTerm sum = null;
            try {
                sum = existingTerm.subtract(term);
            } catch (Exception e) {
            }
            newNTable.remove(term.m_N.toString());
            if (sum.m_M.compareTo(BigInteger.ZERO) != 0)
                newNTable.put(sum.m_N.toString(), sum);
        } else {
            newNTable.put(term.m_N.toString(), term.negate());
        }
    }

    public BigNumber reciprocal() throws Exception {
        return multiplicativeInverse();
    }

    /**
     * Builds the result one negated term at a time through add, so each step runs the
     * zero-filtering constructor.
     */
    public AlgebraicNumber negate() throws Exception {
        AlgebraicNumber result = new AlgebraicNumber();
        for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); ) {
                result = result.add(fromTerm(((AlgebraicTerm) m_Ns.nextElement()).negate()));
            }
        }
        return result;
    }

    /**
     * Returns the only term, or null as soon as a second term is found; an empty table also yields
     * null.
     */
    public AlgebraicTerm getSingleTerm() throws Exception {
        AlgebraicTerm result = null;
        for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); ) {
                if (result != null)
                    return null;
                result = (AlgebraicTerm) m_Ns.nextElement();
            }
        }
        return result;
    }

    /**
     * Distributes the product: each term of this is multiplied into every term of num through
     * multiply(AlgebraicTerm), and the partial products are summed, with like terms merged by add.
     */
    public AlgebraicNumber multiply(AlgebraicNumber num) {
        AlgebraicNumber answer = new AlgebraicNumber();
        for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); ) {
                AlgebraicTerm term = (AlgebraicTerm) m_Ns.nextElement();
                answer = answer.add(num.multiply(term));
            }
        }
        return answer;
    }

    /**
     * Each term-by-term product is an AlgebraicNumber in its own right and is merged in by add; a
     * failure in any product is printed to standard output and makes the whole call return null.
     */
    public AlgebraicNumber multiply(AlgebraicTerm multiplier) {
        AlgebraicNumber answer = new AlgebraicNumber();
        for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); ) {
                AlgebraicTerm term = (AlgebraicTerm) m_Ns.nextElement();
                AlgebraicNumber product = null;
                try {
                    product = multiplier.multiply(term);
                } catch (Exception e) {
                    System.out.println("ERROR in AlgebraicNumber.multiply: " + e.getMessage());
                    System.out.println("term = " + term.toString());
                    System.out.println("multiplier = " + multiplier.toString());
                    return null;
                }
                answer = answer.add(product);
            }
        }
        return answer;
    }

    /**
     * A rational divisor is applied exactly, term by term; any other divisor is inverted through
     * multiplicativeInverse, and the product is formed as a BigNumber.
     */
    public BigNumber divide(AlgebraicNumber num) throws Exception {
        if (num.isRational())
            return BigNumber.fromAlgebraic(divide(num.toRational()));
        else {
            BigNumber inverse = num.multiplicativeInverse();
            if (inverse != null)
                return BigNumber.fromAlgebraic(this).multiply(inverse);
            else
                throw new Exception("ERROR in divide:  can't find multiplicative inverse of " + num.toString());
        }
    }

    /**
     * Each term divided by the rational divisor yields an AlgebraicNumber that is summed into the
     * answer; any failure is rethrown with the divisor in the message.
     */
    public AlgebraicNumber divide(BigRational divisor) throws Exception {
        AlgebraicNumber answer = new AlgebraicNumber();
        for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); ) {
                AlgebraicTerm term = (AlgebraicTerm) m_Ns.nextElement();
                AlgebraicNumber product = null;
                try {
                    product = term.divide(divisor);
                } catch (Exception e) {
                    throw new Exception("ERROR in divide:  can't divide by " + divisor.toString());
                }
                answer = answer.add(product);
            }
        }
        return answer;
    }

    /**
     * A single term is inverted directly. Otherwise rational terms plus exactly one square-root
     * term are rationalised with the conjugate, and every other shape becomes the BigNumber ratio
     * 1 / this.
     */
    public BigNumber multiplicativeInverse() throws Exception {
        AlgebraicTerm singleTerm = getSingleTerm();
        if (singleTerm != null) return BigNumber.fromAlgebraicTerm(singleTerm.multiplicativeInverse());

        AlgebraicTerm rat = null;
        AlgebraicTerm irrat = null;
        for (Enumeration m_Rs = m_rTermsTable.elements(); m_Rs.hasMoreElements(); ) {
            for (Enumeration m_Ns = ((Hashtable) m_Rs.nextElement()).elements(); m_Ns.hasMoreElements(); ) {
                AlgebraicTerm tt = (AlgebraicTerm) m_Ns.nextElement();
                // A later rational term overwrites an earlier one in rat, while a second
                // irrational term abandons the exact route.
                if (tt.isRational())
                    rat = tt;
                else if (irrat == null)
                    irrat = tt;
                else
                    return BigNumber.ratio(BigNumber.ONE, BigNumber.fromAlgebraic(this));
            }
        }
        // The conjugate formula below holds only for a square root.
        if (irrat.m_R.compareTo(BigRational.HALF) != 0)
            return BigNumber.ratio(BigNumber.ONE, BigNumber.fromAlgebraic(this));
        // 1 / (a + b*c^r) = a/d - (b/d)*c^(1-r), with d = a^2 - b^2*c
        BigRational a = rat.toRational();
        // Example: 1 / (1 + 2*3^(1/2)) gives a = 1, b = 2, c = 3 and d = 1 - 12 = -11, so the
        // result is -1/11 + (2/11)*3^(1/2); multiplying back gives (12 - 1)/11 = 1.
        BigRational b = irrat.m_M;
        BigRational c = irrat.m_N;
        BigRational r = irrat.m_R;
        BigRational d = a.multiply(a).subtract(b.multiply(b).multiply(c));
        a = a.divide(d);
        b = b.divide(d);
        b = b.negate();
        // With r = 1/2 the new exponent 1 - r is again 1/2, so the second term keeps the same
        // root.
        r = BigRational.ONE.subtract(r);
        AlgebraicTerm newT = new AlgebraicTerm(b, c, r);
        BigNumber bn1 = BigNumber.fromRational(a);
        BigNumber bn2 = BigNumber.fromAlgebraicTerm(newT);
        return bn1.add(bn2);
    }

    /**
     * Both operands must pass isInteger, or an exception is thrown.
     */
    public AlgebraicNumber mod(AlgebraicNumber a) throws Exception {
        if (isInteger() && a.isInteger()) {
            return mod(a.toInteger());
        } else {
            throw new Exception("ERROR: Only integers can be used with mod operator.");
        }
    }

    /**
     * The result follows BigInteger.mod, so it is never negative: -7 mod 3 gives 2, and a modulus
     * that is not positive throws ArithmeticException.
     */
    public AlgebraicNumber mod(BigInteger m) throws Exception {
        return AlgebraicNumber.fromBigInteger(this.toInteger().mod(m));
    }

    /**
     * Integer here means that every term has exponent m_R equal to one and an integer coefficient
     * m_M.
     */
    public boolean isInteger() {
        Enumeration m_Rs = m_rTermsTable.elements();
        while (m_Rs.hasMoreElements()) {
            Hashtable m_NsTable = (Hashtable) m_Rs.nextElement();
            Enumeration m_Ns = m_NsTable.elements();
            while (m_Ns.hasMoreElements()) {
                AlgebraicTerm term = (AlgebraicTerm) m_Ns.nextElement();
                if (term.m_R.compareTo(BigInteger.ONE) != 0) return false;
                if (!term.m_M.isInteger()) return false;
            }
        }
        return true;
    }

    /**
     * Only exponents are checked: any term whose m_R is not one makes the value irrational.
     */
    public boolean isRational() {
        Enumeration m_Rs = m_rTermsTable.elements();
        while (m_Rs.hasMoreElements()) {
            Hashtable m_NsTable = (Hashtable) m_Rs.nextElement();
            Enumeration m_Ns = m_NsTable.elements();
            while (m_Ns.hasMoreElements()) {
                AlgebraicTerm term = (AlgebraicTerm) m_Ns.nextElement();
                if (term.m_R.compareTo(BigInteger.ONE) != 0) return false;
            }
        }
        return true;
    }

    public BigInteger toInteger() throws Exception {
        return toRational().toInteger();
    }

    /**
     * Converts the first term met in the first non-empty inner table through
     * AlgebraicTerm.toRational; an irrational first term throws, and so does a table with no
     * terms.
     */
    public BigRational toRational() throws Exception {
        Enumeration m_Rs = m_rTermsTable.elements();
        while (m_Rs.hasMoreElements()) {
            Hashtable m_NsTable = (Hashtable) m_Rs.nextElement();
            Enumeration m_Ns = m_NsTable.elements();
            if (m_Ns.hasMoreElements()) {
                AlgebraicTerm term = (AlgebraicTerm) m_Ns.nextElement();
                if (term.m_R.compareTo(BigInteger.ONE) == 0) {
                    return term.toRational();
                } else {
                    throw new Exception("ERROR:  Not a rational number: " + this.toString());
                }
            }
        }
        throw new Exception("ERROR:  Not a rational number (zero?): " + this.toString());
    }

    /**
     * Rational bases use BigRational.exponent; for other bases a negative exponent is applied as
     * the power of its magnitude, and the result is then inverted.
     */
    public BigNumber exponent(BigRational b) throws Exception {
        if (isRational()) {
            return BigNumber.fromAlgebraic(toRational().exponent(b));
        }
        if (b.compareTo(BigInteger.ZERO) < 0) return this.power(b.negate()).multiplicativeInverse();
        return this.power(b);
    }

    // raises this number to a rational power; integer powers use repeated squaring
    public BigNumber power(BigRational p) throws Exception {
        // Single-term numbers use AlgebraicTerm.power, which gets any rational exponent; numbers
        // with more terms need an integer exponent.
        AlgebraicTerm singleTerm = getSingleTerm();
        if (singleTerm != null) return BigNumber.fromAlgebraicTerm(singleTerm.power(p));
        if (p.isInteger()) {
            BigInteger n = p.toInteger();
            if (n.compareTo(BigInteger.ZERO) == 0) return BigNumber.ONE;
            if (n.compareTo(BigInteger.ONE) == 0) return BigNumber.fromAlgebraic(this);

            AlgebraicNumber base = this;
            AlgebraicNumber r = ONE;
            // Square-and-multiply example: for n = 5 (binary 101), r becomes base, base is squared
            // while n goes to 2 and then 1, then r is multiplied by base^4, giving base^5.
            while (n.compareTo(BigInteger.ZERO) > 0) {
                if (!BigIntegerUtils.isEven(n)) r = r.multiply(base);
                base = base.multiply(base);
                n = n.divide(BigIntegerUtils.TWO);
            }

            return BigNumber.fromAlgebraic(r);
        } else {
            throw new Exception("ERROR:  Can't raise irrational number to non-integer exponent: " + p.toString());
        }
    }

    /**
     * Irrational values are floored from a rational approximation within 10^-100.
     */
    public BigInteger intFloor() throws Exception {
        BigRational calc;
        if (isRational())
            calc = toRational();
        else {
            calc = this.rationalApproximation(100);
        }
        return calc.intFloor();
    }

    /** RATIONAL/INTEGER METHODS */
    public AlgebraicNumber abs() throws Exception {
        // A range that lies between two integers cannot contain zero, so an irrational value takes
        // its sign from it; the range is also stored in the cache.
        if (isRational())
            return fromBigRational(toRational().abs());
        else {
            m_ratRange = updateIntegerApproximation(m_ratRange);
            if (m_ratRange.isNegative()) return negate();
            else return this;
        }
    }

    /**
     * Every point of the integer-free range has the same floor, so the range's floor is the
     * number's floor.
     */
    public AlgebraicNumber floor() throws Exception {
        if (isRational())
            return fromBigRational(toRational().floor());
        else {
            m_ratRange = updateIntegerApproximation(m_ratRange);
            return fromBigRational(m_ratRange.floor());
        }
    }

    /**
     * Like floor, this takes the ceiling that every point of the integer-free range shares.
     */
    public AlgebraicNumber ceiling() throws Exception {
        if (isRational())
            return fromBigRational(toRational().ceiling());
        else {
            m_ratRange = updateIntegerApproximation(m_ratRange);
            return fromBigRational(m_ratRange.ceiling());
        }
    }

    /**
     * Rounding reads the same integer-free range that floor and ceiling use.
     */
    public BigInteger intRound() throws Exception {
        if (isRational())
            return toRational().intRound();
        else {
            m_ratRange = updateIntegerApproximation(m_ratRange);
            return m_ratRange.intRound();
        }
    }
}
