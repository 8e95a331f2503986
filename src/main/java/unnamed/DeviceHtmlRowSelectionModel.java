/*
 * Swing list selection model for a table whose first column holds DeviceHtmlRow cells. With
 * filtering on, only rows whose owning set is enabled can become selected, and at most one index
 * is selected. Each call records the requested lead index for getLeadIndex, whether or not the
 * selection changed.
 */
package unnamed;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class DeviceHtmlRowSelectionModel extends DefaultListSelectionModel {

    private JTable table;
    private int leadIndex;
    private boolean filterSelectable;

    public DeviceHtmlRowSelectionModel(JTable table, boolean filterSelectable) {
        super();
        this.table = table;
        this.filterSelectable = filterSelectable;
        leadIndex = -1;
    }

    public void setLeadSelectionIndex(int leadIndex) {
        if (filterSelectable) {
            TableModel model = table.getModel();
            // A null or non-DeviceHtmlRow value in column 0 leaves the Swing lead untouched.
            Object row = model.getValueAt(leadIndex, 0);
            if (row != null) {
                if ( row instanceof DeviceHtmlRow
                        && ( (DeviceHtmlRow)row ).owner.enabled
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
                if ( row instanceof DeviceHtmlRow
                        && ( (DeviceHtmlRow)row ).owner.enabled
                ) {
                    // index0 is ignored here: a range request from 2 to 5 selects only row 5, and
                    // only if its set is enabled.
                    super.setSelectionInterval(index1, index1);
                }
            }
        }
        else {
            super.setSelectionInterval(index0, index1);
        }
        leadIndex = index1;
    }

    public void addSelectionInterval(int index0, int index1) {
        if (filterSelectable) {
            // Filtering turns adding into replacing, so a multiple selection cannot be built.
            setSelectionInterval(index0, index1);
        }
        else {
            super.addSelectionInterval(index0, index1);
        }
    }

    public int getLeadIndex() {
        return leadIndex;
    }
}
