package mywifi.android.speed.test.views.ping.dns;

/**
 * Name and address of one game server; the ping starts at 0, which the adapter treats as not
 * measured.
 */
public class GameServer {
    private String name;
    private String ip;
    /**
     * Stays 0 until setPing is called, so a server never pinged reads as not measured.
     */
    private int ping = 0;

    public GameServer(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPing() {
        return ping;
    }

    /**
     * Callers use 999999 to record a timeout; the adapter shows any other non-zero value in ms.
     */
    public void setPing(int ping) {
        // Any int is stored unchecked; setting 0 returns the server to not measured.
        this.ping = ping;
    }
}
