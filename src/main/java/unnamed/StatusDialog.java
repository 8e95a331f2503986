package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Timestamp;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;

public class StatusDialog extends JDialog implements ActionListener, WindowListener, MouseListener {
  /**
   * The method is synchronized on the class and the dialog is modal, so show() blocks while the
   * lock is held; a second caller on another thread waits until the first dialog is closed.
   */
  public static synchronized void showDialog(Frame frame) {
    String title = UiStrings.getString(UiStrings.dialogAboutTitle).getValue();
    new StatusDialog(frame, title).show();
  }
  
  private StatusDialog(Frame frame, String title) {
    super(frame, title, true);
    // this.layout comes from a field initializer, which Java runs before the constructor body, so
    // it is already set here; boxPanel uses it and every setConstraints call below targets it.
    this.boxPanel = new RoundedBorderPanel(this.layout, 20);
    this.boxPanel.setBackgroundImage(Icons.aboutBackground, 8);
    this.boxPanel.setOpaque(false);
    GridBagLayout gridBagLayout = new GridBagLayout();
    this.contentPanel = new JPanel(gridBagLayout);
    this.contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
    this.contentPanel.add(this.boxPanel);
    // The content panel gives boxPanel a 5-pixel margin on each side.
    gridBagLayout.setConstraints(this.boxPanel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(5, 5, 5, 5), 10, 1));
    setContentPane(this.contentPanel);
    URLManager.getUrlForCurrentAlliance("URL_SECURITY_SERVER");
    String version = WebtopProperties.getInstance().getVersionName(UiStrings.getString(UiStrings.unknown).toString());
    // Builds one line: the version caption, ": ", the version, a run of spaces, then the default
    // locale's display name, e.g. ending in "2.1      English (United States)".
    String versionLine = UiTheme.internationalizeText2(UiStrings.getString(UiStrings.dialogAboutVersion).toString() + ": " + version + "      " + Locale.getDefault().getDisplayName(), true, true);
    String copyright = UiStrings.getString(UiStrings.dialogAboutCopyright).toString();
    String trademark = UiStrings.getString(UiStrings.dialogAboutTrademarkCitation).toString();
    this.titleLabel = new AntialiasedLabel(new ResolvedName("" + UiTheme.internationalizeText2(UiStrings.getString(UiStrings.dialogAboutTitle).toString(), true, true)), UiTheme.fontSlot32, 4, UiTheme.paletteSlot38);
    this.infoLabel = new AntialiasedLabel(new ResolvedName(versionLine), UiTheme.fontSlot27, 2);
    this.messageText = new HtmlTextPane();
    this.footerLabel = new AntialiasedLabel(new ResolvedName(trademark), UiTheme.fontSlot28, 2);
    this.okButton = new CustomButton(UiStrings.dialogAboutOk, UiTheme.fontSlot4, Icons.okIcon);
    // The link text and its target both come from the URL_MARKETING_BASE entry; the text is also
    // internationalized at the fontSlot9 size.
    this.helpLink = new LinkLabel(new ResolvedName(UiTheme.internationalizeTextAtSize((new ResolvedName(URLManager.getUrlForCurrentAlliance("URL_MARKETING_BASE"))).toString(), true, true, UiTheme.fontSlot9)), new ResolvedName(URLManager.getUrlForCurrentAlliance("URL_MARKETING_BASE")), this.boxPanel);
    this.titleLabel.setAntiAliased(true);
    this.titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
    this.titleLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, UiTheme.paletteColor(UiTheme.paletteSlot38)));
    this.messageText.setEditable(false);
    // A null cursor makes the pane use its parent's cursor rather than a text cursor; together
    // with non-editable and non-focusable, it reads as static text.
    this.messageText.setCursor(null);
    this.messageText.setOpaque(false);
    this.messageText.setFocusable(false);
    this.messageText.setFont(UiTheme.getFont(UiTheme.fontSlot28));
    this.messageText.setText(copyright);
    this.boxPanel.add(this.titleLabel);
    this.boxPanel.add(this.infoLabel);
    this.boxPanel.add(this.messageText);
    this.boxPanel.add(this.footerLabel);
    this.boxPanel.add(this.okButton);
    int i = 0;
    // The constraints differ mainly in their Insets, which stack the parts inside the box, e.g.
    // messageText 55 pixels from the top, footerLabel 120, and infoLabel pulled up by a -50 top
    // inset.
    this.layout.setConstraints(this.titleLabel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(20, 0, 0, 20), 12, 0));
    this.layout.setConstraints(this.infoLabel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(-50, 20, 0, 0), 17, 2));
    this.layout.setConstraints(this.helpLink, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(-13, 18, 0, 0), 17, 0));
    this.layout.setConstraints(this.messageText, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(55, 18, 0, 0), 17, 2));
    this.layout.setConstraints(this.footerLabel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(120, 22, 0, 0), 17, 2));
    this.layout.setConstraints(this.okButton, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(0, 0, 20, 20), 14, 0));
    // Registers the diagnostic click handler on boxPanel.
    this.boxPanel.addMouseListener(this);
    this.okButton.addActionListener(this);
    addWindowListener(this);
    installHelpKey();
    installCancelKey();
    // A preferred size of 500x250 feeds pack; the dialog is then fixed at 508x280 and made
    // non-resizable.
    this.boxPanel.setPreferredSize(new Dimension(500, 250));
    pack();
    UiStyles.centerWindow(this);
    setSize(508, 280);
    setResizable(false);
    // OK becomes the root pane's default button, so Enter triggers it.
    getRootPane().setDefaultButton(this.okButton);
    this.okButton.requestFocusInWindow();
  }
  
  /**
   * 112 is KeyEvent.VK_F1 and input map 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so F1 opens the
   * application's help from anywhere in the dialog.
   */
  public void installHelpKey() {
    String str = "HELP_ACTION_KEY";
    KeyStroke keyStroke = KeyStroke.getKeyStroke(112, 0, false);
    (getRootPane().getInputMap(2)).put(keyStroke, str);
    AbstractAction abstractAction = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          TheApp.getTheAppUser().openHelp();
        }
      };
    (getRootPane().getActionMap()).put(str, abstractAction);
  }
  
  /**
   * 27 is KeyEvent.VK_ESCAPE. Like F1, it is bound on the root pane for the whole window, and here
   * it disposes the dialog.
   */
  public void installCancelKey() {
    String str = "CANCEL_ACTION_KEY";
    KeyStroke keyStroke = KeyStroke.getKeyStroke(27, 0, false);
    (getRootPane().getInputMap(2)).put(keyStroke, str);
    AbstractAction abstractAction = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
          StatusDialog.this.dispose();
        }
      };
    (getRootPane().getActionMap()).put(str, abstractAction);
  }
  
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == this.okButton)
      dispose(); 
  }
  
  /**
   * Opens the dialog with a null owner frame.
   */
  public static void main(String[] args) {
    showDialog((Frame)null);
  }
  
  // Clicks with Ctrl, Shift and Alt combinations show diagnostic information or send a report.
  public void mouseClicked(MouseEvent event) {
    // 0x2, 0x1 and 0x8 are InputEvent's CTRL_MASK, SHIFT_MASK and ALT_MASK, each reduced to 1 or
    // 0. Without Ctrl, no branch below runs.
    int ctrlDown, shiftDown, altDown;
    boolean pressed = (event.getModifiers() & 0x2) != 0;
    if (pressed) {
      ctrlDown = 1;
    } else {
      ctrlDown = 0;
    } 
    pressed = (event.getModifiers() & 0x1) != 0;
    if (pressed) {
      shiftDown = 1;
    } else {
      shiftDown = 0;
    } 
    pressed = (event.getModifiers() & 0x8) != 0;
    if (pressed) {
      altDown = 1;
    } else {
      altDown = 0;
    } 
    if (ctrlDown != 0 && shiftDown != 0 && altDown == 0) {
      String message = "";
      String icsState = "on";
      // getOsType's result decides the last row: 0 gives unknown, 2 gives off, and any other value
      // gives on.
      int icsStatus = WindowsUtil.getOsType();
      if (icsStatus == 0) {
        icsState = "unknown";
      } else if (icsStatus == 2) {
        icsState = "off";
      } 
      // message is HTML: each value is bold and each row ends with <BR>, except the final alliance
      // row.
      message = message + UiStrings.getString(UiStrings.dialogAboutFirewallEnabled).toString() + ": " + "<B>" + Boolean.toString(WindowsUtil.userHasFirewallEnabled()) + "</B><BR>";
      // The "ports open" label is paired with lorlelinPortExists, and the next label with
      // lorlelinPortOpen.
      message = message + UiStrings.getString(UiStrings.dialogAboutPortsOpen).toString() + ": " + "<B>" + Boolean.toString(WindowsUtil.lorlelinPortExists()) + "</B><BR>";
      message = message + UiStrings.getString(UiStrings.dialogAboutPortsExist).toString() + ": " + "<B>" + Boolean.toString(WindowsUtil.lorlelinPortOpen()) + "</B><BR>";
      message = message + UiStrings.getString(UiStrings.dialogAboutIcsEnabled).toString() + ": " + "<B>" + icsState + "</B><BR>";
      message = message + "Alnce:" + UiTheme.getAlliance();
      Dialogs.showAlert(this, UiTheme.internationalizeText2(message, true, false), UiStrings.getString(UiStrings.applicationTitle).toString(), -1);
    } else if (ctrlDown != 0 && shiftDown == 0 && altDown == 0) {
      ReportSender.setServerUrl(URLManager.getUrlForCurrentAlliance("URL_SECURITY_SERVER"));
      ReportSender.confirmAndReport(this, DeviceManager.getCurrentUser().getUserName());
    } else if (ctrlDown != 0 && shiftDown != 0 && altDown != 0) {
      DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
      DeviceManager2 deviceManager2 = DeviceManager2.getInstance();
      // Timestamp reads getLastUpdateTime as milliseconds since the epoch.
      Timestamp timestamp = new Timestamp(deviceRegistry.getLastUpdateTime());
      TaskStats[] connections = DeviceRegistry.getInstance().getRemoteDevices();
      StringBuffer registryText = new StringBuffer();
      registryText.append("Device Registry Last Update").append(" : <B>").append(timestamp).append("</B><BR>");
      for (int i = 0; i < connections.length; i++) {
        // The registry's records carry the device id in startTime, the connection id in count,
        // the CAN connection in limit and the status in enabled.
        TaskStats info = connections[i];
        registryText.append("canID [").append(info.limit).append("], connectionID [").append(info.count).append("], deviceID [").append(info.startTime).append("], connectionStatus [").append(info.enabled).append("]<BR>");
      } 
      long[] deviceIds = deviceManager2.getEntryIds();
      long[] connectionIds = deviceManager2.getEntryConnectionIds();
      StringBuffer managerText = new StringBuffer();
      managerText.append("Device Manager Status<BR>");
      // deviceIds and connectionIds are read by the same index, so connectionIds must be at least
      // as long as deviceIds or this throws ArrayIndexOutOfBoundsException.
      for (int i = 0; i < deviceIds.length; i++) {
        long deviceId = deviceIds[i];
        long connectionId = connectionIds[i];
        managerText.append("connectionID [").append(connectionId).append("], deviceID [").append(deviceId).append("]<BR>");
      } 
      // getPrimaryConnection must return non-null, or this dereference throws
      // NullPointerException.
      LabClient primary = deviceManager2.getPrimaryConnection().getConnection();
      StringBuffer clientText = new StringBuffer();
      // A lab client keeps its CAN id in lastArg2 and its connection id in lastCommand.
      clientText.append("Lab Client (primary), server [").append(primary.getServer()).append("], canID [").append(primary.lastArg2).append("], connectionID [").append(primary.lastCommand).append("], ");
      clientText.append("Comm Mode [").append(primary.getCommMode()).append("], P2P [").append(primary.isEnabled()).append("], P2P LAN [").append(primary.isLanEnabled()).append("], P2P UDP [").append(primary.isUdpEnabled()).append("]<BR>");
      LabClient[] secondaryConnections = deviceManager2.getConnections();
      for (int i = 0; i < secondaryConnections.length; i++) {
        LabClient secondary = secondaryConnections[i];
        clientText.append("Lab Client (secondary), server [").append(secondary.getServer()).append("], canID [").append(secondary.lastArg2).append("], connectionID [").append(secondary.lastCommand).append("], ");
        clientText.append("Comm Mode [").append(secondary.getCommMode()).append("], P2P [").append(secondary.isEnabled()).append("], P2P LAN [").append(secondary.isLanEnabled()).append("], P2P UDP [").append(secondary.isUdpEnabled()).append("]<BR>");
      } 
      StringBuffer allText = new StringBuffer();
      allText.append(registryText).append("<BR>").append(managerText).append("<BR>").append(clientText).append("<BR>");
      Dialogs.showAlert(this, UiTheme.internationalizeText2(allText.toString(), true, false), UiStrings.getString(UiStrings.applicationTitle).toString(), -1);
    } else if (ctrlDown != 0 && shiftDown == 0 && altDown != 0) {
      // Ctrl+Alt calls refreshRemoteDevices and then shows a fixed message; no registry data is
      // displayed.
      DeviceRegistry.getInstance().refreshRemoteDevices();
      Dialogs.showAlert(this, UiTheme.internationalizeText2("Device Registry refreshing remote device connection info...", true, false), UiStrings.getString(UiStrings.applicationTitle).toString(), -1);
    } 
  }
  
  /**
   * The window's close box disposes the dialog, just as OK and Escape do.
   */
  public void windowClosing(WindowEvent event) {
    dispose();
  }
  
  /**
   * The remaining window and mouse callbacks are required by the listener interfaces and do
   * nothing.
   */
  public void windowClosed(WindowEvent event) {}
  
  public void windowOpened(WindowEvent event) {}
  
  public void windowIconified(WindowEvent event) {}
  
  public void windowDeiconified(WindowEvent event) {}
  
  public void windowActivated(WindowEvent event) {}
  
  public void windowDeactivated(WindowEvent event) {}
  
  public void mouseEntered(MouseEvent event) {}
  
  public void mouseExited(MouseEvent event) {}
  
  public void mousePressed(MouseEvent event) {}
  
  public void mouseReleased(MouseEvent event) {}
  
  private JPanel contentPanel;
  
  private RoundedBorderPanel boxPanel;
  
  private GridBagLayout layout = new GridBagLayout();
  
  private AntialiasedLabel titleLabel;
  
  private LinkLabel helpLink;
  
  private CustomButton okButton;
  
  private AntialiasedLabel infoLabel;
  
  private HtmlTextPane messageText;
  
  private AntialiasedLabel footerLabel;
}
