// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

/** Details of one file or folder, filled in by a disk interface or a search. */
public class FileInfo {

    private String fileName;
    private long size;
    private int attributes;
    private long modifyDateTime;
    private int fileId;

    public FileInfo() {
    }

    public FileInfo(String fileName, long size, int attributes) {
        this.fileName = fileName;
        this.size = size;
        this.attributes = attributes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileAttributes() {
        return attributes;
    }

    public void setFileAttributes(int attrs) {
        attributes = attrs;
    }

    public boolean isDirectory() {
        return FileAttribute.hasAttribute(attributes, FileAttribute.Directory);
    }

    public long getModifyDateTime() {
        return modifyDateTime;
    }

    public void setModifyDateTime(long time) {
        modifyDateTime = time;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int id) {
        fileId = id;
    }
}
