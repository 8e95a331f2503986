/*
 * Builds and shows a modal yes/no dialog that lists the absolute paths of the given files above a
 * free-text message area. Each constructor lays out and shows the dialog itself. Because the
 * dialog is modal, the constructor returns only after it is disposed, so isAccepted and getMessage
 * are read afterwards to learn the user's choice and text.
 */
package unnamed;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;

/** Modal dialog that lists the files to be reported and asks the user for
 * approval and an optional message.  */

public  class ReportDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * Stays false unless the yes button was pressed; pressing no or closing the window both count
     * as a refusal.
     */
    private boolean accepted = false;

    public CustomButton cancelButton;
    public CustomButton okButton;

    /**
     * Holds the optional message; getMessage reads it after the dialog closes, and an untouched
     * area yields an empty string.
     */
    public JTextArea messageArea;

    private static String[] toPaths(File[] files) {
        String[] out = new String[files.length];
        for ( int i=0; i< files.length; i++) {
            out[i] =  files[i].getAbsolutePath();
        }
        return out;
    }
    public boolean isAccepted() {
        return accepted;
    }

    public String getMessage() {
        return messageArea.getText();
    }

    /**
     * Blocks until the user answers, because layout ends by showing this modal dialog.
     */
    public ReportDialog(JDialog parent, File[] file) {
        super(parent, true);
        layout(file);
    }

    public ReportDialog(JFrame parent, File[] file) {
        super(parent, true);
        layout(file);
    }


    public void layout(File[] file) {

        String[] paths = toPaths(file);

        setTitle(UiStrings.getString(UiStrings.reporterApprovalGuiTitle).toString());

        AntialiasedLabel listTitleLabel = new AntialiasedLabel(UiStrings.reporterApprovalGuiListTitle, UiTheme.fontSlot4);
        JList fileList =  new JList(paths);
        okButton = new CustomButton(UiStrings.yes, UiTheme.fontSlot4);
        cancelButton = new CustomButton(UiStrings.no, UiTheme.fontSlot4);

        messageArea = new JTextArea(4,60);
        AntialiasedLabel infoLabel = new AntialiasedLabel(UiStrings.reporterApprovalGuiInfo, UiTheme.fontSlot4);
        AntialiasedLabel approvalLabel = new AntialiasedLabel(UiStrings.reporterApprovalGuiApproval, UiTheme.fontSlot4);
        AntialiasedLabel editTitleLabel = new AntialiasedLabel(UiStrings.reporterApprovalGuiEditTitle, UiTheme.fontSlot4);


        Container c = getContentPane();
        c.setLayout(new GridBagLayout());
        GridBagConstraints cc = GridBagUtils.createDefaultConstraints();
        // Each full-width row advances rowIndex. The yes and no buttons share the last row (row
        // 6), so only the no button's call advances it.
        int rowIndex = 0;
        GridBagUtils.addComponent(listTitleLabel, c, cc, 0, rowIndex++, 2, 1);
        GridBagUtils.addComponent(fileList, c, cc, 0, rowIndex++, 2, 1);
        GridBagUtils.addComponent(infoLabel, c, cc, 0, rowIndex++, 2, 1);
        GridBagUtils.addComponent(editTitleLabel, c, cc, 0, rowIndex++, 2, 1);
        GridBagUtils.addComponent(messageArea, c, cc, 0, rowIndex++, 2, 1);
        GridBagUtils.addComponent(approvalLabel, c, cc, 0, rowIndex++, 2, 1);
        GridBagUtils.addComponent(okButton, c, cc, 0, rowIndex, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.VERTICAL);
        GridBagUtils.addComponent(cancelButton, c, cc, 1, rowIndex++, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.VERTICAL);
        // Only column 0 receives extra width when the dialog is widened.
        GridBagUtils.setColumnWeight(c, 0, 1.0);

        cancelButton.addActionListener(this);
        okButton.addActionListener(this);
        addWindowListener(this);
        // pack sizes the dialog to its components before show, which blocks here until dispose is
        // called.
        pack();
        show();
    }

    public void windowActivated(WindowEvent e) {
    }
    public void windowClosed(WindowEvent e) {
    }
    /**
     * Closing the window from its frame counts as declining.
     */
    public void windowClosing(WindowEvent e) {
        accepted = false;
        dispose();
    }
    public void windowDeactivated(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
    public void windowIconified(WindowEvent e) {
    }
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Either button disposes the dialog, which releases the blocked show call and lets the
     * constructor return.
     */
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource() == cancelButton) {
            accepted = false;
            dispose();
        }
        if (evt.getSource() == okButton) {
            accepted = true;
            dispose();
        }
    }


    /**
     * The message is printed only after the user has closed the dialog, since the constructor
     * blocks until then.
     */
    public static void showDemo(String[] args) {
        JFrame jf = new JFrame();
        File file = new File("logFile.txt");
        File[] files = new File[1];
        files[0] = file;
        ReportDialog dialog = new ReportDialog(jf, files);
        System.out.println(new StringBuffer().append( "String: ").append(dialog.getMessage()).toString() );
    }
}
