/*
 * Searches the local network for an unregistered NAS device, checks its status, asks the user for
 * a device name and registers it with the server, then refreshes and saves the user's online data.
 * Every public start method stores its arguments in static fields and then schedules the work on
 * TimerManager, so the search does not run on the caller's thread. The scheduled work reads those
 * same static fields later, so a second start call made before the first task runs replaces the
 * owner, mode or applet that the earlier task will see. startWithMode leaves ownerFrame and
 * ownerDialog as an earlier call set them, and registerDevice uses those fields when it shows the
 * naming dialog.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.ProgressMonitor;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;

/**
 * Looks for an unregistered NAS device and lets the user register it.
 */
public class NasRegistrationFlow {

    /**
     * Parent of the naming dialog when ownerDialog is null; after a successful registration it
     * also receives the device name if it is an AppContext.
     */
    private static Frame ownerFrame;
    /**
     * When non-null, this takes precedence over ownerFrame as the parent of the naming dialog, and
     * it owns the empty-name and name-taken messages.
     */
    private static JDialog ownerDialog;
    /**
     * Written by startWithMode and read back through getMode inside the scheduled task; any value
     * of 1 or less turns on failure prompts in runRegistration.
     */
    private static int mode;
    private static Applet applet;

    /**
     * Clears ownerDialog so that the frame becomes the dialog parent; tryRegister runs later on
     * the timer.
     */
    public static void startWithFrame(Frame owner) {
        ownerFrame = owner;
        ownerDialog = null;
        Runnable toDo = new Runnable() {
            public void run() {
                tryRegister();
            }
        };
        TimerManager.getInstance().schedule(toDo);
    }

    /**
     * Clears both owners, so the naming dialog gets a null frame and no AppContext is updated.
     */
    public static void start() {
        ownerFrame = null;
        ownerDialog = null;
        Runnable toDo = new Runnable() {
            public void run() {
                tryRegister();
            }
        };
        TimerManager.getInstance().schedule(toDo);
    }

    public static void startWithDialog(JDialog owner) {
        ownerFrame = null;
        ownerDialog = owner;
        Runnable toDo = new Runnable() {

            public void run() {
                tryRegister();
            }
        };
        TimerManager.getInstance().schedule(toDo);
    }

    /**
     * The runnable reads mode and applet through the getters when it runs, not when it is created,
     * so a later call that comes before it runs changes what it uses.
     */
    public static void startWithMode(int initMode, Applet theApplet) {
        mode = initMode;
        applet = theApplet;
        Runnable toDo = new Runnable() {

            public void run() {
                runRegistration(getMode(), getApplet());
            }
        };
        TimerManager.getInstance().schedule(toDo);
    }

    /**
     * Looks for an unregistered device, repeating the search after error
     * messages or on user request, then registers a device that was found.
     */
    public static void runRegistration(int theMode, Applet theApplet) {

        UnregisteredNasConnection newNas = null;

        ProgressMonitor mon;
        boolean msgOnFailure, singleInstance;

        // For example, mode 0 or 1 gives true (a monitor and a retry prompt are possible); mode 2
        // gives false, and the search runs once, silently.
        msgOnFailure = (theMode <= 1);

        // Whether the user already has at least one flagged device
        singleInstance = countActiveDevices() > 0;

        // The loop ends only by break: either a device whose status is neither 54 nor 53 was
        // found, or nothing was found and no retry was confirmed. Statuses 54 and 53 close the
        // connection, show a message and search again.
        while (true) {

            mon = null;
            if (msgOnFailure) {
                mon = createMonitor(theApplet);
            }

            newNas = UnregisteredNasConnection.connect();
            // closeMonitor dereferences mon, so this check keeps it from running when no monitor
            // exists, including when createMonitor returned null.
            if (mon != null) {
                closeMonitor(mon);
            }

            if (newNas != null) {
                newNas.refreshStatus();

                if (newNas.isStatus54()) {
                    System.out.println("WAN ERROR LOG: " + newNas.getStatusMessage());
                    // The connection is closed before the message is shown, so the next pass opens
                    // a fresh one with connect().
                    newNas.close();

                    Dialogs.showKeyedMessage(
                            theApplet,
                            UiStrings.wizardPanelInstallNewNasWanErrorMessage,
                            UiStrings.wizardPanelInstallNewNasWanErrorTitle,
                            0);

                    // User: Pressed OK, go again
                } else if (newNas.isStatus53()) {
                    newNas.close();

                    Dialogs.showKeyedMessage(theApplet,
                            UiStrings.wizardPanelInstallNewNasUpdateMessage, UiStrings.wizardPanelInstallNewNasUpdateTitle, 0);

                } else {
                    break;
                }
            } else {
                boolean awdMode;
                ClientSettings sh = SettingsHolder.getInstance();
                // This is an exact, case-sensitive match of the alliance setting against "AWDNAS".
                awdMode = sh.getAlliance("").equals("AWDNAS");

                // A retry needs all four: the user has no flagged devices (checked once, before
                // the loop), failure messages are on, the alliance is AWDNAS, and the user answers
                // Yes. Otherwise newNas stays null and nothing is registered.
                if (!singleInstance && msgOnFailure && awdMode && isUserConfirmed(theApplet)) {
                    // User: Pressed Yes, go again.
                    continue;
                }
                break;
            }
        }

        // This is non-null only after the break in the status branch; registerDevice refreshes the
        // status and checks it again.
        if (newNas != null) {

            registerDevice(newNas);
        }
    }

    /**
     * This returns null, so runRegistration shows no progress monitor.
     */
    private static ProgressMonitor createMonitor(Component theApplet) {
        return null;
    }

    private static void closeMonitor(ProgressMonitor mon) {
        mon.close();
    }

    /** Counts the current user's nodes that have the flag set. */
    private static int countActiveDevices() {
        int activeCount;
        activeCount = 0;

        Vector v = DeviceManager.getUserInstance().getNodes().getNodesFor(DeviceManager.getCurrentUser());
        // A null node list counts as zero devices instead of failing.
        for (int i = 0; i < (v == null ? 0 : v.size()); i++) {
            // A node is counted when isHidden() returns true.
            if ((((GroupNode) v.elementAt(i)).isHidden())) {
                activeCount++;
            }
        }
        return activeCount;
    }

    /**
     * Display a little confirmation dialog asking the user if they really want to install the NAS device.
     * 
     * @param owner Parent component
     * @return True if the user confirms
     */
    public static boolean isUserConfirmed(Component owner) {

        int result = Dialogs.showYesNo(owner,
                UiStrings.wizardPanelInstallNewNasDialogMessage, UiStrings.wizardPanelInstallNewNasDialogTitle, 0);

        // 0 means Yes

        return (result == 0);
    }

    /**
     *  Check if a NAS device is reachable on the local network, and then invite the user to
     *  register the device.
     * @return		<b>true</b> if registration succeeded.
     */
    public static boolean tryRegister() {
        // This makes one attempt with no retry loop and returns false when no device answers.
        UnregisteredNasConnection newNas = UnregisteredNasConnection.connect();
        if (newNas == null) {
            return false;
        }

        return registerDevice(newNas);
    }

    private static boolean isNameTaken(String newName) {
        Vector existing = DeviceManager.getUserInstance().getNodes().getNodesFor(DeviceManager.getCurrentUser());
        for (int iNodeCount = 0; iNodeCount < existing.size(); iNodeCount++) {
            GroupNode node = (GroupNode) existing.elementAt(iNodeCount);
            // Only the new name is trimmed, and the comparison ignores case, so "  Home " matches
            // an existing "home".
            if (node.getName().equalsIgnoreCase(newName.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean registerDevice(
            UnregisteredNasConnection newNas) {

        // The status checks run in a fixed order: 54, 53 and 52 each show a message and return
        // false, and only 51 reaches naming. Any other status is logged and returns false.
        newNas.refreshStatus();
        if (newNas.isStatus54()) {
            Dialogs.showKeyedMessage(
                    null,
                    UiStrings.wizardPanelInstallNewNasWanErrorMessage,
                    UiStrings.wizardPanelInstallNewNasWanErrorTitle,
                    0);
            return false;

        } else if (newNas.isStatus53()) {
            Dialogs.showKeyedMessage(
                    null,
                    UiStrings.unregisteredNasConnectionGuiConnectionInProgressMessage,
                    UiStrings.unregisteredNasConnectionGuiConnectionInProgressTitle,
                    -1);
            return false;

        } else if (newNas.isStatus52()) {
            Dialogs.showKeyedMessage(
                    null,
                    UiStrings.unregisteredNasConnectionGuiRegistrationInProgressMessage,
                    UiStrings.unregisteredNasConnectionGuiRegistrationInProgressTitle,
                    -1);

            return false;

        } else if (!newNas.isStatus51()) {
            System.out.println("UnregisteredNASConnection: ERROR device not ready for registration.");

            return false;

        } else {
            boolean nameAccepted = false;
            String deviceTitle = "";
            String deviceName = "";

            // The loop repeats until a name is non-empty, is not in use and passes
            // EmailValidator.isValid. Each pass refills the dialog with the default name, not the
            // rejected one.
            while (!nameAccepted) {

                TextEntryDialog dialog;
                deviceName = ComputerNamePage.getDefaultName();

                deviceTitle = UiStrings.getString(UiStrings.unregisteredNasConnectionGuiNameStorageDeviceTitle).toString();
                String deviceMessage = UiStrings.getString(UiStrings.unregisteredNasConnectionGuiNameStorageDeviceMessage).toString();

                if (ownerDialog != null) {
                    dialog = new TextEntryDialog(ownerDialog, true, deviceTitle, deviceMessage, deviceName);
                } else {
                    dialog = new TextEntryDialog(ownerFrame, true, deviceTitle, deviceMessage, deviceName);
                }

                // Any result other than 1, such as closing or cancelling the dialog, abandons
                // registration without contacting the server.
                if (dialog.getResult() != 1) {
                    return false;
                }

                deviceName = dialog.getText();

                System.out.println("Got Name: " + deviceName);

                // Only a zero-length name is caught here; a name of spaces passes on to
                // isNameTaken, which compares it after trimming.
                if (deviceName.length() == 0) {
                    Dialogs.showKeyedMessage(
                            ownerDialog,
                            UiStrings.wizardPanelInstallNewEmptyErrorBody,
                            UiStrings.wizardPanelInstallNewEmptyErrorTitle,
                            0);

                } else {
                    if (isNameTaken(deviceName)) {
                        Dialogs.showKeyedMessage(
                                ownerDialog,
                                UiStrings.wizardPanelInstallNewCannotUseAgainBody,
                                UiStrings.wizardPanelInstallNewCannotUseAgainTitle,
                                0);

                    } else {
                        if (EmailValidator.isValid(deviceName)) {
                            nameAccepted = true;

                        } else {
                            // name is not valid

                            String errorString = "";
                            // explain where the error is
                            errorString += UiStrings.getString(UiStrings.nasStringsDevicenameNoStartNumber).toString();
                            errorString += UiStrings.getString(UiStrings.nasStringsDevicenameInvalidCharacters).toString();

                            // set up Dialog telling user it is invalid
                            String body = UiStrings.getFormattedString(UiStrings.wizardPanelInstallNewErrorBodyPleaseCorrect,
                                    "ALL_ERRORS", errorString);
                            body += UiStrings.getString(UiStrings.nasStringsTryAgain).toString();
                            String title = UiStrings.getString(UiStrings.nasStringsTryAgainTitle).toString();
                            // A choice of 1 abandons registration; any other value goes around the
                            // loop for another name.
                            int choice = Dialogs.showTextChoice(
                                    null,
                                    body,
                                    title,
                                    0,
                                    -1);

                            if (choice == 1) {
                                return false;

                            } else {
                                // go have another try!
                            }
                        }
                    }
                }
            }

            // Only -1 is treated as failure; every other return value counts as success.
            int result = newNas.registerWithServer(deviceName);
            if (result == -1) {

                // This waits for any existing SYNCH_1 hold, then holds the UI while the modal
                // message is up, and releases it afterwards; the success path below does the same.
                TheApp.waitForUIHoldToEnd(TheApp.SYNCH_1);
                TheApp.holdAllUI(TheApp.SYNCH_1, true);
                Dialogs.showKeyedMessage(
                        null,
                        UiStrings.unregisteredNasConnectionGuiRegistrationFailedMessage,
                        UiStrings.unregisteredNasConnectionGuiRegistrationFailedTitle,
                        -1);
                TheApp.holdAllUI(TheApp.SYNCH_1, false);

                return false;
            } else {
                // instanceof is false for null, so runs started by start or startWithDialog skip
                // this.
                if (ownerFrame instanceof AppContext) {
                    ((AppContext) ownerFrame).setDeviceName(deviceName);
                }

                // User data is refreshed before the success message appears.
                refreshOnlineUserInfo();
            }

            TheApp.waitForUIHoldToEnd(TheApp.SYNCH_1);
            TheApp.holdAllUI(TheApp.SYNCH_1, true);
            Dialogs.showTitledMessage(
                    null,
                    new ResolvedName(UiStrings.getFormattedString(UiStrings.unregisteredNasConnectionGuiRegistrationSuccessfulMessage,
                    "DEVICE_NAME", deviceName)),
                    UiStrings.unregisteredNasConnectionGuiRegistrationSuccessfulTitle,
                    -1);

            TheApp.holdAllUI(TheApp.SYNCH_1, false);

        }
        return true;
    }

    /** Fetches the latest user data from the server and saves it. */
    public static void refreshOnlineUserInfo() {
        // Without a logged-in user id (-1), nothing is requested or saved.
        int useritemid = Authentication.getUserId();
        if (useritemid == -1) {
            return;
        }

        //GET LATEST STATE FROM ONLINE
        ClientSettings s = SettingsHolder.getInstance();
        int lastNodeID = s.getNodeID(-1);

        System.out.println("Online user info retrieval for useritemid = " + useritemid);
        // The request carries the user id followed by the last node id, in that order.
        Message sendMsg = MessageFactory.createRequestMessage(10004L);
        sendMsg.addParameterInt(useritemid);
        sendMsg.addParameterInt(lastNodeID);

        DeviceManager user = DeviceManager.getUserInstance();

        int version = user.getCurrentValue();
        Message newMessage = WebDiskMessages.sendMessageDefault(sendMsg, 10004L, 10005L);
        // A missing reply, a reply of type 2, or a reply that fails validation ends the refresh
        // before any local state or saved data changes.
        if (newMessage == null || newMessage.getMessageType() == 2) {
            return;
        }

        if (!DeviceManager.validateMessage(newMessage)) {
            //boo message is bad!
            return;
        }

        System.out.println("Online user info retrieval (processing new data)");
        // The instance is looked up again after setUserId, rather than reusing the one read before
        // the request.
        DeviceManager.setUserId(useritemid);

        user = DeviceManager.getUserInstance();

        user.processUserMessage(newMessage);


        // Save

        version = user.getCurrentValue();
        // The saved version is the one read after processUserMessage, not the value read before
        // the request was sent.
        AppShell saving = TheApp.getTheAppUser();
        saving.saveUserMessage(useritemid, version,
                newMessage);
    }

    /** @return the mode set by startWithMode */
    public static int getMode() {
        return mode;
    }

    /** @return the applet set by startWithMode */
    public static Applet getApplet() {
        return applet;
    }

}
