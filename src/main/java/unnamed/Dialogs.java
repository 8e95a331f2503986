/*
 * Builds modal dialogs around a read-only, transparent HtmlTextPane whose text is either resolved
 * from a RawName key or taken as given. Each pane is handed to JOptionPane with the shared themed
 * buttons. The key-based methods resolve keys through UiStrings and delegate to the String-based
 * ones, which pick buttons and icon from the option type. OptionButton closes the option pane that
 * holds it by setting itself as that pane's value, which JOptionPane turns into the button's index
 * in the options array.
 */
package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * 
 * An enhanced version of JOptionPane, used to pop up small dialogs,
 * notifications, confirmations, etc.
 *
 */
public class Dialogs extends JOptionPane{
	
	/**
	 * One instance of each button is shared by every dialog, and each call places the same object
	 * into its options array. Adding a button to a new dialog's button row removes it from any
	 * earlier one, since a Swing component has only one parent.
	 */
	private static OptionButton closeButton = new OptionButton(UiStrings.ok, UiTheme.fontSlot4, Icons.affirmativeVariant),
			cancelButton = new OptionButton(UiStrings.cancel, UiTheme.fontSlot4, Icons.negativeVariant), 
			yesButton = new OptionButton(UiStrings.yes, UiTheme.fontSlot4, Icons.affirmativeVariant),
			noButton = new OptionButton(UiStrings.no, UiTheme.fontSlot4, Icons.negativeVariant);
	public static void showMessage(Component parent, RawName message) throws HeadlessException{
		// Font is set before the text because HtmlTextPane.setFont swaps in a fresh document,
		// which would drop any text set earlier.
		HtmlTextPane pane = new HtmlTextPane();
		pane.setFont(UiTheme.getFont(UiTheme.fontSlot30));
		pane.setText(UiTheme.internationalizeTextAtSize(UiStrings.getString(message).toString(), true, false, UiTheme.fontSlot30));
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setCursor(null);
		// Once the pane is actually showing, its top-level window is made visible again; the
		// listener reacts only to SHOWING_CHANGED events that turn showing on.
		pane.addHierarchyListener(new HierarchyListener(){
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
						&& e.getComponent().isShowing()) {
					((HtmlTextPane)e.getComponent())
							.getTopLevelAncestor()
							.setVisible(true);
				}
			}
		});
		// With a non-null options array, JOptionPane draws these buttons instead of the YES_NO
		// set, and the single OK button is the default.
		CustomButton[] options = new CustomButton[]{closeButton};
		JOptionPane.showOptionDialog(parent, pane, null, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, Icons.loadIcon(Icons.infoIcon), options, options[0]);
	}
	
	public static void showTextMessage(Component parent, String message) throws HeadlessException{
		HtmlTextPane pane = new HtmlTextPane();
		pane.setFont(UiTheme.getFont(UiTheme.fontSlot30));
		pane.setText(UiTheme.internationalizeTextAtSize(message, true, false, UiTheme.fontSlot30));
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setCursor(null);
		pane.addHierarchyListener(new HierarchyListener(){
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
						&& e.getComponent().isShowing()) {
					((HtmlTextPane)e.getComponent())
							.getTopLevelAncestor()
							.setVisible(true);
				}
			}
		});
		CustomButton[] options = new CustomButton[]{closeButton};
		JOptionPane.showOptionDialog(parent, pane, null, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, Icons.loadIcon(Icons.infoIcon), options, options[0]);
	}
	
	public static void showTitledMessage(Component parent, ResolvedName title, RawName message, int messageType){		
		showAlert(parent, title.getValue(), UiStrings.getString(message).toString(), messageType);
	}
	/**
	 * Only the title key is resolved here; the message stays a key, which showMessageDialog
	 * resolves itself.
	 */
	public static void showKeyedMessage(Component parent, RawName message, RawName title, int messageType){
		showMessageDialog(parent, message, UiStrings.getString(title).toString(), messageType);
	}
	/**
	 * Unlike showMessage, no hierarchy listener is attached, and the caller's title and message
	 * type are used, though the icon is always the info icon.
	 */
	public static void showMessageDialog(Component parent, RawName message, String title, int messageType){
		HtmlTextPane pane = new HtmlTextPane();
		pane.setFont(UiTheme.getFont(UiTheme.fontSlot30));
		pane.setText(UiTheme.internationalizeTextAtSize(UiStrings.getString(message).toString(), true, false, UiTheme.fontSlot30));
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setCursor(null);
		CustomButton[] options = new CustomButton[]{closeButton};
		JOptionPane.showOptionDialog(parent, pane, title, JOptionPane.YES_NO_OPTION, messageType, Icons.loadIcon(Icons.infoIcon), options, options[0]);
	}
	/**
	 * The info icon is loaded only when icons are enabled; with a null icon, JOptionPane falls
	 * back to the default icon for messageType. Any exception from showing the dialog is printed
	 * and swallowed, so callers get no error.
	 */
	public static void showAlert(Component parent, String message, String title, int messageType){
		HtmlTextPane pane = new HtmlTextPane();
		pane.setFont(UiTheme.getFont(UiTheme.fontSlot30));
		pane.setText(UiTheme.internationalizeTextAtSize(message, true, false, UiTheme.fontSlot30));
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setCursor(null);
		try{
			CustomButton[] options = new CustomButton[]{closeButton};
			ImageIcon icon = null;
			if(Icons.iconsEnabled()){
				icon = Icons.loadIcon(Icons.infoIcon);
			}
			JOptionPane.showOptionDialog(parent, pane, title, JOptionPane.YES_NO_OPTION, messageType, icon, options, options[0]);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static int showChoice(Component parent, RawName message, RawName title, int optionType, int messageType){
		return showTextChoice(parent, UiStrings.getString(message).toString(), UiStrings.getString(title).toString(), optionType, messageType);
	}
	/**
	 * Always uses QUESTION_MESSAGE; the option type still decides the buttons, through showChoice
	 * and then showTextChoice.
	 */
	public static int showYesNo(Component parent, RawName message, RawName title, int optionType){
	  return showChoice(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
	}
	public static int showTitledChoice(Component parent, ResolvedName title, RawName message, int optionType, int messageType){
		return showTextChoice(parent, title.toString(), UiStrings.getString(message).toString(), optionType, messageType);
	}
	public static int showTitledYesNo(Component parent, ResolvedName title, RawName message, int optionType){
	  return showTextChoice(parent, title.toString(), UiStrings.getString(message).toString(), optionType, JOptionPane.QUESTION_MESSAGE);
	}
	/**
	 * Same button logic as showTextChoice below, but the message is a key resolved through
	 * UiStrings.
	 */
	public static int showOptionChoice(Component parent, RawName message, String title, int optionType, int messageType){
		HtmlTextPane pane = new HtmlTextPane();
		pane.setFont(UiTheme.getFont(UiTheme.fontSlot30));
		pane.setText(UiTheme.internationalizeTextAtSize(UiStrings.getString(message).toString(), true, false, UiTheme.fontSlot30));
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setCursor(null);
		if(optionType == JOptionPane.YES_NO_OPTION){
			CustomButton[] options = new CustomButton[]{yesButton, noButton};
			return JOptionPane.showOptionDialog(parent, pane, title, optionType, messageType, Icons.loadIcon(Icons.questionIcon), options, options[0]);
		}else if(optionType == JOptionPane.OK_CANCEL_OPTION){
			CustomButton[] options = new CustomButton[]{closeButton, cancelButton};
			return JOptionPane.showOptionDialog(parent, pane, title, optionType, messageType, Icons.loadIcon(Icons.questionIcon), options, options[0]);
		}else{
			return JOptionPane.showConfirmDialog(parent, pane, title, optionType, messageType);
		}
	}
	/**
	 * The result is an index into the options array, not a JOptionPane constant. For YES_NO, 0 is
	 * yes and 1 is no; for OK_CANCEL, 0 is OK and 1 is cancel, which differs from CANCEL_OPTION
	 * (2). Closing the window yields CLOSED_OPTION (-1).
	 */
	public static int showTextChoice(Component parent, String message, String title, int optionType, int messageType){
		HtmlTextPane pane = new HtmlTextPane();
		pane.setFont(UiTheme.getFont(UiTheme.fontSlot30));
		pane.setText(UiTheme.internationalizeTextAtSize(message, true, false, UiTheme.fontSlot30));
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setCursor(null);
		if(optionType == JOptionPane.YES_NO_OPTION){
			CustomButton[] options = new CustomButton[]{yesButton, noButton};
			return JOptionPane.showOptionDialog(parent, pane, title, optionType, messageType, Icons.loadIcon(Icons.questionIcon), options, options[0]);
		}else if(optionType == JOptionPane.OK_CANCEL_OPTION){
			CustomButton[] options = new CustomButton[]{closeButton, cancelButton};
			return JOptionPane.showOptionDialog(parent, pane, title, optionType, messageType, Icons.loadIcon(Icons.questionIcon), options, options[0]);
		}else{
			// Any other option type falls back to a confirm dialog with JOptionPane's own buttons,
			// which returns the standard option constants.
			return JOptionPane.showConfirmDialog(parent, pane, title, optionType, messageType);
		}
	}
	public static Object showInput(Component parent, RawName message, RawName title, int messageType){
		return showTextInputDialog(parent, UiStrings.getString(message).toString(), UiStrings.getString(title).toString(), messageType, null, null, null);
	}
	public static Object showInputDialog(Component parent, RawName message, RawName title, int messageType, Icon icon, Object[] choices, Object preselected){		
		return showTextInputDialog(parent, UiStrings.getString(message).toString(), UiStrings.getString(title).toString(), messageType, icon, choices, preselected);
	}
	/**
	 * Returns the selected entry when choices is non-null, otherwise the typed String; cancelling
	 * returns null. No themed buttons are used here.
	 */
	public static Object showTextInputDialog(Component parent, String message, String title, int messageType, Icon icon, Object[] choices, Object preselected){
		HtmlTextPane pane = new HtmlTextPane();
		pane.setFont(UiTheme.getFont(UiTheme.fontSlot30));
		pane.setText(UiTheme.internationalizeTextAtSize(message, true, false, UiTheme.fontSlot30));
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setCursor(null);		
		return JOptionPane.showInputDialog(parent, pane, title, messageType, icon, choices, preselected);
	}
	
	/**
	 * Relies on sitting two levels below a JOptionPane, in its button row. Setting the pane's
	 * value to this button closes the dialog and makes showOptionDialog return this button's
	 * index.
	 */
	public static class OptionButton extends CustomButton{

		public OptionButton(RawName text, int fontSlot, int variant) {
			super(text, fontSlot, variant);
		}
		
		public void keyTyped(KeyEvent e){
			super.keyTyped(e);
			// Space and Enter confirm, alongside whatever CustomButton does with the key.
			if(e.getKeyChar() == ' ' || e.getKeyChar() == '\n'){
				((JOptionPane)getParent().getParent()).setValue(this);
			}
		}
		
		public void mouseClicked(MouseEvent e){
			super.mouseClicked(e);
			((JOptionPane)getParent().getParent()).setValue(this);
		}
		
	}
	
}
