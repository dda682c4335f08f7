package com.duapps.ad;

/**
 * A package and its white time (a = package, b = time in ms).
 */
public class az {
    public String a;
    public String b;
}
