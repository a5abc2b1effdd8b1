/*
 * Formats byte counts as text in B, KB, MB or GB, with the unit picked from the size or given by
 * the caller, and formats a Time as days, hours and minutes.
 */
package com.quabedor.nbremote;

import android.text.format.Time;

public class SizeConvert {
    public static final long KB = 1024, MB = 1048576, GB = 1073741824;

    /**
     * Picks the largest unit the value reaches: 1048576 is not below MB, so it prints as 1 MB, and
     * 1536 prints as 1.5 KB.
     */
    public static String convertBytes(long bytes){
        String res = "";

        if (bytes < KB){
            res = trimDouble(bytes) + " B";
        }else if (bytes < MB){
            res = trimDouble(bytes / (double)KB) + " KB";
        }else if (bytes < GB){
            res = trimDouble(bytes / (double)MB) + " MB";
        }else{
            res = trimDouble(bytes / (double)GB) + " GB";
        }

        return res;
    }

    public static String convertBytes(long bytes, String magnitude){
        String res = "";

        // Only the first letter counts and it is case sensitive; any other letter leaves the
        // result empty, and an empty magnitude throws StringIndexOutOfBoundsException.
        switch (magnitude.charAt(0)){
            case 'B':
                res = trimDouble(bytes) + " B";
                break;
            case 'K':
                res = trimDouble(bytes / (double)KB) + " KB";
                break;
            case 'M':
                res = trimDouble(bytes / (double)MB) + " MB";
                break;
            case 'G':
                res = trimDouble(bytes / (double)GB) + " GB";
                break;
        }

        return res;
    }

    /**
     * Drops a trailing .0 and cuts other fractions to two digits without rounding: 1.46484375
     * becomes 1.46 and 1.999 becomes 1.99.
     */
    private static String trimDouble(double num){
        String res = num + "";

        if (res.contains(".")){
            if (res.substring(res.indexOf(".")).equals(".0")){
                res = res.substring(0, res.indexOf("."));
            }else{
                if (res.substring(res.indexOf(".")).length() > 3){
                    res = res.substring(0, res.indexOf(".") + 3);
                }
            }
        }

        return res;
    }

    public static String convertTime(Time time){
        String res = "";
        res += time.yearDay + "d:";
        res += time.hour + "h:";
        res += time.minute + "m";

        return res;
    }
}
