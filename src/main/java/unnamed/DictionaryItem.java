/*
 * Catalog entry for a dictionary: its name, category, download url, md5 and size. The installed
 * file sits in the app's private "dictionaries" folder under the item's id. isUpToDate hashes that
 * file and compares the result with the catalog md5.
 */
package unnamed;

import com.rendalia.ime.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A dictionary of the catalog: its name, category and package, and whether its file is installed
 * and current.
 */
public class DictionaryItem extends DictionaryDownload {
    private String name;
    private String category;
    private String url;
    private String md5;
    private long size;

    public String getName() {
        return name;
    }

    public long getPackageInfoLength() {
        return size;
    }

    public boolean isInstalled() {
        return getLocalFile().isFile();
    }

    /**
     * True when the installed file has the catalog's md5.
     */
    public boolean isUpToDate() {
        // A missing file hashes to null, so an uninstalled item is never up to date; the
        // comparison is case-sensitive against lowercase hex.
        return md5 != null && md5.equals(md5Of(getLocalFile()));
    }

    String getCategory() {
        return category;
    }

    File getLocalFile() {
        return new File(MainApp.getAppContext().getDir("dictionaries", 0), getId());
    }

    LanguagePackage toPackage() {
        return new LanguagePackage("1", url, md5, size, 0, 0);
    }

    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // %032x keeps leading zeros, so the hex is always 32 characters; signum 1 keeps the
            // number non-negative.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
