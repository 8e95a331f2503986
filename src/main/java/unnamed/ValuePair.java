/*
 * Holds a public, mutable integer code paired with a message string.
 */
package unnamed;

public class ValuePair
{
    public int code; 
    public String message;
    
    public ValuePair(int code, String message)
    {
        this.code = code;
        this.message = message;
    }
}
