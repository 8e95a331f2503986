/*
 * Shows one folder of a remote share in a Swing window and lets the user browse, open, upload,
 * download, delete, rename and create items in it. Every frame registers itself in the static
 * openFrames list, so the static refresh and reload methods can close or re-list all frames
 * showing a given folder after a change. setFolder is the hub: it stores currentFolder, rebuilds
 * the sorted list through refreshListing, picks a list mode from the share of image names, and
 * starts thumbnail loading in photo mode. Slow work such as deletes, renames, uploads, downloads
 * and thumbnail fetches goes to TimerManager, and results reach the list through reloadFolder,
 * which queues refreshListing on the Swing event thread.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lorlelin.util.typeSpecificVector.IntVector;

public class FileBrowserFrame extends PersistentFrame
implements WindowListener, DragDropHandler, Listener2,
           KeyListener, ActionListener, ListSelectionListener
{
	/**
	 * Default window width and height in pixels, handed to PersistentFrame together with the
	 * preference key.
	 */
	public static final int WIDTH = 300;
	public static final int HEIGHT = 350;

  /**
   * Looks for a frame on this share whose folder path is the empty string, the share root, and
   * brings it to the front; otherwise builds a new frame at the root. The share is matched by
   * reference, so a share looked up again as a different object gets a new frame.
   */
  public static FileBrowserFrame findFrame(ShareItem connection)
  {
    // Reuse a frame already showing the root of this share
    for(int i = 0; i < openFrames.size(); i++)
    {
      FileBrowserFrame frame = (FileBrowserFrame)openFrames.elementAt(i);
      if(frame.connection == connection && frame.currentFolder.getPath() == "")
      {
        frame.toFront();
        return frame;
      }
    }

    FileBrowserFrame frame = new FileBrowserFrame(connection, "");
    frame.show();
    return frame;
  }

  /**
   * Registry of open frames: the constructor appends each frame and close removes it, and the
   * static refresh, reload and lookup methods scan it.
   */
  private static Vector openFrames = new Vector(10);
  private ShareItem connection;
  /**
   * Folder whose children fill the list; replaced only through setFolder, and also read by
   * background threads such as the thumbnail loop.
   */
  private WebDiskFileInfo currentFolder;
  private JPanel contentPanel;
  private GridBagLayout mainLayout;
  private RoundedBorderPanel mainPane;
  private GridBagLayout mainPaneLayout;
  private AntialiasedLabel titleLabel;
  private CustomButton parentButton;
  private CustomButton deleteButton;
  private CustomButton newFolderButton;
  private CustomButton renameButton;
  private AntialiasedLabel pathLabel;
  private JScrollPane listScrollPane;
  private DraggableList fileList;
  
  private JPanel buttonPanel;
  private CustomButton propertiesButton;
  private CustomButton downloadButton;
  private CustomButton closeButton;

  private RadioPopupButton viewModeSelector;
  /**
   * Raised while a background delete or rename runs; actionPerformed then ignores the delete and
   * rename buttons so a second dialog is not started.
   */
  private boolean loading = false;
  /**
   * When true the slide show button and menu entry are offered; F8 toggles it at run time.
   */
  public boolean extendedMode = false;

  /**
   * Last non-photo list mode the user picked (0 or 1); computeViewMode falls back to it when a
   * folder holds too few images.
   */
  private int viewMode = 0;

  /**
   * Cycles 0 to 4 so each new frame is shifted a further 32 pixels down and right from the screen
   * centre, then wraps back to the centre.
   */
  private static int cascadeIndex = 0;

  public FileBrowserFrame(ShareItem connection, String initialPath)
  {
    super("", new Dimension(WIDTH, HEIGHT), UserPreferences.WEB_DISK_FRAME);
    this.connection = connection;
    // Registering as a device listener lets refreshSession run when devices change, so the frame
    // can close if its share disappears.
    DeviceManager.getUserInstance().addListener(this);

    setIconImage(UiTheme.getAppIcon());

    // Set Parent
    WebDiskFileInfo.setParentComponent(this);
    
    // Set title
    setTitle(connection.getParent().getDisplayName() + "-" + connection.getName());    

    // Construct Elements
    buildLayout(initialPath);
    fileList.setListener(this);

    // Set Listners
    addWindowListener(this);

    // Show Frame
		pack();
    UiStyles.centerWindow(this);
    // Example: a frame built while cascadeIndex is 2 lands 64 pixels right of and below the
    // centred position; five frames later the offset is back to 0.
    setLocation(getLocation().x + cascadeIndex * 32, getLocation().y + cascadeIndex * 32);
    cascadeIndex = (cascadeIndex + 1) % 5;
    show();

    // Added last, so a frame appears in openFrames only after its layout and first listing are
    // complete.
    openFrames.addElement(this);
  } // Constructor

  private void buildLayout(String initialPath)
  {
    // Create The Base Layout
    mainLayout = new GridBagLayout();
    contentPanel = new JPanel(mainLayout);
    contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));

    // Build Main Panel
    buildMainPanel(initialPath);

    // Set to ContentPane
    setContentPane(contentPanel);
  } // buildLayout()

  /**
   * Builds the rounded panel with title, toolbar, list, path label and bottom bar in grid rows 0
   * to 4. The order matters: the toolbar must exist before navigateTo because refreshListing
   * enables parentButton and setFolder sets viewModeSelector, while listScrollPane and
   * propertiesButton are still null at that point, which setFolder tolerates.
   */
  private void buildMainPanel(String initialPath)
  {
    // Create Main Panel
    mainPaneLayout = new GridBagLayout();
    mainPane = new RoundedBorderPanel(mainPaneLayout, 20);

    // Create The Labels and Scroll Pane
    titleLabel = new AntialiasedLabel(UiStrings.webDiskFrameBlurb, UiTheme.fontSlot13, 2);
    buildToolbar();
    fileList = new DraggableList();
    fileList.addListSelectionListener(FileBrowserFrame.this);
    pathLabel = new AntialiasedLabel(UiStrings.empty, UiTheme.fontSlot4, 2);

    // Loads the first folder before the scroll pane and bottom bar exist, so on this first call
    // setFolder's scroll reset fails quietly and its propertiesButton step is skipped.
    navigateTo(initialPath);
    listScrollPane = new JScrollPane(fileList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    listScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    listScrollPane.setVerticalScrollBar(new AutoScrollBar(JScrollBar.VERTICAL));
    listScrollPane.setHorizontalScrollBar(new AutoScrollBar(JScrollBar.HORIZONTAL));
    listScrollPane.getVerticalScrollBar().setUnitIncrement(5);
    listScrollPane.setOpaque(false);
    listScrollPane.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot22));

    // Add Items to the Main Pane
    mainPane.add(titleLabel);
    mainPane.add(listScrollPane);
    mainPane.add(pathLabel);

    // Layout the Main Pane
    mainPaneLayout.setConstraints(titleLabel, new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
    // Row 2 takes all extra height (weighty 100), so resizing the window grows only the list.
    mainPaneLayout.setConstraints(listScrollPane, new GridBagConstraints(0, 2, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
    mainPaneLayout.setConstraints(pathLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));

    buildBottomBar();

    // Add Main Pane to the Content Pane
    contentPanel.add(mainPane);
    mainLayout.setConstraints(mainPane, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
    // Key listeners go on the list and the toolbar and bottom buttons so F5 and F8 work whichever
    // of them has focus.
    fileList.addKeyListener(this);
    parentButton.addKeyListener(this);
    viewModeSelector.addKeyListener(this);
    deleteButton.addKeyListener(this);
    newFolderButton.addKeyListener(this);
    renameButton.addKeyListener(this);
    closeButton.addKeyListener(this);
    downloadButton.addKeyListener(this);
  } // buildMainPanel()

  /**
   * Builds the top toolbar in row 1. buttonPanel is reused: after buildBottomBar runs it refers to
   * the bottom bar instead.
   */
  private void buildToolbar()
  {
    // Create The Button Panel
    GridBagLayout layout = new GridBagLayout();
    buttonPanel = new JPanel(layout);
    buttonPanel.setOpaque(false);
    buttonPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, mainPane.getBackground().darker()));

    // Build Buttons
    parentButton = new CustomButton(UiStrings.empty, UiStrings.buttonUp, UiTheme.fontSlot4, Icons.upIcon);
    deleteButton = new CustomButton(UiStrings.empty, UiStrings.buttonDelete, UiTheme.fontSlot4, Icons.deleteFolderIcon);
    newFolderButton = new CustomButton(UiStrings.empty, UiStrings.buttonNew, UiTheme.fontSlot4, Icons.newFolderIcon);
    renameButton = new CustomButton(UiStrings.empty, UiStrings.buttonRename, UiTheme.fontSlot4, Icons.renameIcon);

    viewModeSelector = new RadioPopupButton(UiStrings.empty, UiStrings.buttonViewMode, UiTheme.fontSlot4, Icons.viewModeIcon);
    // Selector entries are photos, icons and list at indices 0, 1 and 2; toViewMode(1) gives 2, so
    // the list entry starts selected.
    viewModeSelector.setItems(new StringKey[]{UiStrings.viewModePhotos, UiStrings.viewModeIcons, UiStrings.viewModeList}, toViewMode(1));

    // Up, delete and rename start disabled; refreshListing and valueChanged enable them once there
    // is a parent folder or a selection.
    parentButton.setEnabled(false);
    deleteButton.setEnabled(false);
    renameButton.setEnabled(false);

    parentButton.addActionListener(this);
    viewModeSelector.addActionListener(this);
    deleteButton.addActionListener(this);
    newFolderButton.addActionListener(this);
    renameButton.addActionListener(this);

    buttonPanel.add(parentButton);
    buttonPanel.add(viewModeSelector);
    buttonPanel.add(deleteButton);
    buttonPanel.add(newFolderButton);
    buttonPanel.add(renameButton);

    // Layout Buttons
    layout.setConstraints(parentButton, new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    layout.setConstraints(viewModeSelector, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    layout.setConstraints(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    layout.setConstraints(newFolderButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    layout.setConstraints(renameButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // Layout The Button Panel
    mainPane.add(buttonPanel);
    mainPaneLayout.setConstraints(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
  } // buildToolbar()

  private void buildBottomBar()
  {
    // Create The Button Panel
    FlowLayout layout = new FlowLayout(FlowLayout.RIGHT, 5, 0);
    buttonPanel = new JPanel(layout);
    buttonPanel.setOpaque(false);

    // Build Buttons
    downloadButton = new CustomButton(UiStrings.buttonOpen, UiStrings.buttonOpen, UiTheme.fontSlot4, Icons.openIcon);
    closeButton = new CustomButton(UiStrings.buttonCancel, UiStrings.buttonCancel, UiTheme.fontSlot4, Icons.cancelIcon);    
    propertiesButton = new CustomButton(UiStrings.slideShow, UiTheme.fontSlot4);

    downloadButton.setEnabled(false);

    downloadButton.addActionListener(this);
    closeButton.addActionListener(this);
    propertiesButton.addActionListener(this);

    buttonPanel.add(propertiesButton);    
    buttonPanel.add(downloadButton);
    buttonPanel.add(closeButton);
    
    // extendedMode is still false during construction, so the slide show button starts hidden
    // until F8 turns it on.
    propertiesButton.setVisible(extendedMode);

    // Layout The Button Panel
    mainPane.add(buttonPanel);
    mainPaneLayout.setConstraints(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 100.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 10, 10), 0, 0));
  } // buildBottomBar()

  // Public Methods
  public static void refreshAll()
  {
    // Closes every open frame; iterating from the end keeps the remaining indices valid while
    // close removes entries from openFrames.
    for(int i = openFrames.size() - 1; i >= 0; i--)
    {
      ((FileBrowserFrame)openFrames.elementAt(i)).close();
    }
  }

  /**
   * Closes each frame whose current folder is this exact object, as deleteItem does for a deleted
   * folder; it iterates backwards for the same reason as refreshAll.
   */
  public static void refreshFolder(WebDiskFileInfo item)
  {
    for(int i = openFrames.size() - 1; i >= 0; i--)
    {
      FileBrowserFrame frame = (FileBrowserFrame)openFrames.elementAt(i);
      if(frame.currentFolder == item)
        frame.close();
    }
  }

  /**
   * Re-lists every frame showing this folder. Callers run on TimerManager threads, so the rebuild
   * is queued on the Swing event thread with invokeLater; frame is final so the anonymous Runnable
   * can capture it.
   */
  public static void reloadFolder(WebDiskFileInfo item)
  {
    for(int i = openFrames.size() - 1; i >= 0; i--)
    {
      final FileBrowserFrame frame = (FileBrowserFrame)openFrames.elementAt(i);
      if(frame.currentFolder == item)
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            frame.refreshListing();
          }
        });
    }
  }

  /**
   * Collects, without changing anything, the frames whose current folder is this exact object.
   */
  public static Vector framesFor(WebDiskFileInfo item)
  {
    Vector frames = new Vector(2);
    for(int i = 0; i < openFrames.size(); i++)
    {
      FileBrowserFrame frame = (FileBrowserFrame)openFrames.elementAt(i);
      if(frame.currentFolder == item)
        frames.addElement(frame);
    }

    return frames;
  }

  // Listener Implemenations
  public JMenuItem[] getMenuItems(Object target, int x)
  {
    ThemedMenuItem slideShow = null;
    ThemedMenuItem open = new ThemedMenuItem(UiStrings.webDiskFrameOpen, UiTheme.fontSlot4);

    ThemedMenuItem delete = new ThemedMenuItem(UiStrings.webDiskFrameDelete, UiTheme.fontSlot4);
    ThemedMenuItem rename = new ThemedMenuItem(UiStrings.webDiskFrameRename, UiTheme.fontSlot4);
    ThemedMenuItem newFolder = new ThemedMenuItem(UiStrings.webDiskFrameCreateNewFolder, UiTheme.fontSlot4);
    
    if (extendedMode) slideShow = new ThemedMenuItem(UiStrings.slideShow, UiTheme.fontSlot4);

    if(target == null)
    {
      open.setEnabled(false);
      delete.setEnabled(false);
      rename.setEnabled(false);
      if (extendedMode) slideShow.setEnabled(false);
    }
    else
    {
     // With a target, the slide show entry is enabled only when hasIncompleteItems finds a child
     // whose isNonImage is false.
     if (extendedMode) slideShow.setEnabled(hasIncompleteItems());
    }

    if (extendedMode)
      return new ThemedMenuItem[] {open, delete, rename, newFolder, slideShow};
    else
      return new ThemedMenuItem[] {open, delete, rename, newFolder};
  }

  /**
   * Returns true at the first child of the current folder whose isNonImage reports false, and
   * false when there is none or no listing at all.
   */
  public boolean hasIncompleteItems()
  {
    WebDiskFileInfo[] children = currentFolder.children; // null: no answer, an empty folder
    for(int i = 0; children != null && i < children.length; i++)
    {
      WebDiskFileInfo item = children[i];
      if(!item.isNonImage())
        return true;
    }

    return false;
  }

  /**
   * Dispatches a context menu choice on the item the menu was opened for; action 3 ignores the
   * target and creates a folder in the current one.
   */
  public void onMenuAction(JMenuItem src, int action, Object target, int x)
  {
    System.out.println("Notified: " + action);

    WebDiskFileInfo item = (WebDiskFileInfo)target;
    switch(action)
    {
      case 0: // open
        activateItem(item);
        break;

      case 1: // delete
        deleteInBackground(item);
        break;

      case 2: // rename
        renameInBackground(item);
        break;

      case 3: // create folder
        createFolder();
        break;

      case 4: // slide show
        // A non-image target starts the slide show at the folder's beginning, while an image
        // target is passed on so the show can start there.
        if(item.isNonImage())
          new SlideShowFrame(currentFolder);
        else
          new SlideShowFrame(currentFolder, item);
        break;
    }
  }

  /**
   * A right-button press selects the row under the pointer so the context menu and toolbar act on
   * it.
   */
  public void onDragStart(Object target, int x, int mouse)
  {
    if(mouse == MouseEvent.BUTTON3)
      fileList.setSelectedIndex(x);
  }

  /**
   * Only a left-button release opens the item: a folder is entered, a file is downloaded and
   * launched.
   */
  public void onDragEnd(Object target, int x, int mouse)
  {
    if(mouse != MouseEvent.BUTTON1)
      return;

    activateItem((WebDiskFileInfo)target);
  }

  // Folder Navigation and Transfers
  private WebDiskFileInfo pendingItem;
  /**
   * Schedules activateItem on a TimerManager thread, passing the item through pendingItem.
   */
  private void openInBackground(WebDiskFileInfo item)
  {
    pendingItem = item;
    Runnable target = new Runnable() 
    {
      public void run() { activateItem(pendingItem); }
    }; 
    TimerManager.getInstance().schedule(target);
  } // openInBackground

  /**
   * Items whose isListed is true are entered in this frame as folders; anything else is downloaded
   * and opened by the operating system on a background thread.
   */
  private void activateItem(WebDiskFileInfo item)
  {
    if(item.isListed())
      setFolder(item);
    else
      openFileInBackground(item);
  } // activateItem


  /**
   * Request modes passed to requestThumbnails on the first pass and on every later pass of
   * loadThumbnails.
   */
  public static final int THUMB_FIRST_MODE = 3;
  public static final int THUMB_NEXT_MODE = 6;
  /**
   * Fetches 96 by 96 thumbnails for the current folder on a TimerManager thread, repainting the
   * list after each batch so thumbnails appear as they arrive.
   */
  private void loadThumbnails()
  {
    Thread thumbnailThread = new Thread() 
    {
      public void run() 
      {
        boolean firstMode = true;
        int outstanding;
        // Path captured once so the loop stops as soon as setFolder switches this frame to a
        // folder with another path.
        String folderPath = currentFolder.getPath();
        
        // Keep requesting until nothing is outstanding or the folder changed
        do
        {
          int requestMode = firstMode ? THUMB_FIRST_MODE : THUMB_NEXT_MODE;
          outstanding = currentFolder.requestThumbnails(requestMode, 96, 96);
          fileList.repaint();
          firstMode = false;
        }
        while(outstanding > 0 && folderPath.equals(currentFolder.getPath()));
      } // run()
    }; 
    TimerManager.getInstance().schedule(thumbnailThread);
  } // loadThumbnails

  /**
   * Downloads and launches the item on a TimerManager thread, since openWithSystem may loop over a
   * whole download before it returns.
   */
  private void openFileInBackground(WebDiskFileInfo item)
  {
    pendingItem = item;
    Runnable target = new Runnable() 
    {
      public void run() { openWithSystem(pendingItem); }
    }; 
    TimerManager.getInstance().schedule(target);
  } // openFileInBackground

  /**
   * Opens a local copy of the item with the desktop's default program. A copy already watched by
   * FileChangeWatcher is reused; otherwise downloadFile fetches one with a progress monitor.
   * Returns false when no local file could be had or launching threw.
   */
  private boolean openWithSystem(WebDiskFileInfo item)
  {
    String path = FileChangeWatcher.getInstance().getWatchedPath(item);
    if(path == null)
      path = downloadFile(item, true, this);

    if(path == null)
      return false;

    System.out.println("Opening: " + path);

    try
    {
      // Chooses the launcher from os.name: names containing WIN together with a 9 or " ME" use the
      // command interpreter's start, other names with WIN use rundll32, and names containing MAC
      // use open.
      String osname = System.getProperty("os.name").toUpperCase();
      System.out.println("Property of os.name: " + osname);
      if(osname.indexOf("WIN") != -1)
      {
        if(osname.indexOf("9") != -1 || osname.indexOf(" ME") != -1) 
               // Windows 9x
          Runtime.getRuntime().exec("Command /C start \""+path+"\"");
        else   // All other windows versions.
          Runtime.getRuntime().exec("rundll32 SHELL32.dll, ShellExec_RunDLL "+path);
      }
      else if(osname.indexOf("MAC") != -1)
      {
        Runtime.getRuntime().exec(new String[] {"open", path});
      }
    } catch(Exception e){ return false; }

    return true;
  }

  // Delete Method
  private void deleteInBackground(WebDiskFileInfo item)
  {
    // Runs deleteItem on a TimerManager thread with loading raised, so toolbar clicks on delete
    // and rename are ignored until it returns.
    pendingItem = item;
    Runnable target = new Runnable()
    {
     public void run()
     {
      loading = true;
      deleteItem(pendingItem);
      loading = false;
     }
    };
    TimerManager.getInstance().schedule(target);
  }

  /**
   * Refuses to delete a listed item that still has children, then asks for confirmation naming the
   * item. After deleting, frames that show the deleted folder are closed and frames showing its
   * parent are re-listed.
   */
  private void deleteItem(WebDiskFileInfo item)
  {
    if (item.isListed()) {
      WebDiskFileInfo[] children = item.getChildren();
      if (children != null && children.length > 0) {
        Dialogs.showKeyedMessage(this, 
                         UiStrings.webDiskFrameDeleteOnlyFoldersBody,
                         UiStrings.webDiskFrameErrorTitle, JOptionPane.ERROR_MESSAGE);
        return; //don't allow deleting folders with children
      }
    }

    if(Dialogs.showTitledYesNo(this,
                  new ResolvedName(UiStrings.getFormattedString(UiStrings.webDiskFrameConfirmDeleteBody,
                                                             "FILE_NAME", item.getName())),
                  UiStrings.webDiskFrameConfirmDeleteTitle,
                  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    {
      item.delete();
      refreshFolder(item);
      reloadFolder(item.getParent());
    }
  }

  // Rename Method
  private void renameInBackground(WebDiskFileInfo item)
  {
    // Same pattern as deleteInBackground: renameItem runs on a TimerManager thread with loading
    // raised.
    pendingItem = item;
    Runnable target = new Runnable()
    {
      public void run()
      {
        loading = true;
        renameItem(pendingItem);
        loading = false;
      }
    };
    TimerManager.getInstance().schedule(target);
  }

  /**
   * Asks for a new name prefilled with the current one; cancel returns null and ends here. The
   * trimmed name is refused, each time with its own error dialog, if it holds any of / \ : * ? < >
   * " |, is empty, or matches a sibling ignoring case. Example: "  Holiday.jpg " becomes
   * "Holiday.jpg" and fails only if another child already has that name in any case.
   */
  private void renameItem(WebDiskFileInfo item)
  {
    String newName = (String)Dialogs.showInputDialog(this, 
                                  UiStrings.webDiskFrameRenameBody,
                                  UiStrings.webDiskFrameRenameTitle, 
                                  JOptionPane.PLAIN_MESSAGE, null, null, item.getName());
    if(newName == null)
      return;

    newName = newName.trim();
    if(StringUtil.containsAnyChar(newName, "/\\:*?<>\"|"))
    {
      Dialogs.showKeyedMessage(this, 
                    UiStrings.webDiskFrameMayNotIncludeBody, 
                    UiStrings.webDiskFrameErrorTitle, JOptionPane.ERROR_MESSAGE);
      return;
    }

    if(newName.length() == 0)
    {
      Dialogs.showKeyedMessage(this, 
                               UiStrings.webDiskFrameMayNotBeEmptyBody, 
                               UiStrings.webDiskFrameErrorTitle, JOptionPane.ERROR_MESSAGE);
      return;
    }

    if(!isNameAvailable(currentFolder, newName, item))
    {
      Dialogs.showKeyedMessage(this, 
                               UiStrings.webDiskFrameFileExistsBody, 
                               UiStrings.webDiskFrameErrorTitle, JOptionPane.ERROR_MESSAGE);
      return;
    }

    System.out.println("Rename: " + newName);
    item.rename(newName);
    // Re-lists frames showing the renamed item itself and those showing its parent, so both its
    // contents and its entry in the parent update.
    reloadFolder(item);
    reloadFolder(item.getParent());
  }

  /**
   * Scans the folder's children case-insensitively, skipping exclude so an item never clashes with
   * itself: renaming "a.txt" to "A.TXT" is allowed, while renaming "b.txt" to "A.TXT" is refused
   * when "a.txt" exists.
   */
  public boolean isNameAvailable(WebDiskFileInfo folder, String name, WebDiskFileInfo exclude)
  {
    WebDiskFileInfo[] children = folder.getChildren();
    for(int i = 0; i < children.length; i++)
    {
      WebDiskFileInfo item = children[i];
      if(item.equals(exclude))
        continue;
      
      if(item.getName().equalsIgnoreCase(name))
        return false;
    }

    return true;
  }
  
  // Create Folder Method
  private void createFolder()
  {
    String value = (String)Dialogs.showInputDialog(this, 
                                  UiStrings.webDiskFrameChooseNameBody, 
                                  UiStrings.webDiskFrameCreateNewFolder, 
                                  JOptionPane.PLAIN_MESSAGE, null, null, 
                                  UiStrings.getString(UiStrings.webDiskFrameNewFolder).toString());

    if(value == null)
      return;

    WebDiskFileInfo item = currentFolder.getChild(value);
    if(item == null)
    {
      Dialogs.showKeyedMessage(this, UiStrings.webDiskFrameCouldNotCreateBody, 
                                     UiStrings.webDiskFrameErrorTitle, 
                                     JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      reloadFolder(currentFolder);
    }
  } // createFolder()

  /**
   * Supplies the dragged row as a local file for dragging out. The index is applied to
   * getChildren, whose array refreshListing sorted into list order. Folders return null so nothing
   * is dragged; files reuse a watched copy or are downloaded on the spot with a ProgressWindow,
   * and a failed download yields null.
   */
  public Transferable getTransferable(Object target, int index)
  {
    WebDiskFileInfo item = currentFolder.getChildren()[index];

    // Don't download at this time.
    if(item.isListed())
      return null;

    // Try Cached
    String path = FileChangeWatcher.getInstance().getWatchedPath(item);
    if(path == null)
      path = downloadFile(item, false, this);

    if(path == null)
      return null;

    // Create File
    File file = new File(path);
    return new FileTransferable(file);
  } // getTransferable()

  /**
   * Accepts a drop only if it offers a Java file list, the one flavor extractFiles reads.
   */
  public boolean canDrop(Transferable t, Object target, int x)
  {
    if(!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
      return false;

    return true;
  } // canDrop()

  /**
   * Copies the dropped file list into an array; any failure while reading or casting the transfer
   * data yields null, which drop treats as nothing to do.
   */
  private File[] extractFiles(Transferable t)
  {
    try
    {
      List list = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
      File[] output = new File[list.size()];
      for(int i = 0; i < list.size(); i++)
      {
        output[i] = (File)list.get(i);
      }
      return output;
    }
    catch(Exception e)
    {
    }

    return null;
  }

  /**
   * Used both to guard drops into the current folder and, in downloadFile, to decide whether a
   * local copy is marked read-only or watched for changes.
   */
  public static boolean isWritable(WebDiskFileInfo item)
  {
    if(item.isReadable()) return false;
    if(item.isWritable()) return false;

    return SharePermissions.isAccessAllowed(item.getSession().getId(), 11);
  }

  public boolean isCurrentWritable()
  {
    return isWritable(currentFolder);
  }

  /**
   * Uploads dropped files into the current folder. The whole drop is refused with a message when
   * the folder is not writable or when any dropped entry is a directory. A file whose name is not
   * yet in the folder is uploaded at once; one that already exists is uploaded only after the user
   * confirms replacing it.
   */
  public void drop(Transferable t, Object target, int x)
  {
    if (!isCurrentWritable())
    {
      Dialogs.showKeyedMessage(this, UiStrings.webDiskFrameNoWritePermissionBody,
                                     UiStrings.webDiskFrameErrorTitle, JOptionPane.ERROR_MESSAGE);
      return;
    }

    File[] files = extractFiles(t);
    if(files == null)
      return;
    
    boolean isDir = false;
    for(int i = 0; i < files.length; i++)
    {
      if(files[i].isDirectory())
        isDir = true;
    }
    
    if (isDir) 
    {
      Dialogs.showKeyedMessage(this, UiStrings.webDiskFrameNoDirectoryDragBody,
                                     UiStrings.webDiskFrameErrorTitle, JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    for(int i = 0; i < files.length; i++)
    {
      File file = files[i];
      if(file.isDirectory())
        continue;
      
      System.out.println("Processing Files: " + file.getAbsolutePath());

      if(!currentFolder.hasChild(file) ||
         Dialogs.showTitledYesNo(FileBrowserFrame.this, 
              new ResolvedName(UiStrings.getFormattedString(UiStrings.webDiskFrameConfirmReplaceBody,
                                                          "FILE_NAME", file.getName())),
              UiStrings.webDiskFrameConfirmReplaceTitle,
              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        new UploadTask(currentFolder, file);
    }
  } // drop()

  /**
   * One upload, scheduled on TimerManager by its own constructor, so creating it is enough to
   * start it. run adds or replaces the child for the file and re-lists frames showing that child's
   * parent.
   */
  class UploadTask implements Runnable
  {
    private WebDiskFileInfo targetFolder;
    private File sourceFile;
    public UploadTask(WebDiskFileInfo targetFolder, File sourceFile)
    {
      this.targetFolder = targetFolder;
      this.sourceFile = sourceFile;
      TimerManager.getInstance().schedule(this);
    }

    public void run()
    {
      WebDiskFileInfo item = targetFolder.getOrAddChild(sourceFile);
      reloadFolder(item.getParent());
    }
  }

  // Private Class to compare items by folder 
  private class FolderFirstComparator implements Comparator 
  {
    /**
     * Orders listed items (folders) before all others, and otherwise by name ignoring case.
     * Example: folder "zeta" sorts before file "Alpha.txt", and "alpha.txt" before "Beta.txt".
     */
    public int compare(Object a, Object b)
    {
      WebDiskFileInfo ia = (WebDiskFileInfo)a;
      WebDiskFileInfo ib = (WebDiskFileInfo)b;
      
      if(ia.isListed() && !ib.isListed())
        return -1;

      if(ib.isListed() && !ia.isListed())
        return 1;

      return ia.getName().compareToIgnoreCase(ib.getName());
    }
  }

  // Listener
  public void actionPerformed(ActionEvent event)
  {
    // Selected row read up front for delete, rename and open; -1 means no selection, and those
    // buttons then do nothing.
    int index = fileList.getSelectedIndex();
    //Parent-Button
    if(event.getSource() == parentButton)
       goToParent();
    // Maps the selector index to a list mode: 1 (icons) gives mode 0, 2 (list) gives mode 1, and 0
    // (photos) keeps the default 2. viewMode records only the non-photo choices so computeViewMode
    // can return to them, and entering photo mode starts thumbnail loading.
    if(event.getSource() == viewModeSelector)
    {
      int selection = viewModeSelector.getSelectedIndex();
      int mode = 2;
      if (selection == 1) 
      {
        mode = 0; 
        viewMode = 0;
      }
      if (selection == 2) 
      {
        mode = 1;
        viewMode = 1;
      }

      fileList.setMode(mode);
      if(fileList.getMode() == 2)
        loadThumbnails();
    }
    else if(event.getSource() == deleteButton)
    {
	  if(loading) return;
      if(index != -1)
        deleteInBackground((WebDiskFileInfo)fileList.getListModel().getElementAt(index));
    }
    else if(event.getSource() == newFolderButton)
    {
      createFolder();
    }
	else if(event.getSource() == renameButton)
	{
    if(loading) return;
    if(index != -1)
			renameInBackground((WebDiskFileInfo)fileList.getListModel().getElementAt(index));
	}
	else if(event.getSource() == downloadButton)
	{
	  if(index != -1)
	    activateItem((WebDiskFileInfo)fileList.getListModel().getElementAt(index));
	}
	else if(event.getSource() == closeButton)
	{
	  close();
	}
	else if(event.getSource() == propertiesButton)
	{
    new SlideShowFrame(currentFolder);
	}
  } // actionPerformed()

  /**
   * Keeps delete, rename and open in step with the selection. With a selection, the delete icon
   * shows a folder or a file symbol depending on whether the lowest selected item is listed.
   */
  public void valueChanged(ListSelectionEvent event)
  {
    if(fileList.getSelectedIndex() == -1)
    {
      downloadButton.setEnabled(false);
      deleteButton.setEnabled(false);
      renameButton.setEnabled(false);
    }
    else
    {
      downloadButton.setEnabled(true);
      renameButton.setEnabled(true);
      int index = fileList.getSelectedIndex();

      WebDiskFileInfo selectedItem = (WebDiskFileInfo)fileList.getListModel().getElementAt(index);
      if(selectedItem.isListed())
        deleteButton.setIcon(Icons.getIcon(Icons.deleteFolderIcon));
      else
        deleteButton.setIcon(Icons.getIcon(Icons.deleteFileIcon));
      
      deleteButton.setEnabled(true);
    }
  } // valueChanged()

  /**
   * Opens the path on this frame's share and shows it; the empty path is the share root.
   */
  public void navigateTo(String path)
  {
    setFolder(WebDiskFileInfo.open(connection, path));
  }

  // Maps a list mode to the index of its entry in the view mode selector
  private int toViewMode(int mode)
  {
    // Example: list mode 0 gives selector index 1, mode 1 gives 2, mode 2 (photos) gives 0, and
    // any other mode gives -1.
    switch (mode)
    {
      case 0 : return 1;
      case 1 : return 2;
      case 2 : return 0;
    }
    return -1;
  }
  
  /**
   * Makes folder current and rebuilds what depends on it: the listing, the computed list mode, the
   * scroll position back at the top, the slide show button, the selector index, and thumbnails
   * when photo mode is chosen.
   */
  public void setFolder(WebDiskFileInfo folder)
  {
    currentFolder = folder;
    refreshListing();

    // Update the view based on the current folder
		int mode = computeViewMode();
    fileList.setMode(mode);

    try
    {
      // Scrolls back to the top; during the first call from buildMainPanel listScrollPane is still
      // null and the exception is swallowed here.
      listScrollPane.getVerticalScrollBar().setValue(0);
    }
    catch(Exception e)
    {
    }

	  if(propertiesButton != null)
			propertiesButton.setEnabled(hasIncompleteItems());

    viewModeSelector.setSelectedIndex(toViewMode(mode));
    if(mode == 2)
      loadThumbnails();
  } // setFolder()

	/**
	 * Picks photo mode 2 when more than a third of the children have .JPG, .GIF or .PNG anywhere
	 * in their upper-cased name, otherwise the user's last viewMode. Example: 10 children with 4
	 * images give 12 > 10, photo mode; with 3 images 9 > 10 fails. An empty or unlisted folder
	 * gives 0 > 0 and keeps viewMode.
	 */
	public int computeViewMode()
	{
		WebDiskFileInfo[] children = currentFolder.children; // as refreshListing fetched it
		if(children == null)
			children = new WebDiskFileInfo[0]; // no answer: an empty folder

		// Determine the List Mode
		int imageCount = 0;
		for(int i = 0; i < children.length; i++)
		{
			WebDiskFileInfo item = children[i];
			boolean isImage = false;
			isImage = item.getName().toUpperCase().indexOf(".JPG") != -1;
			isImage |= item.getName().toUpperCase().indexOf(".GIF") != -1;
			isImage |= item.getName().toUpperCase().indexOf(".PNG") != -1;
			if (isImage) imageCount++;
		}

		// Use photo mode if more than a third of files are photos
		if(imageCount*3 > children.length)
			return 2;
		else
			return viewMode;
	}

  /**
   * Moves up one level; parentButton is disabled at the root, where the path is empty.
   */
  public void goToParent()
  {
    setFolder(currentFolder.getParent());
  }

  /**
   * Rebuilds the list for currentFolder while keeping the selection. Selected items are collected
   * before the model is cleared, the children are sorted folders first, and each child equal to a
   * previously selected item is selected again at its new row. Example: a file selected at row 3
   * that sorts to row 5 after an upload is reselected at row 5.
   */
  private void refreshListing()
  {
    // Handle top levels
    parentButton.setEnabled(currentFolder.getPath().length() != 0);

    // Update Labels
    String path = UiStrings.getFormattedString(UiStrings.webDiskFrameCurrentLocation, 
                            "LOCATION", StringUtil.replaceAll(connection.getName() + currentFolder.getPath(), "/", "\\"));
    // The location joins the share name and folder path and turns forward slashes into
    // backslashes; share "Docs" with path "/a/b" shows "Docs\a\b".
    pathLabel.setText(path);

    // Create a list of selected objects
    int[] selectedIndices = fileList.getSelectedIndices();
    int selectedCount = selectedIndices == null ? 0 : selectedIndices.length;
    Vector selectedItems = new Vector(selectedCount);

    for(int i = 0; i < selectedCount; i++)
      selectedItems.addElement(fileList.getListModel().getElementAt(selectedIndices[i]));

    // Update the List
    fileList.getListModel().removeAllElements();

    WebDiskFileInfo[] children = currentFolder.getChildren();
    if(propertiesButton != null)
      propertiesButton.setEnabled(hasIncompleteItems());
    // With no listing the list stays empty and the old selection is lost; the error goes only to
    // standard output.
    if(children == null)
    {
      System.out.println("Error: Unable to fetch directory listing device=" + currentFolder.getSession().getName() + " dir=" + currentFolder.getPath());
      return;
    }
    synchronized(currentFolder) // an upload's or delete's insertChild/removeChild copies this array
    {
      Arrays.sort(children, new FolderFirstComparator());
    }

    // Apply the Changes
    IntVector newSelection = new IntVector(selectedCount);
    for(int i = 0; i < children.length; i++)
    {
      WebDiskFileInfo current = children[i];
      fileList.getListModel().addElement(current);
      if(selectedItems.indexOf(current) != -1)
        newSelection.add(i);
    }
    
    if(newSelection.size() > 0)
      fileList.setSelectedIndices(newSelection.getArray());

  } // refreshListing()

  /**
   * Downloads the item into a new temp file and returns its absolute path, or null when a chunk
   * request fails, the user cancels or an IO error occurs. With launchExternal a transfer monitor
   * is shown, otherwise a ProgressWindow. A writable item's copy is registered with
   * FileChangeWatcher so later opens reuse it; other copies are marked read-only.
   */
  private static String downloadFile(WebDiskFileInfo item, boolean launchExternal, Component progressParent)
  {
    ProgressListener2 progressWindow = null;

    // Create the progress display
    if(launchExternal)
      progressWindow = TransferProgressMonitor.startSingle(progressParent, 1, item);
    else
      progressWindow = new ProgressWindow(item);

    try
    {
      // Create The Output Stream
      File uniqueFile = uniqueTempFile(item.getName());
      uniqueFile.deleteOnExit();
      FileOutputStream out = new FileOutputStream(uniqueFile);

      // Determine the Chunk Information
      long size = item.getSize();
      // Ceiling division into CHUNK_SIZE pieces. Example: 300000 bytes give (300000 + 131071) /
      // 131072 = 3 chunks covering 0-131072, 131072-262144 and 262144-300000, the last clamped to
      // size; a zero-byte item gives 0 chunks and an empty file.
      int totalChunks = (int)((size + FileBrowserFrame.CHUNK_SIZE - 1) / FileBrowserFrame.CHUNK_SIZE);

      // Write Chunks
      long callID = new Random().nextLong();
      for(int i = 0; i < totalChunks; i++)
      {
        // Start the Chunk
        long start = (long) i * FileBrowserFrame.CHUNK_SIZE;
        long end = start + FileBrowserFrame.CHUNK_SIZE;
        end = end > size ? size : end;

        // Wait for completion
        while(item.getBytesTransferred() < end)
        {
          // Requests are repeated until the item reports bytes up to this chunk's end as received;
          // a single false from requestChunk aborts the whole download.
          if(!item.requestChunk(callID))
          {
            System.out.println("WebDiskFrame: Error: couldn't get content");
            if(progressWindow != null)
              progressWindow.close();
            return null;
          }
        }

        // Write Buffer
        byte[] buffer = item.readCache(start, (int)(end - start));
        // Each chunk is read from the item's cache by offset and written in order, so the file
        // grows strictly front to back.
        out.write(buffer);

        // Cancel is checked only between chunks, so the current chunk is always written first.
        if(progressWindow != null && progressWindow.isCanceled())
        {
          progressWindow.close();
          return null;
        }
        else if(progressWindow != null)
        {
          progressWindow.updateProgress(item, end);
        }
      }

      // Close the Stream
      out.close();

      // Read-only copies are not watched for changes
      String path = uniqueFile.getAbsolutePath();
      if (!isWritable(item))
        uniqueFile.setReadOnly();
      else
        FileChangeWatcher.getInstance().watch(item, path);
      if(progressWindow != null)
        progressWindow.close();
      return path;
    }
    catch(IOException e)
    {
      System.out.println("WebDiskFrame: Caught Exception " + e);
      if(progressWindow != null)
        progressWindow.close();
        return null;
    }
  }

  /**
   * Returns a file that does not exist yet: first the temp dir plus the cleaned name, then the
   * same name inside numbered subdirectories 2, 3 and so on, created as needed, until a free path
   * turns up. Example: if "report.pdf" is taken in the temp dir and in subdirectory 2, the result
   * lies in subdirectory 3.
   */
  private static File uniqueTempFile(String name)
  {
    File file;
    String path;

    name = localFileName(name);
    int i = 1;
    do
    {
      if(i == 1)
        path = WebDiskFileInfo.getTempDir() + name;
      else
      {
        String dir = WebDiskFileInfo.getTempDir() + "MioNet" + i;
        new File(dir).mkdirs();
        path = dir + File.separatorChar + name;
      }

      i++;
      file = new File(path);
    }
    while(file.exists());

    return file;
  } // uniqueTempFile()

  /**
   * Makes a remote name usable as one local file name: slashes and backslashes become underscores,
   * and an empty name, "." or ".." gets a leading underscore. Examples: "a/b.txt" gives "a_b.txt",
   * null gives "_", ".." gives "_..".
   */
  private static String localFileName(String name)
  {
    String local = name == null ? "" : name.replace('/', '_').replace('\\', '_');
    if(local.length() == 0 || local.equals(".") || local.equals(".."))
      local = "_" + local;
    return local;
  } // localFileName()

	// Window Listener
	public void windowClosing(WindowEvent event)
	{
    close();
	}
	
	/**
	 * Disposes the window and unregisters it from device updates and from openFrames; refreshAll,
	 * refreshFolder and refreshSession all end frames through here.
	 */
	public void close()
  {
    dispose();
    DeviceManager.getUserInstance().removeListener(this);
    openFrames.removeElement(this);
  }

  /**
   * Looks the share up again by id in the current device list and closes the frame when it is gone
   * or its parent device is offline. Otherwise connection now holds the fresh object, which
   * findFrame compares by reference.
   */
  public void refreshSession()
  {
    connection = DeviceManager.getUserInstance().getDevices().findById(connection.getId());
	  if(connection == null || !connection.getParent().isOnline())
			close();
	}

  // Key Listener Implemenation
  public void keyPressed(KeyEvent key)
  {
  }

  public void keyTyped(KeyEvent key)
  {
  }

  public void keyReleased(KeyEvent key)
  {
    // F5 clears the folder's stored children, rebuilds the list and repaints it.
    if(key.getKeyCode() == KeyEvent.VK_F5)
    {
      System.out.println("WebDiskFrame: Refreshing");
      currentFolder.setChildren(null);
      refreshListing();
      fileList.repaint();
    }
    
    // F8 flips extendedMode, shows or hides the slide show button and reruns setFolder so the
    // mode, listing and button state follow.
    if(key.getKeyCode() == KeyEvent.VK_F8) //toggle extended mode on the fly
	  {
		  if(extendedMode)
			  extendedMode = false;
		  else
			  extendedMode = true;

		  propertiesButton.setVisible(extendedMode);
		  setFolder(currentFolder);
		  repaint();
	  }
    
  }
  
  // Standard Listeners
  public void windowClosed(WindowEvent event) {}
  public void windowDeactivated(WindowEvent event) {}
  public void windowDeiconified(WindowEvent event) {}
  public void windowIconified(WindowEvent event) {}
  public void windowOpened(WindowEvent event) {}
  public void windowActivated(WindowEvent event) {}

// Accessor Methods Used By The Runnable Classes
  public static WebDiskFileInfo getPendingItem(FileBrowserFrame frame) {return frame.pendingItem;}
  public static void activateItem(FileBrowserFrame frame, WebDiskFileInfo item) {frame.activateItem(item);}
  public static WebDiskFileInfo getCurrentFolder(FileBrowserFrame frame) {return frame.currentFolder;}
  public static DraggableList getFileList(FileBrowserFrame frame) {return frame.fileList;}
  public static boolean openWithSystem(FileBrowserFrame frame, WebDiskFileInfo item)
  {
    return frame.openWithSystem(item);
  }

  public static boolean setLoading(FileBrowserFrame frame, boolean loading)
  {
    // Assigns the flag and returns the value just assigned.
    return frame.loading = loading;
  }

  public static void deleteItem(FileBrowserFrame frame, WebDiskFileInfo item)
  {
    frame.deleteItem(item);
  }

  public static void renameItem(FileBrowserFrame frame, WebDiskFileInfo item)
  {
    frame.renameItem(item);
  }

  /**
   * Download chunk size, 128 KiB or 131072 bytes, used by downloadFile to split transfers and to
   * size the cache reads.
   */
  public static final int CHUNK_SIZE = 1024 * 128;
}
