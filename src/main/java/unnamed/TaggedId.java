package unnamed;

// This handles packing/unpacking bits of additional information into a long id
public class TaggedId {

    public static final int TAG_0 = 0;
    public static final int TAG_1 = 1;
    public static final int TAG_2 = 2;
    public static final int TAG_3 = 3;
    public static final int TAG_4 = 4;

    public static final long INVALID_ID = Long.MIN_VALUE;
    public static final long DEFAULT_ID = 42;

    private static final long TAG_RADIX = 1000000000000L;

    public static long withTag(long id, int tag) {
        return id + TAG_RADIX * tag;
    }

    public static long withTag0(long id) {
        return withTag(id, TAG_0);
    }

    public static long withTag1(long id) {
        return withTag(id, TAG_1);
    }

    public static long withTag2(long id) {
        return withTag(id, TAG_2);
    }

    public static long withTag3(long id) {
        return withTag(id, TAG_3);
    }

    public static long withTag4(long id) {
        return withTag(id, TAG_4);
    }

    public static long getPayload(long id) {
        long multiple = (int) (id / TAG_RADIX);
        return id -= (multiple * TAG_RADIX);
    }

    public static int getTag(long id) {
        long multiple = id / TAG_RADIX;
        return (int) multiple;
    }
}
