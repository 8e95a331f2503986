package unnamed;

/** The home window's list of the user's own devices (the "my stuff" tab), reloaded on refresh. */
public interface NavigatorBase extends Refreshable {
}
