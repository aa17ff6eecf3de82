package de.torrino.gimmicks;

/**
 * Something which shows the progress of a longer running task.
 */
public interface ProgressShower {
  /**
   * Show that there is progress, without knowing how much.
   */
  void showProgress();

  /**
   * Show the progress.
   * @param percent relative progress, between {@code 0.0} (started) and {@code 1.0} (finished)
   */
  void showProgress(double percent);

  /**
   * Show the progress as a part of a whole.
   * @param current current position
   * @param max     position when finished
   */
  default void showProgress(int current, int max) {
    // The cast comes before the division, so 1 of 4 gives 0.25 and not integer 0. A max of 0
    // passes NaN or infinity on.
    showProgress((double)current / max);
  }

  /**
   * Show the progress as a part of a whole.
   * @param current current position
   * @param max     position when finished
   */
  default void showProgress(long current, long max) {
    // Same as the int variant. Long values above 2^53 lose precision in the double.
    showProgress((double)current / max);
  }
}
