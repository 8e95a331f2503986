/*
 * Swing ProgressMonitor covering one or more WebDisk files. startMonitor sums the file sizes into
 * the monitor's maximum and records a stage from 1 to 3 that selects the localized note. It also
 * keeps a bytes-done count for each file. updateProgress stores the count for the matching file,
 * sets the bar to the sum of all counts, and sets the note to the current file's name with a
 * clamped percent. A timer task scheduled one second after start moves the bar to 5% if nothing
 * has been reported yet. The static strings are built once, when the class loads.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ProgressMonitor;

public class TransferProgressMonitor extends ProgressMonitor implements ProgressListener2 {
    public static final int STAGE_ONE = 1;
    public static final int STAGE_TWO = 2;
    public static final int STAGE_THREE = 3;
    public static String defaultNote = UiTheme.internationalizeText2(UiStrings.getString(UiStrings.fileProgressMonitorError).toString(), true, false);
    public static String stageOneNote = UiTheme.internationalizeText2(UiStrings.getString(UiStrings.fileProgressMonitorOpening).toString(), true, false);
    public static String stageTwoNote = UiTheme.internationalizeText2(UiStrings.getString(UiStrings.fileProgressMonitorSaving).toString(), true, false);
    public static String stageThreeNote = UiTheme.internationalizeText2(UiStrings.getString(UiStrings.fileProgressMonitorLoading).toString(), true, false);
    public static String windowTitle = UiStrings.getString(UiStrings.fileProgressMonitorLoading).toString();
    private int stage;
    public WebDiskFileInfo[] files;
    public WebDiskFileInfo currentFile;
    private long[] bytesDone;
    public long totalBytes = 0L;

    private long totalBytesDone() {
        long bytes = 0L;

        for(int fileNum = 0; fileNum < this.bytesDone.length; ++fileNum) {
            bytes += this.bytesDone[fileNum];
        }

        return bytes;
    }

    private static String noteForStage(int stage) {
        switch(stage) {
            case STAGE_ONE:
                return stageOneNote;
            case STAGE_TWO:
                return stageTwoNote;
            case STAGE_THREE:
                return stageThreeNote;
            default:
                return defaultNote;
        }
    }

    private String buildNote() {
        int percent;
        // The percent is clamped to 0..100. For example, 300 of 1200 bytes gives 25, and a zero
        // total gives 0.
        if((percent = this.totalBytes == 0L?0:(int)(this.totalBytesDone() * 100L / this.totalBytes)) > 100) {
            percent = 100;
        }

        if(percent < 0) {
            percent = 0;
        }

        // All three stages produce the same "name    N%" text. Only an unknown stage falls back to
        // defaultNote.
        switch(this.stage) {
            case STAGE_ONE:
                return (new StringBuffer()).append(this.currentFile.getName()).append("    ").append(Integer.toString(percent)).append("%").toString();
            case STAGE_TWO:
                return (new StringBuffer()).append(this.currentFile.getName()).append("    ").append(Integer.toString(percent)).append("%").toString();
            case STAGE_THREE:
                return (new StringBuffer()).append(this.currentFile.getName()).append("    ").append(Integer.toString(percent)).append("%").toString();
            default:
                return defaultNote;
        }
    }

    public static TransferProgressMonitor startSingle(Component parent, int stage, WebDiskFileInfo file) {
        return startMonitor(parent, stage, new WebDiskFileInfo[]{file});
    }

    public static TransferProgressMonitor startMonitor(Component parent, int mode, WebDiskFileInfo[] files) {
        long totalBytes = 0L;

        // files must be non-empty, because files[0] is read below without a check.
        for(int fileNum = 0; fileNum < files.length; ++fileNum) {
            totalBytes += files[fileNum].getSize();
        }

        // The long total is narrowed to int for the ProgressMonitor maximum, so it only fits when
        // the sum stays within the int range.
        TransferProgressMonitor monitor = new TransferProgressMonitor(parent, noteForStage(mode), "", 0, (int)totalBytes);
        monitor.stage = mode;
        monitor.files = files;
        monitor.totalBytes = totalBytes;
        monitor.currentFile = files[0];
        monitor.bytesDone = new long[files.length];
        // This initial update to 0 sets the first note to the first file at 0%.
        monitor.updateProgress(monitor.currentFile, 0L);
        // A popup decision after 1 ms with a 100 ms threshold makes the dialog appear for any
        // transfer expected to take longer than that.
        monitor.setMillisToDecideToPopup(1);
        monitor.setMillisToPopup(100);
        monitor.scheduleUpdates();
        return monitor;
    }

    private void scheduleUpdates() {
        // if nothing has arrived after a second, show a little progress anyway
        Runnable runner = new Runnable() {
            public void run() {
                if(TransferProgressMonitor.bytesDoneOf(TransferProgressMonitor.this) == 0L) {
                    // For example, a total of 2,000,000 bytes shows 100,000, which is 5%.
                    int progress = (int)(TransferProgressMonitor.this.totalBytes / 20L);
                    TransferProgressMonitor.this.setProgress(progress);
                }

            }
        };
        TimerManager.getInstance().scheduleDelayed(runner, 1000L, -1L);
    }

    private TransferProgressMonitor(Component parent, Object message, String note, int min, int max) {
        super(parent, message, note, min, max);
    }

    public void updateProgress(WebDiskFileInfo file, long bytesDone) {
        // The file is matched by identity, and an unknown file is ignored. The count replaces that
        // file's previous value rather than adding to it.
        for(int fileNum = 0; fileNum < this.files.length; ++fileNum) {
            if(this.files[fileNum] == file) {
                this.bytesDone[fileNum] = bytesDone;
                this.setNote(this.buildNote());
                this.setProgress((int)this.totalBytesDone());
                break;
            }
        }

    }

    public static long bytesDoneOf(TransferProgressMonitor monitor) {
        return monitor.totalBytesDone();
    }
}
