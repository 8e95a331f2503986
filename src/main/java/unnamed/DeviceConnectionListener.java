/*
 * Callback that receives an array of TaskStats for remote device connections.
 */
package unnamed;

public interface DeviceConnectionListener
{
    public void receiveRemoteDeviceConnectionInfo(TaskStats[] infos);
}
