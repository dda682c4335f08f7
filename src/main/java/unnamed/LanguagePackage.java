/*
 * Holds one downloadable package's metadata; LanguageRecord reaches it through its stored
 * LanguageInfo, and the download code uses its url, md5 and size.
 */
package unnamed;

/**
 * A downloadable package: where it is fetched from, its md5 (which names its local file), size
 * and time.
 */
public class LanguagePackage {
    private String version;
    private String url;
    private String md5;
    private long size;
    private long timestamp;
    private int flags;

    public LanguagePackage(String version, String url, String md5, long size, long timestamp, int flags) {
        this.version = version;
        this.url = url;
        this.md5 = md5;
        this.size = size;
        this.timestamp = timestamp;
        this.flags = flags;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * LanguageRecordUtil.buildInfo sends this value as the download total in its broadcasts.
     */
    public long getSize() {
        return size;
    }

    /**
     * The local file name, which is the md5.
     */
    public String getFileName() {
        // Because the name is the md5, two packages with the same md5 share one local file, and a
        // package whose md5 changes gets a new file.
        return md5;
    }
}
