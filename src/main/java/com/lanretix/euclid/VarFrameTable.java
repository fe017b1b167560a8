/*
 * JTable for VarFrame that keeps its frame and passes model change events straight to JTable's own
 * handling.
 */
package com.lanretix.euclid;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

class VarFrameTable extends JTable
{
    VarFrameTable(VarFrame vf, TableModel model)
    {
        super(model);
        m_frame = vf;
    }

    public void tableChanged(TableModelEvent e)
    {
        super.tableChanged(e);
    }

    private final VarFrame m_frame;
}
