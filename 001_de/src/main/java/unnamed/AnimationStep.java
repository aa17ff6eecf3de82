/*
 * Advances a view animation's progress toward 1 once per run, sizing each increment from the real
 * time spent so far, and reports each old and new progress pair to the animation.
 */
package unnamed;

class AnimationStep implements Runnable {
    private final double stepSize;

    /** The animation progress in [0..1], 1 marks the end of animation */
    private double progress;
    private long startTime;
    private long currentTime;

    /** The step count */
    private int stepCount;

    /** The animation instance */
    final ViewAnimation animation;

    AnimationStep(ViewAnimation animation, double stepSize) {
        this.animation = animation;
        this.stepSize = stepSize;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        if (!isDone()) {
            final double lastProgress = progress;
            double dProgress;
            currentTime = System.currentTimeMillis();
            // The first run restarts the clock and moves by the fixed stepSize; a stepSize of 1
            // finishes the animation in one call.
            if (stepCount == 0) {
                this.startTime = currentTime;
                dProgress = stepSize;
            } else {
                // Average milliseconds per completed step as a fraction of the duration, e.g. 40
                // ms over 2 steps of a 500 ms animation gives 0.04.
                dProgress = (double)(currentTime - startTime) / (double) stepCount / animation.animationDuration;
            }

            if (dProgress != 0) {
                if (dProgress > 0) {
                    stepCount++;
                    progress += dProgress;
                    if (progress > 1.0d) {
                        progress = 1;
                    }
                } else {
                    // A negative increment ends the animation at once.
                    progress = 1;
                }
                animation.onProgress(lastProgress, progress);
            } else {
                try {
                    // No measurable progress yet, so wait 1 ms and let the next run try again.
                    Thread.sleep(1);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    public boolean isDone() {
        return progress >= 1.0d;
    }
}
