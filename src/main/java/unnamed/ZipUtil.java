package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    /**
     * Unpacks the archive into destDir (made if absent). The stream is left open.
     */
    public static void unzip(InputStream in, File destDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        destDir.mkdirs();
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            File file = new File(destDir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                IoUtil.copy(zip, out, 8192);
            } finally {
                IoUtil.closeQuietly(out);
            }
        }
    }
}
