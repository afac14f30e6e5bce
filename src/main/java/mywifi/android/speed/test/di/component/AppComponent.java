package mywifi.android.speed.test.di.component;

/**
 * App-wide component; the persistent fragment components are built on it.
 */
public interface AppComponent {
}
