package unnamed;

import java.io.Serializable;

/**
 * Hash key made of two longs, such as a device id and a file id.
 */
public class LongPair implements Serializable {
    public static final long serialVersionUID = 4417092206551338601L;

    private long first;
    private long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public long getFirst() {
        return first;
    }

    public long getSecond() {
        return second;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LongPair))
            return false;
        LongPair p = (LongPair) o;
        return p.first == first && p.second == second;
    }

    public int hashCode() {
        long h = first * 31 + second;
        return (int) (h ^ (h >>> 32));
    }
}
