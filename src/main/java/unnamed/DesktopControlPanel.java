/*
 * Builds a toolbar panel for a remote desktop view with four titled sections, for choosing the
 * controlling device, the scaling, the color quality and actions, plus three icon buttons that are
 * visible only while the full-screen check box is selected. The constructor creates the controls,
 * fills them from the RemoteWindow controller and lays them out in one GridBagLayout row. It
 * routes every event back to actionPerformed or itemStateChanged. Those handlers push choices to
 * the controller or to the RemoteWindow2 desktop, while refresh and populateModes pull controller
 * state back into the controls. The updating flag is raised while the mode list is rebuilt so the
 * events the rebuild fires are ignored, and snapshots are chosen and written on a separate thread.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class DesktopControlPanel extends JPanel implements ActionListener, ItemListener {

	/**
	 * Holds one entry per element of modes, in the same order, followed by one extra "nobody"
	 * entry, so an index equal to modes.length means no device.
	 */
	private ChoiceBox modeCombo;
	/**
	 * Mirrors controller.isControlEnabled(); user changes reach setControlEnabled only while
	 * updating is false.
	 */
	private HtmlCheckBox lockCheck;

	private ChoiceBox sizeCombo;
	/**
	 * Mirrors the controller's full-screen state; its item events also show or hide the three icon
	 * buttons below.
	 */
	private HtmlCheckBox toolsCheck;

	private ChoiceBox qualityCombo;

	private CustomButton snapshotButton;

	private CustomButton extraButton;
	private CustomButton resizeButton;

	/**
	 * Hidden at start; itemStateChanged shows this and the two buttons below whenever toolsCheck
	 * becomes selected.
	 */
	private IconButton minimizeButton;

	private IconButton hideButton;
	private IconButton toolButton;

	private RemoteWindow2 desktop;
	private RemoteWindow controller;

	/**
	 * Device entries from controller.getItemArray(), replaced on every populateModes; modeCombo
	 * index i stands for modes[i].
	 */
	private ModeEntry[] modes;

	/**
	 * Parallel to qualityValues: the name at index i is shown for the controller quality value at
	 * index i.
	 */
	private String[] qualityNames;
	private int[] qualityValues;

	/**
	 * A sizeValues entry equal to this maps to zoom factor 64 in actionPerformed; e.g. 8 gives
	 * (8*64)/16 = 32 and 32 gives 128.
	 */
	public static final int BASE_SIZE = 16;
	/**
	 * Parallel to sizeValues; index 0 is the automatic entry, whose value -1 switches the desktop
	 * to auto fit instead of a fixed zoom.
	 */
	private String[] sizeNames;
	private int[] sizeValues;

	/**
	 * The panel's own GridBagLayout; each layout method declares a local layout of the same name
	 * for its section, so this one is reached as this.layout there.
	 */
	private GridBagLayout layout;

	/**
	 * True while populateModes rebuilds the mode list; the modeCombo and lockCheck handlers do
	 * nothing while it is set, so a rebuild never sends choices back to the controller.
	 */
	public boolean updating = false;

	public DesktopControlPanel(RemoteWindow2 desktop, RemoteWindow controller) {
		super(new GridBagLayout());
		layout = (GridBagLayout) getLayout();

		qualityNames = new String[] { UiTheme.internationalizeText2(
				UiStrings.getString(UiStrings.desktopControlPanelExcellent)
						.toString(), true, false), UiTheme
				.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelGood)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings
								.getString(UiStrings.desktopControlPanelMedium)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelLow)
								.toString(), true, false) };
		// A controller quality that is not in this array leaves qualityCombo with no selection
		// (see syncQualityCombo).
		qualityValues = new int[] { 6, 4, 3, 2 };
		sizeNames = new String[] {
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelAutomatic)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelPercent50)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelPercent63)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelPercent75)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelPercent88)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelPercent100)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelPercent125)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelPercent150)
								.toString(), true, false),
				UiTheme.internationalizeText2(
						UiStrings.getString(UiStrings.desktopControlPanelPercent200)
								.toString(), true, false), };
		sizeValues = new int[] { -1, 8, 10, 12, 14, 16, 20, 24, 32, };

		this.controller = controller;
		this.desktop = desktop;

		setBorder(new BevelBorder(BevelBorder.RAISED, Color.blue.brighter(),
				Color.blue));
		setBackground(Color.lightGray);

		lockCheck = new HtmlCheckBox(
				UiStrings.desktopControlPanelAllowOthersControl, UiTheme.fontSlot4, false);
		toolsCheck = new HtmlCheckBox(UiStrings.desktopControlPanelShowFullScreen,
				UiTheme.fontSlot4, false);

		snapshotButton = new CustomButton(UiStrings.desktopControlPanelSnapshot,
				UiTheme.fontSlot4, Icons.ICON_SNAPSHOT);
		resizeButton = new CustomButton(
				UiStrings.desktopControlPanelCtrlAltDel, UiTheme.fontSlot4,
				Icons.ICON_CTRL_ALT_DEL);

		minimizeButton = new IconButton(UiStrings.empty,
				UiTheme.fontSlot4, IconButton.INDEX_5);
		hideButton = new IconButton(UiStrings.empty,
				UiTheme.fontSlot4, IconButton.INDEX_6);
		toolButton = new IconButton(UiStrings.empty,
				UiTheme.fontSlot4, IconButton.INDEX_4);

		extraButton = new CustomButton(
				UiStrings.desktopControlPanelSaveSettings, UiTheme.fontSlot4);

		minimizeButton.setVisible(false);

		hideButton.setVisible(false);
		toolButton.setVisible(false);

		// Must run before the layout methods below, which add the combos to sub-panels, and before
		// populateModes, which fills modeCombo.
		initCombos();

		lockCheck.addItemListener(this);
		toolsCheck.addItemListener(this);

		snapshotButton.addActionListener(this);
		resizeButton.addActionListener(this);
		minimizeButton.addActionListener(this);
		hideButton.addActionListener(this);
		toolButton.addActionListener(this);
		extraButton.addActionListener(this);

		// Runs after the listeners above are registered; it raises updating so the events it
		// causes are ignored.
		populateModes();

		// Not guarded by updating: if this changes the selection, itemStateChanged calls
		// requestFullScreen and shows the three icon buttons.
		toolsCheck.setSelected(this.controller.fullScreen);

		// Each section takes one column of row 0: mode 0, size 1, quality 2, actions 3;
		// layoutHideButtons then takes column 4.
		layoutModePanel();
		layoutSizePanel();
		layoutQualityPanel();
		layoutActionPanel();

		layoutHideButtons();

	}

	private void layoutHideButtons() {
		GridBagLayout layout = new GridBagLayout();
		JPanel buttons = new JPanel(layout);
		buttons.setOpaque(false);

		buttons.add(minimizeButton);
		buttons.add(hideButton);
		buttons.add(toolButton);
		// The three buttons sit side by side in columns 0 to 2 of their own panel, each with a
		// 1-pixel gap on its right.
		layout.setConstraints(minimizeButton, new GridBagConstraints(0, 0, 1,
				1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 1), 0, 0));
		layout.setConstraints(hideButton, new GridBagConstraints(1, 0, 1, 1, 0,
				0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 1), 0, 0));
		layout.setConstraints(toolButton, new GridBagConstraints(2, 0, 1, 1, 0,
				0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 1), 0, 0));

		add(buttons);
		// Column 4 spans two rows and is anchored top right with weight 0, so it never takes spare
		// width.
		this.layout.setConstraints(buttons, new GridBagConstraints(4, 0, 1, 2,
				0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(1, 5, 5, 0), 0, 0));

	}

	private void layoutModePanel() {
		GridBagLayout layout = new GridBagLayout();
		JPanel panel1 = new JPanel(layout);
		panel1.setOpaque(false);

		LineBorder border = new LineBorder(Color.gray, 1, true);
		TitledBorder border1 = UiTheme
				.createTitledBorder(UiStrings.desktopControlPanelControllingUser);
		border1.setTitleFont(UiTheme.deriveFont(UiTheme
				.getFont(UiTheme.fontSlot4), UiTheme.getLocale()));
		border1.setTitleColor(Color.blue.darker());
		panel1.setBorder(border1);

		panel1.add(modeCombo);
		panel1.add(lockCheck);
		// Combo above check box in one column; the check box's -4 left inset shifts it 4 pixels
		// left of the combo's edge.
		layout.setConstraints(modeCombo, new GridBagConstraints(0, 0, 1, 1,
				100, 100, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		layout.setConstraints(lockCheck, new GridBagConstraints(0, 1, 1, 1,
				100, 100, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, -4, 0, 0), 0, 0));

		JLabel label1 = new JLabel(Icons.getIcon(Icons.ICON_CONTROLLING_USER_LABEL));
		label1.setOpaque(false);

		add(panel1);
		add(label1);
		// VERTICAL fill stretches the section to the full row height; ipadx adds 20 pixels of
		// internal width.
		this.layout.setConstraints(panel1, new GridBagConstraints(0, 0, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
				new Insets(5, 5, 5, 0), 20, 0));
		// The label shares panel1's cell but is anchored northwest with a 10-pixel left inset, so
		// its icon is drawn over the top-left of the titled border rather than in a cell of its
		// own; the other sections repeat this.
		this.layout.setConstraints(label1, new GridBagConstraints(0, 0, 1, 1,
				0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 10, 0, 0), 0, 0));

	}

	private void layoutSizePanel() {
		GridBagLayout layout = new GridBagLayout();
		JPanel panel1 = new JPanel(layout);
		panel1.setOpaque(false);

		LineBorder border = new LineBorder(Color.gray, 1, true);
		TitledBorder border1 = UiTheme
				.createTitledBorder(UiStrings.desktopControlPanelScaling);
		border1.setTitleFont(UiTheme.deriveFont(UiTheme
				.getFont(UiTheme.fontSlot4), UiTheme.getLocale()));
		border1.setTitleColor(Color.blue.darker());
		panel1.setBorder(border1);

		panel1.add(sizeCombo);
		panel1.add(toolsCheck);
		layout.setConstraints(sizeCombo, new GridBagConstraints(0, 0, 1, 1,
				100, 100, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		layout.setConstraints(toolsCheck, new GridBagConstraints(0, 1, 1, 1,
				100, 100, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, -4, 0, 0), 0, 0));

		JLabel label1 = new JLabel(Icons.getIcon(Icons.ICON_SCALING_LABEL));
		label1.setOpaque(false);

		add(panel1);
		add(label1);
		this.layout.setConstraints(panel1, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(
						5, 5, 5, 0), 20, 0));
		this.layout.setConstraints(label1, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						10, 0, 0), 0, 0));
	}

	private void layoutQualityPanel() {
		GridBagLayout layout = new GridBagLayout();
		JPanel panel1 = new JPanel(layout);
		panel1.setOpaque(false);

		LineBorder border = new LineBorder(Color.gray, 1, true);
		TitledBorder border1 = UiTheme
				.createTitledBorder(UiStrings.desktopControlPanelColorQuality);
		border1.setTitleFont(UiTheme.deriveFont(UiTheme
				.getFont(UiTheme.fontSlot4), UiTheme.getLocale()));
		border1.setTitleColor(Color.blue.darker());
		panel1.setBorder(border1);

		panel1.add(qualityCombo);
		layout.setConstraints(qualityCombo, new GridBagConstraints(0, 0, 1, 1,
				100, 100, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JLabel label1 = new JLabel(Icons.getIcon(Icons.ICON_COLOR_QUALITY_LABEL));
		label1.setOpaque(false);

		add(panel1);
		add(label1);
		this.layout.setConstraints(panel1, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(
						5, 5, 5, 0), 40, 0));
		this.layout.setConstraints(label1, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						10, 0, 0), 0, 0));
	}

	private void layoutActionPanel() {
		GridBagLayout layout = new GridBagLayout();
		JPanel panel1 = new JPanel(layout);
		panel1.setOpaque(false);

		LineBorder border = new LineBorder(Color.gray, 1, true);
		TitledBorder border1 = UiTheme
				.createTitledBorder(UiStrings.desktopControlPanelActions);
		border1.setTitleFont(UiTheme.deriveFont(UiTheme
				.getFont(UiTheme.fontSlot4), UiTheme.getLocale()));
		border1.setTitleColor(Color.blue.darker());
		panel1.setBorder(border1);

		panel1.add(snapshotButton);
		panel1.add(resizeButton);
		layout.setConstraints(snapshotButton, new GridBagConstraints(0, 0, 1,
				1, 100, 100, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		layout.setConstraints(resizeButton, new GridBagConstraints(0, 1, 1, 1,
				100, 100, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		JLabel label1 = new JLabel(Icons.getIcon(Icons.ICON_ACTIONS_LABEL));
		label1.setOpaque(false);

		add(panel1);
		add(label1);
		// Only this column has weights of 100, so it absorbs the panel's spare space and column 4
		// ends up at the right edge.
		this.layout.setConstraints(panel1, new GridBagConstraints(3, 0, 1, 1, 100,
				100, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(
						5, 5, 5, 0), 20, 0));
		this.layout.setConstraints(label1, new GridBagConstraints(3, 0, 1, 1, 100,
				100, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						10, 0, 0), 0, 0));

	}

	private void initCombos() {
		modeCombo = new ChoiceBox(UiTheme.fontSlot4);
		sizeCombo = new ChoiceBox(sizeNames, UiTheme.fontSlot4);
		qualityCombo = new ChoiceBox(qualityNames, UiTheme.fontSlot4);

		modeCombo.setBackground(new Color(248, 246, 242));
		sizeCombo.setBackground(new Color(248, 246, 242));
		qualityCombo.setBackground(new Color(248, 246, 242));
		// modeCombo is sized from a fixed prototype string, so its width does not change as device
		// names are added or removed.
		modeCombo
				.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXX");
		// The size and quality combos take their width from their first name.
		sizeCombo.setPrototypeDisplayValue(sizeNames[0]);
		qualityCombo.setPrototypeDisplayValue(qualityNames[0]);
		// Both selections are made before the listeners below are added, so no action fires here;
		// size starts at index 0, the automatic entry.
		syncQualityCombo();
		sizeCombo.setSelectedIndex(0);

		modeCombo.addActionListener(this);
		sizeCombo.addActionListener(this);
		qualityCombo.addActionListener(this);

	}

	public JCheckBox getToolsCheck() {
		return toolsCheck;
	}

	public JComboBox getModeCombo() {
		return modeCombo;
	}

	/**
	 * Re-reads quality and the device list from the controller; the size combo and toolsCheck keep
	 * their current state.
	 */
	public void refresh() {
		syncQualityCombo();
		populateModes();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Vertical gradient from light blue at the top to a darker blue at the bottom, painted
		// over everything super drew.
		GradientPaint pt = new GradientPaint(0, 0, new Color(221, 236, 254), 0,
				this.getHeight(), new Color(129, 169, 226));
		((Graphics2D) g).setPaint(pt);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// The watermark is drawn on a copy of g, so the 50% alpha composite does not carry over to
		// g; it sits flush with the bottom-right corner.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.5f));
		ImageIcon watermark = Icons.getIcon(Icons.ICON_WATERMARK);

		g2.drawImage(watermark.getImage(), getWidth() - watermark.getIconWidth(),
				getHeight() - watermark.getIconHeight(), null);
	}

	private void populateModes() {
		updating = true;
		// Setting lockCheck fires itemStateChanged, which is a no-op while updating is true.
		lockCheck.setSelected(controller.isControlEnabled());

		// The check box is enabled only for connection state 2 or higher and only when this side
		// is the active device.
		boolean connected = controller.getConnectionState() >= 2;
		lockCheck.setEnabled(connected && controller.isActiveDevice());

		modeCombo.removeAllItems();

		modes = controller.getItemArray();
		long activeId = controller.getDeviceId();
		int selected = modes.length; // the 'nobody' entry unless the active id is listed
		for (int i = 0; (i < modes.length); i++) {
			ModeEntry me = modes[i];
			// If several entries share activeId, the last one is selected.
			if (activeId == me.id) {
				selected = i;
			}
			String mName = me.name;
			// Duplicate names get a 1-based occurrence number, e.g. names A, B, A show as "A (1)",
			// "B", "A (2)"; a unique name is left as is.
			if (countByName(mName) > 1) {
				mName += (" (" + (countBefore(mName, i) + 1) + ")");
			}
			// Level 1 or lower gets the view-only suffix, and so does an entry whose level was
			// never set and is still Integer.MIN_VALUE.
			if (me.getLevel() <= 1) {
				mName += " - "
						+ UiStrings.getString(
								UiStrings.desktopControlPanelViewOnly).toString();
			}
			modeCombo.addItem(mName);

		} // for
		// This extra entry lands at index modes.length, which actionPerformed reads as id -1.
		String nobody = "- "
				+ UiStrings.getString(UiStrings.desktopControlPanelNobody).toString()
				+ " -";
		nobody = UiTheme.internationalizeTextWithFont(nobody, true, false,
				modeCombo.getFont());
		modeCombo.addItem(nobody);
		modeCombo.setSelectedIndex(selected);
		updating = false;
	}

	/**
	 * Counts entries whose name equals name exactly (case-sensitive); a result of 1 means the name
	 * is unique.
	 */
	private int countByName(String name) {
		int count = 0;
		for (int i = 0; (i < modes.length); i++) {
			if (modes[i].getName().equals(name)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts matches strictly before index, which is the occurrence number minus one.
	 */
	private int countBefore(String name, int index) {
		int count = 0;
		for (int i = 0; (i < index); i++) {
			if (modes[i].getName().equals(name)) {
				count++;
			}
		}
		return count;
	}

	private void syncQualityCombo() {
		// A quality missing from qualityValues gives -1, and setSelectedIndex(-1) clears the
		// selection; once the listener is registered, the resulting action event returns early
		// because the index is negative.
		int value = qualityIndex(controller.getQuality());
		qualityCombo.setSelectedIndex(value);
	}

	/**
	 * Returns the position of quality in qualityValues, or -1 if it is not there.
	 */
	private int qualityIndex(int quality) {
		for (int i = 0; (i < qualityValues.length); i++) {
			if (qualityValues[i] == quality) {
				return i;
			}
		}
		return -1;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Ignored while updating, so the removeAllItems, addItem and setSelectedIndex calls in
		// populateModes do not reach the controller.
		if (source == modeCombo && !updating) {
			int index = modeCombo.getSelectedIndex();
			long id;
			if (index == modes.length) { // 'nobody' selected
				id = -1L;
			} else {
				id = modes[index].getId();
			}

			// Picking the device that is already active does nothing.
			if (id == controller.getDeviceId()) {
				return;
			}

			// A switch is allowed when this side is the active device or when control is enabled
			// for others.
			boolean changeAllowed = controller.isActiveDevice()
					|| controller.isControlEnabled();

			if (!changeAllowed) { // change not allowed: restore the list and selection
				populateModes();
			} else {
				controller.setDeviceId(id);
			}
		} else if (source == sizeCombo) {
			int index = sizeCombo.getSelectedIndex();
			int ratio = sizeValues[index];

			if (desktop == null || controller == null) {
				return;
			}

			// -1 is the automatic entry. Other values give factor ratio*64/BASE_SIZE for both
			// axes, e.g. 12 gives 48 and 24 gives 96.
			if (ratio == -1) {
				desktop.setAutoFit(true);
				desktop.applyAutoFit();
			} else {
				desktop.setAutoFit(false);
				int factor = (ratio * 64) / BASE_SIZE;
				desktop.setZoom(factor, factor);
			}
			controller.statusBar.validate();

		} else if (source == qualityCombo) {
			int index = qualityCombo.getSelectedIndex();
			if (index < 0) {
				return;
			}
			// qualityValues[index] pairs with qualityNames[index]; nothing happens when it equals
			// the current quality.
			int quality = qualityValues[index];
			if (quality != controller.getQuality()) {
				// Only the active device may change quality; otherwise showAbout is called and the
				// combo is reset to the controller's value.
				if (controller.isActiveDevice()) {
					controller.setQuality(quality);
				} else {
					controller.showAbout();
					syncQualityCombo();
				}
			}
		} else if (source == toolButton) {
			controller.close();
		} else if (source == minimizeButton) {
			controller.setExtendedState(JFrame.ICONIFIED);
		} else if (source == hideButton) {
			// Leaves full screen: hides two of the icon buttons, then unchecking toolsCheck fires
			// itemStateChanged, which calls requestFullScreen(false) again and hides
			// minimizeButton too.
			hideButton.setVisible(false);
			toolButton.setVisible(false);
			controller.requestFullScreen(false);
			toolsCheck.setSelected(false);
		}

		// Unchecking toolsCheck first leaves full screen through itemStateChanged; the file dialog
		// and the write then run on a new thread, so actionPerformed returns at once.
		if (source == snapshotButton) {
			toolsCheck.setSelected(false);

			System.out.println("SNAPSHOT");
			// Make snapshot asynchronously
			new Thread("DesktopControlPanel: snapshotGui") {
				public void run() {
					String file = promptSnapshotFile();
					if (file != null) {
						DesktopControlPanel.saveSnapshot(
								DesktopControlPanel.this, file);
					}
				}
			}.start();
		}

		if (source == resizeButton) {
			// State 3 as the active device calls desktop.requestAccess; state 3 otherwise calls
			// showAbout, and any other state calls showSupport.
			if (controller.getConnectionState() == 3) {
				if (controller.isActiveDevice()) {
					desktop.requestAccess();
				} else {
					controller.showAbout();
				}
			} else {
				controller.showSupport();
			}

		}
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// lockCheck is ignored while updating, since populateModes sets it from the controller.
		if (source == lockCheck && !updating) {
			boolean selected = lockCheck.isSelected();
			controller.setControlEnabled(selected);
		} else if (source == toolsCheck) {
			boolean selected = toolsCheck.isSelected();
			controller.requestFullScreen(selected);
			minimizeButton.setVisible(selected);
			hideButton.setVisible(selected);
			toolButton.setVisible(selected);

		}
	}

	public String promptSnapshotFile() {
		String title = UiStrings
				.getString(UiStrings.desktopControlPanelSaveSnapshot).toString();
		String extIfNone = null;
		String file = null;
		// If the dialog call throws anything, the same call is made once more; a Throwable from
		// that second call propagates to the caller.
		try {
			file = FileDialogs.chooseSaveFile(title, nextFileName(),
					saveFolder, UiStrings
							.getString(UiStrings.desktopControlPanelGifFiles)
							.toString(), UiStrings.getString(
							UiStrings.desktopControlPanelGif).toString(), this);
		} catch (Throwable e) {
			file = FileDialogs.chooseSaveFile(title, nextFileName(),
					saveFolder, UiStrings
							.getString(UiStrings.desktopControlPanelGifFiles)
							.toString(), UiStrings.getString(
							UiStrings.desktopControlPanelGif).toString(), this);
		}
		// The chosen file's parent folder becomes saveFolder, so the next prompt opens there; null
		// means no file was chosen and saveFolder stays unchanged.
		if (file != null) {
			saveFolder = new File(file).getParentFile().toString();
		}
		return file;
	}

	public String nextFileName() {
		// Date text ends in an underscore and uses DateFormatter's default time zone.
		String date = DateFormatter.formatMillis("MMM-dd-yyyy_", DateFormatter
				.getDefaultTimeZone(), System.currentTimeMillis());

		// The counter restarts at 1 when the date text differs from the last call's; lastDate and
		// fileCounter are static, so all panels share one sequence.
		if (!date.equals(lastDate)) {
			lastDate = date;
			fileCounter = 1;
		}
		// The name is prefix, underscore, date text, counter, dot and extension; two calls with
		// the same date text end in "1.gif" and "2.gif".
		String nextName = filePrefix + "_" + date + fileCounter + dot
				+ fileExtension;
		fileCounter++;
		return nextName;
	}

	/**
	 * Writes the encoded desktop frame to the given file.
	 */
	private void writeFile(String filename) {
		// Exceptions while opening or writing are printed and not rethrown, and the caller
		// receives no result either way.
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			fos.write(desktop.encodeFrame());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// test
	//
	public static void main(String[] args) {
		// Shows a panel built with a null desktop and controller in a packed frame.
		JFrame frame = new JFrame();
		Container cp = frame.getContentPane();
		cp.setLayout(new FlowLayout());
		cp.add(new DesktopControlPanel(null, null));
		frame.pack();
		frame.show();
	}

	/**
	 * Start folder for the first snapshot prompt; promptSnapshotFile replaces it with the folder
	 * of each chosen file.
	 */
	private String saveFolder = "c:/";
	private String filePrefix = "snapshot";
	private String fileExtension = "gif";
	private final char dot = '.';
	private static String lastDate = "";

	private static int fileCounter = 1;

	/**
	 * Called from the snapshot thread; it writes the frame that the given panel's desktop encodes.
	 */
	public static void saveSnapshot(DesktopControlPanel panel, String filename) {
		panel.writeFile(filename);
	}

}
