/*
 * Exercises the typed commands (expressions with their result names, variables, user functions,
 * help topics, factor, run, set, listings, the self test and register) through
 * BigCalc.ExecuteCommand via Calc. The last two tests start the console program as a separate JVM
 * through Calc.Console, typing lines and reading output up to each "Enter command: " prompt,
 * because quitting and the repeated notice appear only in that loop. The test that changes
 * precision and base restores 10 and 10 in a finally block.
 */
package com.lanretix.euclid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** The typed commands of both programs, through BigCalc.ExecuteCommand and the console loop. */
public class CommandsTest
{
	@Before
	public void setUp()
	{
		Calc.init();
	}

	@Test
	public void expressionShowsExactAndDecimalResult() throws Exception
	{
		String out = Calc.run("2/3 + 3/4");
		assertTrue(out, out.startsWith("Result (r"));
		// 2/3 + 3/4 = 17/12 = 1 + 5/12, whose decimal 1.41666666666... rounds up at the tenth
		// place.
		assertTrue(out, out.contains(") = 1 + (5 / 12)\nDecimal Approx = 1.4166666667"));
		// The result name, such as r1, is the text inside the first parentheses; both it and
		// "result" then act as variables holding the value.
		String name = out.substring(out.indexOf('(') + 1, out.indexOf(')'));
		assertEquals("1 + (5 / 12)", Calc.value(name));
		assertEquals("1 + (5 / 12)", Calc.value("result"));
		// 255 is an integer, so its output also has the hexadecimal form 0xff.
		assertTrue(Calc.run("255").contains("Hexadecimal = 0xff"));
	}

	@Test
	public void variableIsDefinedAndUsed() throws Exception
	{
		assertEquals("Variable: x = 5", Calc.run("x = 5"));
		assertEquals("10", Calc.value("x * 2"));
	}

	@Test
	public void userFunctionsAreDefinedAndCalled() throws Exception
	{
		assertEquals("Function: f(x) = 2 * x + 1", Calc.run("f(x) = 2 * x + 1"));
		Calc.run("g(a,b) = a + b");
		assertEquals("19", Calc.value("f(9)"));
		assertEquals("4", Calc.value("g(1, 3)"));
		Calc.run("h(t) = f(t) * g(t, 1)");
		assertEquals("35", Calc.value("h(2) + 20"));
		// An extra argument does not throw; the returned text ends with the error message.
		assertTrue(Calc.run("f(1, 2)").endsWith("Too many arguments to function f"));
	}

	@Test
	public void helpAndEachTopic() throws Exception
	{
		assertTrue(Calc.run("help").contains("help functionsb - built-in functions"));
		String[][] topics = {
			{ "about", "Euclid" }, { "arithmetic", "+" }, { "bitwise", "XOR - bitwise XOR" },
			{ "constants", "pi" }, { "functions", "f(x)" }, { "functionsb", "totient" },
			{ "input", "0x" }, { "sets", "addToSet(s, 50)" }, { "matrices", "[" }, { "misc", "" } };
		// Each topic's text must not be the fallback list of topics and must contain its marker;
		// misc's marker is empty, so only the first check applies to it.
		for (String[] topic : topics)
		{
			String text = Calc.run("help " + topic[0]);
			assertFalse(topic[0], text.startsWith("Type one of the following"));
			assertTrue(topic[0] + ": " + text, text.contains(topic[1]));
		}
	}

	@Test
	public void factorCommand() throws Exception
	{
		// 360 = 8 * 9 * 5, printed with exponents for repeated primes.
		assertEquals("360 = 2^3 * 3^2 * 5", Calc.run("factor 360"));
		assertEquals("97 is prime.", Calc.run("factor 97"));
		for (String refused : new String[] { "factor 7/2", "factor {1, 2}" })
		{
			// fail throws an AssertionError, which the catch of Exception does not swallow, so a
			// refused command that returns normally still fails the test.
			try { Calc.run(refused); fail(refused); }
			catch (Exception e) { assertTrue(e.getMessage().startsWith("ERROR: Cannot factor")); }
		}
	}

	@Test
	public void runScriptSkipsBlankAndCommentLines() throws Exception
	{
		// The script holds a comment, a blank line and three commands; run echoes each executed
		// line after ">> " to standard output and returns "Done.".
		File script = Calc.script("# a comment\n\ny = 6\ny * 7\nlast = y + 1");
		String text = Calc.printed(() -> assertEquals("Done.", Calc.run("run " + script.getPath())));
		assertFalse(text, text.contains("comment"));
		assertTrue(text, text.contains(">> y = 6\nVariable: y = 6\n>> y * 7\nResult (r"));
		assertTrue(text, text.contains(") = 42"));
		assertEquals("6", Calc.value("y"));
		// Variables set by the script remain after it ends.
		assertEquals("7", Calc.value("last"));
	}

	@Test
	public void setPrecisionAndBase() throws Exception
	{
		try
		{
			assertEquals("Precision set to 15.", Calc.run("set precision 15"));
			assertEquals(15, Prefs.getPrecision());
			assertEquals("0.142857142857143", Calc.decimal("1/7"));
			// A new start takes the stored precision, for evalInterval's decimals too.
			BigCalc.Init(false);
			String shown = Calc.printed(() -> Calc.run("evalInterval(x/7, 1, 1)"));
			assertTrue(shown, shown.contains("(1 / 7) [0.142857142857143]"));
			assertEquals("Base set to 16.", Calc.run("set base 16"));
			// In base 16, ff is read as 255, so the sum is 256, shown in decimal and as 100 in
			// base 16.
			String out = Calc.run("ff + 1");
			assertTrue(out, out.startsWith("Result (r"));
			assertTrue(out, out.contains(") = 256\nBase 16 Result = 100"));
		}
		finally
		{
			Calc.run("set precision 10");
			Calc.run("set base 10");
		}
	}

	@Test
	public void variablesAndFunctionsAreListed() throws Exception
	{
		// After Calc.init the session has no variables or functions.
		assertEquals("No variables defined.", Calc.run("variables"));
		assertEquals("No functions defined.", Calc.run("functions"));
		Calc.run("x = 5");
		Calc.run("h(t) = t * t");
		assertEquals("x = 5\n", Calc.run("variables"));
		assertEquals("h(t) = t * t\n", Calc.run("functions"));
	}

	@Test
	public void selfTestPasses() throws Exception
	{
		// Runs the self test at 10, 30 and again 10 digits, so lowering the precision after
		// raising it is covered too.
		for (String precision : new String[] { "10", "30", "10" })
		{
			Calc.run("set precision " + precision);
			String out = Calc.run("test");
			assertTrue(out, out.endsWith("Test passed\n\n"));
			assertTrue(out, out.contains("log(20) - log(4) = log(5)\n"));
			assertTrue(out, out.contains("Misc Test\nsqrt(2) = 1.41421356"));
		}
	}

	@Test
	public void registerWithWrongCodeIsRefused() throws Exception
	{
		InputStream oldIn = System.in;
		// One typed line per read, as a terminal hands them over.
		System.setIn(new InputStream() {
			byte[][] m_lines = { "Tester Name\n".getBytes(), "12345\n".getBytes() };
			int m_next = 0;
			public int read() { return -1; }
			public int read(byte[] b, int off, int len) {
				byte[] line = m_lines[m_next++];
				System.arraycopy(line, 0, b, off, line.length);
				return line.length;
			}
		});
		String shown;
		// register returns empty text and prints its prompts; a wrong code must leave the program
		// unregistered with no stored code.
		try { shown = Calc.printed(() -> assertEquals("", Calc.run("register"))); }
		finally { System.setIn(oldIn); }
		assertTrue(shown, shown.contains("---Enter registration code: Incorrect code!"));
		assertFalse(BigCalc.isRegistered());
		assertEquals("", Prefs.getRegCode());
	}

	@Test
	public void quitEndsTheConsoleProgram() throws Exception
	{
		// The Console constructor waits for the first prompt, so the start-up text is already in
		// the output.
		Calc.Console console = new Calc.Console();
		assertTrue(console.m_output.toString().contains("Type 'help' for more information."));
		console.type("quit");
		// quit must end the subprocess within 30 seconds with exit status 0.
		assertTrue(console.m_process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, console.m_process.exitValue());
	}

	@Test
	public void sharewareNoticeAfterCommandsOneNineSeventeen() throws Exception
	{
		Calc.Console console = new Calc.Console();
		String notice = "---This is an unregistered version of Euclid.";
		try
		{
			// Each round types help, which is never followed by the notice, then an expression;
			// the notice follows expression commands 1, 9 and 17, which is where command % 8 == 1.
			for (int command = 1; command <= 17; command++)
			{
				assertFalse(console.type("help").contains(notice));
				String out = console.type(command + " + 1");
				assertTrue(out, out.contains("Result (r"));
				assertEquals("command " + command, command % 8 == 1, out.contains(notice));
			}
		}
		finally { console.m_process.destroy(); }
	}
}
