package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The share usage rules and the change set.
 */
public class ShareRulesTest {

    @Test
    void trackedMediaIsRefusedToOtherUsersOnly() throws Exception {
        File dir = Files.createTempDirectory("rules").toFile();
        FileOutputStream out = new FileOutputStream(new File(dir, "song.mp3"));
        out.write(new byte[] {1, 2, 3});
        out.close();
        TrackingManager2.start(new File(dir, "store").getPath(), 5);
        TrackingManager2 tm = TrackingManager2.getInstance();

        assertEquals(TrackingManager2.DENY, tm.isAccessAllowed(dir.getPath(), "song.mp3", 5, 9, 1, 6, 10));
        assertEquals(TrackingManager2.ALLOW, tm.isAccessAllowed(dir.getPath(), "song.mp3", 5, 9, 1, 5, 9));
        assertEquals(TrackingManager2.ALLOW, tm.isAccessAllowed(dir.getPath(), "notes.txt", 5, 9, 2, 6, 10));
    }

    @Test
    void sharedLimitRefusesTheFifthOtherUser() {
        SourceRule rule = new SourceRule("mp3");
        rule.setSharedLimit(4);
        RangeKey[] usages = new RangeKey[4];
        for (int i = 0; i < 4; i++)
            usages[i] = new RangeKey(100 + i, 200 + i);

        assertFalse(rule.isUsageAllowed(1, 150, 250, usages));
        assertTrue(rule.isUsageAllowed(1, 101, 201, usages));
        assertTrue(rule.isUsageAllowed(1, 1, 2, usages));
    }

    @Test
    void changeSetDropsARepeatedCommand() {
        ChangeSet set = new ChangeSet();
        set.addInsert(1, 2, 3, 4);
        set.addInsert(1, 2, 3, 4);
        set.addDelete(1, 2, 3, 4);
        set.addInsert(1, 2, 3, 5);

        assertEquals(3, set.entriesFor(1, 2).size());
    }
}
