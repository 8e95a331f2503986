package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lorlelin.nativeCode.WindowSourceNative;
import lorlelin.service.messaging.Message;

/**
 * The remote part's jobs between a device and a viewer. Remote desktop: the device's
 * DesktopDevice captures this display through the native stand-in and sends the changed blocks;
 * the viewer's RemoteWindow draws them, confirms the bytes, and sends keys and mouse back; its
 * toolbar zooms and saves a snapshot. The two ends share their clipboards (ServiceLink and the
 * device's end). Webcam: the device's VideoDevice streams its camera to the viewer's VideoFrame,
 * whose pan, tilt and zoom buttons move the camera. The one hop the transport makes (between the
 * viewer's subscription and the device's) is handed across in the test, each message copied as a
 * wire would.
 */
public class RemoteJobsTest {

    static final long VIEWER = 7001L;
    static final long DESKTOP = TaggedId.withTag3(900);

    @TempDir
    File tmp;

    @BeforeAll
    static void theme() {
        UiTheme.setLocale(java.util.Locale.ENGLISH);
        UiTheme.initFonts();
        UiTheme.initPalette();
        UiTheme.missingFontName = null;
        AppStrings.init();
    }

    /** Node 300 with a device of the type, on which user 78 holds the right. */
    static Message nodeMessage(int type, int right) {
        Message m = MessageFactory.createResponseMessage(10003L);
        m.addParameterInt(10);
        m.addParameterBoolean(true);
        Object[][] tables = {
            // nodes: id, version, name, description, owner, connection id, auth code, flags
            { new int[] { 300 }, new int[] { 4 }, new String[] { "Den" }, new String[] { "" }, new int[] { 77 }, new int[] { 5 }, new int[] { 6 }, new int[] { 0 } },
            // devices: id, type, node id, name, description, flags, properties
            { new int[] { 900 }, new int[] { type }, new int[] { 300 }, new String[] { "Desk" }, new String[] { "" }, new int[] { 1 }, new String[] { "" } },
            // grants: id, user, device, xml, status; permissions: id, grant, code
            { new int[] { 50 }, new int[] { 78 }, new int[] { 900 }, new String[] { "" }, new int[] { 2 } },
            { new int[] { 60 }, new int[] { 50 }, new int[] { right } },
            // users: 14 columns
            { new int[] { 77, 78 }, new String[] { "OWNER", "GUEST" }, new int[] { 1, 1 }, new int[] { 1, 1 }, new int[] { 1, 1 },
              new String[] { "Ann", "Bob" }, new String[] { "Lee", "Roe" }, new String[] { "a@example.org", "b@example.org" },
              new String[] { "", "" }, new int[] { 0, 0 }, new int[] { 0, 0 }, new int[] { 0, 0 }, new String[] { "", "" }, new int[] { 64, 64 } } };
        for (Object[] table : tables) {
            m.addParameterBoolean(true);
            for (Object column : table) {
                if (column instanceof int[]) m.addParameterIntArray((int[]) column);
                else m.addParameterStringArray((String[]) column);
            }
        }
        return m;
    }

    static Message wire(Message m) {
        if (m == null)
            return null;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(m);
            o.close();
            return (Message) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The viewer's subscription: what it sends reaches the device as the device's subscription hands it on. */
    static class ViewerHop extends Subscription {
        VideoSubscriptionHandler device;
        DeviceCommSubscription deviceSide;
        final KeyPair viewer = new KeyPair(TaggedId.withTag1(78), VIEWER);
        ViewerHop() { super(DESKTOP, 10, null); }
        public void sendUpdate(Message m) { device.handleMessage(viewer, deviceSide, wire(m)); }
        public void publish(Message m) { device.handleEvent(VIEWER, wire(m)); }
        public Message callWithTimeout(Message m, int timeout) { return wire(device.handleInfoRequest(viewer, deviceSide, wire(m))); }
        public Message call(Message m) { return callWithTimeout(m, -1); }
    }

    /** The device's subscription: what the device sends reaches the viewer's window, in order. */
    static class DeviceHop extends DeviceCommSubscription {
        final RemoteWindow window;
        final ViewerHop hop;
        final java.util.concurrent.ExecutorService line = java.util.concurrent.Executors.newSingleThreadExecutor();
        DeviceHop(VideoSubscriptionHandler device, RemoteWindow window, ViewerHop hop) {
            super(MessageFactory.createRequestMessage(98817L), device);
            this.window = window;
            this.hop = hop;
        }
        public void resendSubscriptions(Message m) {
            Message copy = wire(m);
            line.execute(() -> window.handleMessage(hop, copy));
        }
        public Message[] sendToAll(Message m) {
            Message reply = MessageFactory.createResponseMessage(-1L);
            window.handleRequest(hop, wire(m), reply);
            return new Message[] { wire(reply) };
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    /** The viewer's picture of the remote screen; null before it has one. */
    static BufferedImage shown(RemoteWindow window) {
        try {
            java.awt.Image img = new javax.swing.ImageIcon(window.canvas.createSnapshot()).getImage();
            BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
            b.getGraphics().drawImage(img, 0, 0, null);
            return b;
        } catch (NullPointerException none) {
            return null;
        }
    }

    static int shown(RemoteWindow window, int x, int y) {
        BufferedImage b = shown(window);
        return b == null ? -1 : b.getRGB(x, y) & 0xffffff;
    }

    DesktopDevice device;
    RemoteWindow window;
    ViewerHop hop;
    DeviceHop deviceSide;
    ClientSettings settingsBefore;
    int userBefore, nodeBefore;
    boolean signedIn;

    /** The viewer's user (78) holds the right on device 900 of the type. */
    void signIn(int type, int right) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        UiTheme.probeGraphics();
        userBefore = DeviceManager.getUserId();
        nodeBefore = DeviceManager.getNodeId();
        DeviceManager.setNodeId(300);
        DeviceManager.setUserId(78);
        DeviceManager.getUserInstance().processNodeMessage(nodeMessage(type, right));
        lorlelin.webTop.client.apps.TheApp.setTopLevelClass(new ServerSettings() {
            public int getApplicationType() { return 5; }
            public String getInitialAlliance() { return "A1"; }
            public String getSecurityServerURL() { return ""; }
            public boolean isExitPending() { return false; }
        });
        settingsBefore = SettingsHolder.getInstance();
        signedIn = true;
        SettingsHolder.setInstance(nodeSettings(VIEWER, TaggedId.withTag1(78), 300));
    }

    /** The settings of a node as WebtopProperties gives them: its device, subscriber and node ids. */
    static ClientSettings nodeSettings(final long deviceId, final long subscriberId, final int nodeId) {
        return new ClientSettings() {
            public long getGlobalDeviceID() { return deviceId; }
            public long getGlobalSubscriberID() { return subscriberId; }
            public int getNodeID(int index) { return nodeId; }
            public String getAlliance(String servletPath) { return ""; }
            public String getSecurityServerURL() { return ""; }
            public int getIntValue(String key, int defaultValue) { return defaultValue; }
            public String getStringValue(String key, String defaultValue) { return defaultValue; }
            public void setIntValue(String key, int value) { }
            public void setStringValue(String key, String value) { }
            public void setBooleanValue(String key, boolean value) { }
            public boolean commit() { return true; }
        };
    }

    /** The device's desktop and a viewer's window on it, as PortableApp.openDesktopDevice opens it. */
    void open() throws Exception {
        signIn(10, SharePermissions.DESKTOP_CONTROL);
        device = new DesktopDevice();
        assertEquals(1, device.initialize(DESKTOP, "Desk"));
        window = new RemoteWindow();
        window.setRemoteInfo(DESKTOP, "", TaggedId.withTag1(78));
        hop = new ViewerHop();
        deviceSide = new DeviceHop(device, window, hop);
        hop.device = device;
        hop.deviceSide = deviceSide;
        hop.addSubscriber(window);
        window.setSubscription(hop);
        window.startSession();
        device.onSubscriberAdded(hop.viewer, deviceSide, 1);
    }

    @AfterEach
    void close() {
        if (window != null) {
            window.close();
            device.closeDevice();
            deviceSide.line.shutdownNow();
        }
        if (signedIn) {
            SettingsHolder.setInstance(settingsBefore);
            DeviceManager.setUserId(userBefore);
            DeviceManager.setNodeId(nodeBefore);
        }
    }

    @Test
    public void theViewerSeesTheDeviceScreenAndControlsIt() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // something to see on the device's screen, kept above the viewer's window
        int[] blue = { 0x40 };
        JWindow probe = new JWindow();
        SwingUtilities.invokeAndWait(() -> {
            probe.setContentPane(new javax.swing.JPanel() {
                protected void paintComponent(java.awt.Graphics g) {
                    BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
                    for (int y = 0; y < 128; y++)
                        for (int x = 0; x < 128; x++)
                            img.setRGB(x, y, x << 17 | y << 9 | blue[0]);
                    g.drawImage(img, 0, 0, null);
                }
            });
            probe.setBounds(0, 0, 128, 128);
            probe.setAlwaysOnTop(true);
            probe.setVisible(true);
        });
        try {
            open();
            // the viewer's window opens over the probe (no window manager keeps the probe on top): it goes out of the way first
            await(() -> window.isShowing());
            SwingUtilities.invokeAndWait(() -> window.setVisible(false));
            await(() -> shown(window, 60, 60) == (120 << 16 | 120 << 8 | 0x40));
            // the greeting made the viewer the one in control
            await(() -> window.isActiveDevice());

            // only the changed blocks follow
            blue[0] = 0xc0;
            SwingUtilities.invokeAndWait(() -> probe.repaint());
            await(() -> shown(window, 60, 60) == (120 << 16 | 120 << 8 | 0xc0) && shown(window, 127, 1) == (254 << 16 | 2 << 8 | 0xc0));
            // pixel for pixel the screen
            int[] size = new int[2];
            WindowSourceNative.getScreenSize(size);
            int[] screen = new int[size[0] * size[1]];
            await(() -> {
                BufferedImage b = shown(window);
                WindowSourceNative.captureScreen(screen, size[0], size[1]);
                for (int i = 0; i < screen.length; i++)
                    if ((b.getRGB(i % size[0], i / size[0]) & 0xffffff) != screen[i])
                        return false;
                return true;
            });

            // the toolbar zooms, and saves a snapshot as a GIF of the picture
            Field sizes = DesktopControlPanel.class.getDeclaredField("sizeCombo");
            sizes.setAccessible(true);
            SwingUtilities.invokeAndWait(() -> {
                try { ((javax.swing.JComboBox) sizes.get(window.toolbar)).setSelectedIndex(1); } // 50%
                catch (IllegalAccessException e) { throw new RuntimeException(e); }
            });
            assertEquals(32, window.canvas.getZoomX());
            File gif = new File(tmp, "snap.gif");
            DesktopControlPanel.saveSnapshot(window.toolbar, gif.getPath());
            assertEquals(0x7070c0, ImageIO.read(gif).getRGB(60, 60) & 0xffffff); // four bits a colour

            // keys and mouse go back to the device
            boolean caps = WindowSourceNative.getKeyToggleState(20);
            hop.publish(new StateNotice(20, true).buildMessage());
            hop.publish(new StateNotice(20, false).buildMessage());
            assertEquals(!caps, WindowSourceNative.getKeyToggleState(20));
            hop.publish(new IndexedMessage(98696, 90, 70, 0).buildMessage(window.canvas));
            await(() -> MouseInfo.getPointerInfo().getLocation().equals(
                    new Point(window.canvas.toImageX(90), window.canvas.toImageY(70))));
        } finally {
            probe.dispose();
        }
    }

    @Test
    public void theSnapshotDialogListsFoldersOfADottedPath() {
        // the save dialog's filter for the snapshot's GIF files, in a folder named as people name their home
        File home = new File(tmp, "ann.lee");
        assertTrue(new File(home, "shots").mkdirs());
        javax.swing.filechooser.FileFilter gifs = new FileDialogs().new ExtensionFileFilter("gif", "GIF");
        assertTrue(gifs.accept(home));
        assertTrue(gifs.accept(new File(home, "shots")));
    }

    /** Text as applications put it on a clipboard: UTF-8 bytes. */
    static final DataFlavor TEXT = new DataFlavor("text/plain; charset=UTF-8; class=java.io.InputStream", "text");

    static Transferable copied(String text) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { TEXT }; }
            public boolean isDataFlavorSupported(DataFlavor f) { return TEXT.equals(f); }
            public Object getTransferData(DataFlavor f) { return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)); }
        };
    }

    static String text(Clipboard clipboard) {
        try {
            return new String(((InputStream) clipboard.getData(TEXT)).readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void theClipboardIsSharedBothWays() throws Exception {
        open();
        // the viewer's computer has a clipboard of its own; the device's is this display's
        Clipboard viewer = new Clipboard("viewer");
        Field f = ClipboardSynchronizer.class.getDeclaredField("clipboard");
        f.setAccessible(true);
        f.set(window.session, viewer);
        Clipboard desk = Toolkit.getDefaultToolkit().getSystemClipboard();

        viewer.setContents(copied("copied on the viewer"), null);
        await(() -> "copied on the viewer".equals(text(desk)));

        desk.setContents(copied("copied on the desk"), null);
        await(() -> "copied on the desk".equals(text(viewer)));
        // pasted again
        assertEquals("copied on the desk", text(viewer));
    }

    /** The device's camera subscription as VideoDevice makes it, handing what it sends to the viewer's frame. */
    static class CameraHop extends MonitorTask {
        final java.util.concurrent.ExecutorService line = java.util.concurrent.Executors.newSingleThreadExecutor();
        VideoFrame frame;
        Subscription hop;
        CameraHop(MonitorTask made, VideoDevice device) { super(made.getMessage(), device, made.source); }
        public void resendSubscriptions(Message m) {
            Message copy = wire(m);
            line.execute(() -> frame.handleMessage(hop, copy));
        }
    }

    @Test
    public void theCameraStreamsToTheViewerWhoseButtonsMoveIt() throws Exception {
        signIn(12, SharePermissions.VIDEO_MOVE);
        // the device service's full scan: "cmd /c start CameraDetector TICKET" (the stand-ins in
        // target/native, on the PATH) in the install folder, whose answer finds the webcam
        assertTrue(lorlelin.nativeCode.WindowsUtil.loadLibrary());
        lorlelin.webTop.client.apps.TheApp.initializeDirectoryInfo(tmp.getPath(), tmp.getPath());
        VideoDevice camera = new VideoDevice();
        assertEquals(1, camera.initialize(TaggedId.withTag3(900), "Cam"));
        KeyPair viewer = new KeyPair(TaggedId.withTag1(78), VIEWER);
        MonitorTask made;
        try {
            made = (MonitorTask) camera.createSubscription2(MessageFactory.createRequestMessage(102913L), viewer);
        } finally {
            lorlelin.nativeCode.WindowsUtil.setCurrentDir(System.getProperty("user.dir"));
        }
        assertNotNull(made, "the stand-in's webcam opens");
        assertTrue(new File(tmp, "CameraDetector.txt").isFile(), "found by the detector's scan");
        CameraHop task = new CameraHop(made, camera);
        Field list = VideoDevice.class.getDeclaredField("subscriptions");
        list.setAccessible(true);
        ((java.util.Vector) list.get(camera)).set(0, task);
        // the camera's motor
        java.util.List<String> moves = new java.util.concurrent.CopyOnWriteArrayList<>();
        camera.cameraControl = (PtzControl) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { PtzControl.class }, (p, m, a) -> {
                    if (m.getName().endsWith("By")) moves.add(m.getName() + " " + a[0]);
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == float.class ? 5f : null;
                });

        VideoFrame frame = new VideoFrame();
        Subscription hop = new Subscription(TaggedId.withTag3(900), made.getSubscriptionId(), null) {
            public void sendUpdate(Message m) { camera.handleMessage(viewer, task, wire(m)); }
            public Message callWithTimeout(Message m, int timeout) { return wire(camera.handleInfoRequest(viewer, task, wire(m))); }
            public Message call(Message m) { return callWithTimeout(m, -1); }
        };
        task.frame = frame;
        task.hop = hop;
        try {
            frame.setRemoteInfo(TaggedId.withTag3(900), "", TaggedId.withTag1(78));
            hop.addSubscriber(frame);
            frame.setSubscription(hop);
            frame.start();
            camera.onSubscriberAdded(viewer, task, 1);

            VideoComponent view = (VideoComponent) ((java.awt.BorderLayout) frame.getContentPane().getLayout())
                    .getLayoutComponent(java.awt.BorderLayout.CENTER);
            await(() -> view.imageWidth == 320 && view.imageHeight == 240);

            frame.motionPanel.actionPerformed(new java.awt.event.ActionEvent(frame.motionPanel.panRightButton, 0, ""));
            frame.motionPanel.actionPerformed(new java.awt.event.ActionEvent(frame.motionPanel.zoomInButton, 0, ""));
            assertEquals(java.util.List.of("panBy 5.0", "zoomBy -5.0"), moves);
        } finally {
            frame.close();
            camera.closeDevice();
            task.line.shutdownNow();
        }
    }
}
