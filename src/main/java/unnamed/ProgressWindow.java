/*
 * Non-resizable frame that shows one file's name and its percent done. It is centred and made
 * visible as soon as it is constructed. updateProgress recomputes the percent from the file size
 * and repaints the label at once through its Graphics. close disposes the frame, and isCanceled
 * always returns false.
 */
package unnamed;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

public class ProgressWindow extends JFrame implements ProgressListener2 {
    public long totalBytes;
    public int percent = 1000;
    public WebDiskFileInfo file;
    public AntialiasedLabel label = null;

    public ProgressWindow(WebDiskFileInfo file) {
        this.setIconImage(UiTheme.getAppIcon());
        this.setResizable(false);
        this.file = file;
        this.totalBytes = file.getSize();
        this.label = new AntialiasedLabel(new ResolvedName(this.formatLabel()), UiTheme.fontSlot6);
        this.label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.getContentPane().add(this.label);
        this.setTitle(TransferProgressMonitor.windowTitle);
        this.pack();
        UiStyles.centerWindow(this);
        this.show();
        this.updateProgress(file, 0L);
    }

    private String formatLabel() {
        int minNameWidth = 50;
        String name = this.file.getName();
        String progressText = Integer.toString(this.percent);
        // Pads so that name plus number fill about 50 characters. With a 10-character name and
        // "42", 38 spaces follow the five fixed ones. A name longer than the width gets no extra
        // spaces.
        int spacesToAdd = minNameWidth - name.length() - progressText.length();
        StringBuffer result = new StringBuffer(minNameWidth + 10);
        result.append(name);
        result.append("     ");

        for(int i = 0; i < spacesToAdd; ++i) {
            result.append(' ');
        }

        result.append(progressText);
        result.append("%   ");
        return result.toString();
    }

    public void updateProgress(WebDiskFileInfo file, long bytesDone) {
        // A zero-size file shows 0 rather than dividing by zero. For example, 512 of 2048 bytes
        // gives 25.
        this.percent = this.totalBytes == 0L ? 0 : (int)(bytesDone * 100L / this.totalBytes);
        this.label.setText(this.formatLabel());
        // The label is cleared with the frame background and redrawn immediately through its own
        // Graphics, without waiting for a queued repaint.
        Graphics gfx = this.label.getGraphics();
        gfx.setColor(this.getBackground());
        gfx.fillRect(0, 0, this.label.getWidth(), this.label.getHeight());
        this.label.update(gfx);
    }

    public void close() {
        this.dispose();
    }

    public boolean isCanceled() {
        return false;
    }
}
