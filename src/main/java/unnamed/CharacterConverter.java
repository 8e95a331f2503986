package unnamed;

import java.sql.SQLException;

/*
 * A CharacterConverter maps Oracle character bytes to Unicode characters and
 * vice versa.  A converter is dynamically loaded for a particular charset by 
 * constructing its class name from "unnamed.CharacterConverter" 
 * and the zero-filled hex form of the charset id.
 */
public abstract class CharacterConverter
{
    public CharacterConverter()
    {
    }

    public int getKind()
    {
        return kind;
    }

    /**
     * Looks up a cached converter by charset id, else loads the class named by prefix plus four
     * hex digits; id 0x1f gives suffix "001f". Returns null if the class cannot be loaded or
     * built.
     */
    public static final CharacterConverter loadConverter(int charsetId)
    {
        int index = 0;
        int size = 0;
        if(CACHE != null)
        {
            size = CACHE.length;
            CharacterConverter cached;
            // The cache fills from the front, so the first null slot ends the search and becomes
            // the insert index.
            for(index = 0; index < size && (cached = CACHE[index]) != null; index++)
                if(cached.getCharsetId() == charsetId)
                    return cached;

        }
        String hex = Integer.toHexString(charsetId);
        // Ids needing more than four hex digits make the substring length negative and throw.
        String className = (new StringBuffer(CLASS_PREFIX)).append(ZERO_PAD.substring(0, 4 - hex.length())).append(hex).toString();
        CharacterConverter converter;
        try
        {
            Class converterClass = Class.forName(className);
            converter = (CharacterConverter)converterClass.newInstance();
        }
        catch(ClassNotFoundException e)
        {
            return null;
        }
        catch(IllegalAccessException e)
        {
            return null;
        }
        catch(InstantiationException e)
        {
            return null;
        }
        // the cache is full: grow it
        if(index == size)
        {
            // Grows by GROWTH_STEP slots and keeps existing entries at their positions.
            CharacterConverter grown[] = new CharacterConverter[size + GROWTH_STEP];
            if(size > 0)
                System.arraycopy(CACHE, 0, grown, 0, size);
            CACHE = grown;
        }
        CACHE[index] = converter;
        return converter;
    }

    public int getCharsetId()
    {
        return charsetId;
    }

    public abstract byte[] toBytes(String s)
        throws SQLException;

    public abstract byte[] toBytesReplacing(String s);

    public abstract String toStringStrict(byte bytes[], int offset, int count)
        throws SQLException;

    /**
     * Decode a char sequence, replacing bad or unmapped data with a replacement
     * character.
     */
    public abstract String toStringReplacing(byte bytes[], int offset, int count);

    public static final String CLASS_PREFIX = "unnamed.CharacterConverter";
    public static final String ZERO_PAD = "0000";
    public static final String ORACLE_TO_UNICODE_ERROR = "Cannot map Oracle character to Unicode.";
    public static final String UNICODE_TO_ORACLE_ERROR = "Cannot map Unicode to Oracle character.";
    public static final int GROWTH_STEP = 10;
    public static transient CharacterConverter CACHE[];
    public transient int kind;
    public transient int charsetId;

}
