package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import lorlelin.webTop.client.apps.TheApp;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * The "my stuff" tab: the current user's own devices, one DeviceRowSet a row (hidden column,
 * icon, name), drawn by ColoredCellRenderer under StatusCellRenderer2 headers. A click on a
 * header sorts by that column (DeviceRowSetComparator), a second click reverses it; a double
 * click opens the device. Fed by the user's DeviceManager, which calls refresh on changes.
 */
public class DeviceListTab extends RoundedBorderPanel implements NavigatorBase
{
    public static final int ROW_HEIGHT = 18;

    private final MainTabPanel ownerTab;
    private final Vector rows = new Vector();
    private final Vector columnNames = new Vector();
    private final JTable table;
    private DeviceManager controller = null;
    private boolean active = true;
    private int sortColumn = 2;
    private int sortDirection = DeviceRowSetComparator.ASC;

    public DeviceListTab(MainTabPanel ownerTab)
    {
        super(new GridBagLayout());
        this.ownerTab = ownerTab;
        setOpaque(false);

        columnNames.addElement(Integer.toString(Icons.hiddenColumnHeader));
        columnNames.addElement(Integer.toString(Icons.iconColumnHeader));
        columnNames.addElement(UiStrings.getString(UiStrings.theirStuffTabTableColumnHeaderDeviceName).toString());
        table = new JTable(rows, columnNames)
        {
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        table.setRowHeight(ROW_HEIGHT);
        table.setOpaque(false);
        table.setShowGrid(false);
        table.setSelectionModel(new DeviceRowSelectionModel(table, false));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        StatusCellRenderer2 header = new StatusCellRenderer2(this);
        for (int i = 0; i < 3; i++)
        {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setCellRenderer(new ColoredCellRenderer());
            column.setHeaderRenderer(header);
        }
        table.getColumnModel().getColumn(0).setMaxWidth(1);
        table.getColumnModel().getColumn(1).setMaxWidth(ROW_HEIGHT + 4);

        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int column = table.columnAtPoint(e.getPoint());
                if (column < 0)
                    return;
                if (column == sortColumn)
                    sortDirection = -sortDirection;
                else
                {
                    sortColumn = column;
                    sortDirection = DeviceRowSetComparator.ASC;
                }
                sortRows();
            }
        });
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && active)
                    openSelected();
            }
        });

        JScrollPane scroll = new JScrollPane(table);
        scroll.setVerticalScrollBar(new AutoScrollBar(AutoScrollBar.VERTICAL));
        scroll.setOpaque(false);
        add(scroll);
        ((GridBagLayout) getLayout()).setConstraints(scroll, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        registerWithManager();
        refreshView();
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(MainTabPanel.DEFAULT_WIDTH, super.getPreferredSize().height);
    }

    /** Enables or disables the tab's controls. */
    public void setActive(boolean active)
    {
        this.active = active;
        table.setEnabled(active);
    }

    /** Listens to the user's device tables (again, after a new sign-in). */
    public void registerWithManager()
    {
        if (controller != null)
            controller.removeListener(this);
        controller = DeviceManager.getUserInstance();
        controller.addListener(this);
    }

    public void refresh()
    {
        refreshView();
    }

    /** Reloads the rows from the user's devices and sorts them. */
    public synchronized void refreshView()
    {
        rows.removeAllElements();
        Person user = DeviceManager.getCurrentUser();
        if (user != null)
        {
            Vector devices = DeviceManager.getUserInstance().getDevices().getDevicesOfUser(user);
            for (int i = 0; i < devices.size(); i++)
                rows.addElement(new DeviceRowSet((ShareItem) devices.elementAt(i)));
        }
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        sortRows();
    }

    /** Sorts by the current column and direction. */
    public void sortRows()
    {
        Collections.sort(rows, new DeviceRowSetComparator(sortColumn, sortDirection));
        table.revalidate();
        table.repaint();
        table.getTableHeader().repaint();
    }

    /** The devices of the selected rows. */
    public Vector getSelectedDevices()
    {
        Vector result = new Vector();
        int[] selected = table.getSelectedRows();
        for (int i = 0; i < selected.length; i++)
            result.addElement(((DeviceRowSet) rows.elementAt(selected[i])).getDevice());
        return result;
    }

    public void openSelected()
    {
        Vector devices = getSelectedDevices();
        for (int i = 0; i < devices.size(); i++)
            TheApp.getTheAppUser().openDevice((ShareItem) devices.elementAt(i));
    }

    public JTable getTable()
    {
        return table;
    }

    public int getSortColumn()
    {
        return sortColumn;
    }

    public int getSortDirection()
    {
        return sortDirection;
    }
}
