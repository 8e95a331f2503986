/*
 * Turns an encoded frame into pixel values and reports the resulting frame size.
 */
package unnamed;

public interface FrameDecoder
{
    public int getWidth();
    
    public int getHeight();
    
    public int[] decode(byte[] data);
}
