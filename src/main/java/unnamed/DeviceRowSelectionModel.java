/*
 * Swing list selection model for a table whose column 0 holds DeviceRow cells. With filtering on,
 * only a row whose owning set is enabled can be selected, and only as a single index. The
 * requested lead index is recorded on every call, even when the selection is refused.
 */
package unnamed;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class DeviceRowSelectionModel extends DefaultListSelectionModel {

    private JTable table;
    private int leadIndex;
    private boolean filterSelectable;

    public DeviceRowSelectionModel(JTable table, boolean filterSelectable) {
        super();
        this.table = table;
        this.filterSelectable = filterSelectable;
        leadIndex = -1;
    }

    public void setLeadSelectionIndex(int leadIndex) {
       if (filterSelectable) {
          TableModel model = table.getModel();
          // A null or non-DeviceRow value in column 0 leaves the Swing lead unchanged.
          Object row = model.getValueAt(leadIndex, 0);
          if (row != null) {
              if ( row instanceof DeviceRow
                    && ((DeviceRow)row).owner.enabled
                 ) {
                  super.setLeadSelectionIndex(leadIndex);
              }
          }
       }
       else {
          super.setLeadSelectionIndex(leadIndex);
       }
       this.leadIndex = leadIndex;
    }


    public void setSelectionInterval(int index0, int index1) {
        if (filterSelectable) {
           TableModel model = table.getModel();
           Object row = model.getValueAt(index1, 0);
           if (row != null) {
               if ( row instanceof DeviceRow
                     && ((DeviceRow)row).owner.enabled
                  ) {
                   // index0 is dropped under filtering, so a range request from 1 to 4 selects
                   // only row 4.
                   super.setSelectionInterval(index1, index1);
               }
           }
        }
        else {
           super.setSelectionInterval(index0, index1);
        }
        leadIndex = index1;
     }

    public int getLeadIndex() {
      return leadIndex;
    }
}
