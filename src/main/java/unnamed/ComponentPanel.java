/*
 * Lays out up to six components in one row, or four in a two-by-two grid, on a GridBagLayout panel
 * with a fixed gap between neighbours. Each constructor wraps its arguments in arrays and passes
 * them to layoutComponents. The single-row forms pass null for the top row, so their components
 * sit on grid row 1, while the grid form fills rows 0 and 1.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ComponentPanel extends JPanel {

   public ComponentPanel(JComponent left, JComponent right, int hGap) {
      super();
      layoutComponents(null, new JComponent[] {left, right}, hGap, 0);
   }

   public ComponentPanel(JComponent left, JComponent center, JComponent right, int hGap) {
      super();
      layoutComponents(null, new JComponent[] {left, center, right}, hGap, 0);
   }

   public ComponentPanel(JComponent left,
         JComponent center1,
         JComponent center2,
         JComponent right, int hGap) {
      super();
      layoutComponents(null, new JComponent[] {left, center1, center2, right}, hGap, 0);

   }

   public ComponentPanel(
         JComponent left,
         JComponent center1,
         JComponent center2,
         JComponent center3,
         JComponent right, int hGap) {
      super();
      layoutComponents(null, new JComponent[] {left, center1, center2, center3, right}, hGap, 0);
   }

   public ComponentPanel(
         JComponent left,
         JComponent center1,
         JComponent center2,
         JComponent center3,
         JComponent center4,
         JComponent right,
         int hGap) {
      super();
      layoutComponents(null, new JComponent[] {left, center1, center2, center3, center4, right}, hGap, 0);
   }

   public ComponentPanel(JComponent topLeft,
         JComponent topRight,
         JComponent bottomLeft,
         JComponent bottomRight,
         int hGap,
         int vGap) {
      super();
      layoutComponents(new JComponent[] {topLeft, topRight},
         new JComponent[] {bottomLeft, bottomRight}, hGap, vGap);
   }

   /**
    * Components go in column i+1, so column 0 never holds one; it is the column given the weight
    * of 1 by GridBagUtils. A null entry is skipped but still uses up its index, which leaves its
    * column empty. bottomComponents must not be null, and every constructor passes an array for
    * it.
    */
   private void layoutComponents(JComponent[] topComponents,
         JComponent[] bottomComponents,
         int hGap,
         int vGap) {
      setLayout(new GridBagLayout());
      GridBagConstraints constraints = GridBagUtils.createInsetConstraints(0,0,0,0);
      GridBagUtils.setColumnWeight(this,0,1d);

      // layout the top components on the first row
      if (topComponents != null) {
         for (int i = 0; i < topComponents.length; i++) {
            JComponent panel = topComponents[i];
            // One constraints object is reused for every cell. The first cell of a row gets a left
            // inset of 0 and each later cell gets hGap, so with hGap 15 and two cells the second
            // starts 15 pixels after the first.
            constraints.insets.left = (i == 0 ? 0 : hGap);
            constraints.insets.bottom = vGap;
            if (panel != null) {
               GridBagUtils.addComponent(panel, this, constraints, i+1,0,1,1);
            }
         }
      }
      // layout the bottom components on the second row
      for (int i = 0; i < bottomComponents.length; i++) {
         JComponent panel = bottomComponents[i];
         constraints.insets.left = (i == 0 ? 0 : hGap);
         // The top-row loop left the bottom inset at vGap on the shared constraints, so it must be
         // reset to 0 for the bottom row.
         constraints.insets.bottom= 0;
         if (panel != null) {
            GridBagUtils.addComponent(panel, this, constraints, i+1,1,1,1);
         }
      }
   }

}
