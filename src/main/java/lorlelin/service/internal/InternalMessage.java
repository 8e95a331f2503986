package lorlelin.service.internal;

import java.io.Serializable;
import java.util.Vector;

import lorlelin.service.messaging.Message;
import lorlelin.util.typeSpecificVector.IntVector;

/**
 * This represents one message.  It contains the message type,
 * the message ID and the typed message parameters.
 *
 */
public class InternalMessage implements Message, Serializable {

    // This class stores the mesage data as a pair
    // of vectors:
    //
    //       (param0 type, param1 type, param2 type, ...)
    //       (param0 data, param1 data, param2 data, ...)
    private IntVector dataTypes; // really a vector of DATA_TYPE_* values
    /**
     * Holds one boxed value or array per parameter, always the same length as dataTypes; both
     * vectors are grown together by allocateParameterVectors and by the add methods.
     */
    private Vector dataValues;

    private long messageID;
    private int messageType; // one of the MESSAGE_TYPE_* values
    private boolean isCancelled = false;

    public InternalMessage(int messageType) {
        dataTypes = new IntVector(32);
        dataValues = new Vector(32);
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getMessageID() {
        return messageID;
    }

    public void setMessageID(long messageID) {
        this.messageID = messageID;
    }

    /**
     * Returns the data type of the parameter at the given index, or -1 if there is none
     */
    public int getDataType(int parameterIndex) {
        if (parameterIndex < 0 || parameterIndex >= dataTypes.size())
            return -1;
        else return dataTypes.getInt(parameterIndex);
    }

    /**
     * Returns the number of parameters in this message
     */
    public int getParameterCount() {
        return dataTypes.size();
    }

    /**
     * Grows both vectors to newSize so an index beyond the end can be set; slots created in
     * between hold a null value in dataValues. A smaller newSize leaves the vectors unchanged, and
     * only a negative size is refused.
     */
    private boolean allocateParameterVectors(int newSize) {
        // A set call with a negative index reaches here as index + 1 <= 0; sizes below zero make
        // the setter return without storing anything, so -1 gives 0 and passes through to the
        // store.
        if (newSize < 0) return false;
        if (newSize > dataTypes.size()) {
            // Both vectors must be resized together, because the getters index dataValues with a
            // bound checked only against dataTypes.
            dataTypes.setSize(newSize);
            dataValues.setSize(newSize);
        }
        return true;
    }

    /**
     * The bound is taken from dataTypes alone, which is correct only while both vectors have the
     * same length.
     */
    private boolean verifyValidIndex(int parameterIndex) {
        return (parameterIndex >= 0 && parameterIndex < dataTypes.size());
    }

    /**
     * Appends a byte parameter
     */
    public void addParameterByte(byte data) {
        dataTypes.add(DATA_TYPE_BYTE);
        dataValues.addElement(new Byte(data));
    }

    /**
     * Assigns a value to a byte parameter at the named index
     */
    public void setParameterByte(byte data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_BYTE, parameterIndex);
        dataValues.setElementAt(new Byte(data), parameterIndex);
    }

    /**
     * Extracts the value a byte parameter
     */
    public byte getParameterByte(int parameterIndex) {
        // Every getter checks the stored object's class rather than the recorded type code, so a
        // slot left empty by a set beyond the end, or holding another type, yields the fallback
        // value. The fallback -1 here cannot be told apart from a stored -1.
        if (!verifyValidIndex(parameterIndex)) return -1;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof Byte)) return -1;
        return ((Byte) data).byteValue();
    }

    /**
     * Appends a short parameter
     */
    public void addParameterShort(short data) {
        dataTypes.add(DATA_TYPE_SHORT);
        dataValues.addElement(new Short(data));
    }

    /**
     * Assigns a value to a short parameter at the named index
     */
    public void setParameterShort(short data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_SHORT, parameterIndex);
        dataValues.setElementAt(new Short(data), parameterIndex);
    }

    /**
     * Extracts the value a short parameter
     */
    public short getParameterShort(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return -1;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof Short)) return -1;
        return ((Short) data).shortValue();
    }

    /**
     * Appends a int parameter
     */
    public void addParameterInt(int data) {
        dataTypes.add(DATA_TYPE_INT);
        dataValues.addElement(new Integer(data));
    }

    /**
     * Assigns a value to a int parameter at the named index
     */
    public void setParameterInt(int data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_INT, parameterIndex);
        dataValues.setElementAt(new Integer(data), parameterIndex);
    }

    /**
     * Extracts the value a int parameter
     */
    public int getParameterInt(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return -1;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof Integer)) return -1;
        return ((Integer) data).intValue();
    }

    /**
     * Appends a long parameter
     */
    public void addParameterLong(long data) {
        dataTypes.add(DATA_TYPE_LONG);
        dataValues.addElement(new Long(data));
    }

    /**
     * Assigns a value to a long parameter at the named index
     */
    public void setParameterLong(long data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_LONG, parameterIndex);
        dataValues.setElementAt(new Long(data), parameterIndex);
    }

    /**
     * Extracts the value a long parameter
     */
    public long getParameterLong(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return -1;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof Long)) return -1;
        return ((Long) data).longValue();
    }

    /**
     * Appends a float parameter
     */
    public void addParameterFloat(float data) {
        dataTypes.add(DATA_TYPE_FLOAT);
        dataValues.addElement(new Float(data));
    }

    /**
     * Assigns a value to a float parameter at the named index
     */
    public void setParameterFloat(float data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_FLOAT, parameterIndex);
        dataValues.setElementAt(new Float(data), parameterIndex);
    }

    /**
     * Extracts the value a float parameter
     */
    public float getParameterFloat(int parameterIndex) {
        // For float and double getters the fallback is -1.0, which can also be a real stored
        // value.
        if (!verifyValidIndex(parameterIndex)) return -1;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof Float)) return -1;
        return ((Float) data).floatValue();
    }

    /**
     * Appends a double parameter
     */
    public void addParameterDouble(double data) {
        dataTypes.add(DATA_TYPE_DOUBLE);
        dataValues.addElement(new Double(data));
    }

    /**
     * Assigns a value to a double parameter at the named index
     */
    public void setParameterDouble(double data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_DOUBLE, parameterIndex);
        dataValues.setElementAt(new Double(data), parameterIndex);
    }

    /**
     * Extracts the value a double parameter
     */
    public double getParameterDouble(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return -1;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof Double)) return -1;
        return ((Double) data).doubleValue();
    }

    /**
     * Appends a string parameter
     */
    public void addParameterString(String data) {
        dataTypes.add(DATA_TYPE_STRING);
        // new String(data) throws NullPointerException on a null argument, so string parameters
        // can never be null, unlike the array parameters.
        dataValues.addElement(new String(data));
    }

    /**
     * Assigns a value to a string parameter at the named index
     */
    public void setParameterString(String data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_STRING, parameterIndex);
        dataValues.setElementAt(new String(data), parameterIndex);
    }

    /**
     * Extracts the value a string parameter
     */
    public String getParameterString(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof String)) return null;
        return (String) data;
    }

    /**
     * Appends a boolean parameter
     */
    public void addParameterBoolean(boolean data) {
        dataTypes.add(DATA_TYPE_BOOLEAN);
        dataValues.addElement(new Boolean(data));
    }

    /**
     * Assigns a value to a bool parameter at the named index
     */
    public void setParameterBoolean(boolean data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_BOOLEAN, parameterIndex);
        dataValues.setElementAt(new Boolean(data), parameterIndex);
    }

    /**
     * Extracts the value a bool parameter
     */
    public boolean getParameterBoolean(int parameterIndex) {
        // The fallback false cannot be told apart from a stored false.
        if (!verifyValidIndex(parameterIndex)) return false;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof Boolean)) return false;
        return ((Boolean) data).booleanValue();
    }

    /**
     * Appends a byte array parameter
     */
    public void addParameterByteArray(byte[] data) {
        dataTypes.add(DATA_TYPE_BYTE_ARRAY);
        // The array is stored by reference, so later changes made by the caller are visible
        // through this message.
        dataValues.addElement(data);
    }

    /**
     * Assigns a value to a byte array parameter at the named index
     */
    public void setParameterByteArray(byte[] data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_BYTE_ARRAY, parameterIndex);
        dataValues.setElementAt(data, parameterIndex);
    }

    /**
     * Extracts the value a byte array parameter
     */
    public byte[] getParameterByteArray(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof byte[])) return null;
        // The stored array itself is returned, not a copy; writing to it changes this message.
        return (byte[]) data;
    }

    /**
     * Appends a short array parameter
     */
    public void addParameterShortArray(short[] data) {
        dataTypes.add(DATA_TYPE_SHORT_ARRAY);
        dataValues.addElement(data);
    }

    /**
     * Assigns a value to a short array parameter at the named index
     */
    public void setParameterShortArray(short[] data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_SHORT_ARRAY, parameterIndex);
        dataValues.setElementAt(data, parameterIndex);
    }

    /**
     * Extracts the value a short array parameter
     */
    public short[] getParameterShortArray(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof short[])) return null;
        return (short[]) data;
    }

    /**
     * Appends a int array parameter
     */
    public void addParameterIntArray(int[] data) {
        dataTypes.add(DATA_TYPE_INT_ARRAY);
        dataValues.addElement(data);
    }

    /**
     * Assigns a value to a int array parameter at the named index
     */
    public void setParameterIntArray(int[] data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_INT_ARRAY, parameterIndex);
        dataValues.setElementAt(data, parameterIndex);
    }

    /**
     * Extracts the value a int array parameter
     */
    public int[] getParameterIntArray(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof int[])) return null;
        return (int[]) data;
    }

    /**
     * Appends a long array parameter
     */
    public void addParameterLongArray(long[] data) {
        dataTypes.add(DATA_TYPE_LONG_ARRAY);
        dataValues.addElement(data);
    }

    /**
     * Assigns a value to a long array parameter at the named index
     */
    public void setParameterLongArray(long[] data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_LONG_ARRAY, parameterIndex);
        dataValues.setElementAt(data, parameterIndex);
    }

    /**
     * Extracts the value a long array parameter
     */
    public long[] getParameterLongArray(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof long[])) return null;
        return (long[]) data;
    }

    /**
     * Appends a float array parameter
     */
    public void addParameterFloatArray(float[] data) {
        dataTypes.add(DATA_TYPE_FLOAT_ARRAY);
        dataValues.addElement(data);
    }

    /**
     * Assigns a value to a float array parameter at the named index
     */
    public void setParameterFloatArray(float[] data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_FLOAT_ARRAY, parameterIndex);
        dataValues.setElementAt(data, parameterIndex);
    }

    /**
     * Extracts the value a float array parameter
     */
    public float[] getParameterFloatArray(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof float[])) return null;
        return (float[]) data;
    }

    /**
     * Appends a double array parameter
     */
    public void addParameterDoubleArray(double[] data) {
        dataTypes.add(DATA_TYPE_DOUBLE_ARRAY);
        dataValues.addElement(data);
    }

    /**
     * Assigns a value to a double array parameter at the named index
     */
    public void setParameterDoubleArray(double[] data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_DOUBLE_ARRAY, parameterIndex);
        dataValues.setElementAt(data, parameterIndex);
    }

    /**
     * Extracts the value a double array parameter
     */
    public double[] getParameterDoubleArray(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof double[])) return null;
        return (double[]) data;
    }

    /**
     * Appends a string array parameter
     */
    public void addParameterStringArray(String[] data) {
        dataTypes.add(DATA_TYPE_STRING_ARRAY);
        dataValues.addElement(data);
    }

    /**
     * Assigns a value to a string array parameter at the named index
     */
    public void setParameterStringArray(String[] data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_STRING_ARRAY, parameterIndex);
        dataValues.setElementAt(data, parameterIndex);
    }

    /**
     * Extracts the value a string array parameter
     */
    public String[] getParameterStringArray(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof String[])) return null;
        return (String[]) data;
    }

    /**
     * Appends a bool array parameter
     */
    public void addParameterBooleanArray(boolean[] data) {
        dataTypes.add(DATA_TYPE_BOOLEAN_ARRAY);
        dataValues.addElement(data);
    }

    /**
     * Assigns a value to a bool array parameter at the named index
     */
    public void setParameterBooleanArray(boolean[] data, int parameterIndex) {
        if (!allocateParameterVectors(parameterIndex + 1)) return;
        dataTypes.setIntAt(DATA_TYPE_BOOLEAN_ARRAY, parameterIndex);
        dataValues.setElementAt(data, parameterIndex);
    }

    /**
     * Extracts the value a bool array parameter
     */
    public boolean[] getParameterBooleanArray(int parameterIndex) {
        if (!verifyValidIndex(parameterIndex)) return null;
        Object data = dataValues.elementAt(parameterIndex);
        if (!(data instanceof boolean[])) return null;
        return (boolean[]) data;
    }

    /**
     * Message types outside the four known values print no type line at all; slots that were
     * skipped by a set beyond the end print type 0 and value null.
     */
    public void print() {
        // prints a simple dump of the message contents
        System.out.println("     >> messageID   : " + getMessageID());
        switch (getMessageType()) {
            case MESSAGE_TYPE_INPUT:
                System.out.println("     >> messageType : INPUT");
                break;
            case MESSAGE_TYPE_OUTPUT:
                System.out.println("     >> messageType : OUTPUT");
                break;
            case MESSAGE_TYPE_EXCEPTION:
                System.out.println("     >> messageType : EXCEPTION");
                break;
            case MESSAGE_TYPE_UPDATE:
                System.out.println("     >> messageType : UPDATE");
                break;
        }
        for (int i = 0; i < dataTypes.size(); i++) {
            System.out.println("     >> param" + i + "  :" + "  type:" + dataTypes.elementAt(i)
                    + "  value: " + dataValues.elementAt(i));
        }
        System.out.println("");
    }

    /**
     * Synchronized so a cancel flag set from one thread is seen by another; the parameter vectors
     * themselves are not guarded by this lock.
     */
    public synchronized boolean isCancelled() {
        return isCancelled;
    }

    public synchronized void setIsCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    /*
    ** direct access to the underlying parameter type and value vectors
    */
    public IntVector getParamTypes() {
        // Returns the live vector; a caller that changes it without changing getParamValues in the
        // same way breaks the equal-length rule the getters rely on.
        return dataTypes;
    }

    public Vector getParamValues() {
        return dataValues;
    }
}
