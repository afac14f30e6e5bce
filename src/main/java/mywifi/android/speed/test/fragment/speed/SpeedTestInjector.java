/*
 * Writes the supplied presenter straight into the fragment's presenter field.
 */
package mywifi.android.speed.test.fragment.speed;

public final class SpeedTestInjector {
  public static void injectPresenter(SpeedFragment speedFragment, SpeedPresenter speedPresenter) {
    speedFragment.presenter = speedPresenter;
  }

}
