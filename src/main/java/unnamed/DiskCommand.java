/*
 * Serializable command record: four long values and a one-byte command code fixed at construction
 * and read through getters, plus public fields that callers fill in directly. Long.MIN_VALUE in a
 * long field and Integer.MIN_VALUE in retryCount mark a value as unset.
 */
package unnamed;

import java.io.Serializable;

public class DiskCommand
   implements Serializable
{
   /**
    * A fixed serialVersionUID keeps serialized commands readable across builds as long as the
    * field layout stays compatible.
    */
   public static final long serialVersionUID = 8203126949717232900L;
   public static final byte COMMAND_READ = 0;
   public static final byte COMMAND_WRITE = 1;
   public static final byte COMMAND_ERASE = 2;
   public static final byte COMMAND_SYNC = 3;
   public static final byte COMMAND_CLOSE = 4;
   public static final byte COMMAND_FLUSH = 5;
   public static final byte COMMAND_ACK = 101;
   public static final byte COMMAND_NACK = 102;
   private long firstValue = Long.MIN_VALUE;
   private long secondValue = Long.MIN_VALUE;
   private long thirdValue = Long.MIN_VALUE;
   private long fourthValue = Long.MIN_VALUE;
   /**
    * The default 0 equals COMMAND_READ, but the only constructor always overwrites it.
    */
   private byte commandCode = 0;
   public String[] parameterNames = null;
   public long timeoutMs = Long.MIN_VALUE;
   public long deadlineMs = Long.MIN_VALUE;
   public int retryCount = -2147483648;
   public long[] batchIds = null;
   public long sequenceNumber = Long.MIN_VALUE;
   
   public DiskCommand(long firstValue, long secondValue, long thirdValue, long fourthValue, byte commandCode)
   {
      this.firstValue = firstValue;
      this.secondValue = secondValue;
      this.thirdValue = thirdValue;
      this.fourthValue = fourthValue;
      this.commandCode = commandCode;
   }
   
   public long getFirstValue()
   {
      return this.firstValue;
   }
   
   public long getSecondValue()
   {
      return this.secondValue;
   }
   
   public long getThirdValue()
   {
      return this.thirdValue;
   }
   
   public long getFourthValue()
   {
      return this.fourthValue;
   }
   
   public byte getCommandCode()
   {
      return this.commandCode;
   }
}
