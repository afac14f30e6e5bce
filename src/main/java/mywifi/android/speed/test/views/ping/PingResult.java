/*
 * Plain data holder for one ping measurement: the connection, the server, signal strength, packet
 * loss and the ping value, all kept as strings. The no-argument constructor leaves every field
 * null, and the setters fill them one at a time. toString prints unset fields as the text null.
 * The fields are package-private, so classes in this package can also read or write them directly.
 */
package mywifi.android.speed.test.views.ping;

public class PingResult {
    String connectedTo ;
    String server;
    String strength ;
    String packetLoss ;
    String pingValue ;

    public PingResult() {

    }

    public String getConnectedTo() {
        return connectedTo;
    }

    public String getPacketLoss() {
        return packetLoss;
    }

    public String getPingValue() {
        return pingValue;
    }

    public String getServer() {
        return server;
    }

    public String getStrength() {
        return strength;
    }

    public void setConnectedTo(String connectedTo) {
        this.connectedTo = connectedTo;
    }

    public void setPacketLoss(String packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setPingValue(String pingValue) {
        this.pingValue = pingValue;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    @Override
    public String toString() {
        return "PingResult{" +
                "connectedTo='" + connectedTo + '\'' +
                ", server='" + server + '\'' +
                ", strength='" + strength + '\'' +
                ", packetLoss='" + packetLoss + '\'' +
                ", pingValue='" + pingValue + '\'' +
                '}';
    }
}
