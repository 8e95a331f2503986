/*
 * Static helpers over Swing and AWT file dialogs that return the chosen path, or null on cancel.
 * The save-style helpers go through a lazily created shared instance, which the non-static inner
 * filter classes need as their enclosing instance. Both filters match files by lowercase extension
 * and keep directories visible.
 */
package unnamed;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileDialogs {
	
	private static FileDialogs instance = null;

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	private static synchronized FileDialogs getInstance() {
		if (instance == null) {
			instance = new FileDialogs();
		}
		return instance;
	}
	
	public static String chooseOpenFile(String title, String lastpath, Component parent) {
		JFileChooser chooser = new JFileChooser(lastpath);
		chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle(title);
        // Despite the method name, only directories can be selected, so the returned path is a
        // folder.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile().getPath();
		} else {
			return null;
		}        
	}	

	public static String chooseSaveFile(String title, String filename, String path, String filetype, String filter, Component parent) {
		return FileDialogs.getInstance().showSaveDialog(title, filename, path, filetype, filter, parent);
	}	
	
	public String showSaveDialog(String title, String filename, String path, String filetype, String filter, Component parent) {
		JFileChooser chooser = new JFileChooser(path);
		chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle(title);
		// Preselects path, separator and filename. Note the argument order below: filter becomes
		// the extension and filetype the description.
		chooser.setSelectedFile(new File(path + File.separatorChar + filename));
        chooser.addChoosableFileFilter(new ExtensionFileFilter(filter, filetype));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile().getPath();
		} else {
			return null;
		}        
	}

	public static String chooseFileWithFrame(String title, String filename, String path, String filetype, String filter, Frame parent) {
		return FileDialogs.getInstance().showFileDialog(title, filename, path, filetype, filter, parent);
	}	
	
	public String showFileDialog(String title, String filename, String path, String filetype, String filter, Frame parent) {
		// FileDialog is modal, so show() blocks until it closes and getFile is read afterwards.
		FileDialog fd = new FileDialog(parent, title, FileDialog.SAVE);
		fd.setFile(filename);
		fd.setDirectory(path);
		fd.setFilenameFilter(new ExtensionFilenameFilter(filter, filetype));
		fd.show();
		String filenameResult = fd.getFile();
		if (filenameResult == null) {
			return null;
		} else {
			// Joins directory and file name by plain concatenation, with no separator inserted.
			return fd.getDirectory() + fd.getFile();
		}
	}	


	class ExtensionFileFilter extends FileFilter {    

		public String extension;
		public String description;

		public ExtensionFileFilter(String extension, String description) {
			this.extension = extension.toLowerCase();
			this.description = description;
		}

		public boolean accept(File f) {
			String ext = "";
			String s = f.getName();
			// i > 0 gives an empty extension for names without a dot and for names whose only dot
			// is first, e.g. ".profile".
			int i = s.lastIndexOf('.');
			if ((i > 0)) {
				ext = s.substring(i+1).toLowerCase();
			}
			// "Notes.TXT" against "txt" is accepted, and a file without an extension is rejected.
			// Directories always pass, so the user can navigate.
			if (!ext.equals("") && !f.isDirectory()) {
				return ext.equals(extension);
			} else {
				return f.isDirectory();
			}
		}

		public String getDescription() {
			// Yields e.g. "Text (*.txt)".
			return description + " (*." + extension + ")";
		}
	};


  class ExtensionFilenameFilter implements FilenameFilter {

	public String extension;
	public String description;

	public ExtensionFilenameFilter(String extension, String description) {
		this.extension = extension.toLowerCase();
		this.description = description;
	}

	public boolean acceptFile(File f) {
		String ext = "";
		String s = f.getName();
		int i = s.lastIndexOf('.');
		if ((i > 0)) {
			ext = s.substring(i+1).toLowerCase();
		}
		if (!ext.equals("") && !f.isDirectory()) {
			return ext.equals(extension);
		} else {
			return f.isDirectory();
		}
	}

	/**
	 * Rebuilds a File from directory and name so the same rule as acceptFile applies.
	 */
	public boolean accept(File directory, String fileName) {
    return acceptFile(new File(directory.toString() + File.separatorChar + fileName));
 }

};

}
