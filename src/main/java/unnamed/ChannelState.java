/*
 * Holds a pair of ids and an integer state, starting at -1, that advanceState steps forward:
 * through SequenceNumbers.nextSeq normally, or through a fixed 9-to-5 countdown while pending is
 * set. State is read and written under the object's lock, but the public pending flag is not.
 */
package unnamed;

public class ChannelState  {

    private long    firstId     = -1L;
    private long    secondId    = -1L;
    private int     state       = -1;      
    public boolean  pending=false;


    public ChannelState(long firstId, long secondId)  {
        this.firstId  = firstId;
        this.secondId = secondId;
    }


    public long getFirstId()                                { return firstId;               }
    public long getSecondId()                               { return secondId;              }
    /**
     * Example with pending true and state 5: successive calls return 9, 8, 7, 6 and 5, and the
     * call returning 5 clears pending, so the next call uses nextSeq. With pending true and a
     * state outside 5 to 9, nextSeq is used and pending stays set.
     */
    public synchronized int advanceState() {
        if (pending) {
            // Pending states count down 9 -> 8 -> 7 -> 6 -> 5, entered from 5.
            if (state==5) {
                state=9;
            } else if (state==6) {
                state=5;
                pending=false;
            } else if (state==7) {
                state=6;
            } else if (state==8) {
                state=7;
            } else if (state==9) {
                state=8;
            } else {
                state = SequenceNumbers.nextSeq(state);
            }
        } else {
            state = SequenceNumbers.nextSeq(state);
        }
        return state;
    }

    public synchronized int getState()                 { return state;         }
    public synchronized void setState(int state)       { this.state = state;         }
}
