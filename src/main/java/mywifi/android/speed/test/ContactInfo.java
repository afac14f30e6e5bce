/*
 * Lists the support email addresses as a shared constant array.
 */
package mywifi.android.speed.test;

public interface ContactInfo {
    String[] SUPPORT_EMAILS = new String[]{"support@example.com"};
}
