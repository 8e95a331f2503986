// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

/** State of a folder listing a client walks through. */
public abstract class SearchContext {

    private String searchString;

    public abstract int getResumeId();

    public abstract boolean hasMoreFiles();

    public abstract boolean nextFileInfo(FileInfo info);

    public void setSearchString(String str) {
        searchString = str;
    }

    public String getSearchString() {
        return searchString;
    }

    /** -1 when the number of files is not known up front. */
    public int getMaximumFiles() {
        return -1;
    }
}
