/*
 * Holds one DNS provider: a display name, a primary and a secondary address, and the last measured
 * time for each address. The name and addresses are fixed at construction, and only the two times
 * change, through their setters.
 */
package mywifi.android.speed.test.views.ping.dns;

public class DnsServer {
    private String primaryIp;
    private String name;
    /**
     * Both times start at 0, which the adapters show as a dash in the lost2 colour until a result
     * is set.
     */
    private int primaryPing = 0;
    private int secondaryPing = 0;
    private String secondaryIp;

    public DnsServer(String name, String primaryIp, String secondaryIp) {
        this.name = name;
        this.primaryIp = primaryIp;
        this.secondaryIp = secondaryIp;
    }

    public String getPrimaryIp() {
        return primaryIp;
    }

    public String getName() {
        return name;
    }

    public int getPrimaryPing() {
        return primaryPing;
    }

    public String getSecondaryIp() {
        return secondaryIp;
    }

    public int getSecondaryPing() {
        return secondaryPing;
    }

    public void setPrimaryPing(int primaryPing) {
        this.primaryPing = primaryPing;
    }

    public void setSecondaryPing(int secondaryPing) {
        this.secondaryPing = secondaryPing;
    }

}
