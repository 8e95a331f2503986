/*
 * Abstract base for themed screens. It builds a fixed 1000x1000 bordered frame that holds a
 * vertically scrolling rounded panel with a background image, plus a right-aligned header label
 * with a bottom rule above it. Subclasses place their content into gridPanel through gridLayout
 * and set the title with setHeading. They may override the hook methods, which return neutral
 * defaults here. Factory helpers create transparent bold labels and radio buttons in the shared
 * foreground colour. countSelected counts the servers in the model that report isLocked.
 */
package unnamed;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public abstract class BasePanel extends JPanel {
    public AppContext model;
    public Color foreground;
    public GridBagLayout mainLayout;
    public GridBagLayout outerLayout;
    public JPanel outerPanel;
    public GridBagLayout gridLayout;
    public RoundedBorderPanel gridPanel;
    public JScrollPane scrollPane;
    public AntialiasedLabel headerLabel;

    public BasePanel(AppContext model) {
        this.foreground = Color.white;
        this.model = model;
        this.setOpaque(false);
        this.mainLayout = new GridBagLayout();
        this.setLayout(this.mainLayout);
        // buildLayout runs before the header is created, so outerPanel is already in place when
        // the header is appended at index -1, which means the end of the list.
        this.buildLayout();
        this.headerLabel = new AntialiasedLabel(UiStrings.blank, UiTheme.fontSlot32, SwingConstants.RIGHT, UiTheme.paletteSlot38);
        // Setting the minimum size to the preferred size keeps GridBagLayout from squeezing the
        // header when space is short.
        this.headerLabel.setMinimumSize(new Dimension((int)this.headerLabel.getPreferredSize().getWidth(), (int)this.headerLabel.getPreferredSize().getHeight()));
        this.headerLabel.setAntialias(true);
        this.headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        // This matte border replaces the empty border set on the previous line, so the label ends
        // up with only a 2-pixel bottom rule in the palette colour.
        this.headerLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, UiTheme.paletteColor(UiTheme.paletteSlot38)));
        this.add(this.headerLabel, -1);
        // The header shares grid cell (0,0) with outerPanel. Its 42-pixel top inset sits above the
        // outer panel's 125-pixel inset, and NORTHEAST with a 20-pixel right inset pins it to the
        // top-right corner.
        this.mainLayout.setConstraints(this.headerLabel, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(42, 0, 0, 20), GridBagConstraints.NORTHEAST, GridBagConstraints.NONE));
    }

    public void setHeading(RawName heading) {
        String text = UiStrings.getString(heading).toString();
        // Two &nbsp; entities are placed in front of the localized heading text.
        this.headerLabel.setText((new StringBuffer()).append("&nbsp;&nbsp;").append(text).toString());
        // The new text changes the preferred size, so the minimum size and the constraints are set
        // again with the same values the constructor used.
        this.headerLabel.setMinimumSize(new Dimension((int)this.headerLabel.getPreferredSize().getWidth(), (int)this.headerLabel.getPreferredSize().getHeight()));
        this.mainLayout.setConstraints(this.headerLabel, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(42, 0, 0, 20), GridBagConstraints.NORTHEAST, GridBagConstraints.NONE));
    }

    private void buildLayout() {
        this.outerLayout = new GridBagLayout();
        this.outerPanel = new JPanel(this.outerLayout);
        this.outerPanel.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        // Equal preferred and minimum sizes keep the frame at least 1000x1000 however much room
        // the parent offers.
        this.outerPanel.setPreferredSize(new Dimension(1000, 1000));
        this.outerPanel.setMinimumSize(new Dimension(1000, 1000));
        this.gridLayout = new GridBagLayout();
        this.gridPanel = new RoundedBorderPanel(this.gridLayout);
        this.gridPanel.setBackgroundImage(Icons.backgroundIcon, 6);
        this.gridPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot39));
        this.scrollPane = new JScrollPane(this.gridPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(5);
        this.scrollPane.getVerticalScrollBar().setFocusable(false);
        this.scrollPane.setVerticalScrollBar(new AutoScrollBar(Adjustable.VERTICAL));
        this.scrollPane.setHorizontalScrollBar(new AutoScrollBar(Adjustable.HORIZONTAL));
        this.scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        this.outerPanel.add(this.scrollPane);
        // Insets of -1 let the scroll pane extend one pixel past its cell on every side. Weight
        // 100 and BOTH fill make it take all of the outer panel.
        this.outerLayout.setConstraints(this.scrollPane, new GridConstraints(0, 1, 1, 1, 100, 100, new Insets(-1, -1, -1, -1), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        this.add(this.outerPanel);
        // The 125-pixel top inset leaves the band above the frame for the header label.
        this.mainLayout.setConstraints(this.outerPanel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(125, 5, 0, 5), GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
    }

    public int countSelected() {
        int count = 0;
        Vector nodes = this.model.getServerList();

        // A null server list counts as zero. The bound is evaluated again on each pass.
        for(int node = 0; node < (nodes == null?0:nodes.size()); ++node) {
            if(((ServeNode)nodes.elementAt(node)).isLocked()) {
                ++count;
            }
        }

        return count;
    }

    public boolean isApplicable() {
        return true;
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    public void onRefresh() {
    }

    public int getOrder() {
        return 0;
    }

    public JLabel createTitleLabel(String text) {
        JLabel label;
        (label = new JLabel(text)).setFont(label.getFont().deriveFont(Font.BOLD, 24.0F));
        label.setOpaque(false);
        label.setForeground(this.foreground);
        return label;
    }

    public JLabel createLabel(String text) {
        JLabel label;
        (label = new JLabel(text)).setFont(label.getFont().deriveFont(Font.BOLD));
        label.setOpaque(false);
        label.setForeground(this.foreground);
        return label;
    }

    public JRadioButton createRadioButton(String text, boolean selected) {
        JRadioButton button;
        (button = new JRadioButton(text, selected)).setFont(button.getFont().deriveFont(Font.BOLD));
        button.setOpaque(false);
        button.setForeground(this.foreground);
        return button;
    }
}
