package mywifi.android.speed.test.ApiData.model;

/**
 * One test server of the speedtest.net server list.
 */
public class Address {
    /**
     * There are no setters; values come only from the deserialized server list.
     */
    private String url;
    private String host;
    /**
     * SpeedPresenter.pickServers picks the server with the smallest value.
     */
    private double distance;

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public double getDistance() {
        return distance;
    }
}
