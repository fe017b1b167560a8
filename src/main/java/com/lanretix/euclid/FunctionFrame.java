/*
 * Shows the evaluator's shared function table in a read-only Swing table with one row per
 * function: its name with parameter list, and its body. update clears the rows and rebuilds them
 * from ExpressionEvaluator.s_functionTable, so it has to be run again after that table changes;
 * the constructor runs it once. Selecting a row prints that row's function to standard output.
 */
package com.lanretix.euclid;

import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class FunctionFrame extends JFrame
{
    public FunctionFrame()
    {
        super("Functions");

        setSize(200, 200);
        setLocation(605, 240);

        m_tableModel = new DefaultTableModel(s_tableData, s_colNames)
        {
            // Cells never enter editing; the rows are only a view of the function table.
            public boolean isCellEditable(int rowIndex, int mColIndex) {
                return false;
            }
        };
        
        m_table = new JTable(m_tableModel)
        {
            public void valueChanged(ListSelectionEvent e) {
                super.valueChanged(e);
                // selectionChanged runs only when the changed range spans more than one row, as
                // when the selection moves from one row to another; selecting a row with none
                // selected before gives first equal to last and is skipped.
                if (e.getFirstIndex() != e.getLastIndex()) {
                    selectionChanged();
                }
            }
        };

        m_table.setCellSelectionEnabled(false);
        m_table.setRowSelectionAllowed(true);
        m_table.setColumnSelectionAllowed(false);
        m_table.setShowVerticalLines(true);
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        TableColumn col = m_table.getColumn("Function");
        // One right-aligning renderer is shared by both columns.
        DefaultTableCellRenderer rightAlign = new DefaultTableCellRenderer();
        rightAlign.setHorizontalAlignment(SwingConstants.RIGHT);
        col.setCellRenderer(rightAlign);

        col = m_table.getColumn("Value");
        col.setCellRenderer(rightAlign);
   
        JScrollPane scrollPane = new JScrollPane(m_table);
        getContentPane().add(scrollPane);

        update();
    }

    public void update()
    {
        // Rows are dropped first so a repeat call does not duplicate them; row order follows the
        // Hashtable's key enumeration, not the order of definition.
        m_tableModel.setRowCount(0);
        addFunctionsToTable(ExpressionEvaluator.s_functionTable);
    }
    
    private void addFunctionsToTable(FunctionTable funcs)
    {
        Enumeration e = funcs.getKeys();
        
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            Function func = funcs.getFunction(key);
            Object[] obj = { func.funcAndParams(), func.value() };
            m_tableModel.addRow(obj);
        }
    }

    public void selectionChanged()
    {
        int row = m_table.getSelectedRow();
        if (row != -1) {
            System.out.println("FOO: " + m_tableModel.getValueAt(row, 0));
        }
    }

    static Object[][] s_tableData = {};
    static String[] s_colNames = { "Function", "Value" };

    private JTable m_table;
    private DefaultTableModel m_tableModel;
}
