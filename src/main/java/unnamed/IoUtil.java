package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copy and quiet closing.
 */
public final class IoUtil {
    private IoUtil() {
    }

    /**
     * Copies everything and returns the byte count.
     */
    public static long copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Closes a dictionary (or any Closeable); null and other objects are ignored.
     */
    public static void release(Object resource) {
        if (resource instanceof Closeable) {
            closeQuietly((Closeable) resource);
        }
    }
}
