package lorlelin.service.messaging;

/**
 * <p/>
 * This represents one message.  It contains the message type,
 * the message ID and the typed message parameters.
 */
public interface Message {
    // ----------------------------------------
    // -----  Global constants

    static final int MESSAGE_TYPE_INPUT = 0;
    /**
     * Message type codes, as returned by getMessageType and printed by InternalMessage.print.
     */
    static final int MESSAGE_TYPE_OUTPUT = 1;
    static final int MESSAGE_TYPE_EXCEPTION = 2;
    static final int MESSAGE_TYPE_UPDATE = 3;

    /**
     * Parameter type codes stored per parameter. Each array code is its scalar code plus 16, for
     * example INT 3 and INT_ARRAY 19; values 5 to 7 and 11 to 15 are not used.
     */
    static final int DATA_TYPE_BOOLEAN = 0;
    static final int DATA_TYPE_BYTE = 1;
    static final int DATA_TYPE_SHORT = 2;
    static final int DATA_TYPE_INT = 3;
    static final int DATA_TYPE_LONG = 4;
    static final int DATA_TYPE_FLOAT = 8;
    static final int DATA_TYPE_DOUBLE = 9;
    static final int DATA_TYPE_STRING = 10;
    static final int DATA_TYPE_BOOLEAN_ARRAY = 16;
    static final int DATA_TYPE_BYTE_ARRAY = 17;
    static final int DATA_TYPE_SHORT_ARRAY = 18;
    static final int DATA_TYPE_INT_ARRAY = 19;
    static final int DATA_TYPE_LONG_ARRAY = 20;
    static final int DATA_TYPE_FLOAT_ARRAY = 24;
    static final int DATA_TYPE_DOUBLE_ARRAY = 25;
    static final int DATA_TYPE_STRING_ARRAY = 26;
    /**
     * InternalMessage has no methods that store a parameter with this code.
     */
    static final int DATA_TYPE_ITEM_REFERENCE = 32;

    /**
     * Fixed for the life of the message; InternalMessage sets it only in its constructor.
     */
    abstract int getMessageType();

    abstract long getMessageID();

    /**
     * An InternalMessage starts with ID 0 until this is called.
     */
    abstract void setMessageID(long messageID);

    // ----------------------------------------
    // -----  Service parameter access

    /**
     * Appends a byte parameter
     */
    abstract void addParameterByte(byte data);

    /**
     * Assigns a value to a byte parameter at the named index
     */
    abstract void setParameterByte(byte data, int parameterIndex);

    /**
     * Extracts the value a byte parameter
     */
    abstract byte getParameterByte(int parameterIndex);

    /**
     * Appends a short parameter
     */
    abstract void addParameterShort(short data);

    /**
     * Assigns a value to a short parameter at the named index
     */
    abstract void setParameterShort(short data, int parameterIndex);

    /**
     * Extracts the value a short parameter
     */
    abstract short getParameterShort(int parameterIndex);

    /**
     * Appends a int parameter
     */
    abstract void addParameterInt(int data);

    /**
     * Assigns a value to a int parameter at the named index
     */
    abstract void setParameterInt(int data, int parameterIndex);

    /**
     * Extracts the value a int parameter
     */
    abstract int getParameterInt(int parameterIndex);

    /**
     * Appends a long parameter
     */
    abstract void addParameterLong(long data);

    /**
     * Assigns a value to a long parameter at the named index
     */
    abstract void setParameterLong(long data, int parameterIndex);

    /**
     * Extracts the value a long parameter
     */
    abstract long getParameterLong(int parameterIndex);

    /**
     * Appends a float parameter
     */
    abstract void addParameterFloat(float data);

    /**
     * Assigns a value to a float parameter at the named index
     */
    abstract void setParameterFloat(float data, int parameterIndex);

    /**
     * Extracts the value a float parameter
     */
    abstract float getParameterFloat(int parameterIndex);

    /**
     * Appends a double parameter
     */
    abstract void addParameterDouble(double data);

    /**
     * Assigns a value to a double parameter at the named index
     */
    abstract void setParameterDouble(double data, int parameterIndex);

    /**
     * Extracts the value a double parameter
     */
    abstract double getParameterDouble(int parameterIndex);

    /**
     * Appends a string parameter
     */
    abstract void addParameterString(String data);

    /**
     * Assigns a value to a string parameter at the named index
     */
    abstract void setParameterString(String data, int parameterIndex);

    /**
     * Extracts the value a string parameter
     */
    abstract String getParameterString(int parameterIndex);

    /**
     * Appends a boolean parameter
     */
    abstract void addParameterBoolean(boolean data);

    /**
     * Assigns a value to a bool parameter at the named index
     */
    abstract void setParameterBoolean(boolean data, int parameterIndex);

    /**
     * Extracts the value a bool parameter
     */
    abstract boolean getParameterBoolean(int parameterIndex);

    /**
     * Appends a byte array parameter
     */
    abstract void addParameterByteArray(byte[] data);

    /**
     * Assigns a value to a byte array parameter at the named index
     */
    abstract void setParameterByteArray(byte[] data, int parameterIndex);

    /**
     * Extracts the value a byte array parameter
     */
    abstract byte[] getParameterByteArray(int parameterIndex);

    /**
     * Appends a short array parameter
     */
    abstract void addParameterShortArray(short[] data);

    /**
     * Assigns a value to a short array parameter at the named index
     */
    abstract void setParameterShortArray(short[] data, int parameterIndex);

    /**
     * Extracts the value a short array parameter
     */
    abstract short[] getParameterShortArray(int parameterIndex);

    /**
     * Appends a int array parameter
     */
    abstract void addParameterIntArray(int[] data);

    /**
     * Assigns a value to a int array parameter at the named index
     */
    abstract void setParameterIntArray(int[] data, int parameterIndex);

    /**
     * Extracts the value a int array parameter
     */
    abstract int[] getParameterIntArray(int parameterIndex);

    /**
     * Appends a long array parameter
     */
    abstract void addParameterLongArray(long[] data);

    /**
     * Assigns a value to a long array parameter at the named index
     */
    abstract void setParameterLongArray(long[] data, int parameterIndex);

    /**
     * Extracts the value a long array parameter
     */
    abstract long[] getParameterLongArray(int parameterIndex);

    /**
     * Appends a float array parameter
     */
    abstract void addParameterFloatArray(float[] data);

    /**
     * Assigns a value to a float array parameter at the named index
     */
    abstract void setParameterFloatArray(float[] data, int parameterIndex);

    /**
     * Extracts the value a float array parameter
     */
    abstract float[] getParameterFloatArray(int parameterIndex);

    /**
     * Appends a double array parameter
     */
    abstract void addParameterDoubleArray(double[] data);

    /**
     * Assigns a value to a double array parameter at the named index
     */
    abstract void setParameterDoubleArray(double[] data, int parameterIndex);

    /**
     * Extracts the value a double array parameter
     */
    abstract double[] getParameterDoubleArray(int parameterIndex);

    /**
     * Appends a string array parameter
     */
    abstract void addParameterStringArray(String[] data);

    /**
     * Assigns a value to a string array parameter at the named index
     */
    abstract void setParameterStringArray(String[] data, int parameterIndex);

    /**
     * Extracts the value a string array parameter
     */
    abstract String[] getParameterStringArray(int parameterIndex);

    /**
     * Appends a bool array parameter
     */
    abstract void addParameterBooleanArray(boolean[] data);

    /**
     * Assigns a value to a bool array parameter at the named index
     */
    abstract void setParameterBooleanArray(boolean[] data, int parameterIndex);

    /**
     * Extracts the value a bool array parameter
     */
    abstract boolean[] getParameterBooleanArray(int parameterIndex);

    /**
     * Only a read is declared here; the means of setting the flag belongs to the implementing
     * class.
     */
    boolean isCancelled();
}
