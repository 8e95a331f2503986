package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import lorlelin.nativeCode.WindowsUtil2005;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The IPC router between the service and the tray clients, over the native stand-in's channels
 * (built by stubs/native/build.sh into target/native, or the folder named by -Dnative.dir).
 */
class IpcRouterTest {

    /** An application end that answers ECHO requests and collects responses, as the program's communicators do. */
    static class Endpoint extends AppCommunicator {
        final String name;
        Endpoint(String name) { super(); this.name = name; }
        public String getChannelName() { return name == null ? current : name; }
        public void onEvent(IpcXmlMessage message) {
            if (message.getIntValue(MESSAGE_TYPE_KEY, -1) == TYPE_RESPONSE) {
                pendingResponses.addElement(message);
                synchronized (this) { notifyAll(); }
            } else if ("ECHO".equals(message.getAction())) {
                IpcXmlMessage reply = new IpcXmlMessage(getChannelName(), message.getSourceId(), "ECHO");
                reply.setStringValue(VALUE_KEY, name + ":" + message.getStringValue(VALUE_KEY));
                respond(reply, message);
            }
        }
    }
    static String current;
    static IpcRouter router;

    static synchronized void startRouter() {
        if (router == null) router = new IpcRouter();
    }

    static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        return condition.getAsBoolean();
    }

    static Endpoint open(String name) {
        current = name; // getChannelName runs in the AppCommunicator constructor, before the field is set
        return new Endpoint(name);
    }

    @BeforeAll
    static void loadNative() {
        if (WindowsUtil2005.loadLibrary())
            return;
        File lib = new File(System.getProperty("native.dir", "target/native"), "libWindowsUtil2005.so");
        Assumptions.assumeTrue(lib.isFile(), "the native stand-ins are not built (mvn builds them into target/native)");
        System.load(lib.getAbsolutePath());
    }

    @Test
    void aRequestIsRoutedToTheNamedClientAndItsResponseComesBack() throws Exception {
        startRouter();
        String suffix = Long.toString(System.nanoTime() % 100000);
        Endpoint device = open("TestDevice" + suffix);
        Endpoint user = open("TestUser" + suffix);
        long start = System.currentTimeMillis();
        while (!device.isChannelConnected(user.getChannelName(), false) && System.currentTimeMillis() - start < 10000)
            Thread.sleep(100);
        assertTrue(device.isChannelConnected(user.getChannelName(), false), "the router knows the user channel");
        assertFalse(device.isChannelConnected("NoSuchChannel" + suffix, true), "an unknown channel is reported absent");

        IpcXmlMessage request = device.createMessage(user.getChannelName(), "ECHO");
        request.setStringValue(AppCommunicator.VALUE_KEY, "a<b&c");
        IpcXmlMessage response = device.sendRequest(request, 5000);
        assertNotNull(response);
        assertEquals(user.getChannelName() + ":a<b&c", response.getStringValue(AppCommunicator.VALUE_KEY));
    }

    /**
     * A tray client that exits (its channel closes) and starts again is not taken for a second
     * client; a second one is, and once both have ended a third is not.
     */
    @Test
    void aClientThatExitsAndStartsAgainIsNoDuplicate() throws Exception {
        startRouter();
        String suffix = Long.toString(System.nanoTime() % 100000);
        Endpoint device = open("TestService" + suffix);
        String name = "TestTray" + suffix;
        Endpoint tray = open(name);
        assertTrue(until(() -> device.isChannelConnected(name, false)), "the router knows the tray channel");
        assertTrue(until(() -> !tray.isChannelConnected(name, true)), "the first tray client is no duplicate");

        close(tray); // the client exits
        assertTrue(until(() -> !device.isChannelConnected(name, true)), "the router dropped the channel");

        Endpoint again = open(name);
        assertTrue(until(() -> device.isChannelConnected(name, false)), "the router knows the new channel");
        assertTrue(until(() -> !again.isChannelConnected(name, true)), "the restarted client is no duplicate");
        Endpoint second = open(name);
        assertTrue(until(() -> second.isChannelConnected(name, false)), "a second client beside it is a duplicate");

        // the second client and then the first end: a third one started alone is no duplicate
        close(second);
        close(again);
        assertTrue(until(() -> !device.isChannelConnected(name, true)), "the router dropped the channel");
        Endpoint[] third = { open(name) };
        assertTrue(until(() -> !third[0].isChannelConnected(name, true)), "the third client is no duplicate");

        // the tray client's start: its channel closed and opened again at once, then answered
        for (int i = 0; i < 5; i++) {
            close(third[0]);
            third[0] = open(name);
            IpcXmlMessage request = device.createMessage(name, "ECHO");
            request.setStringValue(AppCommunicator.VALUE_KEY, "" + i);
            assertNotNull(device.sendRequest(request, 5000), "the reopened channel is answered");
        }
    }

    /** The client exits: its channel closes, as UserAppCommunicator.releaseInstance closes it. */
    static void close(Endpoint client) {
        WindowsUtil2005.ipcChannelRemoveListener(client.channelAddress, client);
        WindowsUtil2005.ipcChannelCloseExisting(client.channelAddress);
    }

    @Test
    void aMessageSurvivesItsTextFormWithTypedValuesAndBytes() {
        IpcXmlMessage m = new IpcXmlMessage("A", "B", "DO_REGISTRATION");
        m.setIntValue("ValueKey1", -42);
        m.setBooleanValue("TRUE_OR_FALSE", true);
        m.setStringValue("ValueKey11", java.util.Base64.getEncoder().encodeToString(new byte[] {1, 2, (byte) 255}));
        IpcXmlMessage copy = new IpcXmlMessage(m.toString());
        assertEquals("A", copy.getSourceId());
        assertEquals("DO_REGISTRATION", copy.getAction());
        assertEquals(-42, copy.getIntValue("ValueKey1", 0));
        assertEquals(7, copy.getIntValue("Missing", 7));
        assertTrue(copy.getBooleanValue("TRUE_OR_FALSE", false));
        assertArrayEquals(new byte[] {1, 2, (byte) 255}, IpcXmlMessage.decodeBytes(copy.getStringValue("ValueKey11")));
    }
}
