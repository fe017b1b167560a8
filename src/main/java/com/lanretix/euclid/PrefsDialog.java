/*
 * Presents one preferences window at a time with a single precision field. The field is loaded
 * from Prefs when the window is built. OK passes the text to BigCalc.setPrecision and closes the
 * window, while Cancel closes it without saving. Because a closed window is no longer visible, the
 * next createAndShow builds a new one that reads the stored value again.
 */
package com.lanretix.euclid;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class PrefsDialog extends JDialog
{
   private JTextField m_precision;

   // singleton
   private static PrefsDialog s_instance = null;
   public static void createAndShow()
   {
      // A disposed or hidden dialog is replaced rather than reused, so the field always starts
      // from the stored precision.
      if ( s_instance == null || s_instance.isVisible() == false )
      {
         s_instance = new PrefsDialog();
         s_instance.setLocation(100,200);
         s_instance.setVisible(true);
      }
      else
      {
         s_instance.toFront();
      }
   }

   private PrefsDialog()
   {
      setTitle("Euclid Prefs");
      this.setSize(520,300);
      GridBagPanel mainPanel = new GridBagPanel();
      int y = 0;
      m_precision = new JTextField(30);

      // The post-increment puts the precision field on row 0 and the buttons on row 1.
      mainPanel.addLabeledComponent(
         "Precision",
         m_precision,
         0, y++, 3, 1);

      JButton okButton = new JButton("OK");
      
      okButton.addActionListener( new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            save();
            dispose();
         }
      });
      mainPanel.add( okButton, 1, y, 1,1,
         GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
      // Making OK the default button means pressing Enter in the field saves and closes.
      getRootPane().setDefaultButton(okButton);
      JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener( new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            dispose();
         }
      });
      mainPanel.add( cancelButton, 2, y, 1,1,
         GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
      
      // This runs after m_precision is created, since load() writes into that field.
      load();

      Container contentPane = getContentPane();
      contentPane.setLayout(new FlowLayout());

      contentPane.add(mainPanel);
      setResizable(false);
   }

   public void load()
   {
      m_precision.setText( Integer.toString( Prefs.getPrecision() )  );
   }

   public void save()
   {
      String precAsString = m_precision.getText();
      // The text is passed on unparsed; BigCalc.setPrecision decides how it is read.
      BigCalc.setPrecision( precAsString );
   }
}
