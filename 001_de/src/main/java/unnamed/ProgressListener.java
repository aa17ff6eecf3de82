package unnamed;

/**
 * Simple interface for progress listeners.
 */
public interface ProgressListener {

    /**
     * Reports the current progress.
     *
     * @param progress the current progress
     */
    void onStep(double progress);

    /**
     * Reports the current progress as a count.
     *
     * @param i      current element index
     * @param length number of elements
     */
    void onProgress(long i, long length);

    /**
     * Shows that the operation is done.
     */
    void done();
}
