package unnamed;

/**
 * Stand-in for the network (IP) camera that VideoDevice falls back to when no webcam is found and
 * the settings name one: a device, not rebuilt here. It finds no camera, so VideoDevice reports
 * that there is no video source.
 */
public class IpCamera implements PacketChannel
{
    public static int maxCameras = 1;

    public static IpCamera getFirstCamera() {
        return null;
    }

    public boolean checkRange(int width, int height) { return false; }

    public boolean sendInts(int[] data) { return false; }

    public boolean sendBytes(byte[] data) { return false; }

    public boolean writeBytes(byte[] data) { return false; }

    public void resetChannel() { }
}
