/*
 * Evaluates calculator expressions given as text and returns MathValue results such as numbers,
 * sets and matrices. eval rewrites the text step by step. Each built-in call, brace set, bracket
 * matrix or parenthesized group is evaluated on its own and stored in the shared temporary table
 * under a generated name, and that name is spliced back before the whole text is evaluated again.
 * Text with no grouping left is either looked up as a name in the built-in, argument, user and
 * temporary tables, or split at an operator into two halves that recurse. init must run first to
 * fill the built-in function and constant tables, and the use* setters pick the user function,
 * variable and argument tables that every evaluation reads through static fields.
 */
package com.lanretix.euclid;

import com.lanretix.euclid.trig.ArcSine;
import com.lanretix.euclid.trig.ArcTangent;
import com.lanretix.euclid.trig.Cosecant;
import com.lanretix.euclid.trig.Cosine;
import com.lanretix.euclid.trig.Cotangent;
import com.lanretix.euclid.trig.Secant;
import com.lanretix.euclid.trig.Sine;
import com.lanretix.euclid.trig.Tangent;
import com.lanretix.euclid.trig.TrigFunction;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;

public class ExpressionEvaluator
{

    /**
     * Holds the values substituted during evaluation. It grows until
     * clearEvalTable is called.
     */
    private static VarTable s_tempVarTable = new VarTable();
    /**
     * Holds pi, epsilon and phi from init, plus the latest value under "result" and each stored
     * view text from evalAndStoreResult. eval searches this table before every other table, so
     * these names win over arguments and user variables with the same spelling.
     */
    static VarTable s_builtInVarTable;
    /**
     * User variables set through useVarTable. eval searches this table third, after built-in
     * constants and arguments, and skips the step while the field is null.
     */
    private static VarTable s_varTable;
    /**
     * Current function arguments. evalExprX swaps in a copy with x added and puts the old table
     * back afterwards. eval searches this table second and skips it while it is null.
     */
    private static VarTable s_argTable;
    /**
     * User-defined functions set through useFunctionTable. eval consults this table only at the
     * parenthesis step, so a call whose name is also built in is taken by evalBuiltInFunctions
     * first.
     */
    static FunctionTable s_functionTable;
    /**
     * Maps each built-in name to its BuiltInFunction and is filled by init through
     * addBuiltInFunction. init must run before eval, because evalBuiltInFunctions calls
     * getFunction on this table for any text with a name right before a '('.
     */
    private static Hashtable s_builtInFunctions;

    // built-in functions
    private static final int kBuiltIn_sqrt            = 0;
    /**
     * init stores each kBuiltIn_ code in its BuiltInFunction, and the switch in
     * evalBuiltInFunctions matches on it. Within this class the codes serve only as distinct case
     * labels, which Java requires to differ from one another.
     */
    private static final int kBuiltIn_floor           = 10;
    private static final int kBuiltIn_ceiling         = 20;
    private static final int kBuiltIn_abs             = 30;
    private static final int kBuiltIn_gcd             = 35;
    private static final int kBuiltIn_lcm             = 37;
    private static final int kBuiltIn_sigma           = 40;
    private static final int kBuiltIn_evalInterval    = 41;
    private static final int kBuiltIn_graph           = 42;
    private static final int kBuiltIn_solve           = 43;
    private static final int kBuiltIn_choose          = 50;
    private static final int kBuiltIn_random          = 60;
    private static final int kBuiltIn_compare         = 70;
    private static final int kBuiltIn_fibonacci       = 80;
    private static final int kBuiltIn_isPrime         = 90;
    private static final int kBuiltIn_totient         = 100;
    private static final int kBuiltIn_isProbablyPrime = 110;
    private static final int kBuiltIn_nthPrime        = 115;
    private static final int kBuiltIn_nextPrime       = 120;
    private static final int kBuiltIn_nearestPrime    = 125;
    private static final int kBuiltIn_nearestProbablePrime = 127;
    private static final int kBuiltIn_nextProbablePrime = 130;
    private static final int kBuiltIn_max             = 140;
    private static final int kBuiltIn_min             = 150;
    private static final int kBuiltIn_sin             = 160;
    private static final int kBuiltIn_cos             = 170;
    private static final int kBuiltIn_tan             = 180;
    private static final int kBuiltIn_sec             = 190;
    private static final int kBuiltIn_csc             = 200;
    private static final int kBuiltIn_cot             = 210;
    private static final int kBuiltIn_arcsin          = 220;
    private static final int kBuiltIn_arccos          = 230;
    private static final int kBuiltIn_arctan          = 240;
    private static final int kBuiltIn_arcsec          = 250;
    private static final int kBuiltIn_arccsc          = 260;
    private static final int kBuiltIn_arccot          = 270;
    private static final int kBuiltIn_logWithBase     = 280;
    private static final int kBuiltIn_log             = 282;
    private static final int kBuiltIn_lg              = 285;
    private static final int kBuiltIn_ln              = 286;
    private static final int kBuiltIn_isPerfectSquare = 290;
    private static final int kBuiltIn_bitCount        = 291;
    private static final int kBuiltIn_clearBit        = 292;
    private static final int kBuiltIn_setBit          = 293;
    private static final int kBuiltIn_toggleBit       = 294;
    private static final int kBuiltIn_lowestSetBit    = 295;
    private static final int kBuiltIn_testBit         = 296;
    private static final int kBuiltIn_digitCount      = 300;
    private static final int kBuiltIn_numFactors      = 301;
    private static final int kBuiltIn_partition       = 302;
    private static final int kBuiltIn_primeFactors    = 303;
    private static final int kBuiltIn_properFactors   = 304;
    private static final int kBuiltIn_addToSet        = 310;
    private static final int kBuiltIn_removeFromSet   = 311;
    private static final int kBuiltIn_union           = 312;
    private static final int kBuiltIn_intersection    = 313;
    private static final int kBuiltIn_isSubset        = 314;
    private static final int kBuiltIn_mean            = 315;
    private static final int kBuiltIn_median          = 316;
    private static final int kBuiltIn_sum             = 317;
    private static final int kBuiltIn_contains        = 318;
    private static final int kBuiltIn_minInSet        = 319;
    private static final int kBuiltIn_maxInSet        = 320;
    private static final int kBuiltIn_sizeOfSet       = 321;
    private static final int kBuiltIn_nthInSet        = 322;
    private static final int kBuiltIn_standardDeviation = 323;
    private static final int kBuiltIn_transpose       = 400;
    private static final int kBuiltIn_rowReduce       = 401;
    private static final int kBuiltIn_identityMatrix  = 402;

    //-----------------------------------------------------------------------------

    public static void init()
    {
        // Registers each built-in with its code, argument count, shown signature and usage text.
        // The count later tells parseParams how many comma-separated arguments to evaluate (1, 2
        // or 3). sqrt must be registered before the phi line below, because that evaluation calls
        // it.
        s_builtInFunctions = new Hashtable(100);
        addBuiltInFunction("sqrt",  kBuiltIn_sqrt,  1, "(x)", "returns the square root of x");
        addBuiltInFunction("floor", kBuiltIn_floor, 1, "(x)", "returns the integer floor of x");
        addBuiltInFunction("ceiling", kBuiltIn_ceiling, 1, "(x)", "returns the integer ceiling of x");
        addBuiltInFunction("abs", kBuiltIn_abs, 1, "(x)", "returns the absolute value of x");
        addBuiltInFunction("sigma", kBuiltIn_sigma, 3, "({expr(x)}, a, b)", "returns the sum of expr(x) evaluated from x = a to x = b");
        addBuiltInFunction("evalInterval", kBuiltIn_evalInterval, 3, "({expr(x)}, a, b)", "evaluates expr(x) from x = a to x = b, and returns a set containing the results");
        addBuiltInFunction("gcd", kBuiltIn_gcd, 2, "(a, b)", "returns the greatest common denominator of a and b");
        addBuiltInFunction("lcm", kBuiltIn_lcm, 2, "(a, b)", "returns the least common multiple of a and b");
        addBuiltInFunction("choose", kBuiltIn_choose, 2, "(n, k)", "returns (n choose k) which is (n! / ((n-k)! * k!)");
        addBuiltInFunction("random", kBuiltIn_random, 3, "(min, max, granularity)", "returns a random number from min to max (inclusive), with the specified granularity (if 1, then it returns integers)");
        addBuiltInFunction("compare", kBuiltIn_compare, 2, "(a, b)", "returns 1 if a > b, 0 if a = b, and -1 if a < b");
        addBuiltInFunction("fibonacci", kBuiltIn_fibonacci, 1, "(n)", "returns the nth Fibonacci number");
        addBuiltInFunction("isPrime", kBuiltIn_isPrime, 1, "(p)", "returns 1 if p is prime, 0 otherwise");
        addBuiltInFunction("totient", kBuiltIn_totient, 1, "(n)", "returns the totient function of n");
        addBuiltInFunction("isProbablyPrime", kBuiltIn_isProbablyPrime, 2, "(p, c)", "returns 1 if p is probably prime (with degree of certainty 1 - 1/2^c)");
        addBuiltInFunction("nextPrime", kBuiltIn_nextPrime, 1, "(n)", "returns the next prime larger than n");
        addBuiltInFunction("nearestPrime", kBuiltIn_nearestPrime, 1, "(n)", "returns the prime nearest to n");
        addBuiltInFunction("nearestProbablePrime", kBuiltIn_nearestProbablePrime, 2, "(n, c)", "returns the probable prime nearest to n");
        addBuiltInFunction("nextProbablePrime", kBuiltIn_nextProbablePrime, 2, "(n, c)", "returns the next probable prime larger than n");
        addBuiltInFunction("nthPrime", kBuiltIn_nthPrime, 1, "(n)", "returns the nth prime number");
        addBuiltInFunction("max", kBuiltIn_max, 2, "(a, b)", "returns the maximum of a and b");
        addBuiltInFunction("min", kBuiltIn_min, 2, "(a, b)", "returns the minimum of a and b");
        addBuiltInFunction("sin", kBuiltIn_sin, 1, "(x)", "returns the sine of x");
        addBuiltInFunction("cos", kBuiltIn_cos, 1, "(x)", "returns the cosine of x");
        addBuiltInFunction("tan", kBuiltIn_tan, 1, "(x)", "returns the tangent of x");
        addBuiltInFunction("sec", kBuiltIn_sec, 1, "(x)", "returns the secant of x");
        addBuiltInFunction("csc", kBuiltIn_csc, 1, "(x)", "returns the cosecant of x");
        addBuiltInFunction("cot", kBuiltIn_cot, 1, "(x)", "returns the cotangent of x");
        addBuiltInFunction("arcsin", kBuiltIn_arcsin, 1, "(x)", "returns the arcsine of x");
        addBuiltInFunction("arccos", kBuiltIn_arccos, 1, "(x)", "returns the arccosine of x");
        addBuiltInFunction("arctan", kBuiltIn_arctan, 1, "(x)", "returns the arctangent of x");
        addBuiltInFunction("arcsec", kBuiltIn_arcsec, 1, "(x)", "returns the arcsecant of x");
        addBuiltInFunction("arccsc", kBuiltIn_arccsc, 1, "(x)", "returns the arccosecent of x");
        addBuiltInFunction("arccot", kBuiltIn_arccot, 1, "(x)", "returns the arccotangent of x");
        addBuiltInFunction("log", kBuiltIn_log, 1, "(x)", "returns the log of x (base 10)");
        addBuiltInFunction("logWithBase", kBuiltIn_logWithBase, 2, "(b, x)", "returns the log of x (base b)");
        addBuiltInFunction("lg", kBuiltIn_lg, 1, "(x)", "returns the log of x (base 2)");
        addBuiltInFunction("ln", kBuiltIn_ln, 1, "(x)", "returns the natural log of x (base e)");
        addBuiltInFunction("isPerfectSquare", kBuiltIn_isPerfectSquare, 1, "(x)", "returns 1 if x is a perfect square, 0 otherwise");
        addBuiltInFunction("graph", kBuiltIn_graph, 3, "({expr(x)}, a, b)", "opens a new window with a graph of expr(x) evaluated from x = a to x = b");
        addBuiltInFunction("solve", kBuiltIn_solve, 1, "({expr(x)})", "return the value of x that makes the expression equal to 0; currently only works for very basic linear expressions of the form a * x + b");
        addBuiltInFunction("bitCount", kBuiltIn_bitCount, 1, "(x)", "returns number of bits set in the 32-bit signed integer representation of x");
        addBuiltInFunction("clearBit", kBuiltIn_clearBit, 2, "(x, b)", "clears the bth bit of x");
        addBuiltInFunction("setBit", kBuiltIn_setBit, 2, "(x, b)", "sets the bth bit of x");
        addBuiltInFunction("toggleBit", kBuiltIn_toggleBit, 2, "(x, b)", "toggles the bth bit of x");
        addBuiltInFunction("lowestSetBit", kBuiltIn_lowestSetBit, 1, "(x)", "returns the bit position of the lowest set bit in x (0 is the position of the least significant bit)");
        addBuiltInFunction("testBit", kBuiltIn_testBit, 2, "(x, b)", "returns 1 if bit b in x is 1, 0 otherwise");
        addBuiltInFunction("digitCount", kBuiltIn_digitCount, 1, "(x)", "returns the number of digits in the decimal representation of the integer x");
        addBuiltInFunction("numFactors", kBuiltIn_numFactors, 1, "(x)", "returns the number of factors of x, including 1 and x");
        addBuiltInFunction("primeFactors", kBuiltIn_primeFactors, 1, "(x)", "returns the set of prime factors of x");
        addBuiltInFunction("properFactors", kBuiltIn_properFactors, 1, "(x)", "returns the set of proper factors of x (does not include 1 or x)");
        addBuiltInFunction("partition", kBuiltIn_partition, 1, "(x)", "returns partition function of x");
        addBuiltInFunction("addToSet", kBuiltIn_addToSet, 2, "(s, x)", "adds the element x to the set s");
        addBuiltInFunction("removeFromSet", kBuiltIn_removeFromSet, 2, "(s, x)", "removes the element x from the set s");
        addBuiltInFunction("union", kBuiltIn_union, 2, "(a, b)", "returns the union of the sets a and b");
        addBuiltInFunction("intersection", kBuiltIn_intersection, 2, "(a, b)", "returns the intersection of the sets a and b");
        addBuiltInFunction("isSubset", kBuiltIn_isSubset, 2, "(a, b)", "returns 1 if a is a subset of b, 0 otherwise");
        addBuiltInFunction("mean", kBuiltIn_mean, 1, "(s)", "returns arithmetic mean of the set s");
        addBuiltInFunction("median", kBuiltIn_median, 1, "(s)", "returns median of the set s");
        addBuiltInFunction("sum", kBuiltIn_sum, 1, "(s)", "returns sum of the elements in the set s");
        addBuiltInFunction("contains", kBuiltIn_contains, 2, "(s, x)", "returns 1 if x is an element of the set s, 0 otherwise");
        addBuiltInFunction("minInSet", kBuiltIn_minInSet, 1, "(s)", "returns the minimum value in the set s");
        addBuiltInFunction("maxInSet", kBuiltIn_maxInSet, 1, "(s)", "returns the maximum value in the set s");
        addBuiltInFunction("sizeOfSet", kBuiltIn_sizeOfSet, 1, "(s)", "returns the number of elements in the set s");
        addBuiltInFunction("nthInSet", kBuiltIn_nthInSet, 2, "(s, n)", "returns the nth smallest element in the set s (n = 1 returns smallest)");
        addBuiltInFunction("standardDeviation", kBuiltIn_standardDeviation, 1, "(s)", "returns the standard deviation of the numbers in the set s");
        addBuiltInFunction("transpose", kBuiltIn_transpose, 1, "(m)", "returns the transpose of the matrix m");
        addBuiltInFunction("rowReduce", kBuiltIn_rowReduce, 1, "(m)", "returns the reduced row-echelon form of the matrix m");
        addBuiltInFunction("identityMatrix", kBuiltIn_identityMatrix, 1, "(n)", "returns an n x n identity matrix");

        // The table is created and given pi and epsilon before phi is evaluated. eval calls lookup
        // on this table for every plain name, including the temporary names produced while
        // computing phi.
        s_builtInVarTable = new VarTable();
        s_builtInVarTable.add("pi", Pi.s_instance);
        s_builtInVarTable.add("epsilon", Epsilon.s_instance);
        try
        {
            // Trace: evalBuiltInFunctions replaces sqrt(5) with a temporary name, the parenthesis
            // step adds 1 to that value, and the division step divides the sum by 2. If any step
            // throws, the message is printed and init returns without a phi entry, so later
            // lookups of phi will not find it in this table.
            s_builtInVarTable.add("phi", eval("(1 + sqrt(5)) / 2"));
        }
        catch (Exception e)
        {
            System.out.println("FAILED TO INIT ExpressionEvaluator");
        }
    }

    //-----------------------------------------------------------------------------

    private static void addBuiltInFunction(String name, int constant, int numArgs, String signature, String usage)
    {
        // The stored display name joins the name and the signature, so "gcd" and "(a, b)" give
        // "gcd(a, b)". Registering the same name twice replaces the earlier map entry, as
        // Hashtable.put does.
        BuiltInFunction newFunction = new BuiltInFunction(constant, numArgs, (name + signature), usage);
        s_builtInFunctions.put(name, newFunction);
    }

    //-----------------------------------------------------------------------------

    public static void clearEvalTable()
    {
        // Temporary names handed out during an eval are looked up by the recursive calls that
        // follow, so clearing must not happen while an evaluation is in progress.
        s_tempVarTable.clear();
    }

    //-----------------------------------------------------------------------------

    public static void useFunctionTable(FunctionTable functionTable)
    {
        // Every later eval reads this static field, including evaluations already nested inside
        // the current one.
        s_functionTable = functionTable;
    }

    //-----------------------------------------------------------------------------

    public static void useVarTable(VarTable varTable)
    {
        s_varTable = varTable;
    }

    //-----------------------------------------------------------------------------

    public static void useArgTable(VarTable argTable)
    {
        s_argTable = argTable;
    }

    //-----------------------------------------------------------------------------

    public static VarTable getArgTable()
    {
        return s_argTable;
    }

    //-----------------------------------------------------------------------------

    public static void setPrecision(int precision)
    {
        // Read here only by evalEvalInterval, as the digit count for the decimal shown beside each
        // scalar term.
        s_precision = precision;
    }

    //-----------------------------------------------------------------------------

    public static void setBase(int base)
    {
        // This is the radix for the final literal parse in eval: with base 16, the text ff reaches
        // new BigRational("ff", 16). A digits:base suffix overrides it for a single literal.
        s_base = base;
    }

    //-----------------------------------------------------------------------------

    public static MathValue evalAndStoreResult(final String exprToEval, String viewExpr) throws Exception
    {
        // The text is evaluated first, so when eval throws, neither "result" nor viewExpr is
        // updated and the previous "result" entry stays.
        MathValue result = eval(exprToEval);       

        // we've got to make sure variable "result" is always up to date
        s_builtInVarTable.add("result", result);
        // Stores the value under the view text itself in the built-in table, which eval searches
        // before arguments and user variables. A later eval whose whole remaining text equals
        // viewExpr gets this value back at the lookup step.
        s_builtInVarTable.add(viewExpr, result);

        return result;
    }

    //-----------------------------------------------------------------------------

    public static MathValue evalExprX(String expr, BigNumber xValue) throws Exception
    {
        // x goes into an argument table beside the current arguments, so it hides a user
        // variable named x and a function body still sees its own parameters.
        VarTable table = new VarTable();
        // The caller's table is only read: its entries are copied one by one into the new table,
        // and the old reference is kept so it can be put back unchanged.
        VarTable old_table = s_argTable;
        if (old_table != null)
        {
            Enumeration keys = old_table.getKeys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                table.add(key, old_table.lookup(key));
            }
        }
        table.add("x", xValue);
        useArgTable(table);
        try
        {
            return ExpressionEvaluator.eval(expr);
        }
        finally
        {
            // Restores the caller's table even when eval throws, so a failing term inside sigma or
            // evalInterval does not leave x bound for later evaluations.
            useArgTable(old_table);
        }
    }

    //-----------------------------------------------------------------------------

    public static MathValue eval(String expr) throws Exception
    {
        // A top-level call starts with no modulus.
        return eval(expr, null);
    }

    //-----------------------------------------------------------------------------

    public static MathValue eval(String expr, BigInteger n) throws Exception
    {
        // Steps run in a fixed order. Built-in calls are resolved first, then the first brace set,
        // the first bracket matrix, and the first parenthesized group or user call. Whole-string
        // lookups follow in the built-in, argument, user and temp tables. Last, the text is split
        // at an operator, searched loosest first: <<, >>, %, +, &, |, XOR, -, *, /, ^, !, ~. n is
        // the modulus passed down from an enclosing %, or null.
        expr = expr.trim();
        // exprLen is the length of the trimmed text, and every substring index below refers to
        // that trimmed text.
        int exprLen = expr.length();
        if (s_showSteps)
            System.out.println("Evaluating expression: " + expr);

        // check for built-in functions
        MathValue result = evalBuiltInFunctions(expr);
        if (result != null)
            return result;
        else
            if (s_showSteps)
                System.out.println("DONE with evalBuiltInFunctions");

        // check for braces
        int iOpenBrace = expr.indexOf('{');
        // Only the first '{' is handled per call. findEndBrace matches nesting, and the text
        // before and after the set is kept as b and a, so "2 * {1, 2}" becomes "2 *" followed
        // directly by the set's temporary name.
        if (iOpenBrace != -1)
        {
            int iCloseBrace = findEndBrace(expr, iOpenBrace);
            String a="";
            if (iCloseBrace != (exprLen-1))
                a = expr.substring(iCloseBrace+1, exprLen).trim();
            String b = expr.substring(0, iOpenBrace).trim();
            String setString = expr.substring(iOpenBrace + 1, iCloseBrace).trim();
            // evalSet splits the set body at commas and evaluates each element on its own.
            Set set = evalSet(setString);

            if (s_showSteps)
                System.out.println(setString + " = " + set.toString());

            String varName = s_tempVarTable.add(set);
            return eval(b + varName + a);
        }

        // check for brackets
        int iOpenBracket = expr.indexOf('[');
        if (iOpenBracket != -1)
        {
            // This is the same splice as for braces, but the bracket body goes whole to
            // Matrix.fromString, so the rules for matrix layout live there.
            int iCloseBracket = findEndBracket(expr, iOpenBracket);
            String a="";
            if (iCloseBracket != (exprLen-1))
                a = expr.substring(iCloseBracket+1, exprLen).trim();
            String b = expr.substring(0, iOpenBracket).trim();
            String matrixString = expr.substring(iOpenBracket + 1, iCloseBracket).trim();
            Matrix matrix = Matrix.fromString(matrixString);

            if (s_showSteps)
                System.out.println(matrixString + " = " + matrix.toString());

            String varName = s_tempVarTable.add(matrix);
            return eval(b + varName + a);
        }

        // check for parentheses
        int iOpenParen = expr.indexOf('(');
        // Reached only when no built-in call, brace or bracket is left. The first '(' is the
        // leftmost one, and findEndParen pairs it with its own ')' across nesting. In "(2+3)*4" it
        // returns 4, so a becomes "*4".
        if (iOpenParen != -1)
        {
            int iCloseParen = findEndParen(expr, iOpenParen);

            String a="";
            if (iCloseParen != (exprLen-1))
                a = expr.substring(iCloseParen+1, exprLen).trim();

            // check to see if it's a non-built-in function
            if (s_functionTable != null)
            {
                // Finds the name before '(' in three moves: skip spaces back from the '(', walk
                // back over identifier characters, then step forward to a legal identifier start.
                // For "2*foo(3)" the walk stops on '*' at 1 and steps forward to 2, giving "foo".
                // The walk never moves below 0, so a name at the very start stays whole. For a '('
                // at index 0 the start remains -1 and the name is empty.
                int iPastEndOfFuncName = iOpenParen-1;
                while (iPastEndOfFuncName > 0 && expr.charAt(iPastEndOfFuncName) == ' ')
                    iPastEndOfFuncName--;

                int iStartOfFuncName = iPastEndOfFuncName;
                while (iStartOfFuncName > 0 && Character.isJavaIdentifierPart(expr.charAt(iStartOfFuncName)))
                    iStartOfFuncName--;
                while (iStartOfFuncName < iPastEndOfFuncName && !Character.isJavaIdentifierStart(expr.charAt(iStartOfFuncName)))
                    iStartOfFuncName++;

                String funcName = "";
                if (iStartOfFuncName >= 0)
                    funcName = expr.substring(iStartOfFuncName, iPastEndOfFuncName+1);

                if (s_showSteps)
                    System.out.println("non-built-in functionName = " + funcName);

                // For a known user function, st runs from the name up to but not including the
                // matching ')', so "2*foo(3)" gives "foo(3". s_functionTable.eval receives that
                // form, and its value is spliced back between b and a.
                if (s_functionTable.lookup(funcName))
                {
                    String st = expr.substring(iStartOfFuncName, iCloseParen);
                    String b = expr.substring(0, iStartOfFuncName).trim();
                    if(s_showSteps)
                        System.out.println("Trying to evaluate function: " + st);

                    MathValue valueFromFunc = s_functionTable.eval(st);

                    if (s_showSteps)
                        System.out.println("Evaluated function: " + funcName + " = " + valueFromFunc.toString());

                    funcName = s_tempVarTable.add(valueFromFunc);
                    return eval(b + funcName + a);
                }
            }

            // otherwise unpack the parens and evaluate
            String b = expr.substring(0, iOpenParen).trim();
            String st = expr.substring(iOpenParen + 1, iCloseParen).trim();

            // Here the parentheses only group. The inner text is evaluated by itself and replaced
            // by a temporary name, which is what lets grouping beat the operator order below:
            // (2+3)*4 first gives 2+3 = 5, then NAME*4 = 20.
            MathValue varValue = eval(st);

            if (s_showSteps)
                System.out.println(st + " = " + varValue.toString());

            String varName = s_tempVarTable.add(varValue);
            return eval(b + varName + a);
        }

        // check for a built-in constant
        if (s_showSteps)
            System.out.println("EVAL using s_builtInVarTable");
        // Whole-text lookups come only after every grouping has been removed, so these steps see
        // either a plain name or an operator expression. The order decides which name hides which:
        // built-in constants, then arguments, then user variables, then temporary names, and the
        // first non-null result wins.
        result = s_builtInVarTable.lookup(expr);
        if (result != null)
            return result;

        // check in the list of arguments, so a function's parameters hide user variables
        if (s_showSteps)
            System.out.println("EVAL using argTable");
        if (s_argTable != null)
        {
            result = s_argTable.lookup(expr);
            if (result != null)
                return result;
        }

        // check variables
        if (s_showSteps)
            System.out.println("EVAL using s_varTable");
        if (s_varTable != null)
        {
            result = s_varTable.lookup(expr);
            if (result != null)
                return result;
        }

        // check in the list of temporary variable values
        if (s_showSteps)
            System.out.println("EVAL using s_tempVarTable");
        if (s_tempVarTable != null)
        {
            result = s_tempVarTable.lookup(expr);
            if (result != null)
                return result;
        }

        if (s_showSteps)
        System.out.println("EVAL using argTable failed to find '" + expr + "'");

        // The remaining text has no groupings. Each branch below splits at one operator, and the
        // first kind found in list order decides the split, so an earlier kind binds more loosely.
        // For "2*3+4" the '+' branch runs first and gives 6 + 4 = 10.
        int indx=0;

        // look for << operator
        indx = expr.indexOf("<<");
        // Shifts are split first, so everything on each side is an operand: "1 << 2 + 1" is 1 << 3
        // = 8. Both sides must be integers, and the bit count is taken with intValue.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx+2, exprLen).trim();
            BigNumber numa = (BigNumber)eval(a);
            if (!numa.isInteger())
                throw new Exception("Can't shift non-integer value: " + numa);
            BigNumber numb = (BigNumber)eval(b);
            if (!numb.isInteger())
                throw new Exception("Can't shift a non-integer number of bits:" + numb);
            int numBits = numb.toInteger().intValue();
            return new BigNumber(numa.toInteger().shiftLeft(numBits));
        }

        // look for >> operator
        indx = expr.indexOf(">>");
        // >> uses BigInteger.shiftRight, which rounds toward negative infinity, so "-5 >> 1" gives
        // -3.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx+2, exprLen).trim();
            BigNumber numa = (BigNumber)eval(a);
            if (!numa.isInteger())
                throw new Exception("Can't shift non-integer value.");
            BigNumber numb = (BigNumber)eval(b);
            if (!numb.isInteger())
                throw new Exception("Can't shift a non-integer number of bits.");
            int numBits = numb.toInteger().intValue();
            return new BigNumber(numa.toInteger().shiftRight(numBits));
        }

        // do modulo arithmetic
        indx = expr.indexOf('%');
        // The right side is evaluated first because its value becomes the modulus n passed into
        // eval of the left side. Only that one call receives n, where a top-level ^ or ! uses it.
        // "3^4 % 5" gives modPow(3, 4, 5) = 1, then 1 mod 5 = 1. Since % is split before +, "2+3 %
        // 4" is (2+3) mod 4 = 1.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx + 1, exprLen).trim();
            BigNumber numb = (BigNumber)eval(b);
            if (!numb.isInteger())
                throw new Exception("mod operator only valid on integers");

            BigInteger nb = numb.toInteger();
            BigNumber numa = (BigNumber)eval(a, nb);
            return numa.mod(nb);
        }

        // add
        indx = expr.indexOf('+');
        // Splits at the first '+', so "1+2+3" is 1 + (2+3). '+' is tried before '&', '|', XOR,
        // '-', '*' and the rest, so those all bind tighter: "1-2+3" becomes (1-2) + 3 = 2.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx + 1, exprLen).trim();
            return eval(a).add(eval(b));
        }

        // AND
        indx = expr.indexOf('&');
        // '&', '|' and XOR accept only integers and work on their BigInteger two's-complement
        // values, so 6 & 3 = 2. Because '+' splits first, "1+2&3" is 1 + (2&3) = 3.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx+1, exprLen).trim();
            BigNumber ba = (BigNumber)eval(a);
            if (!ba.isInteger())
                throw new Exception("Can't execute bitwise AND on non-integer value: " + ba);
            BigNumber bb = (BigNumber)eval(b);
            if (!bb.isInteger())
                throw new Exception("Can't execute bitwise AND on non-integer value: " + bb);
            return new BigNumber(ba.toInteger().and(bb.toInteger()));
        }

        // OR
        indx = expr.indexOf('|');
        // '|' is tried after '&', so in "1|2&3" the '&' split happens first: (1|2) & 3 = 3.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx+1, exprLen).trim();
            BigNumber ba = (BigNumber)eval(a);
            if (!ba.isInteger())
                throw new Exception("Can't execute bitwise OR on non-integer value: " + ba);
            BigNumber bb = (BigNumber)eval(b);
            if (!bb.isInteger())
                throw new Exception("Can't execute bitwise OR on non-integer value: " + bb);
            return new BigNumber(ba.toInteger().or(bb.toInteger()));
        }

        // XOR
        indx = expr.indexOf("XOR");
        // The operator is the literal text XOR, matched case-sensitively by indexOf, so "5 XOR 3"
        // gives 6.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx+3, exprLen).trim();
            BigNumber ba = (BigNumber)eval(a);
            if (!ba.isInteger())
                throw new Exception("Can't execute bitwise XOR on non-integer value: " + ba);
            BigNumber bb = (BigNumber)eval(b);
            if (!bb.isInteger())
                throw new Exception("Can't execute bitwise XOR on non-integer value: " + bb);
            return new BigNumber(ba.toInteger().xor(bb.toInteger()));
        }

        // subtract
        indx = expr.lastIndexOf('-');
        // Splits at the last '-' so that subtraction groups from the left: "10-3-2" gives a =
        // "10-3" and b = "2", so 7 - 2 = 5. The loop moves to an earlier '-' only when the current
        // one is an exponent sign.
        while (indx != -1)
        {
            // check for sci notation
            boolean foundE = false;
            // A minus whose nearest non-space character to the left is an E or e ending a number
            // literal is the sign of a scientific exponent, as in 1.5E-3. An earlier minus is then
            // looked for, and with none the text is left for the later branches.
            for (int i = indx-1; i>=0; i--)
            {
                // The loop inspects only the nearest non-space character: spaces are skipped, and
                // every other path breaks after one test.
                if (expr.charAt(i) == ' ')
                    continue;
                // A name before the minus is not mistaken for an exponent. In "rate-1" the 'e' has
                // no digit before it, so the text is subtracted. For "1.5E-3" the minus is at 4,
                // the character at 3 is 'E' and "1.5" precedes it, so with no earlier minus the
                // text drops to the 'E' branch below.
                if (!endsNumberLiteral(expr, i))
                    break;
                if (expr.charAt(i) == 'E')
                {
                    foundE = true;
                    break;
                }
                if (expr.charAt(i) == 'e')
                {
                    foundE = true;
                    break;
                }
                break;
            }
            if (!foundE)
            {
                String a = expr.substring(0, indx).trim();
                String b = expr.substring(indx+1, exprLen).trim();

                MathValue result2 = eval(b);
                // There are three cases. An empty a means a leading unary minus, so "-5" gives -5.
                // An a ending in an operator means the minus belongs to the right operand. Any
                // other a makes this a binary subtraction.
                if (a.length() > 0)
                {
                    // check if the previous term ends with an operator
                    if (endsWithBinaryOperator(a))
                    {
                        // deal with x * -y or x / -y cases
                        BigNumber bigNumRes = (BigNumber)result2;
                        // For "3*-2" the last '-' leaves a = "3*" and b = "2". -2 is stored under
                        // a temporary name and "3*NAME" is evaluated, giving -6. The cast requires
                        // b to evaluate to a BigNumber.
                        String term = s_tempVarTable.add(bigNumRes.negate());
                        return eval(a + term);
                    }
                    else
                    {
                        return eval(a).subtract(result2);
                    }
                }
                else
                    return ((BigNumber)result2).negate();
            }
            // Moves to the previous '-', or gives -1 to leave the loop. With no minus left to
            // split at, the text falls through to '*' and the later branches.
            indx = expr.lastIndexOf('-', indx - 1);
        }

        // multiply
        indx = expr.indexOf('*');
        // Splits at the first '*', so "2*3*4" is 2 * (3*4) = 24. '-' is tried earlier, so "2*3-1"
        // is (2*3) - 1 = 5.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx + 1, exprLen).trim();
            return eval(a).multiply(eval(b));
        }

        // divide, split at the last '/' so that 8/4/2 groups from the left
        indx = expr.lastIndexOf('/');
        // "8/4/2" gives a = "8/4" and b = "2", so 2 / 2 = 1. Both sides must evaluate to BigNumber
        // values for the casts. '/' splits before '^', so "2^3/4" is 8 / 4 = 2.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx + 1, exprLen).trim();
            return ((BigNumber)eval(a)).divide((BigNumber)eval(b));
        }

        // exponent
        indx = expr.indexOf('^');
        // Splits at the first '^', so exponents group from the right: "2^3^2" is 2^(3^2) = 512.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx + 1, exprLen).trim();
            BigNumber bigNumA = (BigNumber)eval(a);
            BigNumber bigNumB = (BigNumber)eval(b);
            BigNumber result2;
            // With a modulus from an enclosing % and integer operands, BigInteger.modPow finds the
            // residue without forming the full power, so 3^4 mod 5 = 1. Otherwise
            // BigNumber.exponent computes the value. modPow throws ArithmeticException when n is
            // not positive, or when the exponent is negative and the base has no inverse mod n.
            if (n != null && bigNumA.isInteger() && bigNumB.isInteger())
            {
                // modulo exponent
                BigInteger bigIntA = bigNumA.toInteger();
                BigInteger bigIntB = bigNumB.toInteger();
                result2 = new BigNumber(bigIntA.modPow(bigIntB, n));
            }
            else
            {
                result2 = bigNumA.exponent(bigNumB);
            }
            return result2;
        }

        // factorial
        indx = expr.indexOf('!');
        // Only the text before '!' is the operand, and whatever follows is evaluated after the
        // result is spliced in. For "5!", a = "5" and b = "", and the stored 120 comes back
        // through the temporary lookup. Binary operators are tried first, so "2*3!" is 2 * 6 = 12.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx + 1, exprLen).trim();
            if (a.length() == 0)
                throw new Exception("No argument for factorial");
            BigNumber bigNumA = (BigNumber)eval(a);
            if (!bigNumA.isInteger())
                throw new Exception("Can't do factorial on rational value");
            BigInteger f = bigNumA.toInteger();
            BigNumber result2;
            // With a modulus n from an enclosing %, BigIntegerUtils.factorial receives n as well.
            if (n != null)
            {
                // modulo factorial
                result2 = new BigNumber(BigIntegerUtils.factorial(f, n));
            }
            else
            {
                result2 = new BigNumber(BigIntegerUtils.factorial(f));
            }
            String varName = s_tempVarTable.add(result2);
            return eval(varName + b);
        }

        // Unary NOT evaluates only the operand after '~'. BigInteger.not gives -x-1, so ~5 = -6.
        indx = expr.indexOf('~');
        if (indx != -1)
        {
            String b = expr.substring(indx + 1, exprLen).trim();
            BigNumber bigNumB = (BigNumber)eval(b);
            if (!bigNumB.isInteger())
                throw new Exception("Can't execute bitwise NOT on non-integer value: " + bigNumB);
            return new BigNumber(bigNumB.toInteger().not());
        }

        // The text after "0x" is read as hexadecimal digits by parseHexNumber, so 0x1F gives 31.
        indx = expr.indexOf("0x");
        if (indx != -1)
            return parseHexNumber(expr.substring(indx+2, exprLen).trim());

        // process number base
        indx = expr.indexOf(':');
        // A literal with an explicit radix is written digits:base, so "ff:16" hands ff and radix
        // 16 to BigRational. The base text is always read in decimal and must be a positive
        // integer.
        if (indx != -1)
        {
            String a = expr.substring(0, indx).trim();
            String b = expr.substring(indx + 1, exprLen).trim();
            BigRational numB = new BigRational(b, 10);
            if (!numB.isInteger())
                throw new Exception("Illegal non-integer base");
            if (!numB.isPositive())
                throw new Exception("Illegal non-positive base");
            int base = numB.toInteger().intValue();
            return BigNumber.fromRational(new BigRational(a, base));
        }
        
        // look for sci notation
        indx = expr.indexOf('E');
        // Reached only by text with no operator handled above. The exponent may carry a leading
        // '-', which the subtraction loop left alone. Only the first 'E' is tried, then the first
        // 'e', and a trailing mark is skipped. When ParseScientificNotation returns null, the text
        // falls through to the plain literal parse.
        if (indx != -1 && indx < (exprLen-1))
        {
            BigNumber x = ParseScientificNotation(expr, indx, exprLen);
            if (x != null)
                return x;
        }
        indx = expr.indexOf('e');
        if (indx != -1 && indx < (exprLen-1))
        {
            BigNumber x = ParseScientificNotation(expr, indx, exprLen);
            if (x != null)
                return x;
        }

        // Everything no earlier step claimed is parsed as a rational literal in radix s_base.
        return BigNumber.fromRational(new BigRational(expr, s_base));
    }

    //-----------------------------------------------------------------------------

    public static Set evalSet(String str) throws Exception
    {
        // Elements are cut at every comma with no regard to nesting, then each piece is evaluated
        // and added. "1, 2, 3" gives the pieces "1", "2" and "3". An empty piece stops the loop,
        // so "" gives an empty set and "1,,2" keeps only 1.
        int i = 0;
        int i2=0;

        Set set = new Set();
        do
        {
            i2 = str.indexOf(',', i);
            String elem;
            if (i2 == -1)
                elem = str.substring(i);
            else
                elem = str.substring(i, i2);
            elem = elem.trim();
            if (elem.length() == 0)
                break;
            MathValue v = eval(elem);
            set.addInPlace(v);
            // On the last piece i2 is -1, and the loop condition ends the loop before the reset
            // index is used.
            i = i2;
            i++;
        } while (i2 != -1);

        return set;
    }

    //-----------------------------------------------------------------------------

    /**
     * True when the characters right before index iE are digits, optionally with a point, that do
     * not end a name, so the E or e at iE is the exponent mark of a number such as 1.5E-3.
     */
    private static boolean endsNumberLiteral(String expr, int iE)
    {
        int i = iE - 1;
        boolean digits = false;
        // Walks left over digits and points, and digits records whether at least one digit was
        // seen. For "1.5E" with iE = 3 it stops at -1 with digits set, so the result is true. For
        // "a1E" it stops on 'a', an identifier character, so false. For ".E" no digit was seen, so
        // false.
        while (i >= 0 && (Character.isDigit(expr.charAt(i)) || expr.charAt(i) == '.'))
            digits |= Character.isDigit(expr.charAt(i--));
        return digits && (i < 0 || !Character.isJavaIdentifierPart(expr.charAt(i)));
    }

    //-----------------------------------------------------------------------------

    private static boolean endsWithBinaryOperator(String exprWhole)
    {
        // Callers must pass non-empty text, and the subtraction loop calls this only when a has
        // length above zero. The listed characters are the binary operators whose right operand
        // may begin with a minus.
        char lastChar = exprWhole.charAt(exprWhole.length()-1);
        switch (lastChar)
        {
        case '+':
        case '-':
        case '*':
        case '/':
        case '^':
        case '%':
            return true;
        default:
            return false;
        }
    }

    //-----------------------------------------------------------------------------

    private static BigNumber parseHexNumber(String exprNum) throws Exception
    {
        // Accumulates the value in an int, multiplying by 16 before each digit: for "1F", c goes
        // to 1, then 1*16 + 15 = 31. Both letter cases are accepted, any other character throws,
        // and empty text gives 0.
        int c = 0;
        int i = 0;
        int len = exprNum.length();
        while (i < len)
        {
            char digit = exprNum.charAt(i);
            c *= 16;
            if (digit >= '0' && digit <= '9')
                c += digit - '0';
            else if (digit >= 'a' && digit <= 'f')
                c += digit - 'a' + 10;
            else if (digit >= 'A' && digit <= 'F')
                c += digit - 'A' + 10;
            else throw new Exception("Illegal character '" + digit + "' in hexadecimal number");
            i++;
        }

        return new BigNumber(c);
    }

    //-----------------------------------------------------------------------------

    private static BigNumber parseBaseNumber(String exprNum, BigInteger nb) throws Exception
    {
        int base = nb.intValue();

        int c = 0;
        int i = 0;
        int len = exprNum.length();
        while (i < len)
        {
            char digit = exprNum.charAt(i);
            c *= base;
            int digitValue;
            if (digit >= '0' && digit <= '9')
                digitValue = digit - '0';
            else if (digit >= 'a' && digit <= 'z')
                digitValue = digit - 'a' + 10;
            else if (digit >= 'A' && digit <= 'Z')
                digitValue = digit - 'A' + 10;
            else throw new Exception("Illegal character '" + digit + "' in base " + base + " number");
            if (digitValue >= base)
                throw new Exception("Illegal digit '" + digit + "' in base " + base + " number");
            c += digitValue;
            i++;
        }

        return new BigNumber(c);
    }

    //-----------------------------------------------------------------------------

    private static BigNumber ParseScientificNotation(String expr, int indx, int exprLen) throws Exception
    {
        BigNumber x = null;

        // A letter on either side of the mark means the E is part of a word, so null is returned
        // and the caller keeps looking.
        if (indx == -1 || indx >= (exprLen-1))
            return x;
        
        char chBefore = expr.charAt(indx-1);
        char chAfter = expr.charAt(indx+1);
        if (Character.isLetter(chBefore) || Character.isLetter(chAfter))
            return x;

        // ok, assume we have scientific notation
        String mantissa = expr.substring(0, indx).trim();
        // The mantissa and exponent are full expressions evaluated recursively. For "2E3" they are
        // 2 and 3, giving 2 times 10^3 = 2000. For "1.5E-3" the exponent "-3" goes through the
        // unary minus path.
        String exponent = expr.substring(indx+1, exprLen).trim();
        BigNumber numMant = (BigNumber)eval(mantissa);
        BigNumber numExp = (BigNumber)eval(exponent);
        if (!numExp.isInteger())
            throw new Exception("Illegal non-integer exponent for scientific notation");
        BigInteger e = numExp.toInteger();
        // The power of ten is a BigRational, wrapped in an AlgebraicTerm so it can be multiplied
        // with the mantissa. The exponent itself must be an integer.
        BigRational multiplier = BigIntegerUtils.exponent(BigInteger.TEN, e);
        x = numMant.multiply(new AlgebraicTerm(multiplier));

        return x;
    }

    //-----------------------------------------------------------------------------

    public static MathValue evalBuiltInFunctions(String expr) throws Exception
    {
        // Finds the leftmost '(' whose preceding name is registered, evaluates that call, and
        // evaluates the text again with the result's temporary name in place of the call. Returns
        // null when no '(' has a built-in name, which tells eval to go on. Indices into b line up
        // with expr only because eval passes trimmed text, so b starts where expr starts.
        int exprLen = expr.length();

        String functionName = "";
        int iOpenParen = 0;
        int iFunctionName = 0;
        int functionType = -1;
        int functionArgs = -1;
        iOpenParen = expr.indexOf('(');
        while (iOpenParen != -1)
        {
            String b = expr.substring(0, iOpenParen).trim();
            int bLen = b.length();
            iFunctionName = bLen-1;
            if (iFunctionName >= 0)
            {
                // The name is the run of letters and digits ending right before the '(', after
                // spaces are trimmed. In "(1 + sqrt(5)) / 2" the first '(' has no name, and the
                // second gives "sqrt" with iFunctionName left on the space at 4. The inner loop
                // breaks at -1 when the name starts the text.
                while (Character.isLetterOrDigit(b.charAt(iFunctionName)))
                {
                    iFunctionName--;
                    if (iFunctionName == -1)
                        break;
                }
                // An unchanged iFunctionName means the character before '(' is not a letter or
                // digit, as in "2*(3)", so no name is tried.
                if (iFunctionName != (bLen - 1))
                {
                    functionName = b.substring(iFunctionName+1, bLen);
                    if (s_showSteps)
                        System.out.println("function name = " + functionName);
                    BuiltInFunction bif = getFunction(functionName);
                    if (bif != null)
                    {
                        functionType = bif.getType();
                        functionArgs = bif.getNumArgs();
                        break;
                    }
                }
            }
            iOpenParen = expr.indexOf('(', iOpenParen+1);
        }
        // iOpenParen ends at -1 only when no candidate matched. A match breaks out of the loop
        // with iOpenParen on that call's '('.
        if (iOpenParen == -1)
            return null;

        if (s_showSteps)
            System.out.println("Evaluating built-in function:  " + functionName);

        // Because the leftmost matching call is taken, an outer call is handled before calls
        // nested in its arguments. The nested calls are resolved when their argument text is
        // evaluated.
        int iCloseParen = findEndParen(expr, iOpenParen);

        String st = expr.substring(iOpenParen+1, iCloseParen).trim();
        MathValue result = null;
        MathValue nums[] = null;
        // These four take their argument text raw, because their first argument is an expression
        // in x that is evaluated again for each value rather than once now.
        if (functionType != kBuiltIn_sigma &&
            functionType != kBuiltIn_evalInterval &&
            functionType != kBuiltIn_graph &&
            functionType != kBuiltIn_solve)
        {
            // parseParams splits st at commas without matching parentheses. A one-argument
            // function gets the whole text, a two-argument one splits at the first comma, and a
            // three-argument one splits at the first two.
            nums = parseParams(st, functionArgs, functionName + "()");
        }

        // apply functions
        switch (functionType)
        {
        case kBuiltIn_sqrt:
            result = ((BigNumber)nums[0]).squareRoot();
            break;

        case kBuiltIn_floor:
            result = ((BigNumber)nums[0]).floor();
            break;

        case kBuiltIn_ceiling:
            result = ((BigNumber)nums[0]).ceiling();
            break;

        case kBuiltIn_abs:
            result = ((BigNumber)nums[0]).abs();
            break;

        case kBuiltIn_gcd:
            result = BigNumberUtils.gcd((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_lcm:
            result = BigNumberUtils.lcm((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_sigma:
            result = evalSigma(st);
            break;

        case kBuiltIn_evalInterval:
            result = evalEvalInterval(st);
            break;

        case kBuiltIn_graph:
            result = evalGraph(st);
            break;

        case kBuiltIn_random:
            result = evalRandom(nums);
            break;

        case kBuiltIn_solve:
            result = evalSolve(st);
            break;

        case kBuiltIn_choose:
            result = BigNumberUtils.choose((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_compare:
            result = new BigNumber(((BigNumber)nums[0]).compareTo((BigNumber)nums[1]));
            break;

        case kBuiltIn_isPrime:
            result = BigNumberUtils.isPrime((BigNumber)nums[0]);
            break;

        case kBuiltIn_totient:
            result = BigNumberUtils.totient((BigNumber)nums[0]);
            break;

        case kBuiltIn_isProbablyPrime:
            // isProbablyPrime and nextProbablePrime receive the whole argument array rather than
            // single elements.
            result = BigNumberUtils.isProbablyPrime(nums);
            break;

        case kBuiltIn_nextPrime:
            result = BigNumberUtils.nextPrime((BigNumber)nums[0]);
            break;

        case kBuiltIn_nearestPrime:
            result = BigNumberUtils.nearestPrime((BigNumber)nums[0]);
            break;

        case kBuiltIn_nearestProbablePrime:
            result = BigNumberUtils.nearestProbablePrime((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_nextProbablePrime:
            result = BigNumberUtils.nextProbablePrime(nums);
            break;

        case kBuiltIn_nthPrime:
            result = BigNumberUtils.nthPrime((BigNumber)nums[0]);
            break;

        case kBuiltIn_fibonacci:
            result = BigNumberUtils.fibonacci((BigNumber)nums[0]);
            break;

        case kBuiltIn_max:
            result = BigNumberUtils.max((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_min:
            result = BigNumberUtils.min((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_isPerfectSquare:
            boolean isPS = BigNumberUtils.isPerfectSquare((BigNumber)nums[0]);
            // The boolean is mapped to ONE or ZERO, the same 1 and 0 the other predicate built-ins
            // document.
            if (isPS)
                result = BigNumber.ONE;
            else
                result = BigNumber.ZERO;
            break;

        case kBuiltIn_bitCount:
            result = BigNumberUtils.bitCount((BigNumber)nums[0]);
            break;

        case kBuiltIn_clearBit:
            result = BigNumberUtils.clearBit((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_setBit:
            result = BigNumberUtils.setBit((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_toggleBit:
            result = BigNumberUtils.toggleBit((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_lowestSetBit:
            result = BigNumberUtils.lowestSetBit((BigNumber)nums[0]);
            break;

        case kBuiltIn_testBit:
            result = BigNumberUtils.testBit((BigNumber)nums[0], (BigNumber)nums[1]);
            break;

        case kBuiltIn_digitCount:
            result = BigNumberUtils.digitCount((BigNumber)nums[0]);
            break;

        case kBuiltIn_numFactors:
            result = BigNumberUtils.numFactors((BigNumber)nums[0]);
            break;

        case kBuiltIn_partition:
            result = BigNumberUtils.partition((BigNumber)nums[0]);
            break;
        
        case kBuiltIn_primeFactors:
            result = BigNumberUtils.primeFactors((BigNumber)nums[0]);
            break;

        case kBuiltIn_properFactors:
            result = BigNumberUtils.properFactors((BigNumber)nums[0]);
            break;

        case kBuiltIn_logWithBase:
            // The arguments are written (b, x) but passed as (x, b), value first and base second,
            // the same order the lg, log and ln cases use with fixed bases.
            result = Logarithm.simplify((BigNumber)nums[1], (BigNumber)nums[0]);
            break;

        case kBuiltIn_lg:
            result = Logarithm.simplify((BigNumber)nums[0], 2);
            break;

        case kBuiltIn_log:
            result = Logarithm.simplify((BigNumber)nums[0], 10);
            break;

        case kBuiltIn_ln:
            // ln passes the Epsilon instance as the base, the same object bound to "epsilon" in
            // the built-in table.
            result = Logarithm.simplify((BigNumber)nums[0], Epsilon.s_instance);
            break;

        case kBuiltIn_cos:
            result = Cosine.simplify((BigNumber)nums[0]);
            break;

        case kBuiltIn_cot:
            // cot, csc and sec build the function object directly, while sin, cos, tan, arcsin and
            // arctan go through a simplify method.
            result = new Cotangent((BigNumber)nums[0]);
            break;

        case kBuiltIn_csc:
            result = new Cosecant((BigNumber)nums[0]);
            break;

        case kBuiltIn_sec:
            result = new Secant((BigNumber)nums[0]);
            break;

        case kBuiltIn_sin:
            result = Sine.simplify((BigNumber)nums[0]);
            break;

        case kBuiltIn_tan:
            result = Tangent.simplify((BigNumber)nums[0]);
            break;

        case kBuiltIn_arcsin:
            result = ArcSine.simplify((BigNumber)nums[0]);
            break;

        case kBuiltIn_arccos:
            result = new TrigFunction(TrigFunction.kTrigFunction_arccos, (BigNumber)nums[0]);
            break;

        case kBuiltIn_arctan:
            result = ArcTangent.simplify((BigNumber)nums[0]);
            break;

        case kBuiltIn_arcsec:
            result = new TrigFunction(TrigFunction.kTrigFunction_arcsec, (BigNumber)nums[0]);
            break;

        case kBuiltIn_arccsc:
            result = new TrigFunction(TrigFunction.kTrigFunction_arccsc, (BigNumber)nums[0]);
            break;

        case kBuiltIn_arccot:
            result = new TrigFunction(TrigFunction.kTrigFunction_arccot, (BigNumber)nums[0]);
            break;

        case kBuiltIn_addToSet:
            // addToSet and removeFromSet change the set given as the first argument in place and
            // return that same object.
            Set addToSet = (Set)nums[0];
            if (addToSet == null)
                throw new Exception("can't add to a null set");
            addToSet.addInPlace(nums[1]);
            result = addToSet;
            break;

        case kBuiltIn_removeFromSet:
            Set removeFromSet = (Set)nums[0];
            if (removeFromSet == null)
                throw new Exception("can't remove from a null set");
            removeFromSet.remove(nums[1]);
            result = removeFromSet;
            break;

        case kBuiltIn_union:
            Set setA = (Set)nums[0];
            Set setB = (Set)nums[1];
            result = setA.add(setB);
            break;

        case kBuiltIn_intersection:
            Set sa = (Set)nums[0];
            Set sb = (Set)nums[1];
            result = sa.intersection(sb);
            break;

        case kBuiltIn_isSubset:
            Set smallerSet = (Set)nums[0];
            Set biggerSet = (Set)nums[1];
            // isSubset is called on the second argument (b), with the first argument (a) as its
            // parameter.
            result = biggerSet.isSubset(smallerSet) ? BigNumber.ONE : BigNumber.ZERO;
            break;

        case kBuiltIn_mean:
            result = ((Set)nums[0]).mean();
            break;

        case kBuiltIn_median:
            result = ((Set)nums[0]).median();
            break;

        case kBuiltIn_sum:
            result = ((Set)nums[0]).sum();
            break;

        case kBuiltIn_contains:
            result = ((Set)nums[0]).contains(nums[1]) ? BigNumber.ONE : BigNumber.ZERO;
            break;

        case kBuiltIn_minInSet:
            result = ((Set)nums[0]).min();
            break;

        case kBuiltIn_maxInSet:
            result = ((Set)nums[0]).max();
            break;

        case kBuiltIn_sizeOfSet:
            result = new BigNumber(((Set)nums[0]).size());
            break;

        case kBuiltIn_nthInSet:
            // n is passed as a BigNumber, and the usage text counts from 1 for the smallest
            // element.
            result = ((Set)nums[0]).nthSmallest((BigNumber)nums[1]);
            break;

        case kBuiltIn_standardDeviation:
            result = ((Set)nums[0]).standardDeviation();
            break;

        case kBuiltIn_transpose:
            result = ((Matrix)nums[0]).transpose();
            break;

        case kBuiltIn_rowReduce:
            result = ((Matrix)nums[0]).rowReduce();
            break;

        case kBuiltIn_identityMatrix:
            result = Matrix.identityMatrix((BigNumber)nums[0]);
            break;

        default:
            throw new Exception("INVALID built-in function");
        }

        // prefix ends just before the name, because iFunctionName sits on the character before it,
        // and suffix starts after the call's ')'. For "(1 + sqrt(5)) / 2", prefix is "(1 +" and
        // suffix is ") / 2".
        String prefix = expr.substring(0, iFunctionName+1).trim();
        String suffix = expr.substring(iCloseParen+1, exprLen).trim();

        // The rewritten text may hold further built-in calls, which the recursive eval resolves in
        // turn.
        String numstr = s_tempVarTable.add(result);
        return eval(prefix + numstr + suffix);
    }

    public static BuiltInFunction getFunction(String functionName)
    {
        // Returns null for any name init did not register. Lookup is case-sensitive, because
        // Hashtable compares String keys with equals.
        return (BuiltInFunction)s_builtInFunctions.get(functionName);
    }

    //-----------------------------------------------------------------------------

    static BigNumber evalSigma(String st) throws Exception
    {
        // Expects "expr, first, last". The expression text is cut at the first comma, so it cannot
        // contain a comma itself. The two bounds are evaluated once and must be integers.
        int sLen = st.length();
        int comma1 = st.indexOf(',');
        if (comma1 == -1)
            throw new Exception("Illegal sigma arguments");
        int comma2 = st.indexOf(',', comma1+1);
        if (comma2 == -1)
            throw new Exception("Illegal sigma parameters");
        String expr = st.substring(0, comma1).trim();
        String firstParam = st.substring(comma1+1, comma2).trim();
        String lastParam = st.substring(comma2+1, sLen).trim();

        BigNumber numFirst = (BigNumber)ExpressionEvaluator.eval(firstParam);
        BigNumber numLast = (BigNumber)ExpressionEvaluator.eval(lastParam);
        if (!numFirst.isInteger() || !numLast.isInteger())
            throw new Exception("first two args to sigma must be integers");
        BigInteger b1 = numFirst.toInteger();
        BigInteger b2 = numLast.toInteger();
        BigNumber sigmaVal = BigNumber.ZERO;
        // The range is inclusive: sigma(x^2, 1, 3) evaluates x^2 at 1, 2 and 3 and sums 1 + 4 + 9
        // = 14. When first exceeds last the loop does not run and ZERO is returned.
        for (BigInteger i = b1; i.compareTo(b2) <= 0; i = i.add(BigInteger.ONE))
        {
            // Prints one line per index to standard output, whatever the value of s_showSteps.
            System.out.println("Evaluating sigma for index = " + i);
            MathValue term = evalExprX(expr, new BigNumber(i));
            // Each term is added to the running sum, and the cast requires the sum to stay a
            // BigNumber.
            sigmaVal = (BigNumber)sigmaVal.add(term);
        }

        return sigmaVal;
    }

    //-----------------------------------------------------------------------------

    static BigNumber evalSolve(String st) throws Exception
    {
        // Takes exactly one argument: any comma raises an exception, and the trimmed text goes to
        // Solver.solve unevaluated.
        int comma1 = st.indexOf(',');
        if (comma1 != -1)
            throw new Exception("Illegal evalInterval arguments");

        return Solver.solve(st.trim());
        
    }

    //-----------------------------------------------------------------------------

    static MathValue evalEvalInterval(String st) throws Exception
    {
        // Parses its arguments like evalSigma but collects each term into a Set instead of
        // summing, so an empty range gives an empty set.
        int sLen = st.length();
        int comma1 = st.indexOf(',');
        if (comma1 == -1)
            throw new Exception("Illegal evalInterval arguments");
        int comma2 = st.indexOf(',', comma1+1);
        if (comma2 == -1)
            throw new Exception("Illegal evalInterval parameters");
        String expr = st.substring(0, comma1).trim();
        String firstParam = st.substring(comma1+1, comma2).trim();
        String lastParam = st.substring(comma2+1, sLen).trim();

        BigNumber numFirst = (BigNumber)ExpressionEvaluator.eval(firstParam);
        BigNumber numLast = (BigNumber)ExpressionEvaluator.eval(lastParam);
        if (!numFirst.isInteger() || !numLast.isInteger())
            throw new Exception("first two args to evalInterval must be integers");
        BigInteger b1 = numFirst.toInteger();
        BigInteger b2 = numLast.toInteger();

        Set set = new Set();
        for (BigInteger i = b1; i.compareTo(b2) <= 0; i = i.add(BigInteger.ONE))
        {
            MathValue term = evalExprX(expr, new BigNumber(i));
            set.addInPlace(term);
            String showText = "[x = " + i + "] " + expr + " = " + term;
            // Each step is shown through BigCalc.showText as "[x = i] expr = value". A decimal
            // form to s_precision digits is appended only for scalar values, which are cast to
            // BigNumber for it.
            if (term.isScalar())
                showText = showText + " [" + ((BigNumber)term).toDecimalString(ExpressionEvaluator.s_precision) + "]";
            BigCalc.showText(showText);
        }

        return set;
    }

    //-----------------------------------------------------------------------------

    static BigNumber evalGraph(String st) throws Exception
    {
        // Unlike sigma and evalInterval, the bounds are not checked to be integers. The raw
        // expression text and both bounds go to GraphFrame.graph, and ZERO is the call's value.
        int sLen = st.length();
        int comma1 = st.indexOf(',');
        if (comma1 == -1)
            throw new Exception("Illegal graph arguments");
        int comma2 = st.indexOf(',', comma1+1);
        if (comma2 == -1)
            throw new Exception("Illegal graph parameters");
        String expr = st.substring(0, comma1).trim();
        String firstParam = st.substring(comma1+1, comma2).trim();
        String lastParam = st.substring(comma2+1, sLen).trim();

        BigNumber numFirst = (BigNumber)ExpressionEvaluator.eval(firstParam);
        BigNumber numLast = (BigNumber)ExpressionEvaluator.eval(lastParam);
        GraphFrame.graph(expr, numFirst, numLast);

        return BigNumber.ZERO;
    }

    static BigNumber evalRandom(MathValue[] nums) throws Exception
    {
        // Relies on parseParams filling all three slots, which it does for random's registered
        // count of 3.
        BigNumber num1 = (BigNumber)nums[0];
        BigNumber num2 = (BigNumber)nums[1];
        BigNumber gran = (BigNumber)nums[2];

        return BigNumberUtils.randomNumber(num1, num2, gran);
    }

    static private MathValue[] parseParams(String st, int numArgs, String functionName) throws Exception
    {
        // The array always has three slots, and unused ones stay null, so callers registered with
        // one or two arguments read only the leading slots.
        MathValue nums[] = new MathValue[3];
        if (numArgs == 1)
        {
            nums[0] = ExpressionEvaluator.eval(st);
            return nums;
        }

        int sLen = st.length();
        // For two arguments, the second takes everything after the first comma. For three, the
        // third takes everything after the second comma. So only the last argument may contain
        // commas of its own.
        int comma1 = st.indexOf(',');
        if (comma1 == -1)
            throw new Exception("Not enough arguments to " + functionName  + ".");
        String firstParam, secondParam, thirdParam;
        firstParam = st.substring(0, comma1).trim();
        if (numArgs == 3)
        {
            int comma3 = st.indexOf(',', comma1+1);
            if (comma3 == -1)
                throw new Exception("Not enough arguments to " + functionName + ".");
            secondParam = st.substring(comma1 + 1, comma3).trim();
            thirdParam = st.substring(comma3 + 1, sLen).trim();
        }
        else
        {
            secondParam = st.substring(comma1 + 1, sLen).trim();
            thirdParam = null;
        }

        // Arguments are evaluated left to right, and only after all of them have been split.
        nums[0] = ExpressionEvaluator.eval(firstParam);
        nums[1] = ExpressionEvaluator.eval(secondParam);
        if (numArgs == 3)
            nums[2] = ExpressionEvaluator.eval(thirdParam);

        return nums;
    }

    //-----------------------------------------------------------------------------

    static int findEndParen(String expr, int startParen) throws Exception
    {
        // Counts parentheses from the '(' at startParen, each time jumping to whichever of the
        // next '(' or ')' comes first, and returns the index of the ')' that makes the counts
        // equal. For "f(a(b)c)" from 1 it visits the '(' at 3, the ')' at 5 and the ')' at 7, and
        // returns 7. Throws once neither character is left, so an unclosed group fails.
        int indx = startParen;
        int numOpen = 1;
        int numClose = 0;

        do
        {
            int iOpenParen = expr.indexOf('(', indx+1);
            int iCloseParen = expr.indexOf(')', indx+1);
            if (iOpenParen == -1 && iCloseParen == -1)
                throw new Exception("Unterminated parenthetical expression");
            // The two indices can never be equal, since they point at different characters, so >=
            // acts as >.
            if (iOpenParen != -1 && (iCloseParen == -1 || iCloseParen >= iOpenParen))
            {
                indx = iOpenParen;
                numOpen++;
            }
            else
            {
                indx = iCloseParen;
                numClose++;
            }
        }
        while (numOpen != numClose);

        return indx;
    }

    //-----------------------------------------------------------------------------

    static int findEndBrace(String expr, int startBrace) throws Exception
    {
        // Uses the same counting as findEndParen with { and }, and returns the index of the
        // matching '}'.
        int indx = startBrace;
        int numOpen = 1;
        int numClose = 0;

        do
        {
            int iOpenBrace = expr.indexOf('{', indx+1);
            int iCloseBrace = expr.indexOf('}', indx+1);
            if (iOpenBrace == -1 && iCloseBrace == -1)
                throw new Exception("Unterminated brace expression");
            if (iOpenBrace != -1 && (iCloseBrace == -1 || iCloseBrace >= iOpenBrace))
            {
                indx = iOpenBrace;
                numOpen++;
            }
            else
            {
                indx = iCloseBrace;
                numClose++;
            }
        }
        while (numOpen != numClose);

        return indx;
    }

    //-----------------------------------------------------------------------------

    static int findEndBracket(String expr, int startBracket) throws Exception
    {
        // Uses the same counting as findEndParen with [ and ], and returns the index of the
        // matching ']'.
        int indx = startBracket;
        int numOpen = 1;
        int numClose = 0;

        do
        {
            int iOpenBracket = expr.indexOf('[', indx+1);
            int iCloseBracket = expr.indexOf(']', indx+1);
            if (iOpenBracket == -1 && iCloseBracket == -1)
                throw new Exception("Unterminated bracket expression");
            if (iOpenBracket != -1 && (iCloseBracket == -1 || iCloseBracket >= iOpenBracket))
            {
                indx = iOpenBracket;
                numOpen++;
            }
            else
            {
                indx = iCloseBracket;
                numClose++;
            }
        }
        while (numOpen != numClose);

        return indx;
    }

    //-----------------------------------------------------------------------------

    private static boolean s_showSteps = false;
    /**
     * Starts at 10, meaning 10 digits after the point in evalInterval output.
     */
    static int s_precision = 10;
    /**
     * Starts at 10, so literals are read in decimal until setBase changes it.
     */
    static int s_base = 10;
}
