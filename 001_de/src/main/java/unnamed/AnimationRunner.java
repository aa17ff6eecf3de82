/*
 * Runs a view animation off the Swing event thread, repeatedly handing the same AnimationStep to
 * Swing and waiting for it to finish until its progress reaches 1.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

class AnimationRunner implements Runnable {
    final long delay;
    final ViewAnimation animation;

    AnimationRunner(ViewAnimation animation, long delay) {
        this.animation = animation;
        this.delay = delay;
    }

    @Override
    public void run() {
        // Only the first step uses delay divided by duration, e.g. 18/500 = 0.036; later steps
        // size themselves from elapsed time.
        AnimationStep step = new AnimationStep(animation, (double) delay / animation.animationDuration);
        while (!step.isDone()) {
            try {
                SwingUtilities.invokeAndWait(step);
            } catch (InterruptedException | InvocationTargetException e) {
                Debug.d(e);
            }
        }
    }
}
