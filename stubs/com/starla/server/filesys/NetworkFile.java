// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

/** A file a client has open; the disk interface that opened it does its reads and writes. */
public abstract class NetworkFile {

    private String name;
    private long fileId;
    private long fileSize;
    private boolean closed;
    private int attributes;
    private long creationDate;
    private long modifyDate;

    public NetworkFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFileId() {
        return fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long size) {
        fileSize = size;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public int getFileAttributes() {
        return attributes;
    }

    public void setAttributes(int attrib) {
        attributes = attrib;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long date) {
        creationDate = date;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long date) {
        modifyDate = date;
    }
}
