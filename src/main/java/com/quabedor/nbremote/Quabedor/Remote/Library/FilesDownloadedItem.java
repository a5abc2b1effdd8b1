/*
 * Parses a line with a double-quoted file name followed by its size in bytes. For example, "a.txt"
 * 1024 gives name a.txt and size 1024, and any text before the first quote is ignored.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public class FilesDownloadedItem {
    protected String fileName;
    protected long fileSize;

    public String FileName() {
        return fileName;
    }

    public long FileSize() {
        return fileSize;
    }

    public FilesDownloadedItem(String value) {
        String[] strings = value.split("\"");
        fileName = strings[1];
        fileSize = Long.parseLong(strings[2].trim());
    }
}
