package ir.tapsell.sdk.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a directory to a maximum number of entries by deleting the least recently modified ones,
 * and sums file sizes recursively.
 */
public class FileUtils {
    /**
     * Sorts newest first by last-modified time and deletes everything from index maxCount onward.
     * Example: 12 files with maxCount 10 lose the 2 oldest.
     */
    public static void trimFiles(File dir, final int maxCount) {
        calculateSize(dir);
        File[] files = dir.listFiles();
        if (files != null && files.length > maxCount) {
            // Times are read once into a map so every comparison sees the same value for a file.
            final Map<File, Long> times = new HashMap<File, Long>();
            for (File file :
                    files) {
                times.put(file, file.lastModified());
            }

            Arrays.sort(files,new Comparator<File>()
            {
                public int compare(final File object1, final File object2)
                {
                    if (times.containsKey(object1) && times.containsKey(object2)) {
                        long result = times.get(object2) - times.get(object1);
                        return result == 0 ? 0 : result > 0 ? 1 : -1;
                    }
                    return 0;
                }
            });

            times.clear();

            for (int i = maxCount; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Adds the lengths of all files in the tree below dir. A dir whose listFiles returns null adds
     * 0.
     */
    public static long calculateSize(File dir) {
        long result = 0;
        File[] fileList = dir.listFiles();
        if(fileList != null) {for(int i = 0; i < fileList.length; i++) {
            if(fileList[i].isFile()) {
                result += fileList[i].length();
            }
            else {
                result += calculateSize(fileList[i]);
            }
        }}
        return result;
    }
}
