/*
 * Holds two mutable static flags; both start false until set.
 */
package mywifi.android.speed.test;

public class AppFlags {
    public static boolean adsEnabled;
    public static boolean testMode;
}
