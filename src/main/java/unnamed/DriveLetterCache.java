package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class DriveLetterCache {
    public static final long MAX_AGE_MILLIS = 3L * 30 * 24 * 60 * 60 * 1000;
    public static final int MIN_ENTRIES = 10;
    private static String basePath = "";
    private static Map entries = new Hashtable(50);

    public static void setBasePath(String path) {
        basePath = path;
    }

    public static void put(char driveLetter, int folderId, boolean isRoot) {
        Integer key = toKey(folderId, isRoot);
        entries.put(key, new CharStamp(driveLetter, System.currentTimeMillis()));
    }

    public static char get(int folderId, boolean isRoot) {
        Integer key = toKey(folderId, isRoot);
        CharStamp stamp = (CharStamp)entries.get(key);
        return stamp != null ? stamp.symbol : '\u0000';
    }

    public static Integer toKey(int devicePath, boolean appId) {
        int encoded = encodeKey(devicePath, appId);
        return new Integer(encoded);
    }

    public static boolean containsChar(char value) {
        Iterator it = entries.keySet().iterator();

        while(it.hasNext()) {
            Integer key = (Integer)it.next();
            CharStamp stamp = (CharStamp)entries.get(key);
            if (stamp.symbol == value) {
                return true;
            }
        }

        return false;
    }

    private static int encodeKey(int deviceId, boolean removeFirst) {
        return deviceId * 2 + (removeFirst ? 1 : 0);
    }

    private static int keyToIndex(int key) {
        return key / 2;
    }

    private static String fileName(int userId) {
        StringBuffer name = new StringBuffer();
        name.append(basePath);
        name.append("/DriveLetterPrefs");
        name.append(userId);
        name.append(".txt");
        return name.toString();
    }

    public static boolean load(int userId) {
        try {
            FileInputStream in = new FileInputStream(fileName(userId));
            ObjectInputStream ois = new ObjectInputStream(in);
            entries = (Hashtable)ois.readObject();
            in.close();
        } catch (Exception e) {
            return false;
        }

        prune();
        return true;
    }

    private static void prune() {
        if (entries.size() >= MIN_ENTRIES) {
            try {
                RecordTable devices = DeviceManager.getUserInstance().getDevices();
                Iterator it = entries.keySet().iterator();
                long now = System.currentTimeMillis();

                while(it.hasNext()) {
                    Integer key = (Integer)it.next();
                    int devicePath = keyToIndex(key);
                    CharStamp stamp = (CharStamp)entries.get(key);
                    if (now - stamp.timestamp > MAX_AGE_MILLIS) {
                        it.remove();
                    } else {
                        BaseItem device = devices.findById(devicePath);
                        if (device == null) {
                            it.remove();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static boolean save(int userId) {
        try {
            FileOutputStream out = new FileOutputStream(fileName(userId));
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(entries);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
