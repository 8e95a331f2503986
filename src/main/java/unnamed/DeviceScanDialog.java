package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Scans this computer for devices that can be shared and are not items yet: the camera
 * (WebCamCapture). Each one found is offered with a box ("Add camera"); OK adds the checked ones
 * to the computer's node through the user's journal.
 */
public class DeviceScanDialog extends JDialog implements ActionListener
{
	private final GroupNode node;
	private final JCheckBox cameraBox = new JCheckBox(UiStrings.getString(AppStrings.ADD_CAMERA).toString(), true);
	private final JButton okButton = new JButton(UiStrings.getString(AppStrings.BUTTON_OK).toString());
	private final JButton cancelButton = new JButton(UiStrings.getString(AppStrings.BUTTON_CANCEL).toString());

	/** Scans the node's computer and offers what it found. */
	public static void openInFrame(Frame owner, GroupNode node)
	{
		new DeviceScanDialog(owner, node, isCameraDetected() && getCameraDevice() == null).setVisible(true);
	}

	/** The camera item of this computer, or null. */
	public static ShareItem getCameraDevice()
	{
		Vector devices = DeviceManager.getUserInstance().getDevices().getDevicesOfUser(DeviceManager.getCurrentUser());
		for (int i = 0; i < devices.size(); i++)
		{
			ShareItem item = (ShareItem) devices.elementAt(i);
			if (item.getType() == 12 && item.isOnCurrentDevice())
				return item;
		}
		return null;
	}

	/** Whether a camera answers on this computer. */
	public static boolean isCameraDetected()
	{
		WebCamCapture capture = WebCamCapture.openCamera(false);
		if (capture == null)
			return false;
		capture.resetChannel();
		return true;
	}

	/** Offers the camera found on this computer. */
	public static void offerCameraAdd()
	{
		new DeviceScanDialog(TheApp.getTheAppUser().getTopLevelFrame(), DeviceManager.getCurrentNode(), true).setVisible(true);
	}

	private DeviceScanDialog(Frame owner, GroupNode node, boolean cameraFound)
	{
		super(owner, UiStrings.getString(AppStrings.DEVICE_SCAN).toString(), true);
		this.node = node;
		JPanel found = new JPanel(new GridLayout(0, 1, 4, 4));
		found.setBorder(new EmptyBorder(10, 10, 10, 10));
		if (cameraFound)
			found.add(cameraBox);
		else
			found.add(new JLabel(UiStrings.getString(AppStrings.NO_CHANGES_WERE_FOUND).toString()));
		found.add(new JLabel(UiStrings.getString(AppStrings.SCANNING_DONE).toString()));
		cameraBox.setVisible(cameraFound);
		cameraBox.setSelected(cameraFound);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(found, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton && cameraBox.isSelected() && node != null)
		{
			DeviceManager session = DeviceManager.getUserSession();
			session.getDevices().createDevice(12, node, UiStrings.getString(AppStrings.VIDEO_CAMERA).toString(), "",
					true, false, false, "");
			session.getJournal().commit(false);
		}
		dispose();
	}
}
