/*
 * Holds one validated header's version, mode and sequence. The mode checks compare against
 * MessageProtocol's read and write constants, so any other mode answers false to both.
 */
package unnamed;

public class CommandHeader {
  private short version = -1;
  private short mode = -1;
  private int sequence = -1;

  public CommandHeader(short version, short mode, int sequence) {
    this.version = version;
    this.mode = mode;
    this.sequence = sequence;
  }

  public short getVersion() {
    return version;
  }

  public boolean isReadMode() {
    return mode == MessageProtocol.MODE_READ;
  }

  public boolean isWriteMode() {
    return mode == MessageProtocol.MODE_WRITE;
  }

  public int getSequence() {
    return sequence;
  }
}
