package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Static helpers for building GridBagConstraints and sizing GridBagLayout rows and columns. Every
 * overload taking a Container casts its layout, so it throws ClassCastException unless the layout
 * is a GridBagLayout.
 */
public class GridBagUtils {

    /**
     * Not final, so changing it affects only constraints created afterwards. Existing constraints
     * keep the insets they were built with.
     */
    public static int DEFAULT_INSET = 4;

    /**
     * Convenience method to create a GridBagConstraints object. Default values as follows:
     * <pre>
     *   Anchor: CENTER
     *   Weightx: 0.0
     *   Weighty: 0.0  
     *   Fill: BOTH 
     * </pre> <p/> All custom adjustment parameters (like Insets) must be performed after
     * calling this method.
     */
    public static GridBagConstraints createDefaultConstraints () {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        // Each call gets its own Insets, so changing one constraints object's insets never shows
        // up in another.
        gbc.insets = new Insets(DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET);
        gbc.weighty = 0.0;
        gbc.weightx = 0.0;
        return gbc;
    }


    /**
     * Convenience method to create a GridBagConstraints, setting the Insets object to the global
     * default Inset in the fields where a negative value was passed to the method... it's
     * confusing, I know.
     * <p/>
     * All custom adjustment parameters (like Weight and Gridbag position) must be performed after
     * calling this method.
     */
    public static GridBagConstraints createInsetConstraints (int top, int left, int bottom,
                                                             int right) {
        // Only negative values fall back to the default; zero is kept as zero. With the default of
        // 4, the call (-1, 0, 10, -5) gives insets (4, 0, 10, 4).
        if (top < 0) {
            top = DEFAULT_INSET;
        }

        if (left < 0) {
            left = DEFAULT_INSET;
        }

        if (bottom < 0) {
            bottom = DEFAULT_INSET;
        }

        if (right < 0) {
            right = DEFAULT_INSET;
        }

        // The default constraints are built first and their insets replaced, so fill BOTH, anchor
        // CENTER and zero weights still apply.
        GridBagConstraints gbc = createDefaultConstraints();
        gbc.insets = new Insets(top, left, bottom, right);
        return gbc;
    }

    /**
     * Convenience method, set preferred column width.
     */
    public static void setColumnWidth (Container parent, int column, int w) {
        setColumnWidth((GridBagLayout)parent.getLayout(), column, w);
    }


    /**
     * Convenience method, set preferred column width.
     */
    public static void setColumnWidth (GridBagLayout gbl, int column, int w) {
        int[] columnWidth;

        // The layout's array is replaced, never shrunk. New slots start at 0, which sets no
        // minimum width. With length 2 and column 4, the new array has length 5: entries 0 and 1
        // are copied and 2 and 3 are 0. A negative column throws.
        columnWidth = gbl.columnWidths;

        if (columnWidth == null) {
            columnWidth = new int[column + 1];
        } else if (columnWidth.length < (column + 1)) {
            columnWidth = new int[column + 1];
            System.arraycopy(gbl.columnWidths, 0, columnWidth, 0, gbl.columnWidths.length);
        }

        columnWidth[column] = w;
        // Assigning back is needed because a grown array is a new object.
        gbl.columnWidths = columnWidth;
    }


    /**
     * Convenience method, set preferred row height.
     */
    public static void setRowHeight (Container parent, int row, int h) {
        setRowHeight((GridBagLayout)parent.getLayout(), row, h);
    }


    /**
     * Convenience method, set preferred row height.
     */
    public static void setRowHeight (GridBagLayout gbl, int row, int h) {
        int[] rowHeight;

        // Grows the same way as setColumnWidth; new slots are 0 and the array never shrinks.
        rowHeight = gbl.rowHeights;

        if (rowHeight == null) {
            rowHeight = new int[row + 1];
        } else if (rowHeight.length < (row + 1)) {
            rowHeight = new int[row + 1];
            System.arraycopy(gbl.rowHeights, 0, rowHeight, 0, gbl.rowHeights.length);
        }

        rowHeight[row] = h;
        gbl.rowHeights = rowHeight;
    }


    /**
     * Convenience method, set column weight.
     */
    public static void setColumnWeight (Container parent, int column, double d) {
        setColumnWeight((GridBagLayout)parent.getLayout(), column, d);
    }


    /**
     * Convenience method, set column weight.
     */
    public static void setColumnWeight (GridBagLayout gbl, int column, double d) {
        double[] columnWeight;

        // New slots are 0.0, so grown columns take no extra space until given a weight.
        columnWeight = gbl.columnWeights;

        if (columnWeight == null) {
            columnWeight = new double[column + 1];
        } else if (columnWeight.length < (column + 1)) {
            columnWeight = new double[column + 1];
            System.arraycopy(gbl.columnWeights, 0, columnWeight, 0, gbl.columnWeights.length);
        }

        columnWeight[column] = d;
        gbl.columnWeights = columnWeight;
    }


    /**
     * Convenience method, set row weight.
     */
    public static void setRowWeight (Container parent, int row, double d) {
        setRowWeight((GridBagLayout)parent.getLayout(), row, d);
    }

    /**
     * Convenience method, set row weight.
     */
    public static void setRowWeight (GridBagLayout gbl, int row, double d) {
        double[] rowWeight;

        // Grows the same way as setColumnWeight; untouched rows keep weight 0.0.
        rowWeight = gbl.rowWeights;

        if (rowWeight == null) {
            rowWeight = new double[row + 1];
        } else if (rowWeight.length < (row + 1)) {
            rowWeight = new double[row + 1];
            System.arraycopy(gbl.rowWeights, 0, rowWeight, 0, gbl.rowWeights.length);
        }

        rowWeight[row] = d;
        gbl.rowWeights = rowWeight;
    }


    /**
     * Add method with indexBase 0.
     */
    public static void addComponent (Component comp, Container parent,
                                     GridBagConstraints gridBagConstraints,
                                     int grid_x, int grid_y, int grid_width, int grid_height) {
        // Passes the constraints' own anchor and fill, so only the grid position and span change.
        addComponent(comp, parent, gridBagConstraints, grid_x, grid_y, grid_width,
                grid_height, gridBagConstraints.anchor, gridBagConstraints.fill);
    }

    /**
     * Add method with indexBase 0, with anchor and fill values
     */
    public static void addComponent (Component comp, Container parent,
                                     GridBagConstraints gridBagConstraints,
                                     int grid_x, int grid_y, int grid_width, int grid_height,
                                     int align, int anchor) {
        // The caller's constraints object is reused. Anchor and fill are saved and restored around
        // the add, but gridx, gridy, gridwidth and gridheight stay set to this call's values.
        LayoutManager gridbag = parent.getLayout();
        int tempAnchor = gridBagConstraints.anchor;
        int tempFill = gridBagConstraints.fill;
        // The value of align goes to anchor and the value of anchor goes to fill.
        gridBagConstraints.anchor = align;
        gridBagConstraints.fill = anchor;
        gridBagConstraints.gridx = grid_x;
        gridBagConstraints.gridy = grid_y;
        gridBagConstraints.gridwidth = grid_width;
        gridBagConstraints.gridheight = grid_height;
        ((GridBagLayout)gridbag).setConstraints(comp, gridBagConstraints);
        // setConstraints stores a copy, so restoring anchor and fill afterwards does not change
        // the constraints recorded for comp.
        parent.add(comp);
        gridBagConstraints.anchor = tempAnchor;
        gridBagConstraints.fill = tempFill;
    }
}
