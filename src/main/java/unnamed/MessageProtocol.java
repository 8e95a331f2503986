/*
 * Frames commands over a pair of data streams. Each message is an 8-byte header (version, mode,
 * sequence), then a command id, a byte length and a Java-serialized payload. sendCommand writes a
 * read-mode header and payload, then waits for a write-mode header that echoes the same sequence.
 * readCommand reads a read-mode header and payload, then replies with that echo. connectionInit
 * and serverConnectionInit run the handshake from the two ends: the client sends its application
 * type, then receives the database setting and the pool setting, in that order. Both waits retry
 * read timeouts only while the RunState reports running.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class MessageProtocol {
  //Header version and transmission mode
  public final static short COMM_VERSION = 1;
  public final static short MODE_READ = 0;
  public final static short MODE_WRITE = 1;
  /**
   * Bounds the array that readPayload allocates, so a declared size above it is rejected before
   * any allocation.
   */
  public final static int MAX_PAYLOAD_SIZE = 1000000;

  //Connection setup
  public final static int CONNECT_INIT_REQUEST = 10000;
  public final static int SERVER_INIT_REQUEST = 10001;
  public final static int SERVER_INIT_RESPONSE = 10002;
  public final static int SERVER_ACK = 10003;
  public final static int SERVER_CLOSE = 10004;

  //Setting
  public final static int DATABASE_SETTING = 20000;
  public final static int CONNECTION_POOL_SETTING = 20001;
  public final static int APP_TYPE_SETTING = 20002;

  public final static int CODE_20003 = 20003;
  public final static int CODE_20004 = 20004;
  public final static int CODE_20005 = 20005;
  public final static int CODE_20006 = 20006;

  /**
   * All 8 header bytes are consumed before validation, so the stream is already past the header
   * when one of these checks throws.
   */
  public static CommandHeader readCommandHeader(DataInputStream dataInputStream) throws Exception {
    //------------------------- Command Header --------------------------
    //| Version 2 (short) | Mode 2 (short) | Sequence 4 (int) |
    //-------------------------------------------------------------------
    short version = dataInputStream.readShort();
    short mode = dataInputStream.readShort();
    int sequence = dataInputStream.readInt();
    if (version != COMM_VERSION) {
      throw new Exception("Invalid Comm Version: " + version);
    }
    if (mode != MODE_READ && mode != MODE_WRITE) {
      throw new Exception("Invalid Transmission Mode: " + mode);
    }
    // SequenceGenerator yields values from 0 to 2147482647, so a negative sequence can only come
    // from a malformed or foreign header.
    if (sequence < 0) {
      throw new Exception("Invalid Seq: " + sequence);
    }
    return new CommandHeader(version, mode, sequence);
  }

  private static ProtocolResponse readPayload(DataInputStream dataInputStream) throws Exception {
    //---------------------------- Payload ------------------------------
    //| Command Id 4 (int) | PayloadSize 4 (int) | Payload ? (...) |
    //-------------------------------------------------------------------
    int commandId = dataInputStream.readInt();
    int payloadSize = dataInputStream.readInt();
    // A size of zero is valid; writePayload sends it for a null payload.
    if (payloadSize < 0 || payloadSize > MAX_PAYLOAD_SIZE) {
      throw new Exception("Invalid Size: " + payloadSize);
    }
    if (payloadSize > 0) {
      byte[] bytes = new byte[payloadSize];
      dataInputStream.readFully(bytes);
      ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
      // resolveClass runs for every class descriptor in the stream, including field and element
      // classes, so any class outside the allowed names fails with InvalidClassException before it
      // is loaded.
      ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream) {
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!isAllowedPayloadClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Class not allowed in payload");
          }
          return super.resolveClass(desc);
        }
      };
      // Only one object is read; any bytes left in the array after it are dropped with the array.
      Object payload = objectInputStream.readObject();
      objectInputStream.close();
      byteInputStream.close();
      return new ProtocolResponse(commandId, payload);
    }
    return new ProtocolResponse(commandId, null);
  }

  /**
   * Array names use the JVM descriptor form. For example, "[[I" strips to "I", a one-letter
   * primitive code, which is allowed. "[Lunnamed.DbSettings;" strips to "unnamed.DbSettings" and
   * is checked by prefix. Names without a leading "[" are checked as given.
   */
  private static boolean isAllowedPayloadClass(String name) {
    String elementName = name;
    boolean isArray = false;
    while (elementName.startsWith("[")) {
      elementName = elementName.substring(1);
      isArray = true;
    }
    if (isArray) {
      if (elementName.length() == 1) {
        return true;
      }
      if (elementName.startsWith("L") && elementName.endsWith(";")) {
        elementName = elementName.substring(1, elementName.length() - 1);
      }
    }
    String ownName = MessageProtocol.class.getName();
    // Keeps the trailing dot, giving "unnamed." from "unnamed.MessageProtocol", so a package whose
    // name merely begins with "unnamed" does not match.
    String ownPackage = ownName.substring(0, ownName.lastIndexOf('.') + 1);
    return elementName.startsWith("java.lang.") || elementName.startsWith("java.util.")
        || elementName.startsWith(ownPackage);
  }

  /**
   * Differs from writeCommandHeader only in MODE_WRITE, which is how sendCommand tells an
   * acknowledgement from an incoming command.
   */
  private static void writeAckHeader(DataOutputStream dataOutputStream, int sequence) throws Exception {
    //------------------------- ACK Header --------------------------
    //| Version 2 (short) | Mode 2 (short) | Sequence 4 (int) |
    //---------------------------------------------------------------
    dataOutputStream.writeShort(COMM_VERSION);
    dataOutputStream.writeShort(MODE_WRITE);
    dataOutputStream.writeInt(sequence);
  }

  private static void writeCommandHeader(DataOutputStream dataOutputStream, int sequence) throws Exception {
    //------------------------- Command Header --------------------------
    //| Version 2 (short) | Mode 2 (short) | Sequence 4 (int) |
    //-------------------------------------------------------------------
    dataOutputStream.writeShort(COMM_VERSION);
    dataOutputStream.writeShort(MODE_READ);
    dataOutputStream.writeInt(sequence);
  }

  private static void writePayload(DataOutputStream dataOutputStream, int commandId,
                                   Object payload) throws Exception {
    //---------------------------- Payload ------------------------------
    //| Command Id 4 (int) | PayloadSize 4 (int) | Payload ? (...) |
    //-------------------------------------------------------------------
    dataOutputStream.writeInt(commandId);
    // readPayload turns a size of zero back into a null value, so null is carried without any
    // serialized bytes.
    if (payload == null) {
      dataOutputStream.writeInt(0);
    }
    else {
      // The object is serialized into memory first, so its length can be written ahead of the
      // bytes. The receiving readPayload rejects any length above MAX_PAYLOAD_SIZE.
      ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);
      objectOutputStream.writeObject(payload);
      byte[] bytes = byteOutputStream.toByteArray();
      byteOutputStream.close();
      objectOutputStream.close();
      dataOutputStream.writeInt(bytes.length);
      dataOutputStream.write(bytes);
    }
  }

  //Every time send a command you must call this method;
  //Only valid when the state is running
  //As long as the command is sent, it will block until an response is received;
  public static void sendCommand(DataInputStream dataInputStream, DataOutputStream dataOutputStream,
                                 int commandId, Object payload, RunState runState) throws Exception {
    // Refuses to start a send once the run state has stopped, before anything is written.
    if (!runState.isRunning()) {
      throw new Exception("Error in writeCommand");
    }
    // Drawn from one generator shared by all callers, so successive commands get increasing
    // sequences that wrap to 0 after 2147482647.
    int sequence = SequenceGenerator.nextSequence();
    writeCommandHeader(dataOutputStream, sequence);
    writePayload(dataOutputStream, commandId, payload);
    CommandHeader ack = null;
    while (runState.isRunning()) {
      try {
        ack = MessageProtocol.readCommandHeader(dataInputStream);
        // Only a write-mode header with this exact sequence completes the send. For example, after
        // sending sequence 42, a write-mode 42 returns, while a read-mode 42 or a write-mode 41
        // throws.
        if (ack.isWriteMode() && sequence == ack.getSequence()) {
          return;
        }
        else {
          throw new Exception("Error in writeCommand");
        }
      }
      catch (InterruptedIOException ex) {
        //Read timed out; retry while still running
      }
      catch (Exception ex) {
        throw ex;
      }
    }
    // Reached when the run state stops while waiting for the acknowledgement.
    throw new Exception("Error in writeCommand");
  }

  //Blocks until a command arrives, then acknowledges it with its sequence
  public static ProtocolResponse readCommand(DataInputStream dataInputStream, DataOutputStream dataOutputStream,
                                             RunState runState) throws Exception {
    CommandHeader header = null;
    ProtocolResponse response = null;
    while (runState.isRunning()) {
      try {
        header = readCommandHeader(dataInputStream);
        // A write-mode header here would be an acknowledgement arriving where a new command was
        // expected.
        if (header.isReadMode()) {
          response = readPayload(dataInputStream);
          break;
        }
        else {
          throw new Exception("Error in readCommand");
        }
      }
      catch (InterruptedIOException ex) {
        //Read timed out; retry while still running
      }
      catch (Exception ex) {
        throw ex;
      }
    }
    // The acknowledgement goes out only after the payload has been read and deserialized, so the
    // sender's wait ends only for a command that decoded.
    if (runState.isRunning()) {
      writeAckHeader(dataOutputStream, header.getSequence());
    }
    else {
      throw new Exception("Error in readCommand");
    }
    return response;
  }

  /**
   * Returns the database setting at index 0 and the pool setting at index 1. Any failure,
   * including a stopped run state, is rethrown as one Exception whose message holds the original
   * exception's text and the application type.
   */
  public static Object[] connectionInit(DataInputStream dataInputStream,
                                        DataOutputStream dataOutputStream, int uniqueClientSetting,
                                        RunState runState) throws Exception {
    Object[] settings = null;
    try {
      settings = new Object[2];
      //This is tell server the type of application
      MessageProtocol.sendCommand(dataInputStream, dataOutputStream,
                                  MessageProtocol.CONNECT_INIT_REQUEST,
                                  new Integer(uniqueClientSetting), runState);
      //This is get the database setting
      ProtocolResponse response = MessageProtocol.readCommand(dataInputStream, dataOutputStream, runState);
      // The server sends the database setting before the pool setting, so a different id at either
      // step aborts the handshake.
      if (response.getId() != MessageProtocol.DATABASE_SETTING) {
        throw new Exception("Error in getting Database Setting");
      }
      settings[0] = response.getValue();
      //And this is get the connection pool setting
      response = MessageProtocol.readCommand(dataInputStream, dataOutputStream, runState);
      if (response.getId() != MessageProtocol.CONNECTION_POOL_SETTING) {
        throw new Exception("Error in getting ConnectionPool Setting");
      }
      settings[1] = response.getValue();
    }catch(Exception ex) {
      throw new Exception("Error in connectionInit => " + ex +
                          ", check for valid server address and verify application type: " + uniqueClientSetting);
    }
    return settings;
  }

  /**
   * Server side of connectionInit. Returns the client's application type, which also selects the
   * row of connectionPoolSettings that is sent.
   */
  public static int serverConnectionInit(DataInputStream inputStream,
                                         DataOutputStream outputStream, DbSettings databaseSetting,
                                         PoolSettings[][] connectionPoolSettings, RunState runState) throws Exception {
    //Get the "Client Identifier" sent from Client
    ProtocolResponse response = MessageProtocol.readCommand(inputStream, outputStream, runState);
    if(response.getId() != MessageProtocol.CONNECT_INIT_REQUEST) {
      throw new Exception("Error in serverConnectionInit");
    }
    //Get Client Identifier
    int id = ((Integer) response.getValue()).intValue();
    //Transfer DbSettings to Client
    MessageProtocol.sendCommand(inputStream, outputStream,
                                MessageProtocol.DATABASE_SETTING, databaseSetting, runState);
    //Transfer ConnectionPoolSettings to Client
    if(id < 0 || id > connectionPoolSettings.length-1) {
      throw new Exception("Error in serverConnectionInit, invalid application type: "+id);
    }
    MessageProtocol.sendCommand(inputStream, outputStream,
                                MessageProtocol.CONNECTION_POOL_SETTING, connectionPoolSettings[id], runState);
    return id;
  }
}
