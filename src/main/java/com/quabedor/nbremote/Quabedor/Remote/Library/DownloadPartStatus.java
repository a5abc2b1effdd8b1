/*
 * Decodes part counts from a download status that has a bracketed group of four space-separated
 * tokens followed by key:value pairs. Tokens 0 and 2 of the group give the file and par counts,
 * and the keys D, DL, In, P and R give the remaining counters. The no-argument constructor leaves
 * every count at zero, as does any string with no "]" or without exactly four bracketed tokens.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public class DownloadPartStatus {
    protected int fileCount;
    protected int parCount;
    protected int downloaded;
    protected int downloading;
    protected int incomplete;
    protected int paused;
    protected int retries;

    public int FileCount() {
        return fileCount;
    }

    public int ParCount() {
        return parCount;
    }

    public int Downloading() {
        return downloading;
    }

    public int Downloaded() {
        return downloaded;
    }

    public int Incomplete() {
        return incomplete;
    }

    public int Paused() {
        return paused;
    }

    public int Retries() {
        return retries;
    }

    public DownloadPartStatus() {
    }

    public DownloadPartStatus(String data) {
        if (data.indexOf(']') != -1) {
            // Splits the text before the first "]" on single spaces. For example, "[12 x 3 y] D:5
            // DL:2 In:1" gives fileCount 12, parCount 3, downloaded 5, downloading 2 and
            // incomplete 1.
            String[] parts = data.substring(0, data.indexOf(']')).split(" ");
            if (parts.length == 4) {
                // substring(1) drops the leading bracket; tokens 1 and 3 are never read.
                fileCount = Integer.parseInt(parts[0].substring(1));
                parCount = Integer.parseInt(parts[2]);

                parts = data.substring(data.indexOf(']') + 1).split(" ");
                // The empty token after "]" and any unknown key are skipped, and a repeated key
                // overwrites the earlier value. A known key with no number after the colon throws.
                for (String part : parts) {
                    String[] subParts = part.split(":");
                    if (subParts[0].equals("D")) {
                        downloaded = Integer.parseInt(subParts[1]);
                    }
                    if (subParts[0].equals("DL")) {
                        downloading = Integer.parseInt(subParts[1]);
                    }
                    if (subParts[0].equals("In")) {
                        incomplete = Integer.parseInt(subParts[1]);
                    }
                    if (subParts[0].equals("P")) {
                        paused = Integer.parseInt(subParts[1]);
                    }
                    if (subParts[0].equals("R")) {
                        retries = Integer.parseInt(subParts[1]);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return String.format("fileCount:%1$s;parCount:%2$s;downloaded:%3$s;downloading:%4$s;incomplete:%5$s;paused:%6$s;retries:%7$s", fileCount, parCount, downloaded, downloading, incomplete, paused, retries);
    }
}
