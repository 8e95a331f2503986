package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;

import lorlelin.nativeCode.Detector;
import lorlelin.nativeCode.WindowsRegistryNative;
import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shares as drives: the signed-in user's usable shares get drive letters, mounted through the
 * native stand-in (mapped drives in ~/.lorlelin-native/drives), and are let go at sign-out.
 */
class DrivesTest {

    static final int USER = 501, NAS = 4900, SHARE = 91;

    @TempDir
    File tmp;
    ClientSettings settingsBefore;
    Boolean lanBefore;
    int userBefore, nodeBefore;

    static char letterOf(DriveStatus drive) {
        for (char c = 'A'; c <= 'Z'; c++)
            if (DriveMountingManager.getDriveTarget(c) == drive)
                return c;
        return DiskNameTracker.NO_DRIVE_LETTER;
    }

    @BeforeEach
    void keep() {
        settingsBefore = SettingsHolder.getInstance();
        userBefore = DeviceManager.getUserId();
        nodeBefore = DeviceManager.getNodeId();
    }

    @AfterEach
    void signOut() {
        Authentication.clearAuthentication();
        DeviceManager.setUserId(userBefore);
        DeviceManager.setNodeId(nodeBefore);
        if (lanBefore != null)
            LanDetection.sambaDisabled = lanBefore.booleanValue();
        SettingsHolder.setInstance(settingsBefore);
    }

    @Test
    void aShareOfTheUsersNasIsMountedOnALetterAndLetGoAtSignOut() throws Exception {
        // the tray client, which mounts the drives, has its screens' measures from its start
        assumeFalse(GraphicsEnvironment.isHeadless());
        UiTheme.probeGraphics();
        TheApp.setTopLevelClass(new ServerSettings() {
            public int getApplicationType() { return 5; }
            public String getInitialAlliance() { return "A1"; }
            public String getSecurityServerURL() { return ""; }
            public boolean isExitPending() { return false; }
        });
        SettingsHolder.setInstance(RemoteJobsTest.nodeSettings(TaggedId.withTag2(4901), TaggedId.withTag1(USER), 4901));
        // the native libraries, as the client loads them at its start
        assertTrue(WindowsUtil.loadLibrary());
        assertTrue(Detector.loadLibrary());
        assertTrue(WindowsRegistryNative.loadLibrary());
        DriveLetterCache.setBasePath(tmp.getPath());
        // the NAS is not looked for on the LAN (as the setting noSAMBA makes it), so it is not a
        // collections NAS and its share is mounted as one drive
        lanBefore = Boolean.valueOf(LanDetection.sambaDisabled);
        LanDetection.sambaDisabled = true;
        // the user signed in and holds a grant on the NAS's share; the service is on line
        DeviceManager user = DeviceManager.getUserInstance();
        Person me = user.getUsers().ensureUser(USER);
        GroupNode nas = user.getNodes().ensureNode(NAS);
        nas.flags = 2 | 8;
        nas.owner = user.getUsers().ensureUser(USER + 1);
        ShareItem share = user.getDevices().ensureDevice(SHARE);
        share.type = 14;
        share.flags = 1;
        share.parent = nas;
        share.name = "Public";
        share.key = TaggedText.setString("", "location", "/shares/Public", null);
        Attribute grant = user.getLinks().ensureGrant(SHARE);
        grant.owner = me;
        grant.category = share;
        DeviceManager.setNodeId(4901);
        DeviceManager.setUserId(USER);
        Authentication.markAuthenticated("me", "pw", USER, true);
        DeviceRegistry.initialize();
        for (int i = 0; i < 50 && DeviceRegistry.getInstance().getLastUpdateTime() == -1; i++)
            Thread.sleep(20);    // the registry's first report of the connection's devices
        TaskStats service = new TaskStats();
        service.startTime = 42L;
        service.enabled = true;
        DeviceRegistry.getInstance().receiveRemoteDeviceConnectionInfo(new TaskStats[] { service });

        DiskNameTracker.getInstance().scheduleInternalUpdate();
        EditableDrive drive = null;
        // mounting waits up to 30 s for Explorer's record of the mount point, which the stand-in
        // does not write
        for (int i = 0; i < 400 && (drive == null || DriveMountingManager.getDriveState(drive.getLetter()) != DriveMountingManager.STATE_IN_USE); i++) {
            Thread.sleep(100);
            drive = DiskNameTracker.getInstance().findDriveEntry(share);
        }
        assertNotNull(drive);
        char letter = drive.getLetter();
        assertEquals(letter, letterOf(drive));
        assertEquals(DriveMountingManager.STATE_IN_USE, DriveMountingManager.getDriveState(letter));
        assertTrue(WindowsUtil.isVirtualDrive(letter));
        assertTrue(DriveMountingManager.isDriveLetterInUse(letter));

        Authentication.clearAuthentication();
        DiskNameTracker.getInstance().scheduleInternalUpdate();
        for (int i = 0; i < 100 && WindowsUtil.isVirtualDrive(letter); i++)
            Thread.sleep(100);
        assertFalse(WindowsUtil.isVirtualDrive(letter));
        assertNull(DriveMountingManager.getDriveTarget(letter));
    }
}
