package galvorix.magi.utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

public class FileUtils {

    public static long getFolderSize(File dir) {
        LinkedList<File> files = new LinkedList<File>();
        // The walk is breadth-first over a queue, not recursive.
        files.addAll(Arrays.asList(list(dir)));
        long size = 0;
        while (!files.isEmpty()) {
            dir = files.removeFirst();
            if (dir.isDirectory()) {
                files.addAll(Arrays.asList(list(dir)));
            } else {
                size += dir.length();
            }
        }
        return size;
    }

    /**
     * Returns the bytes of files actually deleted; the given folder itself is kept.
     */
    public static long deleteInFolder(File dir) {
        LinkedList<File> files = new LinkedList<File>();
        files.addAll(Arrays.asList(list(dir)));
        HashSet<File> opened = new HashSet<File>();
        long size = 0;
        long length;
        while (!files.isEmpty()) {
            dir = files.removeFirst();
            if (dir.isDirectory()) {
                File[] children = list(dir);
                // A folder is opened once and comes back after all that is in it; what it still
                // holds then could not be deleted, and the folder stays.
                if (children.length > 0 && opened.add(dir)) {
                    // revisit the folder after its children are gone
                    files.addAll(0, Arrays.asList(children));
                    files.add(children.length, dir);
                } else {
                    dir.delete();
                }
            } else {
                length = dir.length();
                if (dir.delete()) {
                    size += length;
                }
            }
        }
        return size;
    }

    /**
     * The folder's entries; none when it does not exist or cannot be read.
     */
    private static File[] list(File dir) {
        File[] children = dir.listFiles();
        return children == null ? new File[0] : children;
    }
}
