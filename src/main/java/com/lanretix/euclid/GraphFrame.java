/*
 * Plots y = f(x) for an expression string over [min_x, max_x] in its own window. setFunction
 * stores the x range and samples the function once per pixel of width to find the y range and the
 * scale, the larger of the x and y spans, and paint relies on these being set. paintHelper draws
 * each axis in red when zero lies strictly inside its range. It then steps x by scale/width, joins
 * consecutive points with green lines and labels the first and last points with their coordinates.
 */
package com.lanretix.euclid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GraphFrame extends JFrame
{
    public static void graph(String func, BigNumber min_x, BigNumber max_x)
    {
        GraphFrame frame = new GraphFrame(func + " from x = " + min_x + " to " + max_x);
        frame.setVisible(true);
        frame.setFunction(func, min_x, max_x);
    }
    
    public GraphFrame(String func_str)
    {
        super(func_str);
        setSize(500, 535);
        setLocation(500, 100);
    }

    public void setFunction(String func_str, BigNumber min_x, BigNumber max_x)
    {
        mFunction = func_str;
        mMinX = min_x;
        mMaxX = max_x;
        try {
            computeMinMaxY();
        } catch (Exception e) {
            e.printStackTrace();
            // Without a y range nothing can be drawn, so the reason is shown instead.
            JOptionPane.showMessageDialog(this, "The function could not be graphed: " + e.getMessage());
        }
    }
    
    public void paint(Graphics g)
    {
        try {
            paintHelper(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void paintHelper(Graphics g) throws Exception
    {
        g.clearRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.red);
        if (mMinX.isNegative() && mMaxX.isPositive()) {
            BigNumber a = mMinX.negate();
            // The y axis sits -mMinX scale units from the left; e.g. x from -2 to 2 with scale 4
            // in a 500-pixel window puts it at 2*500/4 = 250.
            int left = a.multiply(new BigNumber(getWidth())).divide(mScale).intRound().intValue();
            g.drawLine(left, 0, left, getHeight());
        }
        if (mMinY.isNegative() && mMaxY.isPositive()) {
            // The width is used here too, so x and y share one pixel scale; the title bar height
            // shifts the axis down.
            int bottom = mMaxY.multiply(new BigNumber(getWidth())).divide(mScale).intRound().intValue();
            bottom += TITLE_BAR_HEIGHT;
            g.drawLine(0, bottom, getWidth(), bottom);
        }
        g.setColor(Color.green);

        // Both screen coordinates divide by inc, so one step of inc is one pixel in either
        // direction.
        BigNumber inc = mScale;
        inc = inc.divide(new BigNumber(getWidth()));
        BigNumber x = mMinX;
        BigNumber old_screen_x = null;
        BigNumber old_screen_y = null;
        BigNumber y = null;

        // Every repaint evaluates each point again. The first point gets a label instead of a line
        // because there is no earlier point to join.
        while (x.compareTo(mMaxX) <= 0) {
            y = (BigNumber)ExpressionEvaluator.evalExprX(mFunction, x);
            BigNumber screen_x = x.subtract(mMinX).divide(inc);
            BigNumber screen_y = mMaxY.subtract(y).divide(inc);
            screen_y = screen_y.add(new BigNumber(TITLE_BAR_HEIGHT));

            if (old_screen_x != null) {
                g.drawLine(old_screen_x.intRound().intValue(),
                           old_screen_y.intRound().intValue(),
                           screen_x.intRound().intValue(),
                           screen_y.intRound().intValue());
            } else {
                labelPoint(g, x, y,
                           screen_x.intRound().intValue(), screen_y.intRound().intValue());
            }
            
            old_screen_x = screen_x;
            old_screen_y = screen_y;
            x = x.add(inc);
        }

        // After the loop x has passed mMaxX, so the last plotted x is x - inc, and y still holds
        // that point's value.
        labelPoint(g, x.subtract(inc), y,
                   old_screen_x.intRound().intValue(), old_screen_y.intRound().intValue());
    }

    private void labelPoint(Graphics g, BigNumber x, BigNumber y, int scr_x, int scr_y) throws Exception
    {
        String str = "(" + x.toDecimalString(5) + ", " + y.toDecimalString(5) + ")";
        Rectangle2D bounds = g.getFont().getStringBounds(str, ((Graphics2D)g).getFontRenderContext());
        // keep the label inside the window, below the title bar
        int min_x = 0, max_x = getWidth() - (int)bounds.getWidth();
        int min_y = 45, max_y = getHeight();

        // scr_x is the left end of the text, so max_x leaves room for its full width; scr_y is the
        // baseline that drawString uses.
        if (scr_x < min_x)
            scr_x = min_x;
        else if (scr_x > max_x)
            scr_x = max_x;

        if (scr_y < min_y)
            scr_y = min_y;
        else if (scr_y > max_y)
            scr_y = max_y;

        g.setColor(Color.black);
        g.drawString(str, scr_x, scr_y);
        // Green is restored for the curve lines drawn after a label.
        g.setColor(Color.green);
    }

    /**
     * Samples width points from mMinX + inc up to mMaxX. Example: x from 0 to 5 on 500 pixels
     * gives inc 0.01 and samples 0.01 through 5.00. The null check lets the first sample set both
     * bounds.
     */
    private void computeMinMaxY() throws Exception
    {
        BigNumber inc = mMaxX.subtract(mMinX);
        inc = inc.divide(new BigNumber(getWidth()));

        BigNumber x = mMinX;
        int width = getWidth();

        for (int i = 0; i < width; ++i) {
            x = x.add(inc);
            BigNumber y = (BigNumber)ExpressionEvaluator.evalExprX(mFunction, x);
            
            if (mMinY == null) {
                mMinY = y;
                mMaxY = y;
            } else if (y.compareTo(mMinY) < 0) {
                mMinY = y;
            } else if (y.compareTo(mMaxY) > 0) {
                mMaxY = y;
            }
        }

        // the scale is the larger of the x range and the y range
        mScale = mMaxX.subtract(mMinX);
        BigNumber yRange = mMaxY.subtract(mMinY);
        if (yRange.compareTo(mScale) > 0) mScale = yRange;
    }

    private String mFunction;
    private BigNumber mMinX;
    private BigNumber mMaxX;
    private BigNumber mMinY;
    private BigNumber mMaxY;
    private BigNumber mScale;

    private static final int TITLE_BAR_HEIGHT = 35;
}
