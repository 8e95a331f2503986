/*
 * Builds one Swing row describing a file transfer: an icon chosen by mode, a panel with the title
 * and starter labels, and a progress panel with a bar and a sending or receiving label. The
 * constructor stores its arguments, then buildUi creates the three parts in order on the panel's
 * own GridBagLayout. After construction, callers move the bar in one of two ways. updateProgress
 * hands bytes and rate to the ProgressUpdater, while setProgressValue sets text and value
 * directly.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TransferProgressPanel extends JPanel {

    /**
     * Field initializers run after super(new GridBagLayout()), so getLayout already returns that
     * GridBagLayout and the cast succeeds. The build methods place the three parts through it.
     */
    private GridBagLayout layout = (GridBagLayout) this.getLayout();
    private JLabel iconLabel;
    private AntialiasedLabel topLabel;
    private AntialiasedLabel bottomLabel;
    private ProgressUpdater progressUpdater;
    private JProgressBar progressBar;
    private AntialiasedLabel statusLabel;
    private int mode;
    private String title;
    private String startedBy;
    private int type;
    private String devicePath;
    private boolean remoteSide;
    /**
     * These names are paired with their values in the UiStrings.getFormattedString calls.
     */
    private static final String startedByKey = "STARTED_BY";
    private static final String titleKey = "TITLE";
    private static final String devicePathKey = "DEVICE_SIDE_PATH";
    /**
     * The build methods compare type with 0, so TYPE_UPLOAD selects the receiving icon and text.
     * Any other value, including TYPE_DOWNLOAD, selects sending.
     */
    public static final int TYPE_UPLOAD = 0;
    public static final int TYPE_DOWNLOAD = 1;

    public TransferProgressPanel(boolean remoteSide, int mode, String title, String startedBy, int type, String devicePath) {
        super(new GridBagLayout());
        this.remoteSide = remoteSide;
        this.mode = mode;
        this.title = title;
        this.startedBy = startedBy;
        this.type = type;
        this.devicePath = devicePath;
        // buildUi reads mode, type and the strings, so every field must be set before this call.
        buildUi();
    }

    private void buildUi() {
        buildIcon();
        buildInfoPanel();
        buildProgressPanel();

        this.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot43));
        this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
    }

    private void buildIcon() {
        // Mode 1, 2 or 3 selects which icon is added first to the row.
        switch (mode) {
            case 1:
                iconLabel = new IconLabel(Icons.getIcon(Icons.modeOneIcon));
                break;
            case 2:
                iconLabel = new IconLabel(Icons.getIcon(Icons.modeTwoIcon));
                break;
            case 3:
                iconLabel = new IconLabel(Icons.getIcon(Icons.modeThreeIcon));
                break;
        }
        this.add(iconLabel);
        layout.setConstraints(iconLabel, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(5, 5, 5, 5), GridBagConstraints.WEST, GridBagConstraints.NONE));
    }

    /**
     * Swing asks for the tooltip position here. x is fixed at 5 and y at the height of the
     * component under the mouse, so the tooltip appears just below its left edge wherever the
     * pointer is.
     */
    public Point getToolTipLocation(MouseEvent event) {
        Point pt = event.getPoint();
        pt.x = 5;
        pt.y = event.getComponent().getHeight();
        return pt;
    }

    private void buildInfoPanel() {
        // This local layout belongs to the inner panel and shadows the field. The last line uses
        // this.layout to place the inner panel in the outer row.
        GridBagLayout layout = new GridBagLayout();
        JPanel infoPanel = new JPanel(layout);
        // Inner panels are transparent so the row background set in buildUi shows through.
        infoPanel.setOpaque(false);
        topLabel = new AntialiasedLabel(new ResolvedName(title), UiTheme.fontSlot6, JLabel.LEFT);
        String loc = "";
        if (type == 0) {
            if (remoteSide) {
                loc = UiStrings.getFormattedString(UiStrings.transferStatusDetailElementYouAreReading, devicePathKey, devicePath, titleKey, title).toString();
            } else {
                loc = UiStrings.getFormattedString(UiStrings.transferStatusDetailElementOtherIsWriting, startedByKey, startedBy, devicePathKey, devicePath, titleKey, title).toString();
            }
        } else {
            if (remoteSide) {
                loc = UiStrings.getFormattedString(UiStrings.transferStatusDetailElementYouAreWriting, devicePathKey, devicePath, titleKey, title).toString();
            } else {
                loc = UiStrings.getFormattedString(UiStrings.transferStatusDetailElementOtherIsReading, startedByKey, startedBy, devicePathKey, devicePath, titleKey, title).toString();
            }
        }
        loc.replace('/', '\\');
        // The second label shows who started the transfer, resolved the same way as the title.
        bottomLabel = new AntialiasedLabel(new ResolvedName(startedBy), UiTheme.fontSlot4, JLabel.LEFT);
        topLabel.setOpaque(false);
        bottomLabel.setOpaque(false);
        infoPanel.add(topLabel);
        infoPanel.add(bottomLabel);
        layout.setConstraints(topLabel, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(0, 0, 0, 0), GridBagConstraints.WEST, GridBagConstraints.NONE));
        layout.setConstraints(bottomLabel, new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(0, 0, 0, 0), GridBagConstraints.WEST, GridBagConstraints.NONE));
        this.add(infoPanel);
        this.layout.setConstraints(infoPanel, new GridConstraints(1, 0, 1, 1, 100, 0, new Insets(5, 5, 5, 5), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
    }

    private void buildProgressPanel() {
        GridBagLayout layout = new GridBagLayout();
        JPanel progressPanel = new JPanel(layout);
        progressPanel.setOpaque(false);
        progressBar = new JProgressBar(0, 100);
        // The updater receives the bar and drives it from updateProgress.
        progressUpdater = new ProgressUpdater(progressBar, true, FeatureGate.isEnabled());
        progressBar.setFont(UiTheme.getFont(UiTheme.fontSlot6));
        progressBar.setOpaque(false);
        // The bar starts with text formatted for zero bytes until the first update arrives.
        progressBar.setString(ProgressUpdater.formatProgressText(0L));
        if (type == 0) {
            statusLabel = new AntialiasedLabel(Icons.receivingIcon, UiStrings.transferStatusDetailElementReceiving, UiTheme.fontSlot4, JLabel.RIGHT);
        } else {
            statusLabel = new AntialiasedLabel(Icons.sendingIcon, UiStrings.transferStatusDetailElementSending, UiTheme.fontSlot4, JLabel.RIGHT);
        }
        // Puts the status text to the left of its icon.
        statusLabel.setHorizontalTextPosition(JLabel.LEFT);
        statusLabel.setOpaque(false);
        // Minimum and preferred size are both fixed at 100 by 50 so the progress area keeps its
        // size.
        progressPanel.setMinimumSize(new Dimension(100, 50));
        progressPanel.setPreferredSize(new Dimension(100, 50));
        progressPanel.add(progressBar);
        progressPanel.add(statusLabel);
        layout.setConstraints(progressBar, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(0, 0, 0, 0), GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
        layout.setConstraints(statusLabel, new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(0, 0, 0, 0), GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
        this.add(progressPanel);
        this.layout.setConstraints(progressPanel, new GridConstraints(2, 0, 1, 1, 0, 0, new Insets(5, 5, 5, 5), GridBagConstraints.EAST, GridBagConstraints.NONE));
    }

    public void updateProgress(long currentBytes, double bytesPerSecond) {
        // Passes both byte count and rate to the ProgressUpdater, which decides how the bar
        // reflects them.
        progressUpdater.update(currentBytes, bytesPerSecond);
    }

    public void setProgressValue(long currentBytes) {
        progressBar.setString(ProgressUpdater.formatProgressText(currentBytes));
        // The text always follows currentBytes, but a zero or negative count leaves the bar's
        // previous value in place.
        if (currentBytes > 0) {
            progressBar.setValue((int) currentBytes);
        }
    }
}
