/*
 * Extends GridBagConstraints with constructors that set grid position and, in the longer forms,
 * span, weights, padding, insets, anchor and fill in one call. In constructors taking four or more
 * numbers, an argument equal to UNSET or a null insets leaves the GridBagConstraints default in
 * place. The two shortest constructors assign their arguments directly.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridConstraints extends GridBagConstraints
{

    // Marker value: an argument equal to it leaves the default untouched.
    public static final int UNSET = -2147483647;

    public GridConstraints(int x, int y)
    {
        super.gridx = x;
        super.gridy = y;
    }

    /**
     * The anchor is assigned as given, with no UNSET check.
     */
    public GridConstraints(int x, int y, int anchor)
    {
        super.gridx = x;
        super.gridy = y;
        super.anchor = anchor;
    }

    public GridConstraints(int x, int y, int w, int h)
    {
        if (x != UNSET)
        {
            super.gridx = x;
        }
        if (y != UNSET)
        {
            super.gridy = y;
        }
        if (w != UNSET)
        {
            super.gridwidth = w;
        }
        if (h != UNSET)
        {
            super.gridheight = h;
        }
    }

    public GridConstraints(int x, int y, int w, int h, Insets insets, int anchor)
    {
        if (x != UNSET)
        {
            super.gridx = x;
        }
        if (y != UNSET)
        {
            super.gridy = y;
        }
        if (w != UNSET)
        {
            super.gridwidth = w;
        }
        if (h != UNSET)
        {
            super.gridheight = h;
        }

        if (insets != null)
        {
            super.insets = insets;
        }

        if (anchor != UNSET)
        {
            super.anchor = anchor;
        }
    }

    /**
     * Weights arrive as int and are widened into the double fields weightx and weighty, so only
     * whole-number weights can be given; LoginFrame passes 100 or 0.
     */
    public GridConstraints(int x, int y, int w, int h, int wx, int wy, Insets insets, int anchor, int fill)
    {
        if (x != UNSET)
        {
            super.gridx = x;
        }
        if (y != UNSET)
        {
            super.gridy = y;
        }
        if (w != UNSET)
        {
            super.gridwidth = w;
        }
        if (h != UNSET)
        {
            super.gridheight = h;
        }

        if (wx != UNSET)
        {
            super.weightx = wx;
        }
        if (wy != UNSET)
        {
            super.weighty = wy;
        }
        if (insets != null)
        {
            // The Insets object is stored by reference, so later changes to it affect these
            // constraints.
            super.insets = insets;
        }
        if (anchor != UNSET)
        {
            super.anchor = anchor;
        }
        if (fill != UNSET)
        {
            super.fill = fill;
        }
    }

    /**
     * Same as the nine-argument form plus internal padding ipadx and ipady, under the same UNSET
     * rule.
     */
    public GridConstraints(int x, int y, int w, int h, int wx, int wy, int ipadx, int ipady, Insets insets, int anchor, int fill)
    {
        if (x != UNSET)
        {
            super.gridx = x;
        }
        if (y != UNSET)
        {
            super.gridy = y;
        }
        if (w != UNSET)
        {
            super.gridwidth = w;
        }
        if (h != UNSET)
        {
            super.gridheight = h;
        }

        if (wx != UNSET)
        {
            super.weightx = wx;
        }
        if (wy != UNSET)
        {
            super.weighty = wy;
        }
        if (ipadx != UNSET)
        {
            super.ipadx = ipadx;
        }
        if (ipady != UNSET)
        {
            super.ipady = ipady;
        }
        if (insets != null)
        {
            super.insets = insets;
        }
        if (anchor != UNSET)
        {
            super.anchor = anchor;
        }
        if (fill != UNSET)
        {
            super.fill = fill;
        }
    }
}
