package mywifi.android.speed.test.views.ping;

/**
 * The ping monitor started with startForegroundService from API 26; the same service as
 * PingService2, which is started below API 26.
 */
public class PingService extends PingService2 {
}
