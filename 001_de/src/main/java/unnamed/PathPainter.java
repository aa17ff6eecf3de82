/*
 * Builds a Path2D by turtle-style drawing: a current position moves through relative line, arc and
 * bulge steps, each multiplied by a running x and y scale. Positions can be saved and restored on
 * a stack. The arc-mode flag decides whether a move draws a segment or only moves the pen. The
 * fill and hidden flags hold drawing state that callers query.
 */
package unnamed;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.util.Stack;

class PathPainter
{
    final Path2D sink;
    private final FontContext fontContext;

    private boolean fill;

    /**
     * Stack containing positions.
     */
    private final Stack<Point2D> stack = new Stack<Point2D>();
    private boolean arcMode;
    private double scaleX = 1;
    private double scaleY = 1;
    /**
     * This class always replaces position with a new object and never mutates it, so positions
     * saved by push keep their values.
     */
    Point2D position = new Point();
    boolean hidden = false;

    public PathPainter(FontContext fontContext, boolean fill)
    {
        sink = ClipUtils.newPath();
        this.fontContext = fontContext;
        this.fill = fill;
        // Saves the starting origin so a later pop has an entry; arc mode starts on, with the pen
        // placed at the origin.
        push();
        setArcMode(true);
    }

    public void setArcMode(boolean arcMode)
    {
        this.arcMode = arcMode;
        if (arcMode)
        {
            // Turning arc mode on places the pen at the current position, so the next segment
            // starts there.
            sink.moveTo((float) position.getX(), (float) position.getY());
        }
    }

    public void push()
    {
        stack.push(position);
    }

    public void pop()
    {
        // Restores the saved position and moves the pen there without drawing; popping more than
        // was pushed throws EmptyStackException.
        position = stack.pop();
        sink.moveTo((float) position.getX(), (float) position.getY());
    }

    public void scaleUp(int x)
    {
        if (x == 0)
        {
            return;
        }
        // Only the low eight bits count, read as unsigned, e.g. -2 becomes 254 and 0x103 becomes
        // 3.
        x = ByteUtils.toUnsignedInt((byte) x);
        scaleX *= x;
        scaleY *= x;
    }

    public void scaleDown(int x)
    {
        if (x == 0)
        {
            return;
        }
        x = ByteUtils.toUnsignedInt((byte) x);
        scaleX /= x;
        scaleY /= x;
    }

    public FontContext getFont()
    {
        return fontContext;
    }

    public boolean isFill()
    {
        return fill;
    }

    void setFill(boolean fill)
    {
        this.fill = fill;
    }

    public void drawShape(Shape shape, Point2D deltaPos)
    {
        // The shape is moved to the current position and scaled there, then appended without
        // joining the previous segment; the position then advances by deltaPos, scaled the same
        // way.
        AffineTransform at = AffineTransform.getTranslateInstance(position.getX(), position.getY());
        at.scale(scaleX, scaleY);
        sink.append(shape.getPathIterator(at), false);
        position = new Point2D.Double(
                position.getX() + deltaPos.getX() * scaleX,
                position.getY() + deltaPos.getY() * scaleY);
    }

    public void hide()
    {
        // Hiding applies only when not filling; consumeHidden then returns false once and resets
        // the flag.
        hidden = !fill;
    }

    public boolean consumeHidden()
    {
        if (hidden)
        {
            hidden = false;
            return false;
        }
        return true;
    }

    /**
     * In arc mode a move draws a line; otherwise it only moves the pen.
     */
    private void moveTo(double x, double y)
    {
        if (arcMode)
        {
            sink.lineTo((float) x, (float) y);
        }
        else
        {
            sink.moveTo((float) x, (float) y);
        }
        position = new Point2D.Double(x, y);
    }

    public void lineTo(double dx, double dy)
    {
        moveTo(position.getX() + scaleX * dx, position.getY() + scaleY * dy);
    }

    public void arcTo(double radius, double startAngle, double arcAngle)
    {
        // The current position lies on the circle at startAngle, so the centre is one radius back
        // along that angle. E.g. radius 1 and start 0 put the centre one unit to the left, and a
        // 90 degree arc then ends at (-1, 1) from the start with unit scale.
        Point2D offset = new Point2D.Double(
                -radius * Math.cos(Math.toRadians(startAngle)),
                -radius * Math.sin(Math.toRadians(startAngle)));
        Point2D.Double newPoint = new Point2D.Double(
                position.getX() + scaleX * (offset.getX() + radius * Math.cos(Math.toRadians(startAngle + arcAngle))),
                position.getY() + scaleY * (offset.getY() + radius * Math.sin(Math.toRadians(startAngle + arcAngle))));
        // The Arc2D angles are negated so the drawn arc turns the same way as the cosine and sine
        // math above.
        Shape shape = new Arc2D.Double(
                offset.getX() - radius,
                offset.getY() - radius,
                2 * radius,
                2 * radius,
                -startAngle,
                -arcAngle,
                Arc2D.OPEN);
        drawShape(shape, new Point2D.Double());
        // The end point is set directly because drawShape advanced by zero.
        position = newPoint;
    }

    public void bulgeTo(double xDiff, double yDiff, double bulge)
    {
        // Near-zero bulges become straight lines, which also avoids dividing by a vanishing sine.
        // E.g. bulge 1 from (0,0) to (2,0) gives a half circle with r 1, centre (1,0) and start
        // angle 180.
        if (Math.abs(bulge) <= 1e-6)
        {
            lineTo(xDiff, yDiff);
        }
        else
        {
            // arc opening angle
            double totalAngle = 4 * Math.atan(bulge);
            // the following math is all done from [0,0] to [xdiff,yDiff]
            double dist = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            // unit vector along the line
            double ulX = xDiff / dist;
            double ulY = yDiff / dist;
            // radius
            double r = dist / (2 * Math.sin(totalAngle / 2));
            // coordinates of the center of the arc
            Point2D center = new Point2D.Double(
                    xDiff / 2 - (r - bulge * dist / 2) * ulY,
                    yDiff / 2 + (r - bulge * dist / 2) * ulX);
            // angle from the center to the starting point
            double startAngle = Math.atan2(-center.getY(), -center.getX());

            // A negative bulge gives a negative r, which the centre formula above needs with its
            // sign; only afterwards is r made positive for arcTo.
            if (r < 0)
            {
                r = -r;
            }
            arcTo(r, Math.toDegrees(startAngle), Math.toDegrees(totalAngle));
        }
    }

}
