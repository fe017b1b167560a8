/*
 * Drives the Swing program in this JVM: start opens EuclidFrame once for the whole class, and
 * helpers find frames, dialogs and widgets by type and label, click them on the event thread and
 * wait for it with settle. The tests share that one frame, its transcript and the counters
 * s_commands and s_notices, which type updates to record after which counted command the shareware
 * dialog appeared; assertions therefore use contains and endsWith. Quitting is checked in a
 * separate JVM running this class's main, since it ends the process.
 */
package com.lanretix.euclid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Swing program, started by EuclidFrame.main and driven through its own widgets. */
public class SwingTest
{
	/**
	 * The main frame, found by its title once start has shown it.
	 */
	static EuclidFrame s_main;
	/**
	 * Counts typed lines that do not start with "help" across all tests, the same commands the
	 * notice is counted against.
	 */
	static int s_commands = 0;
	/**
	 * The values of s_commands at which the shareware dialog appeared, in order.
	 */
	static List<Integer> s_notices = new ArrayList<Integer>();

	@BeforeClass
	public static void start() throws Exception
	{
		EuclidFrame.main(new String[0]);
		settle();
		s_main = (EuclidFrame)frame("Euclid");
	}

	static void settle() throws Exception
	{
		// invokeAndWait on an empty task returns only after every event queued before it has run.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
	}

	static Frame frame(String title)
	{
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals(title) && f.isShowing()) return f;
		return null;
	}

	static <T> T find(Container in, Class<T> type, String text)
	{
		for (Component c : in.getComponents())
		{
			// A null text returns the first component of the type, depth first; a non-null text
			// casts to AbstractButton, so a label may only be given when searching for buttons.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())))
				return type.cast(c);
			if (c instanceof Container)
			{
				T found = find((Container)c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static JDialog dialog() throws Exception
	{
		settle();
		// Returns the first showing JDialog, or null when none is open.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) return (JDialog)w;
		return null;
	}

	static String message(JDialog d)
	{
		JOptionPane pane = find(d, JOptionPane.class, null);
		// The option pane's message as text, or null for a dialog without one, such as a file
		// chooser.
		return pane == null ? null : String.valueOf(pane.getMessage());
	}

	static void later(Runnable r) throws Exception
	{
		// invokeLater rather than invokeAndWait, so a click that opens a modal dialog does not
		// block the test thread; the modal dialog's own event loop still runs the empty task in
		// settle.
		SwingUtilities.invokeLater(r);
		settle();
	}

	static void press(final AbstractButton button) throws Exception
	{
		later(new Runnable() { public void run() { button.doClick(); } });
	}

	static void press(JDialog d, String label) throws Exception
	{
		press(find(d, AbstractButton.class, label));
	}

	static void menu(String label) throws Exception
	{
		final JMenuItem item = findMenuItem(s_main, label);
		press(item);
	}

	static JMenuItem findMenuItem(EuclidFrame f, String label)
	{
		for (int m = 0; m < f.getJMenuBar().getMenuCount(); m++)
			for (Component c : f.getJMenuBar().getMenu(m).getMenuComponents())
				if (((JMenuItem)c).getText().equals(label)) return (JMenuItem)c;
		return null;
	}

	static String transcript()
	{
		// The first JTextArea in the content pane is the transcript.
		return find(s_main.getContentPane(), JTextArea.class, null).getText();
	}

	/** Types a line into the expression field and presses Enter, closing a shareware notice. */
	static void type(final String line) throws Exception
	{
		final JTextField field = find(s_main.getContentPane(), JTextField.class, null);
		// postActionEvent fires the field's action listeners as pressing Enter would.
		later(new Runnable() { public void run() { field.setText(line); field.postActionEvent(); } });
		if (!line.startsWith("help")) s_commands++;
		JDialog d = dialog();
		// Only a dialog showing exactly the shareware message is recorded and closed; any other
		// dialog stays open for the caller.
		if (d != null && BigCalc.getSharewareMessage().equals(message(d)))
		{
			s_notices.add(s_commands);
			press(d, "OK");
		}
	}

	static void choose(final File f) throws Exception
	{
		final JFileChooser chooser = find(dialog(), JFileChooser.class, null);
		// approveSelection closes the chooser as if its approve button were pressed.
		later(new Runnable() { public void run() { chooser.setSelectedFile(f); chooser.approveSelection(); } });
	}

	@Test
	public void expressionFieldRunsTheLine() throws Exception
	{
		type("x = 3");
		assertTrue(transcript().contains(">>> x = 3\nVariable: x = 3\n"));
		// The Variables window's table gains a row for the assignment.
		JTable vars = find(frame("Variables"), JTable.class, null);
		assertEquals("x", vars.getValueAt(0, 0));
		assertEquals("3", vars.getValueAt(0, 1));
		type("sq(t) = t * t");
		JTable funcs = find(frame("Functions"), JTable.class, null);
		assertEquals(1, funcs.getRowCount());
		type("sq(x) + 1");
		assertTrue(transcript().contains(">>> sq(x) + 1\nResult (r"));
		assertTrue(transcript().contains(") = 10\n"));
		type("factor 7/2");
		// Errors go into the transcript as text rather than into a dialog.
		assertTrue(transcript().contains(">>> factor 7/2\nERROR: Cannot factor non-integers.\n"));
	}

	@Test
	public void registerWithWrongCodeShowsIncorrectCode() throws Exception
	{
		menu("Register");
		JDialog d = dialog();
		// Register asks for a name first and then for the code, each in its own dialog.
		find(d, JTextField.class, null).setText("Tester Name");
		press(d, "OK");
		d = dialog();
		find(d, JTextField.class, null).setText("12345");
		press(d, "OK");
		d = dialog();
		assertEquals("Incorrect code!", message(d));
		press(d, "OK");
		assertFalse(BigCalc.isRegistered());
		// After a wrong code the Register item stays enabled.
		assertTrue(findMenuItem(s_main, "Register").isEnabled());
	}

	@Test
	public void runScriptShowsLinesAndResults() throws Exception
	{
		File script = Calc.script("# comment\n\nscripted = 6 * 7\n");
		menu("Run Script...");
		choose(script);
		assertTrue(transcript().contains(">> scripted = 6 * 7\nVariable: scripted = 42\nDone.\n"));
		assertFalse(transcript().contains("# comment"));
		// The chooser's directory is kept in Prefs for the next chooser.
		assertEquals(script.getParent(), Prefs.getChooserDir());
	}

	@Test
	public void saveAsWritesTranscriptAndAsksBeforeOverwriting() throws Exception
	{
		// A fresh temporary directory ensures the first save finds no file and asks nothing.
		File f = new File(Files.createTempDirectory("euclid").toFile(), "out.txt");
		f.deleteOnExit();
		type("1 + 1");
		menu("Save As...");
		choose(f);
		assertEquals(transcript(), new String(Files.readAllBytes(f.toPath()), "UTF8"));
		type("2 + 2");
		menu("Save As...");
		choose(f);
		JDialog ask = dialog();
		// The second save to the same file asks first; Cancel leaves the older transcript, which
		// lacks 2 + 2.
		assertTrue(message(ask).startsWith("Save over existing file?"));
		press(ask, "Cancel");
		assertFalse(transcript().equals(new String(Files.readAllBytes(f.toPath()), "UTF8")));
		menu("Save As...");
		choose(f);
		// Answering Save overwrites the file with the whole current transcript.
		press(dialog(), "Save");
		assertEquals(transcript(), new String(Files.readAllBytes(f.toPath()), "UTF8"));
	}

	@Test
	public void prefsOkAppliesAndCancelDoesNothing() throws Exception
	{
		try
		{
			menu("Prefs");
			JDialog d = dialog();
			assertEquals("Euclid Prefs", d.getTitle());
			find(d, JTextField.class, null).setText("12");
			press(d, "OK");
			assertEquals(12, Prefs.getPrecision());
			assertEquals(12, BigCalc.s_precision);
			menu("Prefs");
			d = dialog();
			assertEquals("12", find(d, JTextField.class, null).getText());
			find(d, JTextField.class, null).setText("20");
			// Cancel discards the typed 20, so both the stored and the live precision stay 12.
			press(d, "Cancel");
			assertEquals(12, Prefs.getPrecision());
			assertEquals(12, BigCalc.s_precision);
		}
		finally { BigCalc.setPrecision("10"); }
	}

	/** Started in its own JVM by quitAndCloseExit. */
	public static void main(String[] args) throws Exception
	{
		EuclidFrame.main(new String[0]);
		settle();
		final EuclidFrame f = (EuclidFrame)frame("Euclid");
		// args[0] chooses between the Quit menu item and a window-closing event.
		if (args[0].equals("menu"))
			later(new Runnable() { public void run() { findMenuItem(f, "Quit").doClick(); } });
		else
			later(new Runnable() { public void run() {
				f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)); } });
		// If neither path ends the JVM within 30 seconds, exit status 3 makes the parent test
		// fail.
		Thread.sleep(30000);
		System.exit(3);
	}

	@Test
	public void quitAndCloseExit() throws Exception
	{
		for (String how : new String[] { "menu", "close" })
		{
			// Runs this class's main in a new JVM on the build's classes and waits up to a minute
			// for exit status 0.
			Process p = Calc.java("com.lanretix.euclid.SwingTest", how);
			assertTrue(how, p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(how, 0, p.exitValue());
		}
	}

	@Test
	public void showItemsOpenTheirWindows() throws Exception
	{
		String[][] items = { { "Show Variables", "Variables" }, { "Show Functions", "Functions" },
			{ "Show Built-In Functions", "Built-In Functions" } };
		for (String[] item : items)
		{
			// Each window is hidden first, so only the menu item can make it show again.
			frame(item[1]).setVisible(false);
			menu(item[0]);
			assertNotNull(item[1], frame(item[1]));
		}
		JTable builtIns = find(frame("Built-In Functions"), JTable.class, null);
		assertTrue(builtIns.getRowCount() > 50);
	}

	@Test
	public void aboutAndGeneralHelpGoToTranscript() throws Exception
	{
		menu("About");
		assertTrue(transcript().endsWith(EuclidHelp.helpAbout()));
		menu("General Help");
		assertTrue(transcript().endsWith(EuclidHelp.helpGeneral()));
	}

	@Test
	public void sharewareDialogAfterCommandsOneNineSeventeen() throws Exception
	{
		// s_commands may already be above zero from other tests; pairs of help and an expression
		// are typed until at least 17 counted commands, and the notices must then fall on 1, 9, 17
		// and so on, every eighth command.
		while (s_commands < 17)
		{
			type("help bitwise");
			type("7 * 6");
		}
		List<Integer> expected = new ArrayList<Integer>();
		for (int n = 1; n <= s_commands; n += 8)
			expected.add(n);
		assertEquals(expected, s_notices);
	}

	@Test
	public void graphOpensItsWindow() throws Exception
	{
		// graph returns 0 and opens a window titled with the expression and range, the minus
		// printed with a space.
		type("graph(x^2 - 1, -2, 2)");
		assertTrue(transcript(), transcript().contains(">>> graph(x^2 - 1, -2, 2)\nResult (r"));
		assertTrue(transcript().contains(") = 0\n"));
		Frame g = frame("x^2 - 1 from x = - 2 to 2");
		assertNotNull(g);
		g.dispose();
		// Standard error is captured so an exception printed while graphing or painting fails the
		// test.
		PrintStream oldErr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err));
		try
		{
			type("graph(sin(x), 0, 6)");
			final Frame sine = frame("sin(x) from x = 0 to 6");
			final BufferedImage image = new BufferedImage(sine.getWidth(), sine.getHeight(), BufferedImage.TYPE_INT_RGB);
			// Paints the graph frame into an off-screen image on the event thread, so pixels can
			// be read back.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { sine.paint(image.getGraphics()); } });
			sine.dispose();
			// The x axis is drawn in red across the width, between the sine's top and bottom.
			int axis = -1, top = -1, bottom = -1;
			for (int y = 0; y < image.getHeight(); y++)
			{
				int red = 0, green = 0;
				for (int x = 0; x < image.getWidth(); x++)
				{
					red += image.getRGB(x, y) == Color.red.getRGB() ? 1 : 0;
					green += image.getRGB(x, y) == Color.green.getRGB() ? 1 : 0;
				}
				// A row is the axis when over 90% of its pixels are pure red; top and bottom are
				// the first and last rows holding any pure green pixel.
				if (red > image.getWidth() * 9 / 10) axis = y;
				if (green > 0 && top < 0) top = y;
				if (green > 0) bottom = y;
			}
			// sin runs above and below zero over 0..6, so the curve must reach more than 20 pixels
			// on each side of the axis.
			assertTrue(top + " < " + axis + " < " + bottom, top < axis && axis < bottom && axis - top > 20 && bottom - axis > 20);
		}
		finally { System.setErr(oldErr); }
		assertFalse(err.toString(), err.toString().contains("Exception"));
	}
}
