/*
 * Shows the calculator's variables in a window as a read-only two-column table: user-assigned
 * variables first, then a blank separator row, then the built-in ones. The constructor puts a
 * VarFrameTableModel inside a VarFrameTable within a scroll pane and fills it by calling update.
 * Each row holds a value's string form, so the view changes only when update runs again, and each
 * run rebuilds every row.
 */
package com.lanretix.euclid;

import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class VarFrame extends JFrame
{
    public VarFrame()
    {
        super("Variables");
        setSize(200, 200);
        setLocation(605, 0);
        m_tableModel =
            new VarFrameTableModel(this, s_tableData, s_colNames);

        m_table = new VarFrameTable(this, m_tableModel);
        m_table.setCellSelectionEnabled(false);
        m_table.setRowSelectionAllowed(false);
        m_table.setColumnSelectionAllowed(false);
        m_table.setShowVerticalLines(true);

        // getColumn looks columns up by identifier, so these strings must match s_colNames or
        // JTable throws IllegalArgumentException.
        TableColumn col = m_table.getColumn("Variable");
        // One right-aligning renderer is shared by both columns.
        DefaultTableCellRenderer rend = new DefaultTableCellRenderer();
        rend.setHorizontalAlignment(SwingConstants.RIGHT);
        col.setCellRenderer(rend);
        col = m_table.getColumn("Value");
        col.setCellRenderer(rend);

        
        JScrollPane scrollPane = new JScrollPane(m_table);
        getContentPane().add(scrollPane);

        update();
    }


    public void update()
    {
        // Clearing first keeps repeated calls from duplicating rows.
        m_tableModel.setRowCount(0);

        addVarsToTable(BigCalc.s_varTable);
        
        //  Separate the builtin variables from the user-assigned
        //  ones only if there are user-assigned entries
        //
        if (m_tableModel.getRowCount() > 0)
        {
            //  Add a separator row
            //
            Object [] rowdata = { "", "" };
            m_tableModel.addRow(rowdata);
        }

        addVarsToTable(ExpressionEvaluator.s_builtInVarTable);
    }
        

    /**
     * Rows follow the Hashtable's key order, which is not sorted.
     */
    private void addVarsToTable(VarTable vtable)
    {
        for (Enumeration e = vtable.getKeys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            MathValue val = vtable.lookup(key);
            
            Object [] rowdata = { key, val.toString() };
            m_tableModel.addRow(rowdata);
        }
    }

    
    private DefaultTableModel m_tableModel;
    private JTable m_table;

    static Object [][] s_tableData = { };
    static String [] s_colNames = { "Variable", "Value" };
}
