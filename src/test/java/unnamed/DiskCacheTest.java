package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The disk cache: groups, the name map and instructions stored and read back, eviction, and the
 * changes announced to a folder's listeners.
 */
public class DiskCacheTest {

    private File root;

    @BeforeEach
    void setUp() throws Exception {
        root = Files.createTempDirectory("diskcache").toFile();
        CacheManager.initialize(new File(root, "sys").getPath(), new File(root, "data").getPath());
    }

    @AfterEach
    void tearDown() {
        CacheManager.shutdown();
    }

    private File makeFile(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    @Test
    void groupAndNameMapAreReadBackAfterRestart() throws Exception {
        File share = new File(root, "share");
        makeFile(share, "a.txt", 10);
        long id = NameIDMapper.getInstance().getOrCreateFileId(7, share.getPath(), "a.txt");
        DiskDataGroup group = CacheManager.getInstance().getEntry(7).getDiskDataGroup(7, id);
        group.setPath("docs/a.txt");
        group.setPersistent(true);

        CacheManager.shutdown();
        CacheManager.initialize(new File(root, "sys").getPath(), new File(root, "data").getPath());

        assertEquals(id, NameIDMapper.getInstance().lookupFileId(7, share.getPath(), "a.txt"));
        DiskDataGroup back = CacheManager.getInstance().loadDiskData(7, id);
        assertNotNull(back);
        assertEquals("docs/a.txt", back.getPath());
        assertTrue(back.isEmpty());
    }

    @Test
    void aFetchedChunkOfAGroupIsReadBackAfterRestart() throws Exception {
        File share = new File(root, "share");
        makeFile(share, "b.txt", 10);
        long id = NameIDMapper.getInstance().getOrCreateFileId(7, share.getPath(), "b.txt");
        DiskDataGroup group = CacheManager.getInstance().getEntry(7).getDiskDataGroup(7, id);
        long stamp = CacheManager.getInstance().nextSequence();
        makeFile(new File(CacheManager.getDataPath()), ChunkFileUtils.buildChunk2Name(7, id, stamp), 4);
        DiskData chunk = new DiskData();
        chunk.initialize(7, id, 0, 0, 4);
        chunk.setFileStamp(stamp);
        group.addItem(chunk);

        CacheManager.shutdown();
        CacheManager.initialize(new File(root, "sys").getPath(), new File(root, "data").getPath());

        DiskData back = CacheManager.getInstance().loadDiskData(7, id).getFirstItem();
        assertEquals(4, back.getTotalLength());
        assertEquals(4, back.getFile().length());
    }

    @Test
    void aFileFirstSeenOnItsChangeIsAnnouncedToItsFolderAsAnUpdate() throws Exception {
        File share = new File(root, "share");
        share.mkdirs();
        final Vector codes = new Vector();
        DiskDataGroupUserManager cache = new DiskDataGroupUserManager(7, 7, null) {
            public void deliverVector(long subId, long subInternalId, Vector batch) {
                for (int i = 0; i < batch.size(); i++)
                    codes.addElement(((DiskCommand) batch.elementAt(i)).getCommandCode());
            }
        };
        long folderId = NameIDMapper.getInstance().getOrCreateFileId(7, share.getPath(), null);
        cache.getGroupUser(folderId).getGroup().updateRange(5, 6, System.currentTimeMillis(), false, Integer.MIN_VALUE);
        File f = makeFile(share, "new.txt", 3);

        new LocalChangeDetector(cache).logDebug(f.getPath());

        assertEquals(1, codes.size());
        assertEquals((byte) 5, codes.elementAt(0));
    }

    @Test
    void instructionsAreReadBack() {
        DiskDataInstructionStorage store = new DiskDataInstructionStorage(1, 2, 3, DiskDataInstructionStorage.MODE_PRIMARY);
        DiskDataInstruction in = new DiskDataInstruction(3, 2, 0, new int[] {1, 2}, new int[] {5}, 9);
        in.setFileName("a.txt");
        in.setDirectoryName("docs");
        in.setDrmType("");
        in.setStatus(DiskDataInstruction.STATUS_PENDING);
        Vector v = new Vector();
        v.addElement(in);
        store.save(v);

        Vector back = new DiskDataInstructionStorage(1, 2, 3, DiskDataInstructionStorage.MODE_PRIMARY).load();
        assertEquals(1, back.size());
        DiskDataInstruction b = (DiskDataInstruction) back.elementAt(0);
        assertEquals("a.txt", b.getFileName());
        assertEquals(9, b.getSequence());
        assertArrayEquals(new int[] {1, 2}, b.getBlockIndexes());
        assertEquals(DiskDataInstruction.STATUS_PENDING, b.getStatus());
        assertNull(new DiskDataInstructionStorage(1, 2, 4, DiskDataInstructionStorage.MODE_PRIMARY).load());
    }

    @Test
    void instructionsWithoutANameAreStoredWithTheOthers() {
        DiskInstructionTable table = new DiskInstructionTable(new DiskDataInstructionStorage(1, 2, 3, DiskDataInstructionStorage.MODE_PRIMARY));
        DiskDataInstruction named = new DiskDataInstruction(3, 2, 0, new int[] {1}, new int[] {5}, 9);
        named.setFileName("a.txt");
        named.setDirectoryName("docs");
        table.updateInstruction(named);
        table.updateInstruction(new DiskDataInstruction(4, 2, 0, new int[] {1}, new int[] {5}, 10));

        Vector back = new DiskDataInstructionStorage(1, 2, 3, DiskDataInstructionStorage.MODE_PRIMARY).load();
        assertEquals(2, back.size());
        assertEquals("a.txt", ((DiskDataInstruction) back.elementAt(0)).getFileName());
    }

    @Test
    void cacheEvictsLeastRecentlyUsedGroupOverLimit() throws Exception {
        File share = new File(root, "share");
        makeFile(share, "old.bin", 10);
        makeFile(share, "new.bin", 10);
        NameIDMapper map = NameIDMapper.getInstance();
        long oldId = map.getOrCreateFileId(7, share.getPath(), "old.bin");
        long newId = map.getOrCreateFileId(7, share.getPath(), "new.bin");
        CacheManager.getInstance().getEntry(7).getDiskDataGroup(7, oldId);
        CacheManager.getInstance().getEntry(7).getDiskDataGroup(7, newId);
        map.updateCacheSize(7, oldId, 600);
        map.setLastCacheAccess(7, oldId, 1000);
        map.updateCacheSize(7, newId, 600);

        CacheManager.getInstance().setMaxCacheSize(1000);
        CacheManager.getInstance().trimToMaxSize();

        assertFalse(map.contains(7, oldId));
        assertTrue(map.contains(7, newId));
        assertNull(CacheManager.getInstance().loadDiskData(7, oldId));
        assertEquals(600, map.getCacheSize());
    }

    @Test
    void aWriteBeyondTwoGigabytesIsReadBackFromTheWriteBuffer() throws Exception {
        WriteBuffer buffer = new WriteBuffer(0L);
        buffer.write(new byte[] {1, 2, 3, 4}, 4, 0, 3000000000L);

        byte[] back = new byte[3];
        assertEquals(3, buffer.read(back, 3, 0, 3000000001L));
        assertArrayEquals(new byte[] {2, 3, 4}, back);
    }
}
