package unnamed;

/**
 * Waits until the wheel has been idle for the timeout, then ends the zoom.
 */
class ZoomIdleTask implements Runnable {
    final MouseWheelZoom zoom;

    ZoomIdleTask(MouseWheelZoom zoom) {
        this.zoom = zoom;
    }

    @Override
    public void run() {
        long sleep = zoom.idleTimeout;
        while (true) {
            try {
                // wait for the idle timeout
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Holds the time elapsed since the last wheel event, not the time remaining.
            long remain = System.currentTimeMillis() - zoom.lastWheelTime;
            if (remain >= zoom.idleTimeout) {
                // no wheel event during the timeout: zooming has finished
                synchronized (zoom.view) {
                    zoom.view.setBusy(false);
                    zoom.view.finishZoom();
                    // Clearing the thread lets the next wheel event start a new task and set busy
                    // again.
                    zoom.idleThread = null;
                }
                break;
            }
            // another wheel event came in while sleeping
            sleep = zoom.idleTimeout - remain;
        }
    }
}
