/*
 * Holds the program's shared constants: durations in milliseconds, "no time" sentinels, status and
 * error codes, request message ids, access mode bytes, levels and numeric limits, plus two path
 * checks. isTemporaryFile needs no state and classifies a name by its prefix or suffix.
 * isUserDataPath keeps the internal root in a static field that it fills on its first call and
 * reuses afterwards; it then treats every path as user data except those under two fixed
 * subdirectories of that root.
 */
package unnamed;

/**
 *  Stores shared constants and a few path checks.
 *
 */

public class SyncConstants {

    /**
     * 2 * 60 * 60000 = 7,200,000 ms; every duration here fits in an int.
     */
    public static final int TWO_HOURS_MS = (2 * 60 * (60 * 1000));
    public static final int TEN_MINUTES_MS = (10 * 60 * 1000);
    /**
     * 250 seconds, i.e. 250,000 ms.
     */
    public static final int PAUSE_MS = 250 * 1000;
    public static final int SIX_MINUTES_MS = (6 * 60 * 1000);
    /**
     * Derived from PAUSE_MS: 250,000 / 8 = 31,250 ms, so changing PAUSE_MS also changes this slot
     * length.
     */
    public static final int SLOT_MS = PAUSE_MS / 8;

    /**
     * All three sentinels hold the same value, Long.MIN_VALUE, so a comparison cannot tell them
     * apart.
     */
    public static final long NO_TIME_A = Long.MIN_VALUE;
    public static final long NO_TIME_B = Long.MIN_VALUE;
    public static final long NO_TIME_C = Long.MIN_VALUE;

    public static final String SEED_TEXT = "SEED_PLACEHOLDER";


     // path separator

    public static final char PATH_SEPARATOR = '/';


    /**
     *  Status codes.
     *
     */

    public static final int ERR_NEG_MIN = Integer.MIN_VALUE;
    /**
     * The negative codes count upward from Integer.MIN_VALUE, so they stay distinct from each
     * other and far below the non-negative STATUS_ values.
     */
    public static final int ERR_NEG_1 = Integer.MIN_VALUE + 1;
    public static final int ERR_NEG_2 = Integer.MIN_VALUE + 2;
    public static final int ERR_NEG_3 = Integer.MIN_VALUE + 3;
    public static final int ERR_NEG_4 = Integer.MIN_VALUE + 4;
    public static final int ERR_NEG_5 = Integer.MIN_VALUE + 5;
    public static final int ERR_NEG_6 = Integer.MIN_VALUE + 6;

    public static final int STATUS_OK = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;

    public static final long MSG_REQUEST_10000 = 10000;
    public static final long MSG_REQUEST_10001 = 10001;
    public static final long MSG_REQUEST_10002 = 10002;
    public static final long MSG_REQUEST_10011 = 10011;
    public static final long MSG_REQUEST_10012 = 10012;
    public static final long MSG_REQUEST_10013 = 10013;
    public static final long MSG_REQUEST_10014 = 10014;
    public static final long MSG_REQUEST_10015 = 10015;
    public static final long MSG_REQUEST_10016 = 10016;
    public static final long MSG_REQUEST_10021 = 10021;
    public static final long MSG_REQUEST_10022 = 10022;
    public static final long MSG_REQUEST_10023 = 10023;
    public static final long MSG_REQUEST_10031 = 10031;
    public static final long MSG_REQUEST_10032 = 10032;
    public static final long MSG_REQUEST_10033 = 10033;
    public static final long MSG_REQUEST_10041 = 10041;
    public static final long MSG_REQUEST_10042 = 10042;
    public static final long MSG_REQUEST_10043 = 10043;

    /**
     * Mode bytes run from 0 to 4 in the order listed.
     */
    public static final byte MODE_NONE = (byte) 0;
    public static final byte MODE_READ = (byte) 1;
    public static final byte MODE_WRITE = (byte) 2;
    public static final byte MODE_EXEC = (byte) 3;
    public static final byte MODE_ADMIN = (byte) 4;

    public static final long MSG_REQUEST_10044 = 10044;
    public static final long MSG_REQUEST_10045 = 10045;
    public static final long MSG_REQUEST_10046 = 10046;
    public static final long MSG_REQUEST_10047 = 10047;
    public static final long MSG_REQUEST_10048 = 10048;
    public static final long MSG_REQUEST_10049 = 10049;
    public static final long MSG_REQUEST_10051 = 10051;
    public static final long MSG_REQUEST_10052 = 10052;
    public static final long MSG_REQUEST_10053 = 10053;
    public static final long MSG_REQUEST_10061 = 10061;
    public static final long MSG_REQUEST_10062 = 10062;
    public static final long MSG_REQUEST_10063 = 10063;
    public static final long MSG_REQUEST_10071 = 10071;
    public static final long MSG_REQUEST_10072 = 10072;
    public static final long MSG_REQUEST_10073 = 10073;
    public static final long MSG_REQUEST_10081 = 10081;
    public static final long MSG_REQUEST_10082 = 10082;
    public static final long MSG_REQUEST_10083 = 10083;
    public static final long MSG_REQUEST_10084 = 10084;
    public static final long MSG_REQUEST_10085 = 10085;
    public static final long MSG_REQUEST_10086 = 10086;
    public static final long MSG_REQUEST_10091 = 10091;
    public static final long MSG_REQUEST_10092 = 10092;
    public static final long MSG_REQUEST_10093 = 10093;
    public static final long MSG_REQUEST_10101 = 10101;
    public static final long MSG_REQUEST_10102 = 10102;
    public static final long MSG_REQUEST_10103 = 10103;
    public static final long MSG_REQUEST_10110 = 10110;
    /**
     * Same value as MSG_REQUEST_10110, so the two names match the same request.
     */
    public static final long MSG_REQUEST_10110_ALT = 10110;
    public static final long MSG_REQUEST_10111 = 10111;

    public static final long MSG_REQUEST_10931 = 10931;
    public static final long MSG_REQUEST_10932 = 10932;
    public static final long MSG_REQUEST_10933 = 10933;

    public static final long MSG_REQUEST_11000 = 11000;
    public static final long MSG_REQUEST_11001 = 11001;


    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MID = 2;
    public static final int LEVEL_HIGH = 3;


    public static final int LIMIT_10000 = 10000;
    public static final int PERCENT_FULL = 100;

    public static final int LIMIT_200 = 200;
    public static final int LIMIT_201 = 201;
    public static final int LIMIT_250 = 250;
    public static final int LIMIT_300 = 300;
    public static final int LIMIT_320 = 320;

    /**
     * Cache for the internal root; null until isUserDataPath first runs.
     */
    private static String dataRootPath = null;


    public static boolean isTemporaryFile(String path) {
        if (path != null) {
            // The lowercase copy is used for every test below, so the prefix checks are
            // effectively case-insensitive.
            path = path.toLowerCase();
            if (path.startsWith("~")) {
                System.out.println("isTemporryFile 1: " + path);
                return true;
            }

            int pathlen = path.length();
            // The length guard keeps substring from getting a negative start; for "a.tmp" (length
            // 5) it compares substring(1, 5) = ".tmp".
            if (pathlen >= 4) {
                if (path.substring(pathlen - 4, pathlen).equalsIgnoreCase(".tmp")) {
                    System.out.println("isTemporryFile 2: " + path);
                    return true;
                }
            }

            // A fixed literal prefix; because the path was lowercased, it also matches an
            // upper-case name.
            if (path.startsWith("copy877363322_")) {
                System.out.println("isTemporryFile 3: " + path);
                return true;
            }
        }
        return false;
    }


    public static boolean isUserDataPath(String path) {
        // If getInternalRoot returns null, the field stays null and the lookup is repeated on the
        // next call.
        if (dataRootPath == null) {
            dataRootPath = ExternalNASDriveManager.getInternalRoot();
        }
        if (path != null) {
            // Plain prefix tests on the string, so any path that begins with the root followed by
            // one of these segments counts as non-user data.
            if (path.startsWith(dataRootPath + "/.lorlelinData") ||
                path.startsWith(dataRootPath + "/lost+found")) {
                return false;
            }
        }
        // A null path falls through to here and counts as user data.
        return true;
    }

}
