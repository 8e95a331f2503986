package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks which rights the chosen people get on a newly shared item: one box per right the item's
 * type offers (SharePermissions.getRightsForType; the owner right is never given away). Modal;
 * getResult is 1 after OK and 2 after Cancel or closing, getSelectedOptions the chosen rights
 * (Integers), which AssignUsersDialog grants, and getAttributeValue the sharer's personal message
 * for the share note (null when none was typed).
 */
public class DeviceSelectDialog extends JDialog implements ActionListener
{
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;

	private final int[] rights;
	private final JCheckBox[] boxes;
	private final JButton okButton = new JButton(UiStrings.getString(AppStrings.BUTTON_OK).toString());
	private final JButton cancelButton = new JButton(UiStrings.getString(AppStrings.BUTTON_CANCEL).toString());
	private final JTextField messageField = new JTextField(24);
	private int result = RESULT_CANCEL;

	public DeviceSelectDialog(Dialog owner, ShareItem device, Vector users)
	{
		super(owner, true);
		rights = offeredRights(device.getType());
		boxes = new JCheckBox[rights.length];
		build(owner, device, users);
	}

	public DeviceSelectDialog(Frame owner, ShareItem device, Vector users)
	{
		super(owner, true);
		rights = offeredRights(device.getType());
		boxes = new JCheckBox[rights.length];
		build(owner, device, users);
	}

	/** The rights an item of this type can be shared with: all but the owner right. */
	static int[] offeredRights(int type)
	{
		int[] all = SharePermissions.getRightsForType(type);
		int n = 0;
		for (int i = 0; i < all.length; i++)
			if (all[i] != SharePermissions.OWNER)
				n++;
		int[] offered = new int[n];
		n = 0;
		for (int i = 0; i < all.length; i++)
			if (all[i] != SharePermissions.OWNER)
				offered[n++] = all[i];
		return offered;
	}

	private void build(Window owner, ShareItem device, Vector users)
	{
		setTitle(device.getName());
		JPanel list = new JPanel(new GridLayout(0, 1, 2, 2));
		list.setBorder(new EmptyBorder(10, 10, 10, 10));
		list.add(new JLabel(device.getName() + " (" + users.size() + ")"));
		for (int i = 0; i < rights.length; i++)
		{
			boxes[i] = new JCheckBox(SharePermissions.getRightName(rights[i]));
			list.add(boxes[i]);
		}
		list.add(messageField);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(list, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		result = e.getSource() == okButton ? RESULT_OK : RESULT_CANCEL;
		dispose();
	}

	public int getResult()
	{
		return result;
	}

	public String getAttributeValue()
	{
		String text = messageField.getText().trim();
		return text.length() == 0 ? null : text;
	}

	/** The chosen rights, in the order the item offers them. */
	public Vector getSelectedOptions()
	{
		Vector options = new Vector();
		for (int i = 0; i < rights.length; i++)
			if (boxes[i].isSelected())
				options.addElement(Integer.valueOf(rights[i]));
		return options;
	}
}
