/*
 * Collects the key/value lines of a status listing into typed fields. Each call to Add handles one
 * tab-separated line, and fields not yet seen keep their default zero.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import java.util.ArrayList;
import java.util.List;

public class QuabedorStatus {
    protected int speed;
    protected long downloadFolderFreeSpace;
    protected long dataFolderFreeSpace;
    protected long queuedFileSize;
    protected List<Long> speedSamples = new ArrayList<Long>();
    
    public int Speed(){
        return speed;
    }
    
    public long DownloadFolderFreeSpace() {
        return downloadFolderFreeSpace;
    }
    
    public long DataFolderFreeSpace() {
        return dataFolderFreeSpace;
    }
    
    public long QueuedFileSize() {
        return queuedFileSize;
    }
    
    public List<Long> SpeedSamples() {
        return speedSamples;
    }
    
    /**
     * Dispatches on the key before the first tab. Unknown keys are ignored, and a key seen twice
     * overwrites its field, except Speed Samples, whose values add to the list. Each sample is
     * multiplied by 1000, so "Speed Samples\t3\t5" adds 3000 and 5000.
     */
    public void Add(String data) {
        String[] strings = data.split("\t");
        if (strings[0].equals("Speed")) {
            speed = Integer.parseInt(strings[1]);
        }
        if (strings[0].equals("DownloadFolder")) {
            downloadFolderFreeSpace = Long.parseLong(strings[1]);
        }
        if (strings[0].equals("DataFolder")) {
            dataFolderFreeSpace = Long.parseLong(strings[1]);
        }
        if (strings[0].equals("Queued")) {
            queuedFileSize = Long.parseLong(strings[1]);
        }
        if (strings[0].equals("Speed Samples")) {
            for (int i = 1; i<strings.length; i++) {
                speedSamples.add(Long.parseLong(strings[i]) * 1000);
            }
        }
    }
}
