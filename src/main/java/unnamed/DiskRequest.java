/*
 * Serializable disk request that carries either a DiskCommand or a byte range from startOffset to
 * endOffset in a group, with a state among the STATE_ constants. The first two constructors mark
 * it linked; the one taking a KeyPair also keeps the pair and uses its first value as the group
 * id. Offsets and group id that are not set stay Long.MIN_VALUE.
 */
package unnamed;

import java.io.Serializable;

public class DiskRequest
   implements Serializable
{
   public static final int STATE_IDLE = 0;
   public static final int STATE_QUEUED = 1;
   public static final int STATE_ACTIVE = 2;
   public static final int STATE_DONE = 3;
   public static final int STATE_FAILED = 4;
   private long startOffset = Long.MIN_VALUE;
   private KeyPair group = null;
   private long endOffset = Long.MIN_VALUE;
   private long groupId = Long.MIN_VALUE;
   private boolean linked = false;
   private int state = STATE_IDLE;
   public String[] names = null;
   public String[] values = null;
   public long[] ids = null;
   public String text = null;
   public DiskCommand command = null;
   
   public DiskRequest(DiskCommand command)
   {
      this.linked = true;
      this.command = command;
   }
   
   public DiskRequest(KeyPair group, long startOffset, long endOffset)
   {
      this.linked = true;
      this.group = group;
      // A null KeyPair fails here with a NullPointerException.
      this.groupId = group.first;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
   }
   
   public DiskRequest(long groupId, long startOffset, long endOffset)
   {
      this.groupId = groupId;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
   }
   
   public KeyPair getGroup()
   {
      return this.group;
   }
   
   public boolean isLinked()
   {
      return this.linked;
   }
   
   /**
    * Any int is stored; nothing checks it against the STATE_ constants.
    */
   public void setState(int state)
   {
      this.state = state;
   }
   
   public long getGroupId()
   {
      return this.groupId;
   }
   
   public long getStartOffset()
   {
      return this.startOffset;
   }
   
   public long getEndOffset()
   {
      return this.endOffset;
   }
   
   public int getState()
   {
      return this.state;
   }
}
