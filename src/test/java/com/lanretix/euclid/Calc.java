package com.lanretix.euclid;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Test helpers: typed commands through BigCalc, and the console program as a subprocess.
 */
class Calc
{
	/** A fresh console session, as BigCalc.main starts it. */
	static void init()
	{
		BigCalc.Init(false);
		BigCalc.setPrecision("10");
		BigCalc.setBase("10");
	}

	static String run(String command) throws Exception
	{
		return BigCalc.ExecuteCommand(command);
	}

	/** The result text of an expression, as shown after "Result (rN) = ". */
	static String value(String expression) throws Exception
	{
		String out = run(expression);
		assertTrue(expression + " gave " + out, out.startsWith("Result ("));
		String value = out.substring(out.indexOf(") = ") + 4).split("\n(Hexadecimal|Decimal|Base) ")[0];
		return value.trim();
	}

	/** The "Decimal Approx/Value" digits of an expression. */
	static String decimal(String expression) throws Exception
	{
		String out = run(expression);
		int at = out.indexOf("Decimal ");
		assertTrue(expression + " gave " + out, at >= 0);
		String line = out.substring(at).split("\n")[0];
		return line.substring(line.indexOf("= ") + 2);
	}

	/** A step of a test that may print to standard output. */
	interface Action
	{
		void run() throws Exception;
	}

	/** What the action printed to standard output, as the console would show it. */
	static String printed(Action action) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown));
		try { action.run(); }
		finally { System.setOut(old); }
		return shown.toString();
	}

	/** A temporary script file holding text. */
	static File script(String text) throws Exception
	{
		File script = File.createTempFile("euclid", ".txt");
		script.deleteOnExit();
		FileWriter w = new FileWriter(script);
		w.write(text);
		w.close();
		return script;
	}

	/** Starts a JVM with this build's classes, its preferences kept under target/. */
	static Process java(String mainClass, String... args) throws Exception
	{
		String[] cmd = new String[5 + args.length];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-Djava.util.prefs.userRoot=target/prefs";
		cmd[2] = "-cp";
		cmd[3] = "target/classes" + File.pathSeparator + "target/test-classes";
		cmd[4] = mainClass;
		System.arraycopy(args, 0, cmd, 5, args.length);
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/** The console program, driven one typed line per prompt. */
	static class Console
	{
		final Process m_process = java("com.lanretix.euclid.BigCalc");
		final StringBuffer m_output = new StringBuffer();

		Console() throws Exception
		{
			Thread reader = new Thread() {
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(m_process.getInputStream()));
						int c;
						while ((c = in.read()) != -1) m_output.append((char)c);
					} catch (Exception e) { }
				}
			};
			reader.setDaemon(true);
			reader.start();
			waitForPrompts(1);
		}

		int prompts()
		{
			return m_output.toString().split("Enter command: ", -1).length - 1;
		}

		void waitForPrompts(int count) throws Exception
		{
			long end = System.currentTimeMillis() + 30000;
			while (prompts() < count && m_process.isAlive() && System.currentTimeMillis() < end)
				Thread.sleep(20);
		}

		/** Types a line and returns what the program printed up to its next prompt. */
		String type(String line) throws Exception
		{
			int before = prompts();
			int start = m_output.length();
			OutputStream out = m_process.getOutputStream();
			out.write((line + "\n").getBytes());
			out.flush();
			waitForPrompts(before + 1);
			return m_output.substring(start);
		}
	}
}
