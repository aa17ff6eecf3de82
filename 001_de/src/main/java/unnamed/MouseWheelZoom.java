/*
 * Turns mouse wheel rotation into view zoom, choosing a step factor from the held modifier keys
 * and zooming at the pointer or the view centre. The first wheel event marks the view busy and
 * starts an idle thread that ends the zoom once events stop.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Map;

public class MouseWheelZoom implements MouseWheelListener {
    /**
     * Base factor 2^(1/12), about 1.0595, so twelve plain wheel clicks double or halve the zoom.
     */
    private static final double WHEEL_ZOOM_BASE = Math.pow(2, 0.25 / 3);

    final DrawingView view;
    private final boolean zoomAtPointer;
    private boolean enabled = true;

    long idleTimeout = 800;
    long lastWheelTime;
    Thread idleThread;

    private int wheelDirection = -1; // -1 = normal, 1 = reverse
    private final Map<Integer, Double> zoomFactors = new HashMap<>();

    public MouseWheelZoom(DrawingView view) {
        this(view, true);
    }

    public MouseWheelZoom(DrawingView view, boolean zoomAtPointer) {
        this.view = view;
        this.zoomAtPointer = zoomAtPointer;
        // HashMap allows a null key, used as the plain fallback; Ctrl gives 2^(1/3), Shift
        // 2^(1/48), Ctrl+Alt 2^(4/3) and Shift+Alt 2^(1/192).
        zoomFactors.put(null, WHEEL_ZOOM_BASE);
        zoomFactors.put(InputEvent.CTRL_DOWN_MASK, Math.pow(WHEEL_ZOOM_BASE, 4));
        zoomFactors.put(InputEvent.SHIFT_DOWN_MASK, Math.pow(WHEEL_ZOOM_BASE, .25));
        zoomFactors.put(InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, Math.pow(WHEEL_ZOOM_BASE, 16));
        zoomFactors.put(InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK, Math.pow(WHEEL_ZOOM_BASE, 1.0 / 16));
    }

    /**
     * Switches the wheel zoom on or off.
     *
     * @param enabled {@code false} to ignore wheel events
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private double zoomFactorFor(MouseEvent e) {
        Integer modifiers = e.getModifiersEx();
        // Integer keys compare by value, so the modifier mask must match exactly; unmatched masks
        // fall back to the plain factor.
        Double value = zoomFactors.get(modifiers);
        if (value == null) {
            value = zoomFactors.get(null);
        }
        return value;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        if (!enabled) {
            return;
        }
        // Any modifier combination not in the table is ignored, e.g. Alt alone does not zoom.
        if (event.getModifiersEx() != 0 && !zoomFactors.containsKey(event.getModifiersEx())) {
            return;
        }
        if (idleTimeout > 0) {
            synchronized (this) {
                // Only one idle thread at a time; later events just refresh lastWheelTime so it
                // keeps waiting.
                if (idleThread == null) {
                    idleThread = new Thread(new ZoomIdleTask(this));
                    view.setBusy(true);
                    idleThread.start();
                }
                lastWheelTime = System.currentTimeMillis();
            }
        }
        if (zoomAtPointer) {
            // With the default direction -1, rotation -1 gives factor^1 and +1 gives factor^-1,
            // e.g. about 1.0595 or 0.944 for plain scrolling.
            view.zoomAt(Math.pow(zoomFactorFor(event), wheelDirection * event.getWheelRotation()), event.getPoint(), false);
        } else {
            view.zoomAt(Math.pow(zoomFactorFor(event), wheelDirection * event.getWheelRotation()), new Point(view.getViewSize().width / 2, view.getViewSize().height / 2), false);
        }
    }

    public void setInverted(boolean inverted) {
        wheelDirection = inverted ? 1 : -1;
    }
}
