package mywifi.android.speed.test;

/**
 * Listener type held by {@link CallbackHolder}.
 */
public interface SpeedTestCallback {
}
