package com.duapps.ad.input;

/**
 * One package found for a keyword: the keyword as typed (a), the package (b), its title (c) and
 * the match time in ms.
 */
public class DuInputData {
    private String input;
    private String pkg;
    private String title;
    private long time;

    public DuInputData() {
    }

    public DuInputData(String input, String pkg, String title, long time) {
        this.input = input;
        this.pkg = pkg;
        this.title = title;
        this.time = time;
    }

    public void a(String input) {
        this.input = input;
    }

    public String a() {
        return input;
    }

    public void b(String pkg) {
        this.pkg = pkg;
    }

    public String b() {
        return pkg;
    }

    public void c(String title) {
        this.title = title;
    }

    public String c() {
        return title;
    }

    public void a(long time) {
        this.time = time;
    }

    public long a_5() {
        return time;
    }
}
