package unnamed;

/**
 * The context of the device service as the file requests see it: its configuration, which knows
 * the identities (users, by id) and the shares (by id) of the node's manager, and the identity of
 * the local user. One object plays all of these parts.
 */
public class ServiceContext {

    private static ServiceContext instance = new ServiceContext();

    public static ServiceContext getInstance() {
        return instance;
    }

    public static ServiceContext getConfiguration() {
        return instance;
    }

    public ServiceContext getIdentities() {
        return this;
    }

    public ServiceContext getShares() {
        return this;
    }

    public ServiceContext getLocalIdentity() {
        return this;
    }

    /** The identity type (user id) of the local user, as a request's token carries it. */
    public int getType() {
        return DeviceManager.getUserId();
    }

    public Person getIdentity(int userId) {
        return DeviceManager.getNodeSession().getUsers().getById(userId);
    }

    public ShareItem getShare(int id) {
        return DeviceManager.getNodeSession().getDevices().getById(id);
    }
}
