package galvorix.magi.utils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

public class FileUtils {

    public static long getFolderSize(File dir) {
        LinkedList<File> files = new LinkedList<File>();
        // listFiles() returns null for a non-directory or an unreadable directory, which makes
        // this throw. The walk is breadth-first over a queue, not recursive.
        files.addAll(Arrays.asList(dir.listFiles()));
        long size = 0;
        while (!files.isEmpty()) {
            dir = files.removeFirst();
            if (dir.isDirectory()) {
                files.addAll(Arrays.asList(dir.listFiles()));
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
        files.addAll(Arrays.asList(dir.listFiles()));
        long size = 0;
        long length;
        while (!files.isEmpty()) {
            dir = files.removeFirst();
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                // If a child cannot be deleted, the folder keeps being queued, so the loop never
                // ends.
                if (children.length > 0) {
                    // revisit the folder after its children are gone
                    files.addAll(Arrays.asList(children));
                    files.add(dir);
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
}
