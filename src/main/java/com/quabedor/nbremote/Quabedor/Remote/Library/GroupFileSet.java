/*
 * Parses one tab-separated line into a file set with eight fields: id, subject, size, timestamp,
 * poster, file count, par count and an old flag. All parsing happens in the constructor, and the
 * accessors only read what it stored. Any missing field or number that cannot be parsed throws out
 * of the constructor.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import android.text.format.Time;

public class GroupFileSet {
    protected int id;
    protected String subject;
    protected long fileSize;
    protected Time timeStamp;
    protected String poster;
    protected int fileCount;
    protected int parCount;
    protected boolean isOld;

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

    public int FileCount() {
        return fileCount;
    }

    public int ParCount() {
        return parCount;
    }

    public boolean isOld() {
        return isOld;
    }

    public GroupFileSet(String data) {
        String[] strings;

        // String.split drops trailing empty fields, so an empty field 7 leaves too few entries and
        // strings[7] throws.
        strings = data.split("\t");

        id = Integer.parseInt(strings[0]);
        subject = strings[1];
        fileSize = Long.parseLong(strings[2]);
        timeStamp = new Time();
        // Field 3 is in seconds; multiplying by 1000 gives the milliseconds that Time.set(long)
        // expects.
        timeStamp.set(1000 * Long.parseLong(strings[3]));
        poster = strings[4];
        fileCount = Integer.parseInt(strings[5]);
        parCount = Integer.parseInt(strings[6]);
        // isOld is true only when field 7 is exactly "0"; "1" or any other text gives false.
        isOld = strings[7].equals("0");
    }

    @Override
    public String toString() {
        return String.format("id=%1$s;subject=%2$s;fileSize=%3$s;timeStamp=%4$s;poster=%5$s;fileCount=%6$s;parCount=%7$s;isOld=%8$s", id, subject, fileSize, timeStamp, poster, fileCount, parCount, isOld);
    }
}
