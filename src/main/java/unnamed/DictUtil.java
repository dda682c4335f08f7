/*
 * Decides whether a folder counts as one whole dictionary.
 */
package unnamed;

import java.io.File;

/**
 * Checks of dictionary folders.
 */
public final class DictUtil {
    private DictUtil() {
    }

    /**
     * True for a folder that is one dictionary as a whole: it holds word list files and no
     * per-locale ".dict" files.
     */
    public static boolean isValidDir(File dir) {
        File[] files = dir.listFiles();
        // null covers a path that is not a directory or cannot be listed.
        if (files == null || files.length == 0) {
            return false;
        }
        for (File f : files) {
            // One subfolder or one .dict file rejects the folder: e.g. {a.txt, b.txt} passes and
            // {a.txt, en.dict} does not.
            if (!f.isFile() || f.getName().endsWith(".dict")) {
                return false;
            }
        }
        return true;
    }
}
