/*
 * Holds one speed-test result in nullable fields: download, upload and ping as numbers, time and
 * name as text, plus the row id. ResultDao writes it to and reads it from the RESULT table, and
 * ResultAdapter displays it.
 */
package mywifi.android.speed.test.database;

public class SpeedResult {
    private Long id;
    private Double download;
    private Double upload;
    private Double ping;
    private String time;
    private String name;

    /**
     * The parameter order matches ResultDao's column order, which readEntity relies on when it
     * passes cursor values positionally.
     */
    public SpeedResult(Long id, Double download, Double upload, Double ping, String time, String name) {
        this.id = id;
        this.download = download;
        this.upload = upload;
        this.ping = ping;
        this.time = time;
        this.name = name;
    }

    /**
     * Every field starts out null. ResultAdapter appends one of these as its trailing placeholder
     * row.
     */
    public SpeedResult() {
    }

    public Double getDownload() {
        return download;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getPing() {
        return ping;
    }

    public String getTime() {
        return time;
    }

    public Double getUpload() {
        return upload;
    }

    public void setDownload(Double download) {
        this.download = download;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPing(Double ping) {
        this.ping = ping;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUpload(Double upload) {
        this.upload = upload;
    }


    /**
     * Null fields print as "null"; text fields are wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "Result{" +
                "download=" + download +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", ping=" + ping +
                ", time='" + time + '\'' +
                ", upload=" + upload +
                '}';
    }
}
