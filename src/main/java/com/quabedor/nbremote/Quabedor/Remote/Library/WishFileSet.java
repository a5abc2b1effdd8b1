/*
 * Turns one tab-separated status line into a download-set record by parsing every field in the
 * constructor, then exposes each parsed value through read-only getters. toString renders the same
 * values as semicolon-separated key=value pairs.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import android.text.format.Time;

public class WishFileSet {

	protected int id, fileCount, parCount;
	protected long fileSize;
	protected String statusString, subject, downloadPath, poster;
	protected Time timeStamp;

	public String DownloadPath() {
		return downloadPath;
	}

	public String StatusString() {
		return statusString;
	}

	public int FileCount() {
		return fileCount;
	}

	public int ParCount() {
		return parCount;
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

	/**
	 * Expects at least nine tab-separated fields and ignores columns 6 and 7. Too few fields
	 * throws ArrayIndexOutOfBoundsException. A non-numeric id, size, time or count throws
	 * NumberFormatException.
	 */
	public WishFileSet(String rawStatus) {
		String[] mainSplit = rawStatus.split("\t");
		this.id = Integer.parseInt(mainSplit[0]);
		this.subject = mainSplit[1];
		this.fileSize = Long.parseLong(mainSplit[2]);
		this.timeStamp = new Time();
		// The column holds seconds, and Time.set takes milliseconds, so 1500 becomes 1500000.
		this.timeStamp.set(Long.parseLong(mainSplit[3]) * 1000);
		this.poster = mainSplit[4];
		this.downloadPath = mainSplit[5];
		this.statusString = mainSplit[8];
		// File and par counts are the second and fourth words of the bracketed part of the status
		mainSplit = statusString.replace('[', ' ').split("]");
		// Replacing '[' with a space leaves a leading space, so splitting " a b c d" on spaces
		// gives an empty element 0, and the counts fall at indices 1 and 3.
		mainSplit = mainSplit[0].split(" ");
		this.fileCount = Integer.parseInt(mainSplit[1]);
		this.parCount = Integer.parseInt(mainSplit[3]);
	}
	
	@Override
	public String toString() {
		
		return String.format("id=%d;subject=%s;fileSize=%d;timeStamp=%s;poster=%s;downloadPath=%s;fileCount=%d;parCount=%d",
				id, subject, fileSize, timeStamp, poster, downloadPath, fileCount, parCount);
	}

}
