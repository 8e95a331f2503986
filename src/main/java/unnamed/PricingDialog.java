/*
 * Shows a modal, fixed-size dialog holding one HTML pricing or upsell message, chosen by the
 * UiTheme alliance and by a mode number that indexes one of five seven-entry message tables. The
 * constructor builds the dialog and shows it, and because a modal dialog blocks on setVisible, the
 * constructor returns only after the dialog closes. Links in the message open through the
 * application user's openURL, and the OK button or Escape disposes the dialog. For the "AWDNAS"
 * alliance in modes 5 and 6 a checkbox is added, and OK stores its state in UserPreferences; once
 * that stored value is true, every later dialog for that alliance disposes before anything is
 * built.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.StyleSheet;

import lorlelin.webTop.client.apps.TheApp;

public class PricingDialog extends JDialog 
                           implements ActionListener, HyperlinkListener {

  /**
   * Mode values are used directly as indexes into the message tables, whose entries 0 to 6 all
   * exist; MODE_FIVE and MODE_SIX select entries that only nasMessages and officeMessages fill
   * with text.
   */
  static public int MODE_ONE = 1;
  static public int MODE_TWO = 2;
  static public int MODE_FIVE = 5;
  static public int MODE_SIX = 6;

  private GridBagLayout gridLayout;
  private JPanel contentPanel;
  
  
  private BorderLayout borderLayout;
  private JPanel messagePanel;

   
  private GridBagLayout messageLayout;
  private JPanel textPanel;
  private HtmlTextPane messageText;
  
  
  private JPanel buttonPanel;
  private CustomButton okButton;
  
  private int mode;
  
  private HtmlCheckBox optionCheckBox;
  
  /**
   * Instance fields initialise in textual order, so this id is declared before the three URLs that
   * embed it, and those URLs before the message tables that use them.
   */
  private String encryptedUserId = PropertyFile.toHex(PropertyFile.encryptInt(DeviceManager.getUserId()));
  
  /**
   * Each URL is built from a named template, with %%encryptedUserItemID%% replaced by the hex id
   * above; the tables below insert these URLs into their strings through named placeholders such
   * as GENERAL_PRICING_URL.
   */
  private String generalPricingUrl =  URLManager.substituteInUrl("URL_PRICING_GENERAL","%%encryptedUserItemID%%", encryptedUserId);
  private String monthlyPricingUrl =  URLManager.substituteInUrl("URL_PRICING_MONTHLY","%%encryptedUserItemID%%", encryptedUserId);
  private String annualPricingUrl = URLManager.substituteInUrl("URL_PRICING_ANNUAL","%%encryptedUserItemID%%", encryptedUserId);
  
  //Default
  private final String[] defaultMessages = {
    UiStrings.getFormattedString(UiStrings.pricingDefaultMode0, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingDefaultMode1, "ANNUAL_PRICING_URL", annualPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingDefaultMode2, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingDefaultMode3, "MONTHLY_PRICING_URL", monthlyPricingUrl, "ANNUAL_PRICING_URL", annualPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingDefaultMode4, "MONTHLY_PRICING_URL", monthlyPricingUrl, "ANNUAL_PRICING_URL", annualPricingUrl).toString(),
    "",
    ""
                                                };
  
  /**
   * Used for the "AP" and "AP2" alliances; only indexes 1 to 3 hold text, so modes 5 and 6 show an
   * empty message here.
   */
  private final String[] annualMessages = {
    "",
    UiStrings.getFormattedString(UiStrings.pricingAnnualMode1, "ANNUAL_PRICING_URL", annualPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingAnnualMode2, "ANNUAL_PRICING_URL", annualPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingAnnualMode3, "ANNUAL_PRICING_URL", annualPricingUrl).toString(),
    "", "",
    ""
                                            }; 
  
  
  
  /**
   * Used for "AHCC" and "AHCR"; only indexes 1 and 2 hold text.
   */
  private final String[] generalMessages = {
    "",
    UiStrings.getFormattedString(UiStrings.pricingGeneralMode1, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingGeneralMode2, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    "", "", "", "",
                                            }; 
  
  /**
   * Used for "AWDNAS"; indexes 1, 2, 5 and 6 hold text, which covers every mode constant.
   */
  private final String[] nasMessages = {
    "",
    UiStrings.getFormattedString(UiStrings.pricingNasMode1, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingNasMode2, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    "", "", UiStrings.getFormattedString(UiStrings.pricingNasMode5, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingNasMode6, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
                                            }; 
  
  /**
   * Used for "AWDMBOFFICE" and "AWDPP3"; the mode 5 and 6 entries are plain strings with no URL
   * substituted.
   */
  private final String[] officeMessages = {
    "",
    UiStrings.getFormattedString(UiStrings.pricingOfficeMode1, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    UiStrings.getFormattedString(UiStrings.pricingOfficeMode2, "GENERAL_PRICING_URL", generalPricingUrl).toString(),
    "", "", UiStrings.getString(UiStrings.pricingOfficeMode5).toString(),
    UiStrings.getString(UiStrings.pricingOfficeMode6).toString(),
                                            };    
  
  
  /**
   * Passing true makes the dialog modal; initDialog both builds and shows it, so callers do not
   * call setVisible themselves.
   */
  public PricingDialog(Frame myParentFrame, int mode) {
    super(myParentFrame, true);
    initDialog(mode);
  }
  private void initDialog(int mode) {
    this.mode = mode;
    setTitle(UiStrings.getString(UiStrings.pricingTitle).toString());
    // For "AWDNAS" the title switches for the upsell modes, and a stored hide preference disposes
    // the dialog before any component is built, so okButton stays null and nothing is shown.
    if (UiTheme.getAlliance().equals("AWDNAS")) {
      if(this.mode == MODE_FIVE || this.mode == MODE_SIX){
        setTitle(UiStrings.getString(UiStrings.upsellTitle).toString());
      }
      if (UserPreferences.getInstance().getBoolean(UserPreferences.HIDE_WDNAS_PREMIUM_UPSELL_MESSAGE)) {
        this.dispose();
        return;
      }
    }
    // The layout must exist before the default-button and focus steps below, because both read
    // okButton.
    buildLayout();
    bindEscapeKey();    
    pack();    
    getRootPane().setDefaultButton(okButton);
    okButton.requestFocusInWindow();
    // This fixed size replaces the size pack computed, and with setResizable(false) the dialog
    // stays 350 by 220.
    setSize(350, 220);
    UiStyles.centerWindow(this);
    setResizable(false);     
    // The dialog is modal, so this call blocks until it is disposed.
    setVisible(true);
  }
  /**
   * Escape is bound on the root pane with WHEN_IN_FOCUSED_WINDOW so it works whichever child has
   * focus; it disposes the dialog without saving the checkbox, which only OK does.
   */
  private void bindEscapeKey() {
    String cancelKey = "CANCEL_ACTION_KEY";
    KeyStroke cancelKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(cancelKeyStroke, cancelKey);
    AbstractAction cancelAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        PricingDialog.this.dispose();  
      }
    };
    getRootPane().getActionMap().put(cancelKey, cancelAction);
  }
  /**
   * The message area, with its optional checkbox, is added to contentPanel before buildButtons
   * adds the button row, and each part sets its own constraints.
   */
  private void buildLayout() {
    gridLayout = new GridBagLayout();
    contentPanel = new JPanel(gridLayout);
    buildMessageArea();
    buildButtons();
    setContentPane(contentPanel);  
  }
  private void buildMessageArea() {    
    borderLayout = new BorderLayout(0,0);
    messagePanel = new JPanel(borderLayout);    
    messagePanel.setBackground(UiTheme.paletteColor(UiTheme.dialogBackground));
    messagePanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
    buildMessageText();
    contentPanel.add(messagePanel);
    gridLayout.setConstraints(messagePanel,
                              new GridConstraints(0, 0, 1, 1,
                                                  100, 100,
                                                  new Insets(10,10,0,10),
                                                  GridConstraints.CENTER,
                                                  GridConstraints.BOTH));

    // The checkbox exists only for the "AWDNAS" upsell modes; in every other case it is left null,
    // and actionPerformed uses that null to skip saving the preference.
    if (UiTheme.getAlliance().equals("AWDNAS") 
        && (mode == MODE_FIVE || mode == MODE_SIX)) {
      optionCheckBox = new HtmlCheckBox(new ResolvedName(UiTheme.internationalizeTextAtSize(UiStrings.getString(UiStrings.dontShowAgainText).toString(), true, true, UiTheme.fontSlot4)), UiTheme.fontSlot4, false);
      optionCheckBox.addActionListener(this);  
      contentPanel.add(optionCheckBox);  
      gridLayout.setConstraints(optionCheckBox, 
                                new GridConstraints(0, 1, 1, 1, 
                                                    0, 0, 
                                                    new Insets(10,10,0,10),
                                                    GridConstraints.NORTHWEST,
                                                    GridConstraints.NONE));  
    } else {
      optionCheckBox = null;
    }       
  }
  /**
   * Parses CSS text into a new StyleSheet; if reading fails, the error is printed and the sheet is
   * returned with whatever rules were loaded.
   */
  public StyleSheet loadStyleSheet(String styleSheetContent) {
    StyleSheet ss = new StyleSheet();
    StringReader r = new StringReader(styleSheetContent);
    try {
      ss.loadRules(r, null);    
    } catch (IOException ioe) { ioe.printStackTrace(); }     
    r.close();
    return ss;
  }  
  private void buildMessageText() {  
    messageLayout = new GridBagLayout();
    textPanel = new JPanel(messageLayout);    
    textPanel.setOpaque(false);   
    messageText = new HtmlTextPane();
    messageText.setFont(UiTheme.getFont(UiTheme.fontSlot30));       
    // The alliance picks the table and the mode picks the entry; for example, alliance "AP" with
    // MODE_TWO shows annualMessages[2], and a mode outside 0 to 6 throws
    // ArrayIndexOutOfBoundsException.
    if (UiTheme.getAlliance().equals("AP")
        || UiTheme.getAlliance().equals("AP2") ) {
      messageText.setText(UiTheme.internationalizeText2(annualMessages[mode], true, false));
    }
    else if (UiTheme.getAlliance().equals("AHCC")
          || UiTheme.getAlliance().equals("AHCR")) {
      messageText.setText(UiTheme.internationalizeText2(generalMessages[mode], true, false));
    }
    else if (UiTheme.getAlliance().equals("AWDNAS")) {
      messageText.setText(UiTheme.internationalizeText2(nasMessages[mode], true, false));
    } 
    else if (UiTheme.getAlliance().equals("AWDMBOFFICE") || UiTheme.getAlliance().equals("AWDPP3") ) {
      messageText.setText(UiTheme.internationalizeText2(officeMessages[mode], true, false));
    } 
    else {
      // Alliances not listed above use defaultMessages, and unlike the other branches this text is
      // set without passing through internationalizeText2.
      messageText.setText(defaultMessages[mode]);
    }
    messageText.addHyperlinkListener(this);
    messageText.setEditable(false);
    JScrollPane scroller = new JScrollPane(messageText, 
                                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // set scroll bar
    scroller.setVerticalScrollBar(new AutoScrollBar(AutoScrollBar.VERTICAL));
    scroller.setHorizontalScrollBar(new AutoScrollBar(AutoScrollBar.HORIZONTAL));
    scroller.setBorder(BorderFactory.createLoweredBevelBorder());
    textPanel.add(scroller);
    messageLayout.setConstraints(scroller, 
                                 new GridConstraints(0, 0, 1, 1, 
                                                     100, 100, 
                                                     new Insets(0, 0, 0, 0),
                                                     GridConstraints.NORTHWEST, 
                                                     GridConstraints.BOTH));
    messagePanel.add(textPanel);
    
  }
  
  private void buildButtons() {
    // button panel
    buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    buttonPanel.setOpaque(false);
    
    okButton = 
        new CustomButton(UiStrings.okText, UiTheme.fontSlot4,
                         Icons.okIcon, this, buttonPanel);
    
    buttonPanel.add(okButton);
    contentPanel.add(buttonPanel);
    
    gridLayout.setConstraints(buttonPanel,
                              new GridConstraints(0, 2, 1, 1,
                                                  0, 0,
                                                  new Insets(5,10,0,4),
                                                  GridConstraints.EAST,
                                                  GridConstraints.HORIZONTAL));

  } 
  /**
   * Only OK acts: when the checkbox exists, its state is saved under the hide-upsell preference
   * before the dialog is disposed, and a saved true makes initDialog dispose later AWDNAS dialogs
   * at once.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      if (optionCheckBox != null) {
        UserPreferences.getInstance().setBoolean(UserPreferences.HIDE_WDNAS_PREMIUM_UPSELL_MESSAGE.getValue(), optionCheckBox.isSelected(), true); 
      }
      dispose();
    }
  }  
  //Hypertext
  public void hyperlinkUpdate (HyperlinkEvent e) {    
    // Only activation acts; entered and exited events are ignored, and the link opens outside the
    // dialog, which stays open.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      TheApp.getTheAppUser().openURL(e.getURL().toString(), true);
    }  
  }
}
