package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;

/**
 * Static helpers for choosing a local folder to share and committing the journal transaction that
 * the choice creates.
 */
public class ShareUtil {

    /**
     * Choose a shared directory to add. Shows the directory chooser.
     *
     * @param parentFrame
     *            for dialogs
     *
     * @return ITEM_ID for shared folder or -1 if nothing chosen or the
     *         transaction failed.
     */
    public static int selectShare(JFrame parentFrame) {
        DeviceManager deviceManager = DeviceManager.getUserSession();
        ShareItem item = chooseShareFolder(deviceManager, parentFrame);
        if (item == null)
            return -1;

        // The item is committed only if processTransaction succeeds. When it fails, -1 is returned
        // even though an item was chosen.
        boolean status = deviceManager.getJournal().processTransaction(true);
        System.out.println("Process Transaction successful: " + status);

        if (status == true) {
            return item.getId();
        } else {
            return -1;
        }
    }

    /**
     * check for compromising data in files about to be shared
     *
     * @param parent -
     *            parent dialog
     * @param share -
     *            shared item being added. if this is remote then we can't do
     *            this.
     */
    public static void searchAndReport(Component parent, ShareItem share) {
        String extensionsString = UiStrings.getString(UiStrings.restrictedFileExtensions).toString();
        // String is immutable and this result is never assigned, so the split below works on the
        // original comma-separated list.
        extensionsString.replaceAll(",", ",&nbsp;");
        String[] extensions = extensionsString.split(",");

        // search
        boolean found = false;
        int timeoutLimit = 5000; // in millis

        String moreInfoUrl = URLManager.getUrlForCurrentAlliance("URL_UNSUPPORTED");

        // If the search cannot run, the timeout dialog is shown and found stays false. When the
        // app is not a user app or the share is on another device, the exception is thrown on
        // purpose to reach that same path.
        try {
            if (!TheApp.isUserApp() || !share.isOnCurrentDevice()) {
                throw new Exception("Can't Search Remote As Service");
            }

            // The search gives up after timeoutLimit milliseconds, which is 5000 here.
            found = FileSearcher.findFileByExtension(share.getLocation(), extensions, timeoutLimit);
        } catch (Exception e) {
            // search not possible or failed
            GridBagLayout gridBag = new GridBagLayout();
            JPanel infoPanel = new JPanel(gridBag);
            AntialiasedLabel infoLabel = new AntialiasedLabel(UiStrings.folderTransactionMngrRestrictedTimeoutBodyText,
                    UiTheme.fontSlot4);
            LinkLabel linkLabel = new LinkLabel(new ResolvedName(UiStrings.folderTransactionMngrRestrictedTimeoutBodyLink),
                    new ResolvedName(moreInfoUrl), infoPanel);

            infoPanel.add(infoLabel);
            infoPanel.add(linkLabel);

            gridBag.setConstraints(infoLabel, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(0, 5, 0, 5),
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
            gridBag.setConstraints(linkLabel, new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(2, 5, 0, 5),
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

            JOptionPane.showMessageDialog(parent, infoPanel, UiStrings.getString(UiStrings.folderTransactionMngrRestrictedTimeoutTitle).toString(),
                    JOptionPane.PLAIN_MESSAGE);
        }

        if (found) {
            GridBagLayout gridBag = new GridBagLayout();
            JPanel infoPanel = new JPanel(gridBag);
            AntialiasedLabel infoLabel = new AntialiasedLabel(UiStrings.folderTransactionMngrRestrictedFoundBodyText, UiTheme.fontSlot4);
            LinkLabel linkLabel = new LinkLabel(new ResolvedName(UiStrings.folderTransactionMngrRestrictedFoundBodyLink),
                    new ResolvedName(moreInfoUrl), infoPanel);

            infoPanel.add(infoLabel);
            infoPanel.add(linkLabel);

            gridBag.setConstraints(infoLabel, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(0, 5, 0, 5),
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
            gridBag.setConstraints(linkLabel, new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(2, 5, 0, 5),
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

            JOptionPane.showMessageDialog(parent, infoPanel, UiStrings.getString(UiStrings.folderTransactionMngrRestrictedFoundTitle)
                    .toString(), JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Use the directory chooser to choose a directory and set up a share item
     * for it.
     *
     * @param parentFrame
     *            for dialogs
     *
     * @return the chosen TransferState or null if nothing chosen.
     */
    public static TransferState connectShare(JFrame parentFrame) {
        DeviceManager deviceManager = DeviceManager.getUserSession();
        ShareItem item = chooseShareFolder(deviceManager, parentFrame);

        if (item == null)
            return null;

        // Check for compromising data
        searchAndReport(parentFrame, item);

        // The transaction is processed only when the assignment dialog returns a state marked
        // dirty. A null or unchanged state returns null without committing.
        TransferState state = AssignUsersDialog.runAssignment(parentFrame, item, deviceManager);
        if (state == null || !state.dirty) {
            return null;
        }

        boolean status = deviceManager.getJournal().processTransaction(true);
        System.out.println("Process Transaction successful: " + status);

        if (status == true) {
            return state;
        } else {
            return null;
        }
    }

    /**
     * Use the directory chooser to choose a directory and set up a share item
     * for it. Only absolute paths on fixed local drives are accepted.
     *
     * @param deviceManager
     *            for the currently logged in user
     * @param parentFrame
     *            for dialogs
     *
     * @return the chosen ShareItem or null if nothing chosen, or bad choice.
     */
    public static ShareItem chooseShareFolder(DeviceManager deviceManager, Component parentFrame) {
        // Only the owner may add folders. Every other user gets an error naming the owner and
        // receives null.
        if (!DeviceManager.getCurrentUser().isOwner()) {
            String ownerName = UserAppCommunicator.nextRequestId().getUserName();
            Dialogs.showTitledMessage(parentFrame, new ResolvedName(
                    UiTheme.internationalizeText2(UiStrings.getFormattedString(UiStrings.folderTransactionMngrOnlyTheOwner, "USERNAME",
                            ownerName).toString(), true, false)), UiStrings.folderTransactionMngrCantAddFolder, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        String location = DirectoryChooser.chooseDirectory(parentFrame);

        if (location == null) {
            return null;
        }

        if (!new File(location).isAbsolute()) {
            Dialogs.showTitledMessage(parentFrame, new ResolvedName(
                    UiTheme.internationalizeText2(UiStrings.getFormattedString(UiStrings.folderTransactionMngrDoesntMap, "LOCATION",
                            location).toString(), true, false)), UiStrings.folderTransactionMngrCantAddFolder, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // A path starting with a backslash is a UNC path and is rejected. For any other path, the
        // first character is taken as the drive letter.
        boolean ok = location.charAt(0) != '\\'; // not UNC
        if (ok) {
            ok = WindowsUtil.isDriveFixed(location.charAt(0));
        }

        if (!ok) {
            Dialogs.showTitledMessage(parentFrame, new ResolvedName(
                    UiTheme.internationalizeText2(UiStrings.getString(UiStrings.folderTransactionMngrOnlyLocal).toString(), true, false)),
                    UiStrings.folderTransactionMngrCantAddFolder, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // The folder must lie on a location already registered for this node. Otherwise it is
        // rejected.
        if (DeviceTable.findLocation(location, deviceManager.getNodes().getNode(DeviceManager.getNodeId())) == null)
        {
            Dialogs.showKeyedMessage(parentFrame, UiStrings.folderTransactionMngrNotRegisteredDriveBody,
                    UiStrings.folderTransactionMngrNotRegisteredDriveTitle, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        System.out.println("User selected new share: " + location);

        // search for existing ShareItem

        Vector allDevices = deviceManager.getDevices().getItems();
        for (int i = 0; i < allDevices.size(); i++) {
            ShareItem shareItem = (ShareItem) allDevices.elementAt(i);
            if (shareItem.isOnCurrentDevice() && (shareItem.getType() == 14 || shareItem.getType() == 11) && StringUtil.equalsPath(shareItem.getLocation(), location)) {
                return shareItem;
            }
        }

        // create new item

        String name = getFileName(location); // last element of location

        GroupNode parentFolder = DeviceManager.getNodeFor(deviceManager);

        return deviceManager.getDevices().createLocationDevice(parentFolder, location, name, false, name);
    }

    /**
     * Get a filename from a path
     *
     * @param path -
     *            full path
     *
     * @return last element of file path or the path if there are no separators.
     */
    public static String getFileName(String path) {
        int slashIdx = path.lastIndexOf('/');
        int backSlashIdx = path.lastIndexOf('\\');

        int separatorIdx = backSlashIdx > slashIdx ? backSlashIdx : slashIdx;

        return separatorIdx == -1 ? path : path.substring(separatorIdx + 1, path.length());
    }
}
