/*
 * Collects the existing log files, asks the user through a ReportDialog whether to send them, and
 * if approved zips them with the user's message on a background thread and posts the archive over
 * HTTP. confirmAndReport drives the flow: findExistingFiles picks the files, the modal dialog
 * blocks until answered, and constructing a ReportSender starts the thread whose run calls
 * writeZip and then postReport. setServerUrl must be called before a report is posted.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JFrame;

public  class ReportSender implements Runnable {

    private String username;
    private String message;
    private File[] files;
    private boolean success = false;


    /**
     * Shared by all reports. It is used as a prefix with no separator added, so it must end with a
     * slash.
     */
    private static String serverUrl = null;
    public static void setServerUrl(String serverUrl) {
        ReportSender.serverUrl = serverUrl;
    }

    /** Value of the first response byte that signals a successful report. */
    public static final int statusOk = 1;

    /**
     * Counts first so the array is sized exactly, then fills it in path order. For example, five
     * paths of which two exist give a two-element array, and the loop stops once both are found.
     */
    public static File[] findExistingFiles(String[] paths) {
        int numFound = countExistingFiles(paths);
        File[] foundFiles = new File[numFound];
        int fileIndex = 0;
        for ( int i=0; i< paths.length; i++) {
            String p = paths[i];
            File freeFile = new File(p);

            if (freeFile.exists()) {
                foundFiles[fileIndex++] = freeFile;
            }

            if (fileIndex == numFound) {
                break;
            }
        }
        return foundFiles;
    }


    public static int countExistingFiles(String[] paths) {
        int sum = 0;
        for ( int i=0; i< paths.length; i++) {
            String p = paths[i];
            if (new File(p).exists()) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Each file becomes one entry named by its file name without folders and is copied in
     * 1024-byte chunks. A non-empty message adds a UserMessage.txt entry in the platform default
     * charset. Closing the ZipOutputStream also closes the given stream.
     */
    public static void writeZip(OutputStream os, File[] files, String message) {
        byte[] buf = new byte[1024];

        try {
            ZipOutputStream out = new ZipOutputStream(os);

            for ( int i=0; i< files.length; i++) {
                File f = files[i];
                FileInputStream in = new FileInputStream(f);

                out.putNextEntry(new ZipEntry(f.getName()));


                // Transfer bytes from the file to the ZIP file
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                // Complete the entry
                out.closeEntry();
                in.close();
            }

            if (message != null && message.length() > 0) {
                out.putNextEntry(new ZipEntry("UserMessage.txt"));

                byte[] mb = message.getBytes();
                // Transfer the message bytes to the ZIP file
                out.write(mb, 0, mb.length);

                // Complete the entry
                out.closeEntry();
            }

            // Complete the ZIP file
            out.close();
        }
        catch (IOException e) {
        }

    }

    /**
     * Appends the servlet path, the username and the node id to serverUrl and posts the zip bytes
     * there. Only a response whose first byte equals statusOk (1) counts as success; a null or
     * empty response is a failure.
     */
    public static boolean postReport(String username, byte[] zipBytes) {

        String url = 	new StringBuffer()
                .append(serverUrl)
                .append("servlet/lorlelin.webTop.server.reporting.ReporterServlet?username=")
                .append(username)
                .append("&nodeID=")
                .append(DeviceManager.getNodeId())
                .toString();

        System.out.println(new StringBuffer().append( "URL: ").append(url).toString() );
        byte[] response = HttpPoster.post(url, zipBytes);
        boolean result = false;
        if (response == null) {
            result = false;
        }
        else if (response.length == 0) {
            result = false;
        }
        else {
            result = response[0] == statusOk ? true : false;
        }
        return result;

    }

    /** call this method to find the files to send and present a confirmation
     * dialog to the user asking for permission to report. If permission is
     * granted then the files are sent in a separate thread.
     * @return true if the report was accepted and the report thread started.
     */

    public static boolean confirmAndReport(JDialog owner, String username) {
        // These paths are relative, so they resolve against the process's working directory;
        // missing files are left out.
        String[] paths = {
        		"Lorlelin.txt", 
        		"logFile.txt",
        		"logFile.txt.1",
        		"logFile.txt.2",
        		"logFile.txt.3"
        		};

        File[] files = findExistingFiles(paths);

        ReportDialog dialog;
        // Without an owner, a new JFrame that is never shown serves as the dialog's parent.
        if (owner != null) {
            dialog = new ReportDialog(owner, files);
        }
        else {
            JFrame frame = new JFrame();
            dialog = new ReportDialog(frame, files);
        }
        // Checked only after the dialog is gone, since its constructor blocks until then. The
        // constructor call below starts the upload, and this method returns without waiting for
        // it.
        if (dialog.isAccepted()) {
            new ReportSender(username, dialog.getMessage(), files);
            return true;

        }
        else {
            return false;
        }
    }

    /**
     * Runs on the Reporter thread; the outcome lands only in success and on the console.
     */
    public void run() {
        try {
            // 100000 is only the starting buffer size; the stream grows for larger archives.
            ByteArrayOutputStream out = new ByteArrayOutputStream(100000);

            writeZip(out, files, message);

            out.flush();

            byte[] zipBytes = out.toByteArray();
            System.out.println(new StringBuffer().append( "Made Zip of size: ").append(zipBytes.length).toString() );

            success = postReport(username, zipBytes);
            System.out.println(new StringBuffer().append( "Posting to url finished:  success=").append(success).toString() );
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

    public ReportSender(String username, String message, File[] files) {
        this.username = username;
        this.message = message;
        this.files = files;
        // The fields are assigned before start, so the new thread sees them.
        Thread t = new Thread(this);
        t.setName("Reporter");
        t.start();
    }

    public static void testReport(String[] args) {
        setServerUrl("http://localhost:8080/");

        boolean success = confirmAndReport(null, "testuser");
        System.out.println(new StringBuffer().append( "Report done  success=").append(success).toString() );
    }
}
