package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * A small modal dialog that asks for a folder path: typed in, or picked with Browse. OK gives
 * the text; Cancel gives back the path it started with.
 */
public class TextInputDialog extends JDialog implements ActionListener
{
	private final String initial;
	private final JTextField field = new JTextField(30);
	private final JButton browseButton = new JButton(UiStrings.getString(AppStrings.FOLDER_TRANSACTION_MNGR_BROWSE).toString());
	private final JButton okButton = new JButton(UiStrings.getString(AppStrings.BUTTON_OK).toString());
	private final JButton cancelButton = new JButton(UiStrings.getString(AppStrings.BUTTON_CANCEL).toString());
	private String result;

	public TextInputDialog(Dialog owner)
	{
		this(owner, "");
	}

	public TextInputDialog(Dialog owner, String path)
	{
		super(owner, true);
		initial = path;
		result = path;
		field.setText(path == null ? "" : path);
		JPanel row = new JPanel(new BorderLayout(6, 6));
		row.setBorder(new EmptyBorder(10, 10, 10, 10));
		row.add(field, BorderLayout.CENTER);
		row.add(browseButton, BorderLayout.EAST);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(row, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		browseButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == browseButton)
		{
			String chosen = DirectoryChooser.chooseDirectory(this);
			if (chosen != null)
				field.setText(chosen);
		}
		else if (e.getSource() == okButton)
		{
			result = field.getText().trim();
			dispose();
		}
		else
		{
			result = initial;
			dispose();
		}
	}

	/** Shows the dialog and returns the path once it closes. */
	public String showAndGetResult()
	{
		setVisible(true);
		return result;
	}
}
