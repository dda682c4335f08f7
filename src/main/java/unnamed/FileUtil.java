package unnamed;

import java.io.File;

/**
 * File and folder helpers.
 */
public final class FileUtil {
    private FileUtil() {
    }

    public static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    /**
     * Moves the folder to "to", replacing what is there; true when moved.
     */
    public static boolean moveDir(File from, File to) {
        delete(to);
        return from.renameTo(to);
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The files in dir named fileName (ignoring case); null when dir cannot be listed.
     */
    public static File[] listFiles(File dir, final String fileName) {
        return dir.listFiles((d, name) -> name.equalsIgnoreCase(fileName));
    }
}
