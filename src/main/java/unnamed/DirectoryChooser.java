/*
 * Builds a directory-only JFileChooser with several of its built-in controls hidden or blanked,
 * and offers chooseDirectory to show it modally and return the chosen path as a string. The
 * constructor reaches into the chooser's child components by index, so those lookups depend on the
 * layout the installed look and feel gives the chooser.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Directory selection dialog based on JFileChooser.
 */

public class DirectoryChooser extends JFileChooser
{

/**
 * Show the dialog.
 *
 * @param  parent - parent for dialog
 *
 * @return the chosen directory or null if the user cancelled the dialog.
 */

public static String chooseDirectory (Component parent)
  {
   DirectoryChooser chooser = new DirectoryChooser();
   int retval = chooser.showChooser (parent);
   // Cancel, closing the dialog or an error all give a value other than APPROVE_OPTION, so each of
   // them returns null.
   if (retval != JFileChooser.APPROVE_OPTION)
     return null;

   File selected = chooser.getSelectedFile();
   if (selected == null)
     return null;
   else
     return selected.toString();
  }

public DirectoryChooser()
  {
   // blank out some of the chooser's controls (sloppy way)

   if (getComponent(2) != null && getComponent(2) instanceof JPanel)
     {
      JPanel chooser = (JPanel) getComponent(2);
      if (chooser.getComponent(2) != null && chooser.getComponent(2) instanceof JPanel)
        {
         JPanel controls = (JPanel) chooser.getComponent(2);
         if (controls.getComponent(2) != null && controls.getComponent(2) instanceof JPanel)
           {
            // hide by making the control blank

            JPanel fileTypePanel = (JPanel) controls.getComponent(0);

            // The placeholder takes the old panel's preferred size, so the layout keeps the same
            // space; being non-opaque, its red background is not painted.
            JPanel clearPanel = new JPanel();
            clearPanel.setOpaque (false);
            clearPanel.setBackground (Color.red);
            clearPanel.setPreferredSize (fileTypePanel.getPreferredSize());

            fileTypePanel.removeAll();
            fileTypePanel.add (clearPanel);
           }
         if (controls.getComponent(2) != null && controls.getComponent(2) instanceof JPanel)
           {
            JPanel fileEntryPanel = (JPanel) controls.getComponent(2);

            JPanel clearPanel2 = new JPanel();
            clearPanel2.setOpaque (false);
            clearPanel2.setBackground (Color.red);
            clearPanel2.setPreferredSize (fileEntryPanel.getPreferredSize());

            fileEntryPanel.removeAll();
            fileEntryPanel.add (clearPanel2);
           }
        }
     }

   // toolbar

   if (getComponent(0) != null && getComponent(0) instanceof JToolBar)
     {
      // setVisible hides these toolbar children but leaves them in place, so the toolbar's
      // component indexes do not shift.
      JToolBar toolbar = (JToolBar) getComponent(0);
      toolbar.getComponent(1).setVisible (false);
      toolbar.getComponent(2).setVisible (false);
      toolbar.getComponent(3).setVisible (false);
      toolbar.getComponent(4).setVisible (false);
     }

   if (getComponent(1) != null)
     getComponent(1).setVisible (false);

   // Without the accept-all filter and with DIRECTORIES_ONLY, only folders can be selected and
   // approved; the tooltip and the title use the same string, and S is the approve button's
   // mnemonic.
   setAcceptAllFileFilterUsed (false);
   setApproveButtonToolTipText (UiStrings.getString  (UiStrings.folderChooserChooseFolder).toString());
   setApproveButtonMnemonic (KeyEvent.VK_S);
   setDialogTitle (UiStrings.getString (UiStrings.folderChooserChooseFolder).toString());
   setMultiSelectionEnabled (false);
   setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);

   // start at the root of drive C

   setCurrentDirectory (new File("C:\\"));
  }

/**
 * Shows the dialog with a custom approve button label.
 */

public int showChooser (Component parent) throws HeadlessException
  {
   // showDialog blocks until the dialog closes and labels the approve button with the share string
   // instead of the default label.
   return super.showDialog (parent, UiStrings.getString (UiStrings.folderChooserShare).toString());
  }

} // end DirectoryChooser
