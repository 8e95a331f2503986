/*
 * Shows the image children of a folder one at a time in a window, advancing every four seconds on
 * a background thread and letting the user step, pause or close. Each page shown queues an
 * ImagePreloader for the following page. The preloader keeps its page in the shared preloading
 * Vector until the thumbnail is fetched, and showPage waits while its page is still listed.
 * setPlaying either starts a fresh thread or sets the stopped flag, and run exits once stopped or
 * once a newer thread has replaced playThread.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SlideShowFrame extends JFrame
        implements ActionListener, Runnable {
    private Vector slides;
    private boolean started   = false;
    public int currentIndex   = 0;
    private boolean playing   = false;

    public static final String TITLE = ( new ResolvedName(UiStrings.slideShow).toString() );
    private static final int IMAGE_WIDTH  = 440;
    private static final int IMAGE_HEIGHT = 440;
    private static final int SLIDE_DELAY  = 4 * 1000;
    public JLabel imageLabel;
    public CustomButton playButton;
    public CustomButton prevButton;
    public CustomButton nextButton;
    public CustomButton closeButton;
    private boolean stopped = false;
    private volatile Thread playThread;
    private Vector preloading = new Vector(5);

    private static Vector visiblePages(WebDiskFileInfo parent) {

        WebDiskFileInfo[] all     = parent.getChildren();

        Vector result = new Vector(all.length);

        for (int i = 0; i < all.length; i++ ) {
            WebDiskFileInfo page = all[i];
            if (page.isNonImage()) continue;
            result.addElement(page);
        }
        return result;
    }

    private static int indexOfPage(WebDiskFileInfo parent, WebDiskFileInfo startingPage) {
        Vector pages = visiblePages(parent);
        int index = pages.indexOf(startingPage);
        // A starting page that is not among the image pages falls back to the first slide.
        if (index < 0) index = 0;
        return index;
    }

    public SlideShowFrame(WebDiskFileInfo slidesFolder) {
        this(slidesFolder, 0);
    }

    public SlideShowFrame(WebDiskFileInfo slidesFolder, WebDiskFileInfo startingPage) {
        this(slidesFolder, indexOfPage(slidesFolder, startingPage));
    }

    public SlideShowFrame(WebDiskFileInfo slidesFolder, int index) {
        super(TITLE);
        // The folder needs at least one image page, because currentPage reads elementAt(index) and
        // throws on an empty Vector or an index past its end.
        slides = visiblePages(slidesFolder);
        currentIndex  = index;
        Container root = getContentPane();

        Image firstImage = currentPage().getThumbnail(IMAGE_WIDTH, IMAGE_HEIGHT);
        new ImagePreloader(nextPage());
        imageLabel    = new JLabel(new ImageIcon(firstImage));
        imageLabel.setBorder( BorderFactory.createLineBorder(Color.black, 1) );

        playButton    = new CustomButton(UiStrings.slideShowStart, UiTheme.fontSlot4);
        prevButton    = new CustomButton(UiStrings.slideShowPrevious, UiTheme.fontSlot4);
        nextButton    = new CustomButton(UiStrings.slideShowNext, UiTheme.fontSlot4);
        closeButton   = new CustomButton(UiStrings.slideShowDone, UiTheme.fontSlot4);
        playButton.addActionListener(this);
        prevButton.addActionListener(this);
        nextButton.addActionListener(this);
        closeButton.addActionListener(this);

        JPanel ribbon  = new JPanel();
        FlowLayout flow
                = new FlowLayout(FlowLayout.RIGHT);
        ribbon.setLayout(flow);

        ribbon.add(playButton);
        ribbon.add(prevButton);
        ribbon.add(nextButton);
        ribbon.add(closeButton);

        root.setLayout(new BorderLayout());
        root.add(imageLabel, BorderLayout.CENTER);
        root.add(ribbon,     BorderLayout.SOUTH);
        pack();
        UiStyles.centerWindow(this);
        show();
        // started makes the first run wait one delay before advancing, so the opening image also
        // stays up for four seconds.
        started = true;
        setPlaying(true);
    }

    private WebDiskFileInfo currentPage() {
        return (WebDiskFileInfo)slides.elementAt(currentIndex);
    }

    private void setPlaying(boolean yes) {
        // Repeated calls with the same value do nothing, so a second true never starts a second
        // thread.
        if (playing == yes) return;
        if (yes) {
            stopped = false;
            playThread = new Thread(this, "Slide Show Thread");
            playThread.start();
        } else {
            stopped = true;
        }
        playing = yes;
        if (playing) {
            playButton.setText( ( new ResolvedName(UiStrings.slideShowStop).toString() ) );
        } else {
            playButton.setText( ( new ResolvedName(UiStrings.slideShowStart).toString() ) );
        }
    }

    public void run() {
        if (started) {
            started = false;
            ThreadUtil.sleep(SLIDE_DELAY);
        }
        // Comparing with playThread lets an old thread end itself when a stop followed by a play
        // creates a replacement, even though stopped was reset to false.
        while ( !stopped && Thread.currentThread() == playThread ) {
            showPage(currentIndex + 1);
            ThreadUtil.sleep(SLIDE_DELAY);
            // Hiding or disposing the window ends playback on the next pass.
            if ( !this.isVisible() ) setPlaying(false);
        }
    }

    private void showPage(int index) {
        int count = slides.size();
        // Indexes wrap: with 5 slides, -1 becomes 4 and 5 becomes 0.
        if (index < 0) index = count - 1;
        if (index >= count) index = 0;
        currentIndex = index;
        WebDiskFileInfo page = currentPage();
        // wait until the background preloader has finished with this page
        while (preloading.indexOf(page) != -1) {
            // Polls every 50 ms until every preloader entry for this page has been removed.
            ThreadUtil.sleep(50);
        }
        Image pageImage = currentPage().getThumbnail(IMAGE_WIDTH, IMAGE_HEIGHT);
        imageLabel.setIcon(new ImageIcon(pageImage));
        // Shown numbers are one-based: currentIndex 0 of 5 slides reads CURRENT 1, TOTAL 5.
        String pageCaption  = UiStrings.formatString(UiStrings.slideShowPageInfo
                , "CURRENT", Integer.toString(currentIndex + 1)
                , "TOTAL", Integer.toString(count));
        setTitle(TITLE + " " + pageCaption);
        imageLabel.repaint();
        new ImagePreloader(nextPage());
    }

    private WebDiskFileInfo nextPage() {
        int index = currentIndex + 1;
        // Wraps to the first slide, so with one slide the next page is the current one.
        if (index >= slides.size()) index = 0;
        return (WebDiskFileInfo)slides.elementAt(index);
    }

    public void actionPerformed(ActionEvent action) {
        if (action.getSource() == nextButton) {
            // Stopping first makes the play thread leave its loop after its current sleep, instead
            // of advancing past the page the user chose.
            setPlaying(false);
            showPage(currentIndex + 1);
        }
        if (action.getSource() == prevButton) {
            setPlaying(false);
            showPage(currentIndex - 1);
        }
        if (action.getSource() == playButton) {
            setPlaying(!playing);
        }
        if (action.getSource() == closeButton) {
            setPlaying(false);
            dispose();
        }
    }

    public static Vector getPreloading(SlideShowFrame slideShow) {
        return slideShow.preloading;
    }

    class ImagePreloader implements Runnable {
        private WebDiskFileInfo page;
        public ImagePreloader(WebDiskFileInfo page) {
            this.page = page;
            // The page is listed before the task is scheduled, so a showPage call that follows at
            // once already sees it and waits.
            getPreloading(SlideShowFrame.this).addElement(page);
            TimerManager.getInstance().schedule(this);
        }
        public void run() {
            page.getThumbnail(IMAGE_WIDTH, IMAGE_HEIGHT);
            // removeElement drops one entry, so a page queued twice stays listed until both tasks
            // finish.
            getPreloading(SlideShowFrame.this).removeElement(page);
        }
    }

}
