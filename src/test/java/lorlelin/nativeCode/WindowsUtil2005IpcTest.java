package lorlelin.nativeCode;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import unnamed.AppCommunicator;
import unnamed.EventListener2;
import unnamed.IpcXmlMessage;

/**
 * The named IPC channel between the device service and the tray client (java.library.path must
 * hold the native stand-ins that stubs/native/build.sh builds).
 */
public class WindowsUtil2005IpcTest {

    @Test
    void messagePostedAtOneEndReachesTheListenerOfTheOther() throws Exception {
        assertTrue(WindowsUtil2005.loadLibrary());
        String name = "IpcTest" + ProcessHandle.current().pid();
        // an application's end (1), which listens, and the router's end (0), which connects to it
        long service = WindowsUtil2005.ipcChannelCreateNew(name, 1, 10000L);
        long client = WindowsUtil2005.ipcChannelCreateNew(name, 0, 10000L);
        final BlockingQueue<IpcXmlMessage> received = new LinkedBlockingQueue<IpcXmlMessage>();
        EventListener2 listener = new EventListener2() {
            public void onEvent(IpcXmlMessage event) {
                received.add(event);
            }
        };
        WindowsUtil2005.ipcChannelAddListener(service, listener);
        try {
            IpcXmlMessage request = new IpcXmlMessage(name, AppCommunicator.MIONET_DEVICE, "GET_VERSION_STATUS");
            request.setIntValue("RequestID", 7);
            WindowsUtil2005.ipcChannelPostData(client, request);

            IpcXmlMessage got = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(got, "no message arrived");
            assertEquals(name, got.getStringValue("SOURCE_ID"));
            assertEquals("GET_VERSION_STATUS", got.getStringValue("ACTION"));
            assertEquals(7, got.getIntValue("RequestID", -1));
            assertEquals(name, WindowsUtil2005.ipcChannelGetID(service));
            // the poster does not hear its own message
            assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            WindowsUtil2005.ipcChannelRemoveListener(service, listener);
            WindowsUtil2005.ipcChannelShutdown(client);
            WindowsUtil2005.ipcChannelShutdown(service);
        }
    }
}
