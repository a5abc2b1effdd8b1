/*
 * The kinds of download entry that DownloadFileSet tells apart and parses differently.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public enum FileSetType {Header, Download, Repair, Unpack}
