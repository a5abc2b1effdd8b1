/*
 * Parses one tab-separated download line into a file set and sorts it into Header, Download,
 * Repair or Unpack from its subject and status. It then fills only the fields that kind carries.
 * All parsing happens in the constructor: GetFileSetType picks the kind, GetSize turns "number
 * unit" text into bytes, and DownloadPartStatus decodes the part counts of Download entries.
 * Fields a kind does not set keep their defaults; for example, poster stays null for Header.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import android.text.format.Time;
import android.util.Log;

public class DownloadFileSet {
    protected int id;
    protected FileSetType fileSetType;
    protected String subject;
    protected Time timeStamp;
    protected long fileSize;
    protected String poster;
    protected String downloadPath;
    protected long downloadedSize;
    protected long downloadedCurrentSize;
    protected String status;
    protected boolean isPaused;
    protected DownloadPartStatus partStatus;

    public boolean IsPaused() {
        return isPaused;
    }

    public String Status() {
        return status;
    }

    public long DownloadedCurrentSize() {
        return downloadedCurrentSize;
    }

    public long DownloadedSize() {
        return downloadedSize;
    }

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

    public DownloadFileSet(String data) {
        Log.d("Client", data);

        String[] strings;
        String[] subStrings;

        // Starts with an all-zero part status, so kinds other than Download still have a non-null
        // partStatus for toString().
        partStatus = new DownloadPartStatus();

        // String.split drops trailing empty fields, so every field up to the highest index read
        // must be non-empty, or an ArrayIndexOutOfBoundsException follows.
        strings = data.split("\t");

        // A fourth field of "PlaceHolder" is tested before any number is parsed, so such a line
        // yields id -1 and "error" text without reaching Integer.parseInt.
        if (strings[3].equals("PlaceHolder")) {
            id = -1;
            subject = "error";
            status = "error";
            fileSetType = null;
            isPaused = false;
            downloadedCurrentSize = 0;
            downloadedSize = 0;
            downloadPath = "error";
            timeStamp = new Time();
        } else {
            id = Integer.parseInt(strings[0]);
            subject = strings[1];
            status = strings[8];
            fileSetType = GetFileSetType(subject, status);
            // Only the exact text "1" in field 9 counts as paused.
            isPaused = strings[9].equals("1");

            switch (fileSetType) {
                case Header:
                    // A Header has an empty subject, which is how GetFileSetType chose it, so
                    // field 4 supplies the name shown, or "Header download" when field 4 is empty
                    // too.
                    if (strings[4].equals("")) {
                        subject = "Header download";
                    } else {
                        subject = strings[4];
                    }
                    // Same "current/total" layout as Download; for example, "1.5 MB/3 MB" gives
                    // 1572864 and 3145728 bytes.
                    subStrings = (strings[7]).split("/");
                    downloadedCurrentSize = GetSize(subStrings[0]);
                    downloadedSize = GetSize(subStrings[1]);
                    break;
                case Download:
                    fileSize = Long.parseLong(strings[2]);
                    timeStamp = new Time();
                    // Field 3 holds seconds, and Time.set(long) takes milliseconds, hence the
                    // factor of 1000.
                    timeStamp.set(1000 * Long.parseLong(strings[3]));
                    poster = strings[4];
                    downloadPath = strings[5];
                    // Field 7 holds "current/total" sizes
                    subStrings = (strings[7]).split("/");
                    downloadedCurrentSize = GetSize(subStrings[0]);
                    downloadedSize = GetSize(subStrings[1]);
                    // Only Download entries decode part counts from the status; the other kinds
                    // keep the empty part status created above.
                    partStatus = new DownloadPartStatus(this.status);
                    break;
                case Repair:
                    fileSize = Long.parseLong(strings[2]);
                    timeStamp = new Time();
                    timeStamp.set(Long.parseLong(strings[3]) * 1000);
                    poster = strings[4];
                    downloadPath = strings[5];
                    // downloadedSize is fixed at 100, so the current/total pair reads as percent
                    // done out of 100.
                    downloadedSize = 100;
                    subStrings = status.split("%");
                    // Takes the text before the first "%" and drops its first seven characters.
                    // Seven prefix characters followed by "45%" give 45; a shorter or non-numeric
                    // text throws.
                    downloadedCurrentSize = Long.parseLong(subStrings[0].substring(7));
                    break;
                case Unpack:
                    fileSize = Long.parseLong(strings[2]);
                    timeStamp = new Time();
                    timeStamp.set(Long.parseLong(strings[3]) * 1000);
                    poster = strings[4];
                    downloadPath = strings[5];
                    // Same percent scheme as Repair: the number after the status's first seven
                    // characters, out of 100.
                    downloadedSize = 100;
                    subStrings = status.split("%");
                    downloadedCurrentSize = Long.parseLong(subStrings[0].substring(7));
                    break;
            }
        }
    }

    /**
     * Order matters: an empty subject wins over any status, the prefix checks are case-sensitive,
     * and anything that matches neither prefix becomes Download.
     */
    protected FileSetType GetFileSetType(String subject, String status) {
        FileSetType fileSetType;
        if (subject.equals("")) {
            fileSetType = FileSetType.Header;
        } else if (status.startsWith("PAR")) {
            fileSetType = FileSetType.Repair;
        } else if (status.startsWith("UnRAR")) {
            fileSetType = FileSetType.Unpack;
        } else {
            fileSetType = FileSetType.Download;
        }
        return fileSetType;
    }

    /**
     * Converts text like "2.5 KB" to bytes using powers of 1024, for example 2.5 × 1024 = 2560. A
     * number that cannot be parsed leaves size 0, and a missing or unknown unit leaves the number
     * unscaled.
     */
    protected long GetSize(String sizeString) {
        double size = 0;
        String[] strings = sizeString.split(" ");
        String longString = strings[0];
        try {
            size = Double.parseDouble(longString);
        } catch (NumberFormatException e) {

        }
        try {
            // Only the unit's first character is checked, so "KB" and "K" scale the same way.
            switch (strings[1].charAt(0)) {
                case 'B':
                    break;
                case 'K':
                    size *= 1024;
                    break;
                case 'M':
                    size *= 1024 * 1024;
                    break;
                case 'G':
                    // 1024 * 1024 * 1024 is computed as an int, 1073741824, which still fits,
                    // before it multiplies the double.
                    size *= 1024 * 1024 * 1024;
                    break;
            }
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        // The cast cuts off any fraction, so "0.5 B" gives 0.
        return (long) size;
    }

    @Override
    public String toString() {
        return String.format("id:%1$s;fileSetType:%2$s;subject:%3$s;timeStamp:%4$s;poster:%5$s;downloadPath:%6$s;downloadedSize:%7$s;downloadedCurrentSize:%8$s;status:%9$s;isPaused:%10$s;partStatus:%11$s;fileSize:%12$s", id, fileSetType, subject, timeStamp, poster, downloadPath, downloadedSize, downloadedCurrentSize, status, isPaused, partStatus, fileSize);
    }
}
