/*
 * Declares typed getters that return one value as a scalar or array of many primitive types, plus
 * String. INVALID_VALUE is -1.
 */
package unnamed;

public interface TypedValues {

    public static final int INVALID_VALUE = -1;

    public long getLong();

    public String getString();

    public int getInt();

    public boolean getBoolean();

    public boolean[] getBooleanArray();    
    
    public byte getByte();

    public byte[] getByteArray();

    public short getShort();

    public short[] getShortArray();


    /**
     * Declared separately from getInt, just as getLongValue is from getLong and getStringValue
     * from getString.
     */
    public int getInteger();

    public int[] getIntArray();

    public long getLongValue();    

    public long[] getLongArray();    

    public float getFloat();

    public float[] getFloatArray();

    public double getDouble();

    public double[] getDoubleArray();

    public String getStringValue();    

    public String[] getStringArray();    


}
