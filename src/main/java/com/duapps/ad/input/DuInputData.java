/*
 * A plain mutable holder for one keyword match, with no checks on its fields. It is built either
 * by the four-argument constructor or empty and filled through the setters.
 */
package com.duapps.ad.input;

/**
 * One package found for a keyword: the keyword as typed, the package, its title and the match
 * time in ms.
 */
public class DuInputData {
    private String input;
    private String pkg;
    private String title;
    private long time;

    /**
     * Leaves the strings null and time 0 until the setters fill them.
     */
    public DuInputData() {
    }

    public DuInputData(String input, String pkg, String title, long time) {
        this.input = input;
        this.pkg = pkg;
        this.title = title;
        this.time = time;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getInput() {
        return input;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getPkg() {
        return pkg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
