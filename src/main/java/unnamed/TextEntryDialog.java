package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks the user for one line of text. Modal dialogs block in the constructor until closed;
 * getResult is 1 after OK and 0 after Cancel or closing.
 */
public class TextEntryDialog extends JDialog implements ActionListener
{
	private final JTextField field;
	private final JButton okButton = new JButton(UiStrings.getString(UiStrings.ok).toString());
	private final JButton cancelButton = new JButton(UiStrings.getString(UiStrings.cancel).toString());
	private int result = 0;

	public TextEntryDialog(Dialog owner, boolean modal, String title, String message, String text)
	{
		super(owner, title, modal);
		field = new JTextField(text, 24);
		build(message);
	}

	public TextEntryDialog(Frame owner, boolean modal, String title, String message, String text)
	{
		super(owner, title, modal);
		field = new JTextField(text, 24);
		build(message);
	}

	private void build(String message)
	{
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		field.addActionListener(this);
		getContentPane().add(new JLabel(message), BorderLayout.NORTH);
		getContentPane().add(field, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		result = e.getSource() == cancelButton ? 0 : 1;
		dispose();
	}

	public int getResult()
	{
		return result;
	}

	public String getText()
	{
		return field.getText();
	}
}
