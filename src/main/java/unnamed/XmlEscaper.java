package unnamed;

public class XmlEscaper {


    /**
     * The three tables are parallel: index i in SPECIAL_CHARS maps to index i in NAMED_ENTITIES
     * and NUMERIC_ENTITIES. Keep them in the same order and length.
     */
    private static final char[] SPECIAL_CHARS = {
            '"',    // double quote
            '\'',   // apostrophe
            '&',    // amp
            '<',    // left angle bracket
            '>'};   // right angle bracket

    private static final String[] NAMED_ENTITIES = {
            "&quot;",    // double quote
            "&apos;",    // apostrophe
            "&amp;",    // amp
            "&lt;",    // left angle bracket
            "&gt;"};   // right angle bracket
    private static final String[] NUMERIC_ENTITIES = {
            "&#34;",    // double quote
            "&#39;",    // apostrophe
            "&#38;",    // amp
            "&#60;",    // left angle bracket
            "&#62;"};   // right angle bracket
    private static  int SPECIAL_COUNT=SPECIAL_CHARS.length;

    /**
     * Returns null for any character with no entry in the table.
     */
    public static String entityForChar(char character)
    {
        String entity=null;
        for(int i=0;i<SPECIAL_COUNT;i++)
            if(SPECIAL_CHARS[i]==character)
            {
                entity=NAMED_ENTITIES[i];
                break;
            }
        return entity;
    }
    public static String numericEntityForChar(char character)
    {
        String entity=null;
        for(int i=0;i<SPECIAL_COUNT;i++)
            if(SPECIAL_CHARS[i]==character)
            {
                entity=NUMERIC_ENTITIES[i];
                break;
            }
        return entity;
    }


    public static String escape(String string)
    {
        if(string==null)return null;

        StringBuffer buffer = new StringBuffer(string);
        // Walking backwards keeps the indexes still to be visited valid after a replacement grows
        // the buffer. For example, "<a" becomes "&lt;a" while only index 0 is touched.
        for (int i = buffer.length(); i > 0; i--) {
            String entity = entityForChar(buffer.charAt(i - 1));
            if (entity != null)
                buffer.replace(i - 1, i, entity);
        }
        return buffer.toString();
    }

    /**
     * Unlike escape, this method has no null check, so a null argument reaches the StringBuffer
     * constructor.
     */
    public static String escapeNumeric(String string) {
        StringBuffer buffer = new StringBuffer(string);
        for (int i = buffer.length(); i > 0; i--) {
            String entity = numericEntityForChar(buffer.charAt(i - 1));
            if (entity != null)
                buffer.replace(i - 1, i, entity);
        }
        return buffer.toString();
    }
    public static void main(String[] args) {
        char character='<';
        String str= "<HI>";
        String entity = entityForChar(character);
        String numericEntity = numericEntityForChar(character);

        String xmlText= escape(str);
        String xmlTextNumeric= escapeNumeric(str);

        int i=1;

    }

}
