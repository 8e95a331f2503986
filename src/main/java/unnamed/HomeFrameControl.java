/*
 * Commands a home window accepts: windows, tabs, sidebar, toolbars, actions, logout and closing.
 */
package unnamed;

public interface HomeFrameControl {
    void showMainWindow();

    void refreshToolbars();

    void logout();

    void closeInstance();

    void setMainPanelState(int typeId);

    void handleAction(int action);

    void setSidebarVisible(boolean visible);
}
