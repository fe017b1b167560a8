/*
 * Main window of the calculator. main checks the expiry date, initialises BigCalc and opens three
 * side windows plus this frame. Each menu item's label maps to a public no-argument method found
 * by reflection, and actionPerformed either invokes that method or evaluates the typed expression.
 * Commands and scripts run through BigCalc, and their output is appended to a read-only transcript
 * that Save As writes out. After each command the variable and function windows refresh. The
 * windows are kept in static fields so static helpers such as showText and registeredChanged can
 * reach them.
 */
package com.lanretix.euclid;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class EuclidFrame extends JFrame implements ActionListener {
  /**
   * The side windows are built before this frame. commandDone refreshes s_varFrame and
   * s_functionFrame, so they must exist before any command runs.
   */
  public static void main(String[] args) {
    if (BigCalc.hasPastExpirationDate()) {
      JOptionPane.showMessageDialog(null, BigCalc.getExpirationMessage());
      System.exit(0);
    }

    // If the system look and feel can't be set, the default one stays.
    try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
    catch (Exception e) { }

    BigCalc.Init(true);

    s_varFrame = new VarFrame();
    s_varFrame.show();

    s_functionFrame = new FunctionFrame();
    s_functionFrame.show();

    s_builtInFrame = new BuiltInFrame();
    s_builtInFrame.show();

    s_frame = new EuclidFrame();
    s_frame.show();
  }

  public EuclidFrame() {
    super("Euclid");

    setSize(600, 400);
    addMenus();

    m_resultText = new JTextArea(10, 40);
    m_resultText.setLineWrap(true);
    m_resultText.setWrapStyleWord(true);
    m_resultText.setEditable(false);
    JScrollPane resultScrollPane = new JScrollPane(m_resultText);
resultScrollPane.setMinimumSize(new Dimension(600, 300));

    m_expressionText = new JTextField(40);
    // Pressing Enter in the field fires actionPerformed with kAction_ExprEntered as its command.
    m_expressionText.addActionListener(this);
    m_expressionText.setActionCommand(kAction_ExprEntered);
    JScrollPane exprScrollPane = new JScrollPane(m_expressionText);

    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                true,
                                resultScrollPane,
                                exprScrollPane);

    getContentPane().add(splitPane);

    addResultText(BigCalc.getWelcomeMessage());

    // Closing the window goes through doQuit, which ends the whole process, side windows included.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        doQuit();
      }
    });
  }

  private void
  addMenus()
  {
    // Maps each item's action command to its Method. A JMenuItem's action command defaults to its
    // label, so labels must be unique: a repeated label replaces the earlier entry.
    m_menuItems = new Hashtable();

    m_fileMenu = new JMenu("File");
    // Kept so updateMenus can switch Register off once the program is registered.
    m_registerMenuItem = addMenuItem(m_fileMenu, "Register", "doRegister");
    addMenuItem(m_fileMenu, "Run Script...", "runScript");
    addMenuItem(m_fileMenu, "Save As...", "saveAs");
    addMenuItem(m_fileMenu, "Prefs", "doPrefs");
    addMenuItem(m_fileMenu, "Quit", "doQuit");

    m_commandsMenu = new JMenu("Commands");
    addMenuItem(m_commandsMenu, "Show Variables", "doShowVariables");
    addMenuItem(m_commandsMenu, "Show Functions", "doShowFunctions");
    addMenuItem(m_commandsMenu, "Show Built-In Functions",
      "doShowBuiltIn");

    m_helpMenu = new JMenu("Help");
    addMenuItem(m_helpMenu, "About", "doAbout");
    addMenuItem(m_helpMenu, "General Help", "doHelp");

    m_menuBar = new JMenuBar();
    m_menuBar.add(m_fileMenu);
    m_menuBar.add(m_commandsMenu);
    m_menuBar.add(m_helpMenu);
    setJMenuBar(m_menuBar);

    updateMenus();
  }

  private void
  updateMenus()
  {
    m_registerMenuItem.setEnabled(!BigCalc.isRegistered());
  }

  private JMenuItem
  addMenuItem(JMenu inMenu, String label, String method_name)
  {
    JMenuItem   menuItem = new JMenuItem(label);

    menuItem.setEnabled(true);
    menuItem.addActionListener(this);
    inMenu.add(menuItem);

    Class         cl = getClass();
    Method        method = null;

    try {
      // getMethod with no parameter types finds only public no-argument methods, so every name
      // passed here must be such a method.
      method = cl.getMethod(method_name, null);
    } catch (Exception e) { }

    m_menuItems.put(menuItem.getActionCommand(), method);

    return menuItem;
  }

  public void actionPerformed(ActionEvent event)
  {
    //  Check if it's a menu item
    String                command = event.getActionCommand();
    Method                method;

    // Text-field events carry kAction_ExprEntered, which matches no menu label, so they reach the
    // else branch.
    method = (Method)m_menuItems.get(command);
    if (method != null) {
      try {
        // Anything the menu method throws, such as a failed runScript or saveAs, is wrapped by
        // invoke and discarded here.
        method.invoke(this, null);
      } catch (Exception e) { }
    }

    //  Check if it's the command textbox
    else if (command.equals(kAction_ExprEntered)) {
      doExpression();
    }
  }

  public void doRegister()
  {
    BigCalc.register();
  }

public void runScript() throws Exception {
  File                                f;
  int                                 i;

  //  Get a filename
  if (mCurrFileChooserDir == null)
    mCurrFileChooserDir = new File(Prefs.getChooserDir());
  // The start directory comes from Prefs on first use, then from the static mCurrFileChooserDir
  // shared with saveAs.
  JFileChooser fileChooser = new JFileChooser(mCurrFileChooserDir);
  fileChooser.setDialogTitle("Run Euclid Script");
  fileChooser.setAcceptAllFileFilterUsed(true);

  i = fileChooser.showOpenDialog(this);
  f = fileChooser.getSelectedFile();

  // Cancel, or approval with no file selected, does nothing.
  if (i == JFileChooser.APPROVE_OPTION && f != null) {
    mCurrFileChooserDir = fileChooser.getCurrentDirectory();
    // The chosen directory is stored in Prefs as well as in the field.
    Prefs.setChooserDir(mCurrFileChooserDir.getPath());
    runScript(f);
  }
}

private void
runScript(File f) throws Exception
{
  String                        errorMsg;

  try {
    // A null result means the script ran with nothing to report.
    errorMsg = BigCalc.executeRunCommand(f);
  } catch (Exception e) {
    // A script that can't be opened, or a line that fails, ends the run with the reason.
    errorMsg = e.getMessage();
  }
  if (errorMsg != null)
    addResultText(errorMsg + "\n");

  // Runs on failure too, so the field is cleared and the side windows show any variables set
  // before the error.
  commandDone();
}

  public void saveAs() throws Exception
  {
    File                                f;
    int                                 i;

    //  Get a filename
    if (mCurrFileChooserDir == null)
      mCurrFileChooserDir = new File(Prefs.getChooserDir());
    JFileChooser fileChooser = new JFileChooser(mCurrFileChooserDir);
    fileChooser.setDialogTitle("Save Euclid output...");
    fileChooser.setAcceptAllFileFilterUsed(true);

    i = fileChooser.showSaveDialog(this);
    f = fileChooser.getSelectedFile();

    //  Create it if it doesn't exist
    if (i == JFileChooser.APPROVE_OPTION && f != null) {
      //  Check if it exists
      if (f.exists()) {
        // The return value is the index of the chosen option. Save gives 0, which equals
        // YES_OPTION. Cancel gives 1 and closing the dialog gives -1, and both return without
        // saving.
        i = JOptionPane.showOptionDialog(this,
"Save over existing file?  This will overwrite the existing file, deleting any existing data there.",
"Save over existing file?",
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.QUESTION_MESSAGE,
                                   null,
                                   new String[] { "Save", "Cancel" },
                                   "Cancel");
        if (i != JOptionPane.YES_OPTION)
          return;
      }

      try {
        saveAs(f);
        // The directory is remembered only after a successful save.
        mCurrFileChooserDir = fileChooser.getCurrentDirectory();
        Prefs.setChooserDir(mCurrFileChooserDir.getPath());
      } catch (Exception e) {
        // A failure with no message prints its stack trace, and the dialog then reads "null".
        if (e.getMessage() == null)
          e.printStackTrace();
        JOptionPane.showMessageDialog(this,
                        "The file could not be saved: " + e.getMessage());
      }
    }
  }

  private void saveAs(File f) throws Exception {
    PrintStream                         p;
    FileOutputStream                    fileStream;


    try {
      // If the file already exists, createNewFile leaves it alone. Only an IOException is
      // reported.
      f.createNewFile();
    } catch (IOException e) {
      throw new Exception("The file " + f.getName()
+ " could not be created for saving.");
    }

    fileStream = null;
    try {
      fileStream = new FileOutputStream(f);
    } catch (IOException e) {
      try {
        fileStream.close();
      } catch (Exception e2) { }
      throw new Exception("The file " + f.getName()
+ " could not be opened for writing.  It may" +
" be read-only.");
    }

    // The whole transcript is written as UTF-8 text, replacing any earlier contents of the file.
    p = new PrintStream(fileStream, false, "UTF8");
    p.print(m_resultText.getText());

    try { fileStream.close(); } catch (IOException e) { }
  }

  public void doPrefs() {
    PrefsDialog.createAndShow();
  }

  public void doQuit() {
    System.exit(0);
  }

  public void doShowVariables() {
    showVariables();
  }

  public void doShowFunctions() {
    showFunctions();
  }

  public void doShowBuiltIn() {
    showBuiltInFunctions();
  }

  public void doAbout() {
    addResultText(EuclidHelp.executeHelpCommand("about"));
  }

  public void doHelp() {
    addResultText(EuclidHelp.executeHelpCommand(null));
  }

  private void doExpression() {
    doCommand(m_expressionText.getText());
  }

  private void doCommand(String command) {
    String                        result;

    try {
      // The command string goes to BigCalc unchanged, including commands such as help.
      result = BigCalc.ExecuteCommand(command);
    } catch (Exception e) {
      // A failed command still echoes its input, with the reason as its result, as the console
      // prints it. A null result echoes nothing.
      result = String.valueOf(e.getMessage());
    }
    if (result != null)
      addResultText(">>> " + command + "\n" + result + "\n");

    commandDone();
    // Commands starting with "help" never trigger the notice.
    if (!command.startsWith("help"))
      sharewareNotice();
  }

  private void
  commandDone()
  {
    m_expressionText.setText("");
    s_varFrame.update();
    s_functionFrame.update();
  }

  private static void
  sharewareNotice()
  {
    if (BigCalc.isRegistered())
      return;

    // Shown on the first command and then once every 8 commands
    s_sharewareNoticeCount++;
    // Calls 1 through 9 leave the count at 1 (shown), then 2 to 7, then 0, then 1 (shown) again.
    // So the notice appears on the 1st, 9th, 17th command and so on.
    if (s_sharewareNoticeCount != 1) {
      s_sharewareNoticeCount %= 8;
      return;
    }

    String message = BigCalc.getSharewareMessage();
    JOptionPane.showMessageDialog(s_frame, message);
  }

  /**
   * Asks for a name and then a key. Only a key that BigCalc accepts is stored, and the return
   * value tells the caller which happened.
   */
  static boolean register()
  {
    String userNamePrompt, regPrompt;

    userNamePrompt = BigCalc.getUserNamePrompt();
    regPrompt = BigCalc.getRegisterPrompt();

    String userName = JOptionPane.showInputDialog(s_frame, userNamePrompt);
    String registrationKey = JOptionPane.showInputDialog(s_frame, regPrompt);

    if (BigCalc.isValidKey(userName, registrationKey)) {
      JOptionPane.showMessageDialog(s_frame, BigCalc.getRegisterThanksMessage());
      BigCalc.register(userName, registrationKey);
      return true;
    }

    JOptionPane.showMessageDialog(s_frame, BigCalc.getWrongCodeMessage());
    return false;
  }

  /**
   * s_frame is null until main builds it, so a call made earlier changes nothing.
   */
  public static void
  registeredChanged()
  {
    if (s_frame != null)
      s_frame.updateMenus();
  }

  /**
   * Each append rebuilds the whole transcript string and sets it again.
   */
  private void addResultText(String text) {
    text = m_resultText.getText() + text;
    m_resultText.setText(text);
  }

  /**
   * Text sent before the frame exists is dropped.
   */
  public static void showText(String text) {
    if (s_frame != null)
      s_frame.addResultText(text + "\n");
  }

  public static void showVariables() {
    s_varFrame.show();
  }

  public static void showFunctions() {
    s_functionFrame.show();
  }

  public static void showBuiltInFunctions() {
    s_builtInFrame.show();
  }

  /**
   * Counts commands since the last notice; kept in the range 0 to 7 except right after it reaches
   * 1.
   */
  private static int s_sharewareNoticeCount = 0;
  private static final String kAction_ExprEntered = "Expr Entered";
  private static EuclidFrame s_frame;
  private JMenuBar m_menuBar;
  private JMenu m_fileMenu;
  private JMenu m_commandsMenu;
  private JMenu m_helpMenu;
  private JMenuItem m_registerMenuItem;
  private Hashtable m_menuItems;
  private JTextArea m_resultText;
  private JTextField m_expressionText;
  private static VarFrame s_varFrame;
  private static FunctionFrame s_functionFrame;
  private static BuiltInFrame s_builtInFrame;
  /**
   * Static, so the last directory used is shared across both dialogs and across calls.
   */
  private static File mCurrFileChooserDir;
}
