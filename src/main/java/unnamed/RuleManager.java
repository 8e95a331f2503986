/*
 * Holds the SourceRule list, one rule per entry of MEDIA_EXTENSIONS, behind a lazily created
 * singleton. findRule picks a rule by file-name suffix, and isSharedFileAllowed asks every rule's
 * detector whether a file carries a shared mark, working on a snapshot of the list taken under the
 * manager's lock.
 */
package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class RuleManager {
    private Vector rules= null;
    private static RuleManager instance= null;

    public static final int DEFAULT_LEVEL= 3;
    
    public static final String[] AUDIO_EXTENSIONS= {"mp3", "wma", };

    public static final String[] MEDIA_EXTENSIONS= {

        "aac", "aif", "aifc", "aiff", "amf", "asf", "asx", "avi", "cda", "div", "divx", "far", "it", "itz", "kar", "mdz", "mov", "mp1", "mp2", "mp3", "mp4", "mpa", "mpe", "mpeg", "mpg", "mpga", "mpv2", "ogg", "okt", "ptm", "qt", "qt1", "voc", "wm", "wma", "wmv", "vob",

    };

    public static RuleManager getInstance() {
        if(instance == null) {
            instance= new RuleManager();
        }

        return(instance);
    }
    
    private RuleManager() {
        initRules();
    }

    private void initRules() {
        SourceRule rule= null;
        this.rules= new Vector(8, 8);

        // Rules are added in array order and all start tracked, so findRule returns the first
        // suffix match in that order.
        for(int x=0; x<MEDIA_EXTENSIONS.length; x++) {
            rule= new SourceRule(MEDIA_EXTENSIONS[x]);
            rule.setTracked(true);
            this.rules.addElement(rule);
        }
    }

    public synchronized SourceRule findRule(String ruleExtension) {
        if(ruleExtension == null) return(null);

        SourceRule rule= null;

        for(int x=0; x<this.rules.size(); x++) {
            rule= (SourceRule)this.rules.elementAt(x);

            // Matching is on trailing characters with no dot check, so "clip.MP4" finds "mp4" and
            // a name like "summit" finds "it".
            if(rule.matchesExtension(ruleExtension)) {
                return(rule);
            }
        }

        return(null);
    }

    public boolean isFileAllowed(String filePath, String fileExtension) {
        // The second argument is used as a child name under filePath, so the file opened is
        // filePath/fileExtension.
        return (isSharedFileAllowed( new File(filePath, fileExtension)));
    }

    public boolean isSharedFileAllowed(File file) {

        SourceRule[] sourceRules= null;
    	sourceRules= copyRules();

        // With no rules nothing can flag the file, so it is allowed.
        if(sourceRules.length == 0) return(true);

        RandomAccessFile raf= null;

        try {
            raf=  new RandomAccessFile(file, "r");

            for ( int x=0; x<sourceRules.length;x++) {

                try {
                    // A true from any detector closes the file and denies at once; an exception
                    // from one detector is printed and the next rule is still tried. With the base
                    // SharedFileDetector, hasSharedMark is always false.
                    if ( sourceRules[x].getDetector().hasSharedMark(raf) ) {
                        if(DebugFlags.isFileSystemLogging()) {
                            System.out.println("isSecondGenerationSharedFileAllowed (FALSE): " + sourceRules[x].getExtension());
                        }

                        try { raf.close(); } catch(Throwable th) { }
                        return(false);
                    }
                } catch (Throwable  th) {
                    System.out.println("Error in detecting isSharedMarkPresent: " + sourceRules[x].getExtension());
                    th.printStackTrace();
                }
            }

        } catch(Throwable th) {
            // If the file cannot be opened the error is printed and the method still answers true.
            System.out.println("RuleManager.isSecondGenerationSharedFileAllowed " + th);
        }

        // Closed outside the try; the early return in the loop closes raf itself.
        if(raf != null) {
            try { raf.close(); } catch(Throwable th) { }
        }

        if(DebugFlags.isFileSystemLogging()) {
            System.out.println("isSecondGenerationSharedFileAllowed (TRUE) <+++");
        }
        return(true);
    }

    private synchronized SourceRule[] copyRules() {
        final SourceRule[] copyArray = new SourceRule[rules.size()];

        for(int x=0; x<this.rules.size(); x++) {
            copyArray[x]= (SourceRule)this.rules.elementAt(x);
        }

        return copyArray;
    }
}
