/*
 * Parses a one-line arithmetic string in x into a binary tree and turns sums and differences of
 * constants, x and number*x into polynomial terms. parse splits at the weakest operator it finds,
 * in the fixed order of its checks, and recurses on both sides; the leaves are x (UNKNOWN) or a
 * BigNumber (VALUE). toPolynomial walks the tree through addTermsToPolynomial, carrying a sign
 * that each MINUS flips for its right side. parse throws on any parenthesis, and eval and the
 * polynomial walk throw for operations they do not handle.
 */
package com.lanretix.euclid;

public class Expression
{
    /**
     * Operators are tried from weakest to strongest, so the first one found becomes the root and
     * stronger ones end up deeper in the tree; for example "1 + 2*x" splits at '+' into 1 and
     * parse("2*x").
     */
    public static Expression parse(String str) throws Exception
    {
        str = str.trim();
        int len = str.length();

        if (str.indexOf('(') != -1) {
            throw new Exception("Can't handle parentheses yet.");
        }

        // search for the least important operations first
        int index;

        // shift left/right
        index = str.indexOf("<<");
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+2, len).trim();
            return new Expression(parse(opA), SHIFT_LEFT, parse(opB));
        }
        index = str.indexOf(">>");
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+2, len).trim();
            return new Expression(parse(opA), SHIFT_RIGHT, parse(opB));
        }

        // mod
        index = str.indexOf('%');
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+1, len).trim();
            return new Expression(parse(opA), MOD, parse(opB));
        }
        
        // plus
        index = str.indexOf('+');
        // indexOf splits at the first match, so "a + b + c" parses as a + (b + c).
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+1, len).trim();
            return new Expression(parse(opA), PLUS, parse(opB));
        }

        // and
        index = str.indexOf('&');
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+1, len).trim();
            return new Expression(parse(opA), AND, parse(opB));
        }

        // or
        index = str.indexOf('|');
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+1, len).trim();
            return new Expression(parse(opA), OR, parse(opB));
        }

        // xor
        index = str.indexOf("XOR");
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+3, len).trim();
            return new Expression(parse(opA), XOR, parse(opB));
        }

        // minus
        index = str.lastIndexOf('-');
        // Minus uses lastIndexOf and walks left, so "a - b - c" splits at the last '-' into (a -
        // b) - c. Example "5 - -3": the last '-' follows another '-', so the earlier one is used,
        // giving 5 MINUS parse("-3"), which in turn becomes 0 MINUS 3.
        while (index != -1) {
            int i = index - 1;
            boolean is_exponent = false;
            // Skips spaces back to the character in front of the '-'. If it is e or E, as in 2e-3,
            // the '-' is taken as an exponent sign and the whole minus search ends, leaving the
            // string to the later checks.
            while (i >= 0) {
                if (str.charAt(i) == ' ') {
                    --i;
                } else {
                    if (str.charAt(i) == 'E') is_exponent = true;
                    if (str.charAt(i) == 'e') is_exponent = true;
                    break;
                }
            }
            if (is_exponent)
                break;
            String opA = str.substring(0, index).trim();
            // A '-' right after *, /, ^ or another '-' is the sign of what follows, so an earlier
            // '-' is looked for. A leading '-' negates, as 0 minus the rest.
            if (opA.length() == 0 || "*/^-".indexOf(opA.charAt(opA.length() - 1)) == -1) {
                String opB = str.substring(index+1, len).trim();
                return new Expression(opA.length() == 0 ? new Expression(BigNumber.ZERO) : parse(opA), MINUS, parse(opB));
            }
            // Looks again only left of the current '-'; when none remains the loop ends and the
            // string falls through to *, / and ^.
            index = str.lastIndexOf('-', index - 1);
        }

        // multiply
        index = str.indexOf('*');
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+1, len).trim();
            return new Expression(parse(opA), MULTIPLY, parse(opB));
        }

        // divide
        index = str.indexOf('/');
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+1, len).trim();
            return new Expression(parse(opA), DIVIDE, parse(opB));
        }

        // exponentiate
        index = str.indexOf('^');
        if (index != -1) {
            String opA = str.substring(0, index).trim();
            String opB = str.substring(index+1, len).trim();
            return new Expression(parse(opA), EXPONENTIATE, parse(opB));
        }
        
        // Handle unknown
        if (str.equals("x")) {
            return new Expression();
        }

        return new Expression(BigNumber.fromString(str));
    }
    
    private Expression(BigNumber value)
    {
        mOperation = VALUE;
        mValue = value;
    }

    private Expression()
    {
        mOperation = UNKNOWN;
    }

    private Expression(Expression exprA, int op, Expression exprB)
    {
        mOperation = op;
        mExprA = exprA;
        mExprB = exprB;
    }

    private Expression(Expression exprA, int op)
    {
        mOperation = op;
        mExprA = exprA;
        mExprB = null;
    }

    /**
     * Only VALUE leaves evaluate; every other node throws, so a caller of eval needs a plain
     * number in that subtree.
     */
    public BigNumber eval() throws Exception
    {
        switch (mOperation) {
        case VALUE:
            return mValue;
            
        default:
            throw new Exception("EVAL NOT SUPPORTED YET for operation: " + mOperation);
        }
    }

    public Polynomial toPolynomial() throws Exception
    {
        Polynomial poly = new Polynomial();
        addTermsToPolynomial(poly, true);
        return poly;
    }
    
    /**
     * Appends this subtree's terms to poly; sign false means the subtree is subtracted, so each
     * coefficient it adds is negated. Constants go in with ZERO as the second argument and x with
     * ONE.
     */
    public void addTermsToPolynomial(Polynomial poly, boolean sign) throws Exception
    {
        switch (mOperation) {
        case UNKNOWN:
            if (sign) {
                poly.addTerm(BigNumber.ONE, BigNumber.ONE);
            } else {
                poly.addTerm(BigNumber.ONE.negate(), BigNumber.ONE);
            }
            return;
            
        case VALUE:
            if (sign) {
                poly.addTerm(mValue, BigNumber.ZERO);
            } else {
                poly.addTerm(mValue.negate(), BigNumber.ZERO);
            }
            return;
            
        case PLUS:
            mExprA.addTermsToPolynomial(poly, sign);
            mExprB.addTermsToPolynomial(poly, sign);
            return;
            
        case MINUS:
            mExprA.addTermsToPolynomial(poly, sign);
            // The right side of a difference gets the opposite sign, so in "5 - -3" the inner 0
            // MINUS 3 runs with sign false, 3 flips back to true, and +3 is added.
            mExprB.addTermsToPolynomial(poly, !sign);
            return;

        case MULTIPLY:
            // Only number*x is accepted: the left side goes through eval, so "x*3" throws there,
            // and a right side other than x throws below. Example "3*x" under a MINUS adds -3 with
            // ONE.
            BigNumber coeff = mExprA.eval();
            if (mExprB.isUnknown()) {
                if (sign) {
                    poly.addTerm(coeff, BigNumber.ONE);
                } else {
                    poly.addTerm(coeff.negate(), BigNumber.ONE);
                }
                return;
            }
            throw new Exception("MULTIPLY FAILED");

        case SHIFT_LEFT:
        case SHIFT_RIGHT:
        case MOD:
        case AND:
        case OR:
        case XOR:
        case DIVIDE:
        case EXPONENTIATE:
        case FACTORIAL:
            throw new Exception("OPERATION NOT HANDLED YET: " + mOperation);
        }
    }

    public boolean isUnknown()
    {
        return (mOperation == UNKNOWN);
    }
    
    /**
     * Leaves print bare and each binary node wraps both sides in parentheses, so "1 + 2*x" prints
     * as (1) + ((2) * (x)).
     */
    public String toString()
    {
        String str;
        switch (mOperation) {
        case FACTORIAL:
            return mValue.toString() + "!";

        case VALUE:
            return mValue.toString();

        case UNKNOWN:
            return "x";

        case SHIFT_LEFT:
            str = "<<";
            break;

        case SHIFT_RIGHT:
            str = ">>";
            break;

        case MOD:
            str = "%";
            break;

        case PLUS:
            str = "+";
            break;

        case MINUS:
            str = "-";
            break;

        case AND:
            str = "&";
            break;

        case OR:
            str = "|";
            break;

        case XOR:
            str = "XOR";
            break;

        case MULTIPLY:
            str = "*";
            break;

        case DIVIDE:
            str = "/";
            break;

        case EXPONENTIATE:
            str = "^";
            break;

        default:
            str = null;
            break;
        }

        return "(" + mExprA.toString() + ") " + str + " (" + mExprB.toString() + ")";
    }
    
    /**
     * Node kind: one of the operator codes below, or VALUE or UNKNOWN for leaves. The binary
     * constructor sets mExprA and mExprB, and only the VALUE constructor sets mValue.
     */
    private int mOperation;
    private Expression mExprA;
    private Expression mExprB;
    private BigNumber mValue;

    private static final int SHIFT_LEFT = 2;
    private static final int SHIFT_RIGHT = 3;
    private static final int MOD = 4;
    private static final int PLUS = 5;
    private static final int AND = 6;
    private static final int OR = 7;
    private static final int XOR = 8;
    private static final int MULTIPLY = 9;
    private static final int DIVIDE = 10;
    private static final int EXPONENTIATE = 11;
    private static final int MINUS = 12;

    private static final int FACTORIAL = 1000;
    private static final int VALUE = 2000;
    private static final int UNKNOWN = 2001;

    private static final boolean sDebug = false;
}
