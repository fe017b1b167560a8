/*
 * Wraps a GridBagLayout so components can be placed by grid cell in one call. The shorter add
 * overloads fill in anchor CENTER, fill NONE and weightx 100 and end in the eight-argument add,
 * which writes position, size, anchor, fill and weight into one shared GridBagConstraints before
 * registering the component. addLabeledRow stacks label and component pairs in successive rows,
 * starting at row 0.
 */
package com.lanretix.euclid;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridBagPanel extends JPanel
{
    /**
     * Default constructor.
     */
    public GridBagPanel()
    {
        m_layout = new GridBagLayout();
        m_constraints = new GridBagConstraints();
        setLayout(m_layout);

        // weighty 0 and the 2-pixel insets are set only here and apply to every component; each
        // add overwrites weightx.
        m_constraints.weightx = 100;
        m_constraints.weighty = 0;
        m_constraints.insets = new Insets(2, 2, 2, 2);
    }
    
    public void add(Component comp, int xx, int yy, int width, int height)
    {
        add(comp, xx, yy, width, height, m_constraints.CENTER);
    }

    public void add(Component comp, int xx, int yy, int width, int height, int alignment)
    {
        add(comp, xx, yy, width, height, alignment, m_constraints.NONE);
    }

    public void add(Component comp, int xx, int yy, int width, int height, int alignment, int fill)
    {
        add(comp, xx, yy, width, height, alignment, fill, 100);
    }

    public void add(Component comp, int xx, int yy, int width, int height, int alignment, int fill, int weightx)
    {
        m_constraints.gridx = xx;
        m_constraints.gridy = yy;
        m_constraints.gridwidth = width;
        m_constraints.gridheight = height;
        m_constraints.anchor = alignment;
        m_constraints.fill = fill;
        m_constraints.weightx = weightx;

        // Reusing m_constraints works because setConstraints stores a copy; fields not written
        // above, such as weighty, carry over between calls.
        m_layout.setConstraints(comp, m_constraints);
        add(comp);
    }

    public JLabel addLabeledComponent(String name, Component comp, int xx, int yy, int width, int height)
    {
        return addLabeledComponent(name, comp, xx, yy, width, height, true);
    }

    public JLabel addLabeledComponent(String name, Component comp, int xx, int yy, int width, int height, boolean expandWidth)
    {
        JLabel label = new JLabel(name);
        // The label takes one column at xx, anchored right with weight 0. The component takes
        // width - 1 columns from xx + 1, anchored left with weight 100, so extra width goes to the
        // component's column.
        add(label, xx, yy, 1, height, m_constraints.EAST, m_constraints.NONE, 0);
        add(comp, xx + 1, yy, width - 1, height, m_constraints.WEST, expandWidth ? m_constraints.HORIZONTAL : m_constraints.NONE);

        return label;
    }

    /**
     * Add a label and a comp to the next free row.
     */
    public void addLabeledRow(String label, Component comp)
    {
        // Each row spans columns 0 and 1: the label in column 0 and the component stretched across
        // column 1.
        addLabeledComponent(label, comp, 0, m_nextY, 2, 1);
        ++m_nextY;
    }
    
    private GridBagLayout m_layout;
    private GridBagConstraints m_constraints;
    private int m_nextY;
}
