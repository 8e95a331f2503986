/*
 * Shows a message with an icon for its kind, a "don't show again" check box and an OK button,
 * optionally preceded by caller-supplied buttons. Every constructor funnels into setup, and the
 * raw-name constructors first resolve their names through UiStrings. setup skips the whole dialog
 * when the user's preference for the key is already set. Otherwise the content is built, centred
 * and shown, and the check box's state is stored under the key only when OK is pressed.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Zeigt einen benutzerdefinierten modalen Dialog an, der eine
 * OK-Schaltfläche und ein Kontrollkästchen "Nicht mehr anzeigen"
 * und einen Text enthält.
 */
public class MessageDialog
  extends JDialog
  implements ActionListener
{
  /**
   * Exactly one of these must be passed as the type; any other value, including a combination such
   * as 3, makes construction throw unless the dialog is suppressed.
   */
  public static final int TYPE_INFO=1;
  public static final int TYPE_QUESTION=2;
  public static final int TYPE_ERROR=4;

  /**
   * Der Schlüssel innerhalb der Optionen, unter dem sich der Schalter
   * befindet, über den der Dialog steuerbar ist.
   */
  private int optionKey;
  private int dialogType;
  private String title;
  private JPanel contentPanel;
  private GridBagLayout mainLayout;
  private AntialiasedLabel messageLabel;
  private HtmlCheckBox dontShowCheckBox;
  private JLabel iconLabel;
  private JPanel buttonPanel;
  private CustomButton okButton;
  /**
   * Liste der zusätzlichen Schaltflächen, die links von der OK-Schaltfläche
   * angezeigt werden sollen.
   */
  private Vector extraButtons;

  public MessageDialog(Dialog aParent,int aKey,int aType,ResolvedName aMessage
      ,ResolvedName aTitle,Vector aExtraButtons) {
    // The true flag makes the dialog modal.
    super(aParent,true);
    setup(aKey,aType,aMessage,aTitle,aExtraButtons);
  }
  
  public MessageDialog(Dialog aParent,int aKey,int aType,RawName aMessage
      ,RawName aTitle,Vector aExtraButtons) {
    super(aParent,true);
    setup(aKey,aType,UiStrings.getString(aMessage),UiStrings.getString(aTitle)
        ,aExtraButtons);
  }

  public MessageDialog(Frame aParent,int aKey,int aType,ResolvedName aMessage
      ,ResolvedName aTitle,Vector aExtraButtons) {
    super(aParent,true);
    setup(aKey,aType,aMessage,aTitle,aExtraButtons);
  }
  
  public MessageDialog(Frame aParent,int aKey,int aType,RawName aMessage
      ,RawName aTitle,Vector aExtraButtons) {
    super(aParent,true);
    setup(aKey,aType,UiStrings.getString(aMessage),UiStrings.getString(aTitle)
        ,aExtraButtons);
  }

  /**
   * Shows a message under a title looked up by key, with no parent frame when parent is null.
   */
  public static void show(Frame parent,ResolvedName message,RawName title,int type) {
    // Key 0 is shared by every call here, so ticking the check box once suppresses all later
    // messages shown through this method.
    new MessageDialog(parent,0,type,message,UiStrings.getString(title),null);
  }

  private void setup(int aKey,int aType,ResolvedName aMessage,ResolvedName aTitle
      ,Vector aExtraButtons) {
    // A suppressed dialog returns before any field or component is set, so the constructor yields
    // a dialog that is never shown and the type goes unchecked.
    if (UserPreferences.getInstance().getIndexedBoolean(UserPreferences.DONT_BUG_ME,aKey)) return;
    this.optionKey=aKey;
    this.dialogType=aType;
    // aTitle must be non-null here; the static show resolves its title before calling in.
    this.title=aTitle.getValue();
    setTitle(title);
    this.extraButtons=aExtraButtons;

    buildContent(aMessage);
    this.setContentPane(contentPanel);  
    this.setResizable(false);
    this.pack();
    UiStyles.centerWindow(this);
    // Because the dialog is modal, show blocks until it is disposed, so the constructor returns
    // only after the user closes it.
    this.show();
    return;
  }

  private void buildContent(ResolvedName aMessage) {
    // Hauptlayout
    mainLayout=new GridBagLayout();
    contentPanel=new JPanel(mainLayout);
    contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));

    messageLabel=new AntialiasedLabel(aMessage,UiTheme.fontSlot4,SwingConstants.LEFT);
    messageLabel.setVerticalAlignment(SwingConstants.TOP);

    // Both helpers must run after contentPanel and mainLayout exist, because createButtonPanel
    // adds its panel to them directly.
    createIconAndCheckBox();
    createButtonPanel();

    contentPanel.add(iconLabel);
    contentPanel.add(messageLabel);
    contentPanel.add(dontShowCheckBox);

    mainLayout.setConstraints(iconLabel,new GridConstraints(0,0,1,1,0,100
        ,new Insets(15,20,5,5),GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL));
    mainLayout.setConstraints(messageLabel,new GridConstraints(1,0,1,1,100,100
        ,new Insets(15,10,0,15),GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH));
    mainLayout.setConstraints(dontShowCheckBox
        ,new GridConstraints(0,1,2,1,100,0
            ,new Insets(15,10,5,5),GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));

    return;
  }

  private void createIconAndCheckBox() {
    String dbmLabel=null;
    switch (dialogType) {
      case TYPE_ERROR:
        iconLabel=new JLabel(Icons.getIcon(Icons.errorIcon));
        dbmLabel=UiStrings.getString(UiStrings.dontShowWarningAgain).getValue();
        break;
      case TYPE_INFO:
        iconLabel=new JLabel(Icons.getIcon(Icons.infoIcon));
        dbmLabel=UiStrings.getString(UiStrings.dontShowMessageAgain).toString();
        break;
      case TYPE_QUESTION:
        iconLabel=new JLabel(Icons.getIcon(Icons.questionIcon));
        dbmLabel=UiStrings.getString(UiStrings.dontShowQuestionAgain).getValue();
        break;
      default:
        // An unknown type throws before the check box exists, aborting construction from inside
        // setup.
        throw new IllegalArgumentException("Invalid Dialog Type >"+dialogType+"<.");
    }
    dontShowCheckBox=new HtmlCheckBox(new ResolvedName(dbmLabel)
        ,UiTheme.fontSlot4,false);
    dontShowCheckBox.addActionListener(this);
    return;
  }

  private void createButtonPanel() {
    buttonPanel=new JPanel(new FlowLayout(FlowLayout.LEFT,5,0));
    buttonPanel.setOpaque(false);
    okButton=new CustomButton(UiStrings.buttonOk
        ,UiTheme.fontSlot4,Icons.okIcon);
    okButton.addActionListener(this);
    
    // Extra buttons are added before OK, so with left-aligned flow they come first; this class
    // attaches no listener to them.
    if (extraButtons!=null) {
      for (int i=0;i<extraButtons.size();i++) {
        CustomButton extraButton=(CustomButton)extraButtons.elementAt(i);
        buttonPanel.add(extraButton);
      }
    }
    buttonPanel.add(okButton);

    contentPanel.add(buttonPanel);
    mainLayout.setConstraints(buttonPanel,new GridConstraints(0,2,2,1,0,0
        ,new Insets(5,5,10,10),GridBagConstraints.EAST
        ,GridBagConstraints.NONE));

    return;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==okButton) {
      // Both ticked and unticked states are stored under the key as its decimal string; closing
      // the window any other way stores nothing.
      UserPreferences.getInstance()
        .setIndexedBoolean(UserPreferences.DONT_BUG_ME
            ,Integer.toString(optionKey)
            ,dontShowCheckBox.isSelected(),true);
      this.dispose();
    } else if (e.getSource()==dontShowCheckBox) {
      // nix am Ereignis zu tun, die OK-Schaltfläche schaut später nach
      // wenn es soweit ist, bei OK.
    }
    return;
  }
}
