package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The notes and acceptance screen: the shares offered to the current user that are still locked
 * (not yet accepted). Accept unlocks the grant, Decline revokes it on a DeclineGrantThread and
 * tells the sharer, with the personal note typed in (if any); each change is committed through
 * the user's journal. One screen at a time (getInstance / disposeInstance).
 */
public class NotesTab extends JDialog implements ActionListener
{
	private static NotesTab instance = null;

	private final DefaultListModel model = new DefaultListModel();
	private final JList list = new JList(model);
	private final JButton acceptButton = new JButton(UiStrings.getString(AppStrings.BUTTON_OK).toString());
	private final JButton declineButton = new JButton(UiStrings.getString(AppStrings.BUTTON_CANCEL).toString());
	private final JTextField noteField = new JTextField(24);
	/** The grant being declined by the DeclineGrantThread. */
	private Attribute declining = null;

	public static synchronized NotesTab getInstance(Frame owner)
	{
		if (instance == null || !instance.isDisplayable())
			instance = new NotesTab(owner);
		instance.reload();
		return instance;
	}

	/** The screen with the given grant selected. */
	public static synchronized NotesTab getInstance(Frame owner, Attribute link)
	{
		NotesTab tab = getInstance(owner);
		tab.list.setSelectedValue(link, true);
		return tab;
	}

	public static synchronized void disposeInstance()
	{
		if (instance != null)
		{
			instance.dispose();
			instance = null;
		}
	}

	private NotesTab(Frame owner)
	{
		super(owner, UiStrings.getString(AppStrings.NEED_TO_ACCEPT_INVITATION_TITLE).toString(), false);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus)
			{
				Attribute link = (Attribute) value;
				String text = link.getCategory().getParent().getComputerName() + " - " + link.getCategory().getName();
				return super.getListCellRendererComponent(l, text, index, selected, focus);
			}
		});
		acceptButton.addActionListener(this);
		declineButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(noteField);
		buttons.add(acceptButton);
		buttons.add(declineButton);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(360, 260);
		setLocationRelativeTo(owner);
	}

	/** Lists the current user's locked grants. */
	public void reload()
	{
		model.clear();
		Person user = DeviceManager.getCurrentUser();
		if (user == null)
			return;
		Vector grants = DeviceManager.getUserInstance().getLinks().getGrantsForUser(user);
		for (int i = 0; i < grants.size(); i++)
		{
			Attribute link = (Attribute) grants.elementAt(i);
			if (!link.isUnlocked())
				model.addElement(link);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Attribute link = (Attribute) list.getSelectedValue();
		if (link == null)
			return;
		if (e.getSource() != acceptButton)
		{
			declining = link;
			new DeclineGrantThread(this, "DeclineGrant").start();
			return;
		}
		DeviceManager manager = DeviceManager.getUserSession();
		link.setUnlocked(true);
		manager.getJournal().commit(false);
		reload();
	}

	/** Revokes the grant being declined and tells its sharer, with the note (null: the standard text). */
	public static void runDeclineGrant(final NotesTab tab, String note)
	{
		Attribute link = tab.declining;
		DeviceManager manager = DeviceManager.getUserSession();
		link.revoke();
		manager.getJournal().commit(false);
		manager.getExtras().sendStatusNote(link, note, false);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				tab.reload();
			}
		});
	}

	/** The personal note typed in, null when there is none. */
	public static String getThreadNote(NotesTab tab)
	{
		String note = tab.noteField.getText().trim();
		return note.length() == 0 ? null : note;
	}
}
