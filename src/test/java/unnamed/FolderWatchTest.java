package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Watching folders: a file made in a watched tree reaches the reporter of that tree.
 */
public class FolderWatchTest {

    static class Collector implements EventReporter {
        final Vector events = new Vector();

        public synchronized void logInfo(String info) { events.addElement("added:" + info); notifyAll(); }
        public synchronized void logWarning(String warning) { events.addElement("removed:" + warning); notifyAll(); }
        public synchronized void logEntry(String infoID, String infoDetail) { events.addElement("renamed:" + infoID); notifyAll(); }
        public synchronized void logError(String error) { events.addElement("attributes:" + error); notifyAll(); }
        public synchronized void logDebug(String debug) { events.addElement("changed:" + debug); notifyAll(); }

        synchronized boolean waitFor(String event, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            while (!events.contains(event) && System.currentTimeMillis() < end)
                wait(100);
            return events.contains(event);
        }
    }

    @BeforeAll
    static void registerApp() {
        // The client service registers itself as the application, as WebtopClientApp does.
        TheApp.setTheApp(new ServerSettings() {
            public int getApplicationType() { return TheApp.APPLICATION_TYPE_APPLICATION; }
            public String getInitialAlliance() { return ""; }
            public String getSecurityServerURL() { return ""; }
            public boolean isExitPending() { return false; }
        });
    }

    private static File write(File dir, String name) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(1);
        out.close();
        return f;
    }

    @Test
    void changesInWatchedFoldersReachTheirOwnReporter() throws Exception {
        assertTrue(ChangeDispatcher.isRunning());
        File a = Files.createTempDirectory("watchedA").toFile().getCanonicalFile();
        File b = Files.createTempDirectory("watchedB").toFile().getCanonicalFile();
        Collector ca = new Collector();
        Collector cb = new Collector();
        ChangeDispatcher.addPath(a.getPath(), ca);
        ChangeDispatcher.addPath(b.getPath(), cb);
        Thread.sleep(300);

        File fa = write(a, "a.txt");
        File fb = write(b, "b.txt");

        assertTrue(ca.waitFor("added:" + fa.getPath(), 5000), "events: " + ca.events);
        assertTrue(cb.waitFor("added:" + fb.getPath(), 5000), "events: " + cb.events);
        assertFalse(ca.events.contains("added:" + fb.getPath()));
        ChangeDispatcher.removePath(a.getPath());
        ChangeDispatcher.removePath(b.getPath());
    }

    @Test
    void aChangeWithAPathShorterThanAnotherWatchedFolderReachesItsReporter() throws Exception {
        File deep = new File(Files.createTempDirectory("watchedD").toFile().getCanonicalFile(), "one/two/three/four/five");
        deep.mkdirs();
        File near = Files.createTempDirectory("w").toFile().getCanonicalFile();
        Collector cd = new Collector();
        Collector cn = new Collector();
        ChangeDispatcher.addPath(deep.getPath(), cd);
        ChangeDispatcher.addPath(near.getPath(), cn);
        Thread.sleep(300);

        File f = write(near, "n.txt");

        assertTrue(f.getPath().length() < deep.getPath().length());
        assertTrue(cn.waitFor("added:" + f.getPath(), 5000), "events: " + cn.events);
        ChangeDispatcher.removePath(deep.getPath());
        ChangeDispatcher.removePath(near.getPath());
    }

    @Test
    void aFolderWatchedTwiceStaysWatchedUntilItsLastUserLeaves() throws Exception {
        File dir = Files.createTempDirectory("watchedC").toFile().getCanonicalFile();
        Collector c = new Collector();
        ChangeNotifier.getInstance().addListener(c);
        WatchTreeModifier.getInstance().addFolder(dir.getPath());
        WatchTreeModifier.getInstance().addFolder(dir.getPath());
        WatchTreeModifier.getInstance().removeFolder(dir.getPath());
        Thread.sleep(300);

        File f = write(dir, "c.txt");

        assertTrue(c.waitFor("added:" + f.getPath(), 5000), "events: " + c.events);
        WatchTreeModifier.getInstance().removeFolder(dir.getPath());
        assertFalse(WatchTreeModifier.getInstance().isWatched(dir.getPath()));
        ChangeNotifier.getInstance().removeListener(c);
    }
}
