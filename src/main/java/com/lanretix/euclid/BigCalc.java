/*
 * Runs a text calculator whose static state (variable and function tables, precision, output base,
 * registration flag and Swing flag) is shared by every command. Init must run before any command,
 * since it loads preferences and creates the two tables that it hands to ExpressionEvaluator.
 * ExecuteCommand picks a command by the input's prefix or, failing that, evaluates the input as an
 * expression or a definition and returns the result as text. main and script runs both feed lines
 * through ExecuteCommand, and showText sends output to the console or to EuclidFrame. A licence
 * check and a repeating shareware notice wrap the loop.
 */
package com.lanretix.euclid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
  * This class runs a simple command-line BigDecimal calculator and interpreter.
  * It performs arbitrary precision decimal and integer arithmetic.
  */



public class BigCalc
{
	/**
	 * Created by Init and passed to ExpressionEvaluator, so names defined through
	 * ParseVariableDefinition are the ones later expressions see; ShowVariables lists this same
	 * table.
	 */
	static VarTable s_varTable;
	/**
	 * Shared with the evaluator in the same way: ParseFunctionDefinition adds to it and
	 * ShowFunctions reads it.
	 */
	static FunctionTable s_functionTable;
	/**
	 * Numbers the names r0, r1 and so on given to plain expression results; it starts at zero,
	 * only grows, and Init leaves it unchanged.
	 */
	static int s_resultIndex;

	/**
	 * Console loop: reads up to 999 bytes per prompt, skips empty lines and lines starting with
	 * '#', and prints what ExecuteCommand returns; a thrown exception is printed by its message
	 * and the loop carries on.
	 */
	public static void main(String[] args)
	{
		byte[] a_str = new byte[999];
		int count_nBytes = 0;
		// When the expiry check reports true, the notice is printed and the process exits before
		// any state is set up.
		if(hasPastExpirationDate())
		{
			System.out.println(getExpirationMessage());
			ExecuteQuitCommand();
		}
		// Passing false makes showText write to the console; it also loads the registration state
		// that the welcome message reads.
		Init(false);
		System.out.println(getWelcomeMessage());
		// i never changes, so the loop ends only through ExecuteQuitCommand calling System.exit.
		int i = 1;
		while(i == 1)
		{
			System.out.print("Enter command: ");
			try { count_nBytes = System.in.read(a_str, 0, 999); }
			catch(Exception ex) { }
			// The end of the input ends the program, as quit does.
			if(count_nBytes == -1) ExecuteQuitCommand();
			// The last byte read, normally the line's newline, is left out of the command text.
			String input = new String(a_str, 0, count_nBytes - 1);;
			if(input.length() == 0 || input.charAt(0) == '#')
				continue;
			try
			{
				String strRaw = ExecuteCommand(input);
				System.out.println(strRaw);
				// Help output is never followed by the shareware notice; every other command that
				// returns normally gives sharewareNotice a chance to print.
				if(!input.startsWith("help"))
					sharewareNotice();
			}
			catch(Exception e) { System.out.println(e.getMessage()); }
		}
	}

	public static boolean hasPastExpirationDate()
	{
		// Always false, so main never takes the expiry path.
		return false;
	}

	public static String getExpirationMessage()
	{
		String strRaw = "=== This version of Euclid has expired!\n";
		strRaw += "===\n";
		strRaw += "=== Please download the latest version from\n";
		strRaw += "=== http://euclid-calc.example/Euclid/";
		return strRaw;
	}

	/**
	 * Initialize all state variables.
	 */
	public static void Init(boolean usingSwing)
	{
		// Set first, because the flag decides below whether EuclidFrame is told of the
		// registration state and later decides where showText writes.
		BigCalc.setSwing(usingSwing);

		// Prefs is initialised before the registration check because checkRegistration reads the
		// stored user name and code from it.
		Prefs.init();
		s_registered = checkRegistration();
		if(s_usingSwing)
		{
			EuclidFrame.registeredChanged();
		}

		// The stored precision is handed to the evaluator just after its init call; the set
		// precision command later updates both in the same way.
		s_precision = Prefs.getPrecision();
		ExpressionEvaluator.init();
		ExpressionEvaluator.setPrecision(s_precision);
		// New tables replace any earlier ones, so calling Init again discards all user variables
		// and functions.
		s_varTable = new VarTable();
		ExpressionEvaluator.useVarTable(s_varTable);
		s_functionTable = new FunctionTable();
		ExpressionEvaluator.useFunctionTable(s_functionTable);

	} // Init

	/**
	 * Returns the "welcome" message to be printed to the console when the app starts.
	 */
	public final static String getWelcomeMessage()
	{
		String result = new String();
		result += "\n";
		result += getCopyrightString() + "\n";
		result += "\n";
		// Registered users see their stored name; others are pointed to help.
		if(isRegistered())
		  result += "This copy of Euclid is registered to: " + Prefs.getUserName() + "\n";
		else
		  result += "Type 'help' for more information.\n";
		return result;
	} // getWelcomeMessage

	public final static String getCopyrightString()
	{
	  return "Euclid " + getVersionString() + " Copyright 2003-2006 Jordan P. Sample";
	}

	/**
	 * Returns the version of the software.
	 */
	public final static String getVersionString()
	{
		return "2.0";
	} // getVersionString

	/**
	 * This is the test suite to ensure basic functionality of the expression evaluator.
	 */
	public static String runTests() throws Exception
	{
	   // Each test line compares an evaluated expression with an evaluated expected value; a
	   // mismatch makes test print the failure and exit the whole process, so reaching the end
	   // means no comparison failed.
	   String strRaw = new String();

		// The result is discarded; the call only runs BigIntegerUtils.GCD once before the checks.
		BigIntegerUtils.GCD(new BigInteger("10"), new BigInteger("15"));


		strRaw += "Basic Arithmetic Test" + "\n";
		strRaw += test("1 + 1", "2");
		strRaw += test("5 - 13", "-8");
		strRaw += test("2 * 3", "6");
		strRaw += test("21 / 3", "7");
		strRaw += test("25 - 10 - 10", "5");
		strRaw += test("231.17 - 17.15", "214.02");
		strRaw += test("0-17.6", "-17.6");
		strRaw += "\n";
		strRaw += "Rational Test" + "\n";
		strRaw += test("2/3 + 3/4", "17/12");
		strRaw += test("2/18 + 1/3", "4/9");
		strRaw += test("4 / 5 - 1/15", "11/15");
		strRaw += test("1 / 5 - 7 / 15", "-4/15");
		strRaw += test("(1 / 6) * (2 / 9)", "1/27");
		strRaw += test("(1 / 6) / (2 / 9)", "3/4");
		strRaw += "\n";
		strRaw += "Exponentiation Test" + "\n";
		strRaw += test("(2 / 5) ^ 6", "64/15625");
		strRaw += test("2 ^ 10", "1024");
		strRaw += test("3 ^ 7", "2187");
		// Irrational results are scaled and floored so that exact comparison works: 2^0.01 is
		// about 1.00695, and times 100000 it floors to 100695.
		strRaw += test("floor((2^0.01)*100000)", "100695");
		strRaw += test("10 ^ 0", "1");
		// The expected text is evaluated too, so "1 / 10" is compared as the number one tenth,
		// whatever its spacing.
		strRaw += test("10 ^ -1", "1 / 10");
		strRaw += test("10 ^ -2", "1 / 100");
		strRaw += "\n";

		strRaw += "GCD and LCM Test" + "\n";
		strRaw += test("gcd(10, 15)", "5");
		strRaw += test("lcm(10, 15)", "30");
		strRaw += "\n";

		strRaw += "Totient Test" + "\n";
		strRaw += test("totient(6)", "2");
		strRaw += test("totient(12)", "4");
		// The expected value is itself an expression, which checks totient as multiplicative over
		// coprime factors: 612 = 4 × 153, 153 = 9 × 17 and 1001 = 7 × 11 × 13.
		strRaw += test("totient(612)", "totient(4) * totient(153)");
		strRaw += test("totient(153)", "totient(9) * totient(17)");
		strRaw += test("totient(1001)", "totient(7) * totient(11) * totient(13)");
		strRaw += "\n";

		strRaw += "Trigonometry Test" + "\n";
		strRaw += test("floor(sin(pi/180) * 1000000000)", "17452406");
		strRaw += test("floor(cos(2 * pi/180) * 10000000)", "9993908");
		strRaw += test("floor(tan(3 * pi/180) * 1000000000)", "52407779");
		strRaw += test("floor(csc(4 * pi/180) * 1000)", "14335");
		strRaw += test("floor(sec(5 * pi/180) * 1000)", "1003");
		strRaw += test("floor(cot(6 * pi/180) * 1000)", "9514");
		strRaw += "\n";

		strRaw += "Radicals Test" + "\n";
		strRaw += test("floor(sqrt(2) * 10000)", "14142");
		strRaw += test("floor(sqrt(0.5) * 10000)", "7071");
		strRaw += "\n";

		strRaw += "Logarithm Test" + "\n";
		strRaw += test("log(10)", "1");
		strRaw += test("log(1000)", "3");
		strRaw += test("log(0.001)", "-3");
		strRaw += test("log(2) + log(5)", "1");
		strRaw += test("log(20) - log(4)", "log(5)");
		strRaw += "\n";

		strRaw += "Function Test" + "\n";
		strRaw += test("g(a, b) = a + b", null);
		strRaw += "\n";

		strRaw += "Bitwise Operators" + "\n";
		// Hex expectations are compared as numbers: 1 << 4 is 16, which is 0x10.
		strRaw += test("1 << 4", "0x10");
		strRaw += test("0xfeed >> 4", "0xfee");
		// Digit by digit, f&f = f, e&0 = 0, 0&f = 0 and d&d = d, giving 0xf00d.
		strRaw += test("0xfe0d & 0xf0fd", "0xf00d");
		strRaw += test("0xfe0d | 0xf0fd", "0xfefd");
		strRaw += test("0xf842 XOR 0xf113", "0x951");
		strRaw += test("~0x00ff00ff", "0xff00ff00");
		strRaw += "\n";

		strRaw += test("numFactors(28)", "6");
		strRaw += test("partition(4)", "5");
		strRaw += "\n";

		strRaw += "Misc Test" + "\n";
		// epsilon is 1 / 10^precision, so with the default precision of 10 it is 1/10000000000;
		// the range returned for sqrt(2) is printed to that many digits.
		BigRational r_epsilon = BigRational.multiplicativeInverse(BigIntegerUtils.power(10, s_precision));
		RationalRange r_root2 = BigIntegerUtils.squareRoot(BigIntegerUtils.TWO, r_epsilon);
		strRaw += "sqrt(2) = " + r_root2.toDecimalString(s_precision) + "\n";

		// a1 and a2 differ only in their first argument and a3 also changes the second, so the two
		// printed sums show add on values that share those arguments and on one that does not.
		AlgebraicNumber a1 = AlgebraicNumber.multipleOfRoot(new BigRational("11.2"), new BigRational("2"), new BigRational("1/2"));
		AlgebraicNumber a2 = AlgebraicNumber.multipleOfRoot(new BigRational("0.8"), new BigRational("2"), new BigRational("1/2"));
		AlgebraicNumber a3 = AlgebraicNumber.multipleOfRoot(new BigRational("0.8"), new BigRational("3"), new BigRational("1/2"));
		strRaw += a1.toString() + " +\n";
		strRaw += a2.toString() + " =\n";
		AlgebraicNumber sum12 = a1.add(a2);
		strRaw += sum12.toString() + "\n";
		strRaw += a1.toString() + " +\n";
		strRaw += a2.toString() + " +\n";
		strRaw += a3.toString() + " =\n";
		AlgebraicNumber sum123 = a1.add(a2).add(a3);
		strRaw += sum123.toString() + "\n";

		strRaw += "\nTest passed\n\n";
		return strRaw;
	}

	/**
	 * Process a single input string and return a raw string representing the output.
	 */
	public static String ExecuteCommand(String strInput) throws Exception
	{
		String strResult = null;
		int input_nChars = strInput.length();

		// Prefixes are tried in this order and the first match wins, so any input starting with
		// "factor" is a factor command; text matching none of them is treated as math.
		if(strInput.startsWith("help"))
		{
			String helpCommand = null;
			// After "help " (five characters) the rest names a topic; plain "help" passes null.
			if(input_nChars > 5)
			  helpCommand = strInput.substring(5, input_nChars);
			strResult = EuclidHelp.executeHelpCommand(helpCommand);
		}

		else if(strInput.startsWith("factor"))
		{
			// Skips "factor " (seven characters); the remainder is evaluated as an expression and
			// then factored.
			strResult = ExecuteFactorCommand(strInput.substring(7, input_nChars));
		}

		else if(strInput.startsWith("run"))
		{
			strResult = ExecuteRunCommand(strInput.substring(4, input_nChars));
		}

		else if(strInput.startsWith("set "))
		{
			// The trailing space is part of the match, so "settings" does not reach this branch.
			strResult = ExecuteSetCommand(strInput.substring(4, input_nChars));
		}

		else if(strInput.startsWith("variables"))
		{
			strResult = ShowVariables();
		}

		else if(strInput.startsWith("functions"))
		{
			strResult = ShowFunctions();
		}

		else if(strInput.startsWith("quit"))
		{
			strResult = ExecuteQuitCommand();
		}

		else if(strInput.startsWith("test") && input_nChars < 6)
		{
			strResult = runTests();
		}

		else if(strInput.startsWith("register"))
		{
		  register();
		  // Empty because register prints its own prompts and messages.
		  strResult = "";
		}

		else
		{
			// The first '=' decides the form: input without one is a plain expression, and input
			// with one is a variable or function definition.
			int n_equalSign = strInput.indexOf('=');
			if(n_equalSign == -1) // plain expression, no assignment
			{
				try
				{
					// The index moves on before evaluation, so a failing expression still uses up
					// its name: if r3 fails, the next success is r4.
					String resultName = new String("r");
					resultName += s_resultIndex;
					s_resultIndex++;

					// The evaluator receives the rN name along with the expression text.
					MathValue result = ExpressionEvaluator.evalAndStoreResult(strInput, resultName);
					strResult = "Result (" + resultName + ") = ";
					strResult += result.toString();

					// Show base if it's not base 10.
					if(s_base != 10)
					{
					  strResult += "\nBase " + s_base + " Result = ";
					  strResult += result.toString(s_base);
					}

					// Only scalar results are cast to BigNumber; hex form is added when the number
					// reports itself as hex, and non-integers also get a decimal expansion to
					// s_precision digits, labelled by toDecimalString as approximate or exact.
					if(result.isScalar())
					{
						BigNumber bdResult = (BigNumber)result;
						if(bdResult.isHexNumber())
						{
							strResult += "\nHexadecimal = " + bdResult.toHexString();
						}
						if(!bdResult.isInteger())
						{
							strResult += "\nDecimal ";
							strResult += bdResult.toDecimalString(s_precision,
								"Approx = ", "Value = ");
						}
					}
				}
				catch(Exception e)
				{
					// The error becomes the returned text, so a script run keeps going past a bad
					// expression instead of stopping.
					strResult = "Error evaluating expression:  ";
					strResult += e.getMessage();
					e.printStackTrace();
				}
			} // if(strInput.indexOf('=') == -1)

			else
			{
				// For "g(a, b) = a + b" the left side is "g(a, b)" and the right side is "a + b";
				// ParseEquation decides which kind of definition it is.
				String strVarName = strInput.substring(0, n_equalSign).trim();
				String strValue = strInput.substring(n_equalSign + 1, input_nChars).trim();
				try { strResult = ParseEquation(strVarName, strValue); }
				catch(Exception ex1) { strResult = "Error evaluating equation:  " + ex1.getMessage(); }

			} // variable definition or function definition

		  // Runs after every math or definition input, whether or not it succeeded, since both
		  // branches catch their own errors.
		  ExpressionEvaluator.clearEvalTable();

		} // just math and equations

		return strResult;
	} // ExecuteCommand

	//
	// Handle the sharewareNotice, asking the user to pay for
	// the software.  The notice is shown after the first command
	// and then after every eighth command thereafter.
	//
	private static void sharewareNotice()
	{
		// Trace of the counter: call 1 makes it 1 and prints; calls 2 to 7 store 2 to 7; call 8
		// reduces 8 to 0; call 9 makes it 1 and prints again.
		if(isRegistered()) return;

		s_sharewareNoticeCount++;

		if(s_sharewareNoticeCount != 1)
		{
			s_sharewareNoticeCount %= SHAREWARE_NOTICE_FREQUENCY;
			return;
		}

		String strNotice = getSharewareMessage();
		System.out.print(strNotice);
	}

	public static boolean register()
	{
		// Under Swing the frame handles registration; on the console, two lines are read for the
		// user name and the code.
		if(s_usingSwing) return EuclidFrame.register();
		System.out.print(getUserNamePrompt());
		String userName = readInputLine();
		System.out.print(getRegisterPrompt());
		String regCode = readInputLine();
		if(isValidKey(userName, regCode))
		{
			System.out.println(getRegisterThanksMessage());
			// Stores the pair in Prefs and sets the flag, so checkRegistration in Init finds it on
			// the next start.
			register(userName, regCode);
			return true;
		}
		System.out.println(getWrongCodeMessage());
		return false;
	}

	public static void register(String userName, String regCode)
	{
		// Invalid pairs are ignored without error, so callers need not validate first.
		if(!isValidKey(userName, regCode)) return;

		Prefs.setUserName(userName);
		Prefs.setRegCode(regCode);
		s_registered = true;
		if(s_usingSwing) {
			EuclidFrame.registeredChanged();
		}
	}

	public static String getRegisterThanksMessage()
	{
		return "Thank you for registering!";
	}
	public static String getWrongCodeMessage()
	{
		return "Incorrect code!";
	}

	public static boolean checkRegistration()
	{
		return isValidKey(Prefs.getUserName(), Prefs.getRegCode());
	}
	public static boolean isRegistered()
	{
		return s_registered;
	}
	/**
	 * Names shorter than five characters are rejected. The expected code is the decimal text of
	 * the name's hash modulo MASK_PRIMARY, and regCode must match that string exactly, so extra
	 * spaces make it fail.
	 */
	public static boolean isValidKey(String userName, String regCode)
	{
		final long MASK_950 = 0xfffffffff0000000L;
		final long MASK_PRIMARY = 91378537L;

		long l_sum = 0;
		int length = userName.length();
		if(length < 5) return false;

		// hash the user name, folding bits above the low 28 back in
		for(int i = 0; i < length; i++)
		{
			int n_letter = userName.charAt(i);
			// Each character shifts the sum four bits; any bits that reach position 28 or above
			// are XORed back in lower down and then cleared, so the sum stays below 2^28 and never
			// goes negative.
			l_sum <<= 4;
			l_sum += n_letter;
			long l_extraBits = l_sum & MASK_950;
			if(l_extraBits != 0)
			{
				l_sum ^= (l_extraBits >> 24);
				l_sum ^= l_extraBits;
			}
		}

		// Because of that bound, the remainder fits in an int and converts to a non-negative
		// decimal string.
		String strCode = Integer.toString((int)(l_sum % MASK_PRIMARY));
		return regCode.equals(strCode);
	}

	static String getRegisterPrompt()
	{
		return "---Enter registration code: ";
	}

	static String getUserNamePrompt()
	{
		return "---Enter user name: ";
	}

	private static String readInputLine()
	{
		byte[] a_str = new byte[999];
		int count_nBytes = 0;
		// Reads one console line the same way main does, leaving out its final byte.
		try { count_nBytes = System.in.read(a_str, 0, 999); }
		catch(Exception ex) { }
		String input = new String(a_str, 0, count_nBytes - 1);;
		return input;
	}

	static String getSharewareMessage()
	{
		String strNotice = "---This is an unregistered version of Euclid.\n";
		strNotice += "---Euclid is shareware.  The registration price\n";
		strNotice += "---is just $10.  To register, or for more info, go to\n";
		strNotice += "---http://euclid-calc.example/Euclid/\n";
		return strNotice;
	}

	static String getSharewareContinueKey()
	{
		return s_sharewareContinueKey;
	}

	public static String ParseEquation(String strVarName, String strValue) throws Exception
	{
		String result;
		// A '(' anywhere in the left side makes it a function definition.
		int n_openParen = strVarName.indexOf('(');
		if(n_openParen == -1) // variable definition
		{
			result = ParseVariableDefinition(strVarName, strValue);
		}
		else // function definition
		{
			result = ParseFunctionDefinition(strVarName, strValue);
		}
		return result;
	}

	public static String ParseVariableDefinition(String strVarName, String strValue) throws Exception
	{
		strVarName = strVarName.trim();
		strValue = strValue.trim();
		// The value is evaluated once, at definition time, and the table stores that result rather
		// than the text, so later changes to other variables do not update it.
		MathValue result = ExpressionEvaluator.eval(strValue);
		String strResult = "Variable: " + strVarName + " = " + result.toString();
		s_varTable.add(strVarName, result);
		return strResult;
	}

	public static String ParseFunctionDefinition(String strVarName, String strValue) throws Exception
	{
		// The name is the text before the first '(' and the arguments are the text up to the first
		// ')'; for "g(a, b)" that gives "g" and "a, b". The body is stored as text, unevaluated.
		int n_openParen = strVarName.indexOf('(');
		int n_closeParen = strVarName.indexOf(')');
		String strFuncName = strVarName.substring(0, n_openParen).trim();
		String strArgs = strVarName.substring(n_openParen + 1, n_closeParen).trim();
		String strBody = strValue.trim();
		String strResult = "Function: " + strFuncName + "(" + strArgs + ") = " + strBody;
		s_functionTable.add(strFuncName, strArgs, strBody);
		return strResult;
	}

	public static String ExecuteSetCommand(String strCommand)
	{
		String strResult = new String();

		strCommand = strCommand.trim();
		int setCommand_nChars = strCommand.length();
		// For "set base 16" the command here is "base 16", which splits at the first space into
		// "base" and "16"; a setting name other than precision or base returns an empty string.
		int n_space = strCommand.indexOf(' ');
		String strSetVar = strCommand.substring(0, n_space);
		String strParam = strCommand.substring(n_space, setCommand_nChars).trim();

		if(strSetVar.equals("precision"))
		{
			setPrecision(strParam);
			strResult += "Precision set to " + strParam + ".";
		}

		else if(strSetVar.equals("base"))
		{
			setBase(strParam);
			strResult += "Base set to " + strParam + ".";
		}

		return strResult;
	} // ExecuteSetCommand

	public static String ExecuteRunCommand(String strCommand) throws Exception
	{
		File f_script = new File(strCommand);
		return executeRunCommand(f_script);
	}

	/**
	 * Each byte becomes one character of the line; every non-empty line not starting with '#' is
	 * echoed and run through ExecuteCommand. An exception closes the file and is rethrown, which
	 * ends the script.
	 */
	public static String executeRunCommand(File f_script) throws Exception
	{
		FileInputStream in_file = null;
		try { in_file = new FileInputStream(f_script); }
		catch(IOException ex)
		{
			throw new Exception("The file " + f_script.getName() + " could not be opened for reading.");
		}

		showText("Executing script: " + f_script.getName());
		boolean b_done = false;
		while(!b_done)
		{
			String line = "";
			int c;
			while(true)
			{
				c = in_file.read();
				// Byte 10 ends a line. Text after the last newline is the last line.
				if(c==10 || c==-1) break;
				line += (char)c;
			}
			// A final line with no trailing newline is still run before the loop stops.
			if(c==-1) b_done = true;
			if(line.length() > 0 && line.charAt(0) != '#')
			{
				showText(">> " + line);
				try { showText(ExecuteCommand(line)); }
				catch(Exception e) { in_file.close(); throw e; }
			}
		}

		in_file.close();
		return "Done.";
	}

	public static void setPrecision(String strPrecision)
	{
	   // Parsing comes first, so a non-numeric argument throws before Prefs or the evaluator is
	   // touched.
	   s_precision = Integer.parseInt(strPrecision);
	   Prefs.setPrecision(s_precision);
	   ExpressionEvaluator.setPrecision(s_precision);
	}

	public static void setBase(String strBase)
	{
	  // Unlike precision, the base is not saved to Prefs, so each new run starts again at 10.
	  s_base = Integer.parseInt(strBase);
	  ExpressionEvaluator.setBase(s_base);
	}

	/**
	 * Decomposes an integer into its prime factors and returns the result as text.
	 * If the number is prime, a message saying so is returned.
	 */
	public static String ExecuteFactorCommand(String strCommand) throws Exception
	{
		String result = new String();
		// Any expression is allowed here; the checks below reject vectors and non-integers.
		MathValue value = ExpressionEvaluator.eval(strCommand);
		if(!value.isScalar())
			throw new Exception("ERROR: Cannot factor non-scalars.");
		BigNumber bd = (BigNumber)value;
		if(!bd.isInteger())
			throw new Exception("ERROR: Cannot factor non-integers.");

		BigInteger bigInt = bd.toInteger();
		Vector v_factors = BigIntegerUtils.factor(bigInt);
		// Each element is a pair of the form [base, exponent]. A single pair with an exponent of
		// at most one is reported as prime, so a list holding only [13, 1] prints "13 is prime".
		if(v_factors.size() == 1 && ((BigInteger [])v_factors.elementAt(0))[1].compareTo(BigInteger.ONE) <= 0)
		{
			result += bigInt.toString() + " is prime.";
			return result;
		}

		result += bigInt.toString() + " = ";
		int n_factors = v_factors.size();
		for(int i = 0; i < n_factors; i++)
		{
			BigInteger [] factor = (BigInteger [])v_factors.elementAt(i);
			// An exponent of one is printed without "^", so [[2, 2], [3, 1]] prints "12 = 2^2 *
			// 3".
			if(factor[1].compareTo(BigInteger.ONE) == 0)
				result += factor[0].toString();
			else
				result += factor[0].toString() + "^" + factor[1].toString();

			if(i < n_factors - 1) result += " * ";
		}
		return result;
	} // ExecuteFactorCommand

	public static String ShowVariables() throws Exception
	{
		String strResult = new String();
		boolean b_defined = false;
		// Output follows the table's key order, one "name = value" line per variable.
		Enumeration keys = s_varTable.getKeys();
		while(keys.hasMoreElements())
		{
			String strVarName = (String)keys.nextElement();
			MathValue value = s_varTable.lookup(strVarName);
			strResult += strVarName + " = " + value.toString() + "\n";
			b_defined = true;
		} // iterate over variables
		if(!b_defined)
		  strResult += "No variables defined.";
		return strResult;
	}

	public static String ShowFunctions()
	{
		String strResult = new String();
		boolean b_defined = false;
		Enumeration keys = s_functionTable.getKeys();
		while(keys.hasMoreElements())
		{
			String strFuncName = (String)keys.nextElement();
			Function func = s_functionTable.getFunction(strFuncName);
			strResult += func.toString() + "\n";
			b_defined = true;
		}
		if(!b_defined)
		  strResult += "No functions defined.";
		return strResult;
	}

	public static String ExecuteQuitCommand()
	{
		// System.exit does not return; the return statement only satisfies the String result type.
		System.exit(0);
		return null;
	}

	public static String test(String expression, String answer)
	{
		String strResult = new String();
		try
		{
			// Both the expression and its expected answer go through the same evaluator; a
			// mismatch prints the failure and exits with status 0, and any exception makes the
			// result null.
			MathValue result = ExpressionEvaluator.eval(expression);
			MathValue answerMathValue = ExpressionEvaluator.eval(answer);
			strResult += expression + " = " + result.toString() + "\n";
			if(!result.equals(answerMathValue))
			{
				strResult += "ERROR!!!  Correct answer = " + answerMathValue.toString() + "\n";
				System.out.println(strResult);
				System.exit(0);
			}
		}
		catch(Exception e)
		{
			strResult = null;
		}
		return strResult;
	}

	public static String printResult(String expression)
	{
		String result = new String();
		try
		{
			// Same formatting as test but with no comparison; any evaluation error gives null.
			MathValue value = ExpressionEvaluator.eval(expression);
			result = expression + " = " + value.toString() + "\n";
		}
		catch(Exception e) { result = null; }
		return result;
	}

	public static void showText(String text)
	{
		// The flag set by Init decides whether text goes to the frame or to standard output.
		if(s_usingSwing)
			EuclidFrame.showText(text);
		else // console
			System.out.println(text);
	}

	static void setSwing(boolean bSwing)
	{
		s_usingSwing = bSwing;
	}

	/**
	 * Defaults that apply until Init loads the stored precision or a set command changes either
	 * value.
	 */
	static int s_precision = 10;
	static int s_base = 10;
	/**
	 * Cycles through 0 to 7 as sharewareNotice reduces it modulo SHAREWARE_NOTICE_FREQUENCY.
	 */
	private static int s_sharewareNoticeCount = 0;
	private static String s_sharewareContinueKey = null;
	private static boolean s_registered = false;
	private static boolean s_usingSwing = false;

	static final int SHAREWARE_NOTICE_FREQUENCY = 8;
}
