/*
 * Shows a window holding a read-only two-column table with each built-in function's usage and
 * description. The constructor builds the model, table and renderers, then calls update().
 * update() empties the model and refills it by looking up a fixed list of names through
 * ExpressionEvaluator.getFunction, and it can be called again later to rebuild the rows.
 */
package com.lanretix.euclid;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class BuiltInFrame extends JFrame
{
	private DefaultTableModel m_tableModel;
	private JTable m_table;

	public
	BuiltInFrame()
	{
		super ("Built-In Functions");
		setSize (500,800);
		setLocation (810,0);

		// isCellEditable returns false for every cell, so nothing in the table can be edited; the
		// model starts with no rows because s_tableData is empty.
		m_tableModel = new DefaultTableModel (s_tableData,s_colNames)
		{
			public boolean
			isCellEditable (int rowIndex,int vColIndex)
			{
				return false;
			}
		};
		m_table = new JTable (m_tableModel)
		{
			public void
			tableChanged (TableModelEvent e)
			{
				super.tableChanged (e);
			}
		};
		// With cell, row and column selection all disabled, clicking the table selects nothing.
		m_table.setCellSelectionEnabled (false);
		m_table.setRowSelectionAllowed (false);
		m_table.setColumnSelectionAllowed (false);
		m_table.setShowVerticalLines (true);

		// getColumn finds columns by their header identifier, so these strings must match the
		// entries in s_colNames.
		TableColumn col = m_table.getColumn ("Function");
		DefaultTableCellRenderer rightAlign = new DefaultTableCellRenderer();
		rightAlign.setHorizontalAlignment (SwingConstants.RIGHT);
		// One right-aligning renderer is shared by both columns; the Function column is fixed at
		// 200 pixels, and the last column absorbs any resize.
		col.setCellRenderer (rightAlign);
		col.setMinWidth (200);
		col.setMaxWidth (200);

		m_table.setAutoResizeMode (JTable.AUTO_RESIZE_LAST_COLUMN);
		col = m_table.getColumn ("Description");
		col.setCellRenderer (rightAlign);

		JScrollPane pane = new JScrollPane (m_table);

		getContentPane().add (pane);
		update();
	}

	public void
	update()
	{
		m_tableModel.setRowCount (0);
		addFunctionsToTable();
	}

	/**
	 * Rows appear in the order of these calls, one row per name.
	 */
	private void
	addFunctionsToTable()
	{
		addFunction ("sqrt");
		addFunction ("floor");
		addFunction ("ceiling");
		addFunction ("abs");
		addFunction ("gcd");
		addFunction ("lcm");
		addFunction ("choose");
		addFunction ("sigma");
		addFunction ("evalInterval");
		addFunction ("random");
		addFunction ("fibonacci");
		addFunction ("compare");
		addFunction ("max");
		addFunction ("min");
		addFunction ("totient");
		addFunction ("isPrime");
		addFunction ("isProbablyPrime");
		addFunction ("nthPrime");
		addFunction ("nextPrime");
		addFunction ("nearestPrime");
		addFunction ("nearestProbablePrime");
		addFunction ("nextProbablePrime");
		addFunction ("isPerfectSquare");
		addFunction ("log");
		addFunction ("lg");
		addFunction ("ln");
		addFunction ("logWithBase");
		addFunction ("sin");
		addFunction ("cos");
		addFunction ("tan");
		addFunction ("sec");
		addFunction ("csc");
		addFunction ("cot");
		addFunction ("arcsin");
		addFunction ("arctan");
		addFunction ("arcsec");
		addFunction ("arccsc");
		addFunction ("arccot");
		addFunction ("bitCount");
		addFunction ("setBit");
		addFunction ("clearBit");
		addFunction ("toggleBit");
		addFunction ("lowestSetBit");
		addFunction ("testBit");
		addFunction ("graph");
		addFunction ("digitCount");
		addFunction ("numFactors");
		addFunction ("primeFactors");
		addFunction ("properFactors");
		addFunction ("partition");
		addFunction ("addToSet");
		addFunction ("removeFromSet");
		addFunction ("union");
		addFunction ("intersection");
		addFunction ("isSubset");
		addFunction ("mean");
		addFunction ("median");
		addFunction ("sum");
		addFunction ("contains");
		addFunction ("minInSet");
		addFunction ("maxInSet");
		addFunction ("sizeOfSet");
		addFunction ("nthInSet");
		addFunction ("standardDeviation");
		addFunction ("transpose");
		addFunction ("rowReduce");
		addFunction ("identityMatrix");
	}

	private void
	addFunction (final String fname)
	{
		// The function's usage fills the Function column and its description fills the Description
		// column.
		BuiltInFunction f = ExpressionEvaluator.getFunction (fname);
		addFunction (f.getUsage(),f.getDesc(),"");
	}

	/**
	 * Only the first two strings become the row; the third is ignored.
	 */
	private void
	addFunction (String str1,String str2,String str3)
	{
		Object[] objs = {str1,str2};

		m_tableModel.addRow (objs);
	}

	/* DATA MEMBERS */
	static Object[][] s_tableData = {};
	static String[] s_colNames = {"Function","Description"};
}
