/*
 * Base for view animations: start2 reads timing from the view, then runs either threaded frame
 * steps or one Swing step.
 */
package unnamed;

import javax.swing.SwingUtilities;

public abstract class ViewAnimation {
    protected final DrawingView view;
    /** The animation duration */
    long animationDuration;

    protected ViewAnimation(DrawingView view) {
        this.view = view;
    }

    /** Performs one step of animation */
    protected abstract void onProgress(double startTime, double currentTime);

    public void start2() {
        animationDuration = view.getAnimationDuration();

        long eventMinStep = view.getMinFrameDelay();
        // Step is the frame delay plus 2 ms, at least 10; e.g. duration 500 and delay 16 give 18 <
        // 100, so it animates frame by frame.
        long step = (eventMinStep < 0 ? Long.MAX_VALUE : Math.max(eventMinStep + 2, 10));

        if (step < animationDuration / 5) {
            // animate a lot
            new Thread(new AnimationRunner(this, step)).start();
        } else {
            SwingUtilities.invokeLater(new AnimationStep(this, 1));
        }
    }
}
