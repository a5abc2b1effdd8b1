/*
 * Holds app-wide settings as two public static instances, filters and system, built with their
 * defaults when the class is first used; any code can read or change their fields directly, so
 * every reader sees the same mutable values.
 */
package com.quabedor.nbremote;

import android.os.Environment;

import java.io.File;

public class SettingData {
    public static class Filters{
        public boolean FILTER_ENABLED;
        public boolean HIDE_OLD;
        public boolean SORT_ASCENDING;
        public long MINIMUM_POST_AGE;
        public long MAXIMUM_POST_AGE;
        public long MAXIMUM_POST_SIZE;
        public long MINIMUM_POST_SIZE;
        public ColumnSortValues SORT_COLUMN;
        public FilterProfileValues FILTER_PROFILE;
        public Filters(){
            FILTER_ENABLED = true;
            HIDE_OLD = false;
            SORT_ASCENDING = false;
            MINIMUM_POST_AGE = 0;
            MAXIMUM_POST_AGE = 10;
            MAXIMUM_POST_SIZE = SizeConvert.GB;
            MINIMUM_POST_SIZE = 0;
            SORT_COLUMN = ColumnSortValues.Subject;
            FILTER_PROFILE = FilterProfileValues.None;
        }
    }

    /**
     * Inside SettingData the simple name System means this nested class, so code here must write
     * java.lang.System to reach the platform class.
     */
    public static class System {
        public File DOWNLOAD_PATH;
        public int DOWNLOAD_PROGRESS;
        public boolean IS_DOWNLOADING;
        public System(){
            DOWNLOAD_PATH = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + "/QuabedorDownloads");
            DOWNLOAD_PROGRESS = 0;
            IS_DOWNLOADING = false;
        }
    }

    public static Filters filters = new Filters();
    public static System system = new System();
}
