/*
 * Parses one tab-separated line into a file set: id, subject, size, timestamp, poster and file
 * name, from fields 0 to 5. All parsing happens in the constructor, and the fields are only read
 * after that. A short line, or an id, size or time that is not a number, throws out of the
 * constructor.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import android.text.format.Time;

public class FilesFileSet {
    protected int id;
    protected String subject;
    protected long fileSize;
    protected Time timeStamp;
    protected String poster;
    protected String fileName;

    public int Id() {
        return id;
    }

    public String Subject() {
        return subject;
    }

    public long FileSize() {
        return fileSize;
    }

    public Time TimeStamp() {
        return timeStamp;
    }

    public String Poster() {
        return poster;
    }

    public String FileName() {
        return fileName;
    }

    public FilesFileSet(String data) {
        String[] strings;

        strings = data.split("\t");

        id = Integer.parseInt(strings[0]);
        subject = strings[1];
        fileSize = Long.parseLong(strings[2]);
        timeStamp = new Time();
        // Field 3 is in seconds, and Time.set(long) wants milliseconds, so 1000000000 becomes
        // 1000000000000; the product is computed as a long.
        timeStamp.set(1000 * Long.parseLong(strings[3]));
        poster = strings[4];
        fileName = strings[5];
    }

    @Override
    public String toString() {
        return String.format("id=%1$s;subject=%2$s;fileSize=%3$s;timeStamp=%4$s;poster=%5$s;fileName=%6$s", id, subject, fileSize, timeStamp, poster, fileName);
    }
}
