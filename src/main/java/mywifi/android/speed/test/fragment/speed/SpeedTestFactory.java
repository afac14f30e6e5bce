/*
 * Dagger factory that returns a new, dependency-free SpeedPresenter on every get call.
 */
package mywifi.android.speed.test.fragment.speed;

import dagger.internal.Factory;

public final class SpeedTestFactory implements Factory<SpeedPresenter> {
  public static SpeedPresenter createPresenter() {
    return new SpeedPresenter();
  }

  @Override
  public SpeedPresenter get() {
    return createPresenter();
  }

}
