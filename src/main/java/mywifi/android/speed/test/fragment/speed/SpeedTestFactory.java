package mywifi.android.speed.test.fragment.speed;

public final class SpeedTestFactory implements f.a.a_2 {
  /**
   * Returns a new SpeedPresenter on every call; nothing is cached.
   */
  public static SpeedPresenter createSpeedTester() {
    return new SpeedPresenter();
  }

}
