package com.lanretix.euclid;

public class EuclidHelp {
	
	/** Executes the help command, given the topic of interest */
	public static String executeHelpCommand(String topic) {
		String helpDialog;
		
		// A bare "help" command arrives here as a null topic, and it is checked first so that the
		// equals calls below never run on null.
		if (topic == null)
			helpDialog = helpGeneral();
		else if (topic.equals("bitwise"))
			helpDialog = helpBitwise();
		else if (topic.equals("about"))
			helpDialog = helpAbout();
		else if (topic.equals("arithmetic"))
			helpDialog = helpArithmetic();
		else if (topic.equals("constants"))
			helpDialog = helpConstants();
		else if (topic.equals("misc"))
			helpDialog = helpMisc();
		else if (topic.equals("functions"))
			helpDialog = helpFunctions();
		else if (topic.equals("functionsb"))
			helpDialog = helpBuiltInFunctions();
		else if (topic.equals("input"))
			helpDialog = helpInput();
		else if (topic.equals("sets"))
			helpDialog = helpSets();
		else if (topic.equals("matrices"))
			helpDialog = helpMatrices();
		else
			helpDialog = helpGeneral();
		
		return helpDialog;
	}
	
	/**
	 * Lists the topic keywords that executeHelpCommand accepts; a topic added to the dispatch
	 * chain needs a line here or users won't find it.
	 */
	public static String helpGeneral() {
		// Starts from an empty string and grows it by concatenation, one line per statement, each
		// ending in a newline.
		String output = new String();
		output += "Type one of the following for help on a particular topic:\n";
		output += "\thelp - show this help\n";
		output += "\thelp about - show information about Euclid\n";
		output += "\thelp arithmetic - show arithmetic operators\n";
		output += "\thelp bitwise - show bitwise operators\n";
		output += "\thelp constants - show built-in constants\n";
		output += "\thelp functions - how to define and use functions\n";
		output += "\thelp functionsb - built-in functions\n" ;
		output += "\thelp input - how to input numbers\n";
		output += "\thelp sets - show help about sets\n";
		output += "\thelp matrices - show help about matrices\n";
		output += "\thelp misc - show miscellaneous help topics\n";
		return output;
	}

	/**
	 * Only lists operator symbols; it is reached through the "bitwise" topic.
	 */
	public static String helpBitwise() {
		String helpDialog = new String();
		helpDialog += "Bitwise operators:\n";
		helpDialog += "\t<<  - left shift\n";
		helpDialog += "\t>>  - right shift\n";
		helpDialog += "\t|   - bitwise OR\n";
		helpDialog += "\t&   - bitwise AND\n";
		helpDialog += "\tXOR - bitwise XOR\n";
		helpDialog += "\t~   - bitwise NOT\n";
		return helpDialog;
	}

	/**
	 * Reached through the "about" topic; the first line comes from BigCalc.getCopyrightString,
	 * followed by a blank line before the fixed disclaimer text.
	 */
	public static String helpAbout() {
		String helpDialog = new String();
		helpDialog += BigCalc.getCopyrightString() + "\n";
		helpDialog += "\n";
		helpDialog += "Disclaimer: No guarantee is provided for the accuracy of the results\n";
		helpDialog += "obtained by this program.\n";
		helpDialog += "\n";
		helpDialog += "---This is an unregistered version of Euclid.\n";
		helpDialog += "---Euclid is shareware.  The registration price\n";
		helpDialog += "---is just $10.  To register, or for more info, go to\n";
		helpDialog += "---http://calcsoft.example/Euclid/\n";
		return helpDialog;
	}

	/**
	 * Static text for the "arithmetic" topic; it does not query the evaluator, so new operators
	 * must be added here by hand.
	 */
	public static String helpArithmetic() {
		String helpDialog = new String();
		helpDialog += "Arithmetic operators:\n";
		helpDialog += "\t() - parentheses\n";
		helpDialog += "\t%  - modulus operator\n";
		helpDialog += "\t+  - addition\n";
		helpDialog += "\t-  - subtraction\n";
		helpDialog += "\t*  - multiply\n";
		helpDialog += "\t/  - divide\n";
		helpDialog += "\t^  - exponentiation\n";
		helpDialog += "\t!  - factorial\n";
		return helpDialog;
	}
	
	/**
	 * Lists console commands that are not expressions, such as changing precision or base; reached
	 * through the "misc" topic.
	 */
	public static String helpMisc() {
		String helpDialog = new String();
		helpDialog += "Miscellaenous Help:\n";
		helpDialog += "\tvariables - list all variables\n";
		helpDialog += "\tset precision <digits> - set decimal precision\n";
		helpDialog += "\tset base <base>\n";
		helpDialog += "\tfactor <integer> - factor a number\n";
		helpDialog += "\tregister - register Euclid\n";
		helpDialog += "\tquit - quit Euclid\n";
		return helpDialog;
	}
	
	/**
	 * Reached through the "constants" topic; the text is fixed and is not read from the
	 * evaluator's own constant table.
	 */
	public static String helpConstants() {
		String helpDialog = new String();
		helpDialog += "Constants:\n";
		helpDialog += "\tphi - the golden ratio. It is (1 + sqrt(5)) / 2\n";
		helpDialog += "\tpi - the ratio of a circle's circumference to its diameter\n";
		helpDialog += "\tepsilon - the symbol used for 'e', the natural logarithm\n";
		return helpDialog;
	}
	
	/**
	 * Explains user-defined functions and points to "help functionsb" for the built-in list,
	 * keeping these two screens separate.
	 */
	public static String helpFunctions() {
		String helpDialog = new String();
		helpDialog += "Functions:\n";
		helpDialog += "\tTo define a function, simply type its definition.\n";
		helpDialog += "\tFor example, type: f(x) = 2 * x + 1\n";
		helpDialog += "\tYou can use any number of variables.  For example: g(a,b) = a + b\n";
		helpDialog += "\n";
		helpDialog += "\tUsing functions is easy.  Just do:  f(9) or g(1, 3)\n";
		helpDialog += "\n";
		helpDialog += "\tFor a list of your currently defined functions, type 'functions'\n";
		helpDialog += "\n";
		helpDialog += "\tFor a list of built-in functions, type 'help functionsb'\n";
		return helpDialog;
	}
	
	/**
	 * The order of the functionHelp calls is the order the user sees, and the lone newline appends
	 * create blank lines between groups: general math, primes, logarithms, trigonometry, bit
	 * operations, factoring, sets and matrices.
	 */
	public static String helpBuiltInFunctions() {
		String helpDialog = new String();
		helpDialog += "Built-In Functions:\n";
		helpDialog += functionHelp("sqrt");
		helpDialog += functionHelp("floor");
		helpDialog += functionHelp("ceiling");
		helpDialog += functionHelp("abs");
		helpDialog += functionHelp("gcd");
		helpDialog += functionHelp("lcm");
		helpDialog += functionHelp("choose");
		helpDialog += functionHelp("sigma");
		helpDialog += functionHelp("evalInterval");
		helpDialog += functionHelp("random");
		helpDialog += functionHelp("fibonacci");
		helpDialog += functionHelp("compare");
		helpDialog += functionHelp("max");
		helpDialog += functionHelp("min");
		helpDialog += functionHelp("totient");
		
		// Adding a newline after the last entry of a group prints an empty line, because each
		// functionHelp result already ends in its own newline.
		helpDialog += "\n";
		
		helpDialog += functionHelp("isPrime");
		helpDialog += functionHelp("isProbablyPrime");
		helpDialog += functionHelp("nthPrime");
		helpDialog += functionHelp("nextPrime");
		helpDialog += functionHelp("nearestPrime");
		helpDialog += functionHelp("nearestProbablePrime");
		helpDialog += functionHelp("nextProbablePrime");
		helpDialog += functionHelp("isPerfectSquare");
		helpDialog += "\n";
		
		helpDialog += functionHelp("log");
		helpDialog += functionHelp("lg");
		helpDialog += functionHelp("ln");
		helpDialog += functionHelp("logWithBase");
		helpDialog += "\n";
		
		helpDialog += functionHelp("sin");
		helpDialog += functionHelp("cos");
		helpDialog += functionHelp("tan");
		helpDialog += functionHelp("sec");
		helpDialog += functionHelp("csc");
		helpDialog += functionHelp("cot");
		helpDialog += functionHelp("arcsin");
		helpDialog += functionHelp("arctan");
		helpDialog += functionHelp("arcsec");
		helpDialog += functionHelp("arccsc");
		helpDialog += functionHelp("arccot");
		helpDialog += "\n";
		
		helpDialog += functionHelp("bitCount");
		helpDialog += functionHelp("setBit");
		helpDialog += functionHelp("clearBit");
		helpDialog += functionHelp("toggleBit");
		helpDialog += functionHelp("lowestSetBit");
		helpDialog += functionHelp("testBit");
		helpDialog += "\n";
		
		helpDialog += functionHelp("graph");
		helpDialog += functionHelp("digitCount");
		helpDialog += functionHelp("numFactors");
		helpDialog += functionHelp("primeFactors");
		helpDialog += functionHelp("properFactors");
		helpDialog += functionHelp("partition");
		helpDialog += "\n";
		
		helpDialog += functionHelp("addToSet");
		helpDialog += functionHelp("removeFromSet");
		helpDialog += functionHelp("union");
		helpDialog += functionHelp("intersection");
		helpDialog += functionHelp("isSubset");
		helpDialog += functionHelp("mean");
		helpDialog += functionHelp("median");
		helpDialog += functionHelp("sum");
		helpDialog += functionHelp("contains");
		helpDialog += functionHelp("minInSet");
		helpDialog += functionHelp("maxInSet");
		helpDialog += functionHelp("sizeOfSet");
		helpDialog += functionHelp("nthInSet");
		helpDialog += functionHelp("standardDeviation");
		helpDialog += "\n";
		
		helpDialog += functionHelp("transpose");
		helpDialog += functionHelp("rowReduce");
		// The matrix group is last and is not followed by a blank line, so the screen ends right
		// after the identityMatrix entry.
		helpDialog += functionHelp("identityMatrix");
		
		return helpDialog;
	}
	
	/**
	 * Formats one entry from a function object. For "sqrt", the output is a tab, then the
	 * function's usage text, then " - ", then its description and a newline. Every name passed
	 * here must be one that ExpressionEvaluator.getFunction resolves, because getUsage and getDesc
	 * are called on the result without a check.
	 */
	private static String functionHelp(String functionName) {
		BuiltInFunction f = ExpressionEvaluator.getFunction(functionName);
		return "\t" + f.getUsage() + " - " + f.getDesc() + "\n";
	}
	
	/**
	 * Reached through the "input" topic; it shows one example for each way of writing a number.
	 */
	public static String helpInput() {
		String helpDialog = new String();
		helpDialog += "Entering numbers:\n";
		helpDialog += "\t37.1   - decimal number\n";
		// The suffix after the colon gives the base, so 1001 in base 2 is 8 + 0 + 0 + 1 = 9.
		helpDialog += "\t1001:2 - binary number with decimal value 9\n";
		helpDialog += "\t0x9fa4 - hexadecimal number\n";
		helpDialog += "\t1.0e3  - scientific notation (1.0 x 10^3)\n";
		return helpDialog;
	}

	/**
	 * Reached through the "sets" topic; it shows both the operator forms, which assign a new
	 * value, and the function forms, which the text says change the set in place.
	 */
	public static String helpSets() {
		String helpDialog = new String();
		helpDialog += "Defining a set:\n";
		helpDialog += "\ts = {} (empty set)\n";
		helpDialog += "\ts = {20, 30, 40}\n";
		helpDialog += "To add or remove a member from a set:\n";
		helpDialog += "\ts = s + 50 (adds the element 50)\n";
		helpDialog += "\ts = s - 40 (removes the element 40, if any)\n";
		helpDialog += "Or you can use the functions:\n";
		helpDialog += "\taddToSet(s, 50) (modifies s in place)\n";
		helpDialog += "\tremoveFromSet(s, 40) (modifies s in place)\n";
		helpDialog += "You can also add or subtract sets:\n";
		helpDialog += "\ts = s + {50, 60, 70}\n";
		helpDialog += "\ts = s - {20, 30}\n";
		return helpDialog;
	}
	
	/**
	 * Reached through the "matrices" topic; it covers matrix literals, identityMatrix and the
	 * supported operators.
	 */
	public static String helpMatrices() {
		String helpDialog = new String();
		helpDialog += "Defining a matrix:\n";
		// In the literal syntax a semicolon ends a row, so [10, 20; 30, 40] is a 2x2 matrix with
		// rows 10 20 and 30 40.
		helpDialog += "\tM = [10, 20; 30, 40] (commas separate values; semicolons separate rows)\n";
		helpDialog += "\tM = identityMatrix(5) (creates a 5x5 identity matrix)\n";
		helpDialog += "Matrix operations:\n";
		helpDialog += "\tM = A * B (multiply two matrices)\n";
		helpDialog += "\tM = A + B (add two matrices)\n";
		helpDialog += "\tM = A - B (subtract two matrices)\n";
		helpDialog += "\tM = v * A (multiply a scalar by a matrix)\n";
		return helpDialog;
	}
}
