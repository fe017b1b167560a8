/*
 * Table model for VarFrame that reports every cell as non-editable, so the user cannot change
 * names or values in place.
 */
package com.lanretix.euclid;

import javax.swing.table.DefaultTableModel;

class VarFrameTableModel extends DefaultTableModel
{
    VarFrameTableModel(VarFrame vf, Object [][] tableData,
                       Object [] colNames)
    {
        super(tableData, colNames);
        m_frame = vf;
    }


    public boolean isCellEditable(int row, int col)
    {
        return false;
    }


    private final VarFrame m_frame;
}
