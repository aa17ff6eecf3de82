package de.torrino.ac.io.shx;

import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.fonts.CharShape;
import de.torrino.ac.fonts.DvftCharShape;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.generics.Primitives;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.PolygonShape;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Vector2D;
import de.torrino.util.debug.Debug;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Stack;

/**
 * Utility class for storing and interpreting SHX shapes.
 */
public class ShxShape {
    // bulge divider
    private static final double BULGE_DIVIDER = 127.0;
    private static final double OCTANT_DEGREES = 45.0;

    private static class GeometryEnvironment {
        @NotNull private final GeneralShape path;
        @NotNull private final ShxFile shxFile;
        private boolean vertical;
        @NotNull private final Stack<Point2D> stack = new Stack<Point2D>();
        private boolean penDown;

        private double scalingX = 1.0;
        private double scalingY = 1.0;
        private Point2D current = new Point();
        boolean ignoreNextCommand = false;
        @NotNull private final Set<ShxShape> currentlyInterpretedShapes = new HashSet<ShxShape>();

        public GeometryEnvironment(@NotNull ShxFile shxFile, boolean vertical) {
            this.path = GeometryTool.createGeneralShape();
            this.shxFile = shxFile;
            this.vertical = vertical;
            // The origin is pushed once, so a single pop without a matching push returns to the
            // start instead of failing on an empty stack.
            push();
            // Setting the pen down emits a moveTo at the current point, which gives the path a
            // start point before the first lineTo.
            setPenDown(true);
        }

        public boolean isPenDown() {
            return penDown;
        }

        public void setPenDown(boolean penDown) {
            this.penDown = penDown;
            // Every pen-down starts a new subpath at the current point, even when the pen was
            // already down.
            if (penDown) path.moveTo((float) current.getX(), (float) current.getY());
        }

        public Point2D getCurrent() {
            return current;
        }

        public void push() {
            // Pushing the reference is enough, because this class only ever replaces the current
            // location with new point objects and never changes it in place.
            stack.push(current);
        }

        public void pop() {
            current = stack.pop();
            // The moveTo after a pop keeps the next line from being drawn from the previous
            // location.
            path.moveTo((float) current.getX(), (float) current.getY());
        }

        public void multBy(int c) {
            // The argument is a signed data byte. The cast and the unsigned conversion map it to
            // 1..255, so -1 becomes 255. Zero is ignored because it would collapse or blow up the
            // scale.
            if (c == 0) return;
            int cNum = Primitives.unsigned((byte)c);
            // Scaling is cumulative and kept in doubles, so a divide by c followed by a multiply
            // by c restores the previous scale up to rounding.
            scalingX *= cNum;
            scalingY *= cNum;
        }

        public void divideBy(int c) {
            if (c == 0) return;
            int cNum = Primitives.unsigned((byte)c);
            scalingX /= cNum;
            scalingY /= cNum;
        }

        public void multScale(double cNumX, double cNumY) {
            // Zero factors are skipped in both multScale and divideScale, so a paired multiply and
            // divide stay symmetric and never divide by zero.
            if (cNumX != 0.0) scalingX *= cNumX;
            if (cNumY != 0.0) scalingY *= cNumY;
        }

        public void divideScale(double cNumX, double cNumY) {
            if (cNumX != 0.0) scalingX /= cNumX;
            if (cNumY != 0.0) scalingY /= cNumY;
        }

        @NotNull
        public ShxFile getShxFile() {
            return shxFile;
        }

        public boolean isVertical() {
            return vertical;
        }

        void setVertical(boolean newValue) {
            vertical = newValue;
        }

        /**
         * Insert sub-shape.
         * @param subShape shape to be transformed and inserted
         * @param newPos new location
         */
        public void addShape(@NotNull final Shape subShape, @NotNull Point2D newPos) {
            // The translation is applied before the scale, so the subshape is scaled about its own
            // origin and then placed at the current point. Unequal x and y scaling turns circles
            // into ellipses.
            AffineTransform affineTransform = AffineTransform.getTranslateInstance(current.getX(), current.getY());
            affineTransform.scale(scalingX, scalingY);
            path.append(subShape.getPathIterator(affineTransform), false);
            // newPos is given in unscaled shape units and is scaled like every other displacement.
            current = new Point2D.Double(current.getX() + newPos.getX() * scalingX, current.getY() + newPos.getY() * scalingY);
        }

        /**
         * Sets the "ignore next command" flag. This will be ignored,
         * if the "vertical" flag has been set.
         */
        public void setIgnoreNextCommand() {
            // In vertical mode the flag is never raised, so the command after a code 14 runs
            // normally.
            ignoreNextCommand = !vertical;
        }

        /**
         * Returns (and resets) the "ignore next command" flag. Will always
         * return true, if the "vertical" status has been set.
         * @return !isIgnoreNextCommand() || isVertical()
         */
        public boolean checkAndResetIgnoreNextCommand() {
            // Returns true when the current command should run. A raised flag swallows exactly one
            // command and is then cleared.
            if (ignoreNextCommand) {
                ignoreNextCommand = false;
                return false;
            }
            return true;
        }

        private void moveTo(double x, double y) {
            // With the pen down the move draws a line; with the pen up it only starts a new
            // subpath. Either way the location becomes the target.
            if (penDown) {
                path.lineTo((float)x, (float)y);
            } else {
                path.moveTo((float)x, (float)y);
            }
            current = new Point2D.Double(x, y);
        }

        /**
         * Perform a relative move.
         * @param dx x
         * @param dy y
         */
        public void relMoveTo(double dx, double dy) {
            // Displacements are in shape units and are multiplied by the accumulated scale before
            // being added to the absolute location.
            moveTo(current.getX() + scalingX * dx, current.getY() + scalingY * dy);
        }

        /**
         * Draw arc.
         * @param radius arc radius
         * @param startAngle arc start angle
         * @param length arc length/sweep
         */
        public void relArc(double radius, double startAngle, double length) {
            // The current point lies on the circle at startAngle, so stepping back by the radius
            // along that angle gives the circle center relative to the current point.
            Point2D arcStart = new Point2D.Double(-radius * Math.cos(Math.toRadians(startAngle)), -radius * Math.sin(Math.toRadians(startAngle)));
            // The end point is the center plus the radius at startAngle + length, scaled the same
            // way addShape scales the arc. This puts the pointer where the drawn arc ends.
            Point2D.Double newLoc = new Point2D.Double(current.getX() + scalingX * (arcStart.getX() + radius * Math.cos(Math.toRadians(startAngle + length))),
                                                       current.getY() + scalingY * (arcStart.getY() + radius * Math.sin(Math.toRadians(startAngle + length))));
            // Arc2D measures angles counterclockwise as seen with y pointing down. Negating start
            // and sweep makes them counterclockwise with y pointing up, matching the angles used
            // for newLoc. A zero displacement is passed, so addShape leaves the location alone and
            // the end point is set afterwards.
            addShape(new Arc2D.Double(arcStart.getX() - radius, arcStart.getY() - radius, 2.0 * radius, 2.0 * radius,
                                      -startAngle, -length,
                                      Arc2D.OPEN), new Point2D.Double());
            current = newLoc;
        }

        private static final double BULGE_EPSILON = 1e-06;

        public void relBulgeArc(double dx, double dy, double bulge) {
            // Near-zero bulges are drawn as straight moves, because the radius grows without bound
            // as the sine of the half angle approaches zero.
            if (Math.abs(bulge) <= BULGE_EPSILON) {
                relMoveTo(dx, dy);
            } else {
                // The bulge is the tangent of a quarter of the included angle, so four times its
                // arctangent gives the signed sweep in radians. A bulge of 1 (byte 127) gives a
                // half circle.
                double arcAngle = 4 * Math.atan(bulge);
                double len = Math.sqrt(dx * dx + dy * dy);
                double cosD = dx / len;
                double sinD = dy / len;
                // For a negative bulge the radius comes out negative. It keeps that sign for the
                // center calculation below and is made positive only afterwards.
                double radius = len / (2 * Math.sin(arcAngle / 2.0));
                // Worked example: dx 10, dy 0 and bulge 1 give len 10, radius 5 and center (5, 0).
                // The start angle is then 180 degrees, and the 180 degree sweep ends at (10, 0).
                Point2D arcCenter = new Point2D.Double(dx / 2 - (radius - bulge * len / 2) * sinD, dy / 2 + (radius - bulge * len / 2) * cosD);
                double arcStartAngle = Math.atan2(-arcCenter.getY(), -arcCenter.getX());
                if (radius < 0) radius = -radius;
                relArc(radius, Math.toDegrees(arcStartAngle), Math.toDegrees(arcAngle));
            }
        }

        void interpretShape(@NotNull ShxShape shape) {
            // The set holds only the shapes on the current interpretation chain. A shape that
            // reappears within its own chain is logged and skipped, which stops endless recursion.
            if (currentlyInterpretedShapes.contains(shape)) {
                Debug.error("Recursive interpretation of shape %0 (file %1)", shape, shape.getShxFile());
                return;
            }
            try {
                currentlyInterpretedShapes.add(shape);
                shape.doInterpret(this);
            } finally {
                // Removing the shape in finally keeps the set correct after an exception. It also
                // lets the same shape appear again later as a sibling.
                currentlyInterpretedShapes.remove(shape);
            }
        }

        boolean isInterpreted(@NotNull ShxShape shape) {
            return currentlyInterpretedShapes.contains(shape);
        }
    }

    /**
     * addGeometry returns the number of bytes consumed including the command byte. getDataLength
     * returns only the bytes after it.
     */
    private static abstract class Command {
        private final int value;
        @NotNull private final String name;

        protected Command(int value, @NotNull String name) {
            this.value = value;
            this.name = name;
        }

        public abstract int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i);
        public abstract int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i);

        public int addEntity(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
            return addGeometry(environment, geometryData, i);
        }

        @Override
        public String toString() {
            return Integer.toString(value) + ": " + name;
        }
    }

    // used commands (0..15) - all other commands refer to move commands
    @SuppressWarnings({"ReferenceEquality"})
    private static final Command[] COMMANDS = {
            // Command code 0 is the terminator (end-of-shape code) and stops interpretation.
            null,

            // Command code 1 is pen down and means that subsequent commands draw with the pointer down.
            new Command(1, "Pen Down") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) environment.setPenDown(true);
                    return 1;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 0;
                }
            },

            // Command code 2 is pen up and means that subsequent commands draw with the pointer up.
            new Command(2, "Pen Up") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) environment.setPenDown(false);
                    return 1;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 0;
                }
            },

            // Command code 3 is divide scale and is followed by a single unsigned value c.
            // Subsequent draw commands divide their dx and dy values by c.
            // This command is the inverse of command code 4, multiply scale.
            new Command(3, "Divide Scale +scale") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) environment.divideBy(geometryData[i + 1]);
                    // Operands are consumed even when the command is skipped, so the next command
                    // code stays aligned.
                    return 2;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 1;
                }
            },

            // Command code 4 is multiply scale and is followed by a single unsigned value c.
            // Subsequent draw commands multiply their dx and dy values by c.
            // This command is the inverse of command code 3, divide scale.
            new Command(4, "Multiply Scale +scale") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) environment.multBy(geometryData[i + 1]);
                    return 2;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 1;
                }
            },

            // Command code 5 is push current location and is used to save the current
            // pointer location on a pointer location stack.
            new Command(5, "Push Current Location") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) environment.push();
                    return 1;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 0;
                }
            },

            // Command code 6 is pop current location and is used to set the pointer to the location
            // that was most recently saved on the stack, deleting it from the stack.
            new Command(6, "Pop Current Location") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) environment.pop();
                    return 1;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 0;
                }
            },

            // Command code 7 is draw subshape. It inserts another shape of the same SHX file.
            // For Unicode files it is followed by a two-byte shape index (high byte first).
            // Otherwise a non-zero following byte is the shape index itself, while a zero byte
            // is followed by a two-byte index (high byte first), a dx and dy displacement,
            // and a horizontal and vertical scale which are relative to the file's width and height.
            new Command(7, "Draw Sub Shape +nr / +0+nrLow+nrHigh+dx+dy+scaleX+scaleY") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    GeneralPath subShape = null;
                    Point2D.Double newPoint = new Point2D.Double();
                    final ShxFile shxFile = environment.getShxFile();
                    final int retval;
                    if (shxFile.getFormat() == ShxFile.FORMAT_SHX_UNICODE_1_1) {
                        // The index is big-endian: bytes 0x01, 0x41 give shape 0x0141.
                        char targetCharCode = (char)((Primitives.unsigned(geometryData[i + 1]) << 8) | Primitives.unsigned(geometryData[i + 2]));
                        @Nullable ShxShape nestedShape = shxFile.getShapeByIndex((int) targetCharCode);
                        if (nestedShape != null) {
                            if (environment.checkAndResetIgnoreNextCommand()) {
                                boolean oldVertical = environment.isVertical();
                                // Vertical mode is switched off for the nested shape and restored
                                // in finally, so an exception inside the subshape cannot leave it
                                // off.
                                environment.setVertical(false);    // unsupported for triple byte version of Command 7
                                // Nested shapes start with the pen down, like a freshly created
                                // environment.
                                environment.setPenDown(true);      // pen must be reset according to recursive shape interpretation
                                try {
                                    if (Debug.getTraceMode()) Debug.trace("====== <Subshape " + targetCharCode + "> ======");
                                    environment.interpretShape(nestedShape);
                                    if (Debug.getTraceMode()) Debug.trace("====== </Subshape " + targetCharCode + "> ======");
                                } finally {
                                    environment.setVertical(oldVertical);
                                }
                            }
                        }
                        // The command byte plus two index bytes.
                        retval = 3;
                    } else if (geometryData[i + 1] != 0) {
                        // draw subshape using this SHX file
                        char targetCharCode = (char)Primitives.unsigned(geometryData[i + 1]);
                        ShxShape nestedShape = shxFile.getShapeByIndex((int) targetCharCode);
                        if (nestedShape == null) {
                            // undefined sub shape: only log an error
                            Debug.error("Inserting shape %0 which is not defined!", (int) targetCharCode);
                        } else if (environment.checkAndResetIgnoreNextCommand()) {
                            boolean oldVertical = environment.isVertical();
                            environment.setVertical(false);    // unsupported for double byte version of Command 7
                            environment.setPenDown(true);      // pen must be reset according to recursive shape interpretation
                            try {
                                if (Debug.getTraceMode()) Debug.trace("====== <Subshape " + targetCharCode + "> ======");
                                environment.interpretShape(nestedShape);
                                if (Debug.getTraceMode()) Debug.trace("====== </Subshape " + targetCharCode + "> ======");
                            } finally {
                                environment.setVertical(oldVertical);
                            }
                        }
                        // The command byte plus one index byte.
                        retval = 2;
                    } else {
                        char targetCharCode = (char)((Primitives.unsigned(geometryData[i + 2]) << 8) | Primitives.unsigned(geometryData[i + 3]));
                        @Nullable ShxShape nestedShape = shxFile.getShapeByIndex((int) targetCharCode);
                        if (nestedShape != null) {
                            if (environment.isInterpreted(nestedShape)) {
                                Debug.error("SHX shape %0 tries to insert itself (SHX file %1)",
                                            nestedShape, nestedShape.getShxFile());
                            } else {
                                if (Debug.getTraceMode()) Debug.trace("====== <Subshape " + targetCharCode + "> ======");
                                // A shape already on the current interpretation chain is rejected
                                // above, so it never computes its own geometry from inside itself.
                                final GeometryEnvironment nestedEnvironment = new GeometryEnvironment(shxFile, false);
                                nestedEnvironment.currentlyInterpretedShapes.addAll(environment.currentlyInterpretedShapes);
                                nestedEnvironment.interpretShape(nestedShape);
                                nestedEnvironment.path.sanitize();
                                final GeneralShape nestedGeometry = nestedEnvironment.path;
                                if (Debug.getTraceMode()) Debug.trace("====== </Subshape " + targetCharCode + "> ======");
                                // The scale bytes are relative to the file's width and height: a
                                // scale byte of 64 in a file of width 128 gives half size.
                                double newScaleX = (double)Primitives.unsigned(geometryData[i + 6]) / shxFile.getWidth();
                                double newScaleY = (double)Primitives.unsigned(geometryData[i + 7]) / shxFile.getHeight();
                                double xOffset = geometryData[i + 4];
                                double yOffset = geometryData[i + 5];
                                // The nested geometry is scaled first and then shifted by the
                                // offsets. addShape below places it at the current point with the
                                // current scale.
                                PathIterator pathIterator = nestedGeometry.getPathIterator(new AffineTransform(newScaleX, 0, 0, newScaleY, xOffset, yOffset));
                                GeneralPath transformedSubShape = new GeneralPath(pathIterator.getWindingRule());
                                transformedSubShape.append(pathIterator, false);
                                subShape = transformedSubShape;
                            }
                        }
                        // The command byte, the zero marker, two index bytes, dx, dy and the two
                        // scales make eight bytes.
                        retval = 8;
                    }
                    if (environment.checkAndResetIgnoreNextCommand() && subShape != null) environment.addShape(subShape, newPoint);
                    return retval;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    // These must equal the byte counts of addGeometry minus the command byte: 2, 1
                    // or 7.
                    if (shxFile.getFormat() == ShxFile.FORMAT_SHX_UNICODE_1_1) {
                        return 2;
                    } else if (geometryData[i + 1] != 0) {
                        // draw subshape using this SHX file
                        return 1;
                    } else {
                        return 7;
                    }
                }

                @Override
                public int addEntity(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    final ShxFile shxFile = environment.getShxFile();
                    char targetCharCode = 0;
                    final int retval;
                    double scaleX = 1.0;
                    double scaleY = 1.0;
                    double xOffset = 0.0;
                    double yOffset = 0.0;
                    boolean pushAndPop = false;   // do we need push/pop and scaling commands?
                    if (shxFile.getFormat() == ShxFile.FORMAT_SHX_UNICODE_1_1) {
                        targetCharCode = (char)((Primitives.unsigned(geometryData[i + 1]) << 8) | Primitives.unsigned(geometryData[i + 2]));
                        retval = 3;
                    } else if (geometryData[i + 1] != 0) {
                        // draw subshape using this SHX file
                        targetCharCode = (char)Primitives.unsigned(geometryData[i + 1]);
                        retval = 2;
                    } else {
                        targetCharCode = (char)((Primitives.unsigned(geometryData[i + 2]) << 8) | Primitives.unsigned(geometryData[i + 3]));
                        ShxShape nestedShape = shxFile.getShape((int)targetCharCode);
                        if (nestedShape != null) {
                            pushAndPop = true;
                            // The same relative scale as in addGeometry, applied here through the
                            // environment so that it multiplies into the current scaling.
                            scaleX = (double)Primitives.unsigned(geometryData[i + 6]) / shxFile.getWidth();
                            scaleY = (double)Primitives.unsigned(geometryData[i + 7]) / shxFile.getHeight();
                            xOffset = Primitives.unsigned(geometryData[i + 4]);
                            yOffset = Primitives.unsigned(geometryData[i + 5]);
                        }
                        retval = 8;
                    }
                    if (environment.checkAndResetIgnoreNextCommand()) {
                        if (targetCharCode >= 0) {
                            ShxShape nestedShape = shxFile.getShape((int)targetCharCode);
                            if (nestedShape != null && environment.checkAndResetIgnoreNextCommand()) {
                                if (Debug.getTraceMode()) Debug.trace("====== <Subshape " + (int)targetCharCode + "> ======");
                                if (pushAndPop) {
                                    // Push comes before the offset move, so the pop afterwards
                                    // returns to the insertion point.
                                    environment.push();
                                    environment.relMoveTo(xOffset, yOffset);
                                    environment.multScale(scaleX, scaleY);
                                }
                                environment.interpretShape(nestedShape);
                                if (pushAndPop) {
                                    // The scale is undone before the pop, in reverse order of the
                                    // setup.
                                    environment.divideScale(scaleX, scaleY);
                                    environment.pop();
                                }
                                if (Debug.getTraceMode()) Debug.trace("====== </Subshape " + (int)targetCharCode + "> ======");
                            }
                        }
                    }
                    return retval;
                }
            },

            // Command code 8 introduces a two-byte vector displacement.
            // It is followed by two bytes; the first is a signed value for dx, the second for dy.
            // The pointer moves by the two values and either does or does not draw
            // according to the current state of the pen.
            new Command(8, "Single Relative Move +dx+dy") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) {
                        // dx and dy are signed bytes in -128..127 and are scaled before the move.
                        environment.relMoveTo(geometryData[i + 1], geometryData[i + 2]);
                    }
                    return 3;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 2;
                }
            },

            // This lets you repeatedly issue command code 8 without repeating the command code.
            // It ends with a two-byte vector of 0,0 as an end flag and contains two signed bytes for each iteration.
            new Command(9, "Multiple Relative Move [+dx+y]*+0+0") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    boolean shouldAdd = environment.checkAndResetIgnoreNextCommand();
                    int j = i + 1;
                    // The list ends at the first pair where both bytes are zero. A pair with a
                    // single zero, such as (0, 5), is a normal move.
                    while (!(geometryData[j] == 0 && geometryData[j + 1] == 0)) {
                        if (shouldAdd) environment.relMoveTo(geometryData[j], geometryData[j + 1]);
                        j += 2;
                    }
                    // Worked example: bytes 9, 1, 2, 0, 0 at i consume five bytes. j stops at i +
                    // 3, and the terminator pair adds two.
                    return j - i + 2;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    int j = i + 1;
                    while (!(geometryData[j] == 0 && geometryData[j + 1] == 0)) j += 2;
                    // This is one less than addGeometry returns, because the command byte is not
                    // counted; the example above gives four.
                    return j - i + 1;
                }
            },

            // Command code 10 draws an octant arc.
            // The first byte after the command code contains the unsigned radius.
            // The following byte describes the arc according to bit fields:
            // +octantDescr = s MSB;sss;scc;ccc LSB, s = clockwise
            //               sss = start octant
            //               ccc = octant count
            // The arc is drawn regardless of the pen state.
            new Command(10, "Octant Arc +radius+octantDescr") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) {
                        // The radius byte is unsigned, 0..255.
                        int radius = Primitives.unsigned(geometryData[i + 1]);
                        // Octants are counted 0 to 7 starting East and proceeding counter clockwise to South East.
                        int startOctant = ((geometryData[i + 2] >> 4) & 7);
                        // A set sign bit makes the count negative, meaning a clockwise sweep.
                        // Descriptor 0x34 gives a start of 135 degrees and a sweep of +180
                        // degrees; 0xB4 gives the same start with -180 degrees.
                        int octantCount = geometryData[i + 2] < 0 ? -(geometryData[i + 2] & 7) : (geometryData[i + 2] & 7);
                        // An octant count of zero means a full circle.
                        if (octantCount == 0) octantCount = 8;

                        environment.relArc(radius, startOctant * OCTANT_DEGREES, octantCount * OCTANT_DEGREES);
                    }
                    return 3;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 2;
                }
            },

            // Command code 11 draws a fractional arc which allows even finer control.
            // The first byte describes the start offset, the second the end offset, both in units of 1/256 octant.
            // The next two bytes are the radius (high byte first), followed by the octant encoding as for an octant arc.
            new Command(11, "Fractional Arc +startOffset+endOffset+radiusHigh+radiusLow+octantDescr") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) {
                        // offsets in units of 45/256 degrees
                        double startOffset = 0.17578125 * Primitives.unsigned(geometryData[i + 1]);
                        double endOffset = 0.17578125 * Primitives.unsigned(geometryData[i + 2]);
                        // radius is an unsigned 2-byte value, high byte first
                        int radius = Primitives.unsigned(geometryData[i + 4]) | (Primitives.unsigned(geometryData[i + 3]) << 8);

                        // The sign bit gives the direction (set: clockwise), the sss field the start octant
                        // and the ccc field the octant count.
                        int startOctant = ((geometryData[i + 5] >> 4) & 7);
                        // True when the sign bit is clear, which means counterclockwise.
                        boolean bit7 = geometryData[i + 5] >= 0;
                        int octantCount = bit7 ? (geometryData[i + 5] & 7) : -(geometryData[i + 5] & 7);

                        double startAngle;
                        double length;
                        if (bit7) {
                            // counter-clockwise direction
                            startAngle = startOctant * OCTANT_DEGREES + startOffset;
                            if (endOffset != 0.0) {
                                // A non-zero end offset ends the arc that far into the last
                                // octant. With start octant 0, count 2 and both offsets 128, the
                                // arc runs from 22.5 to 67.5 degrees.
                                length = (octantCount - 1) * OCTANT_DEGREES - startOffset + endOffset;
                            } else {
                                // Without an end offset the arc ends on the last octant boundary.
                                // A start offset of 128 with count 2 gives a sweep of 67.5
                                // degrees.
                                length = octantCount * OCTANT_DEGREES - startOffset;
                            }
                            // A negative sweep is wrapped to the equivalent positive one, so the
                            // arc keeps its counterclockwise direction.
                            if (length < 0) length += 360;
                        } else {
                            // clockwise direction
                            startAngle = startOctant * OCTANT_DEGREES - startOffset;
                            if (endOffset != 0.0) {
                                length = (octantCount + 1) * OCTANT_DEGREES + startOffset - endOffset;
                            } else {
                                length = octantCount * OCTANT_DEGREES + startOffset;
                            }
                            // Clockwise sweeps must be negative, so a positive result is wrapped
                            // back by one full turn.
                            if (length > 0) length -= 360;
                        }

                        // A zero sweep draws nothing and leaves the location unchanged.
                        if (length != 0.0) environment.relArc(radius, startAngle, length);
                    }
                    // The command byte plus five operand bytes.
                    return 6;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 5;
                }
            },

            // Command code 12 introduces a vector plus a bulge, all as signed bytes.
            // The bulge byte is divided by 127; a positive bulge indicates a counterclockwise arc,
            // a negative bulge a clockwise arc and a bulge of zero a straight line.
            new Command(12, "Single Bulge Arx +dx+dy+bulge") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    if (environment.checkAndResetIgnoreNextCommand()) {
                        // The bulge byte is signed: 127 maps to 1 (a half circle) and -127 to -1.
                        environment.relBulgeArc(geometryData[i + 1], geometryData[i + 2], geometryData[i + 3] / BULGE_DIVIDER);
                    }
                    return 4;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 3;
                }
            },

            // Command code 13 repeats command code 12: each element consists of dx, dy and bulge,
            // and a two-byte vector of 0,0 terminates the sequence.
            new Command(13, "Multiple Bulge Arcs [+dx+dy+bulge]*+0+0") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    boolean shouldAdd = environment.checkAndResetIgnoreNextCommand();
                    int j = i + 1;
                    // Elements are three bytes long, but the terminator is only the two-byte 0,0,
                    // and no bulge byte is read for it.
                    while (!(geometryData[j] == 0 && geometryData[j + 1] == 0)) {
                        if (shouldAdd) environment.relBulgeArc(geometryData[j], geometryData[j + 1], geometryData[j + 2] / BULGE_DIVIDER);
                        j += 3;
                    }
                    // Bytes 13, dx, dy, bulge, 0, 0 consume six bytes.
                    return j - i + 2;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    int j = i + 1;
                    while (!(geometryData[j] == 0 && geometryData[j + 1] == 0)) {
                        j += 3;
                    }
                    return j - i + 1;
                }
            },

            // Command code 14: the next command is only processed in vertical mode.
            new Command(14, "Process Next Command only in Vertical Mode") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    // Setting the flag has no effect in vertical mode, where it stays off.
                    environment.setIgnoreNextCommand();
                    return 1;
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    return 0;
                }
            },

            // undefined
            new Command(15, "Undefined") {
                @Override
                public int addGeometry(@NotNull GeometryEnvironment environment, byte[] geometryData, int i) {
                    // Code 15 has no defined meaning and aborts interpretation with an exception.
                    throw new RuntimeException("Undefined command code 15 in SHX shape!");
                }

                @Override
                public int getDataLength(@NotNull ShxFile shxFile, byte[] geometryData, int i) {
                    throw new RuntimeException("Undefined command code 15 in SHX shape!");
                }
            }
    };

    // Direction vectors of move codes, indexed by the low nybble of the code.
    // The high nybble gives the length of the move.
    @SuppressWarnings({"MagicNumber"})
    private static final Point2D[] DIRECTIONS = {
            new Point(1, 0), new Point2D.Double(1.0, 0.5),
            new Point(1, 1), new Point2D.Double(0.5, 1.0),
            new Point(0, 1), new Point2D.Double(-0.5, 1.0),
            new Point(-1, 1), new Point2D.Double(-1.0, 0.5),
            new Point(-1, 0), new Point2D.Double(-1.0, -0.5),
            new Point(-1, -1), new Point2D.Double(-0.5, -1.0),
            new Point(0, -1), new Point2D.Double(0.5, -1.0),
            new Point(1, -1), new Point2D.Double(1.0, -0.5),
    };

    private final ShxFile myShxFile;
    private final int index;
    private final int charIndex;
    private final String description;
    private final byte[] geometryData;

    /* Indexed by vertical flag (0: horizontal, 1: vertical) */
    private final GeneralShape[] geometry = new GeneralShape[2];
    private final Point2D[] endPoint = new Point2D[2];

    public ShxShape(ShxFile shxFile, int index, int charIndex, String description, byte[] geometryData) {
        this.myShxFile = shxFile;
        this.index = index;
        this.charIndex = charIndex;
        this.description = description;
        this.geometryData = geometryData;
    }

    @NotNull
    private GeometryEnvironment interpret(boolean vertical) {
        // Each interpretation gets its own environment, so pen, scale and stack state never carry
        // over between calls.
        final GeometryEnvironment environment = new GeometryEnvironment(myShxFile, vertical);
        environment.interpretShape(this);
        return environment;
    }

    void doInterpret(@NotNull GeometryEnvironment environment) {
        int i = 0;
        while (i < geometryData.length) {
            if (Debug.getTraceMode()) Debug.trace("pos=" + i);
            int cmdNum = Primitives.unsigned(geometryData[i]);
            // Codes 16 and above are one-byte vector moves. Because COMMANDS has 16 entries, the
            // high nybble of such a code is never zero.
            if (cmdNum >= COMMANDS.length) {
                int length = (cmdNum >> 4) & 0x0f;
                // The high nybble is the length and the low nybble indexes DIRECTIONS. Even
                // indices are the eight compass directions, starting east and turning
                // counterclockwise; odd indices lie between them with a half-unit component. Code
                // 0x24 moves (0, 2) and 0x1A moves (-1, -1).
                Point2D dir = DIRECTIONS[cmdNum & 0x0f];
                if (Debug.getTraceMode()) Debug.trace("MOVE " + length * dir.getX() + "," + length * dir.getY());
                if (environment.checkAndResetIgnoreNextCommand()) {
                    environment.relMoveTo(length * dir.getX(), length * dir.getY());
                }
                i++;
                continue;
            }
            Command cmd = COMMANDS[cmdNum];
            if (Debug.getTraceMode()) Debug.trace("cmd = " + cmd);
            // Code 0 ends the shape, and reaching the end of the data ends it too.
            if (cmd == null) break;
            // Each handler returns its full byte length, so i always lands on the next command
            // code.
            i += cmd.addGeometry(environment, geometryData, i);
        }
    }

    /**
     * Convert all commands into strings in hex format.
     * Used for debugging purposes.
     * @param shxFile SHX file that contains this shape
     * @return command texts
     */
    @NotNull
    public Collection<String> decodeCommands(@NotNull ShxFile shxFile) {
        Collection<String> retval = new LinkedList<String>();
        int i = 0;
        while (i < geometryData.length) {
            int cmdNum = Primitives.unsigned(geometryData[i]);
            if (cmdNum >= COMMANDS.length) {
                final int length = (cmdNum >> 4) & 0x0f;
                Point2D dir = DIRECTIONS[cmdNum & 0x0f];
                retval.add("MOVE " + (length * dir.getX()) + " " + (length * dir.getY()));
                i++;
                continue;
            }
            Command cmd = COMMANDS[cmdNum];
            if (cmd == null) break;
            int dataLength = cmd.getDataLength(shxFile, geometryData, i);
            if (dataLength> 0) {
                StringBuilder sb = new StringBuilder(cmd.toString());
                for (int j = 0; j < dataLength; j++) {
                    // Formatting a Byte with %02X prints its unsigned form, so -1 prints as FF.
                    sb.append(String.format(" %02X", geometryData[i + j + 1]));
                }
                retval.add(sb.toString());
            } else {
                retval.add(cmd.toString());
            }
            // The extra one is for the command byte itself.
            i += dataLength + 1;
        }
        return retval;
    }

    /**
     * Calculate the movement vectors (for horizontal and vertical case) from the current point
     * to the next possible point.
     * @return vectors for moving to next glyph, or <CODE>null</CODE> if they cannot be determined
     */
    public Pair<IVector2D> getVerticalOffsets() {
        int i = 0;
        // The shape is interpreted in vertical mode so that commands following code 14 are
        // executed and their movement can be measured.
        final GeometryEnvironment environment = new GeometryEnvironment(myShxFile, true);
        Vector2D offset = new Vector2D();
        Vector2D firstOffset = null;

        // goal: determine if glyph results in following situations:
        //   [V] pen-up move sequence for vertical case,
        //   [P] pen-down move for vertical case,
        //   [H] pen-down move for horizontal (and vertical) case.
        // to be accepted, we only have sequences of the following type:
        //   [H] > [V>V>V...] or [H] > [V>V>V...] > [P+>P+>P+...]
        // where x > y means "followed by"

        boolean wasEscape = false;

        while (i < geometryData.length) {
            int cmdNum = Primitives.unsigned(geometryData[i]);
            Point2D current = environment.getCurrent();
            if (cmdNum >= COMMANDS.length) {
                int length = (cmdNum >> 4) & 0x0f;
                Point2D dir = DIRECTIONS[cmdNum & 0x0f];
                if (Debug.getTraceMode()) Debug.trace("MOVE " + length * dir.getX() + "," + length * dir.getY());
                if (environment.checkAndResetIgnoreNextCommand()) {
                    environment.relMoveTo(length * dir.getX(), length * dir.getY());
                }
                i++;
            } else {
                Command cmd = COMMANDS[cmdNum];
                if (Debug.getTraceMode()) Debug.trace("cmd = " + cmd);
                if (cmd == null) break;
                i += cmd.addGeometry(environment, geometryData, i);
            }
            Point2D after = environment.getCurrent();
            // Only commands that change the location count. Pen, scale and push commands are
            // passed over.
            if (!after.equals(current)) {
                // After a code 14 the movement must be a pen-up move. It is added to the initial
                // offset once one exists, otherwise to the vertical offset.
                if (wasEscape) {
                    if (environment.isPenDown()) {
                        // nope, escapes only work for move commands
                        return null;
                    }
                    // vertical offset
                    ((firstOffset != null) ? firstOffset : offset).add(
                            after.getX() - current.getX(),
                            after.getY() - current.getY()
                    );
                } else {
                    if (environment.isPenDown()) {
                        // The first pen-down move outside an escape only marks that the horizontal
                        // part has begun. Later pen-down moves are accepted only while that marker
                        // is still zero.
                        if (firstOffset == null) {
                            // we have a pen-down move - initial horizontal offset
                            // type [H] (see above)
                            firstOffset = new Vector2D();
                        } else if ((firstOffset.getX() != 0 || firstOffset.getY() != 0.0)) {
                            // having two sequential initial offsets is not what we want...
                            return null;
                        }
                    }
                }
            }
            // Only the code byte is tested here. Operand bytes are consumed by the handlers and
            // never checked.
            wasEscape = (cmdNum == 14);
        }
        // The first element is the accumulated vertical offset. The second is the initial offset,
        // or zero when no pen-down move was seen.
        return Pair.createPair(offset, firstOffset != null ? firstOffset : IVector2D.ZERO);
    }

    @SuppressWarnings({"ReuseOfLocalVariable"})
    @NotNull
    public GeneralShape getGeometry(boolean vertical) {
        return getGeometry(vertical, null);
    }

    @SuppressWarnings({"ObjectEquality"})
    @NotNull
    public GeneralShape getGeometry(boolean vertical, @Nullable Point2D endPoint) {
        // Index 0 caches the horizontal geometry and index 1 the vertical one.
        final int index = vertical ? 1 : 0;
        // Interpretation runs once per orientation under the lock. Later calls return the same
        // GeneralShape instance.
        synchronized (geometry) {
            if (geometry[index] == null) {
                GeometryEnvironment environment = interpret(vertical);
                environment.path.sanitize();
                geometry[index] = environment.path;
                this.endPoint[index] = environment.current;
            }
        }
        // The end point is copied into the caller's point; the character shape methods use it as
        // the advance.
        if (endPoint != null) endPoint.setLocation(this.endPoint[index]);
        return geometry[index];
    }

    /**
     * Return shape description (from SHX file).
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Return shape index in SHX file.
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Return character index in SHX file.
     * @return character index
     */
    public int getCharIndex() {
        return charIndex;
    }

    /**
     * Return SHX file that contains this shape
     * @return parent SHX file
     */
    public ShxFile getShxFile() {
        return myShxFile;
    }

    @SuppressWarnings({"PublicInnerClass"})
    private static class ShxCharShape extends DvftCharShape {
        private final Shape verticalShape;
        private final IVector2D verticalAdvance;

        // All metrics are divided by scale, so a glyph of height scale becomes one unit tall.
        public ShxCharShape(@NotNull ShxShape shxShape, float scale, @Nullable Shape shape, @NotNull Point2D advance) {
            super(shxShape.getCharIndex(),
                    advance.getX() / scale, advance.getY() / scale,
                    shape,
                    AffineTransform.getScaleInstance(1.0f / scale, 1.0f / scale),
                    null
            );
            Point2D verticalAdvancePoint = new Point2D.Double();
            this.verticalShape = getCleanedShape(
                    shxShape.getGeometry(true, verticalAdvancePoint),
                    AffineTransform.getScaleInstance(1.0f / scale, 1.0f / scale)
            );
            // The vertical advance is scaled the same way as the horizontal one.
            this.verticalAdvance = new ImmutableVector2D(verticalAdvancePoint.getX() / scale, verticalAdvancePoint.getY() / scale);
        }

        @Override
        @NotNull
        public IVector2D getAdvance(boolean vertical) {
            return vertical ? verticalAdvance : super.getAdvance(false);
        }

        @Override
        @NotNull
        public Shape getShape(boolean vertical) {
            return vertical ? verticalShape : super.getShape(false);
        }

        @Override
        @NotNull
        public float[][][] getLineArray(boolean vertical) {
            // The vertical line array is rebuilt from the stored vertical shape on every call.
            return vertical ? createLineArray(verticalShape, null) : super.getLineArray(vertical);
        }
    }

    /**
     * Create a {@link de.torrino.ac.fonts.CharShape character shape} for use in
     * AutoCAD MTEXT etc. See {@link #toHorizontalCharShapeWithVerticalOffsets()}
     * for a version that also defines the vertical offsets.
     * @return character shape
     */
    public CharShape toCharShape() {
        float above = myShxFile.getAbove();
        // above falls back to the file height and then to 1, so the scale divisor is never zero.
        if (above == 0.0f) {
            above = myShxFile.getHeight();
            if (above == 0.0f) above = 1.0f;
        }
        Point2D.Double advance = new Point2D.Double();
        final GeneralShape geometry = getGeometry(false, advance);
        return new ShxCharShape(this, above, geometry, advance);
    }

    /**
     * Create a {@link de.torrino.ac.fonts.DvftCharShape character shape} for use in
     * AutoCAD DVFT fonts and MTEXT etc. With respect to {@link #toCharShape()}
     * this method also sets the vertical offsets for the character.
     * @return character shape
     */
    public DvftCharShape toHorizontalCharShapeWithVerticalOffsets() {
        float above = myShxFile.getAbove();
        if (above == 0.0f) {
            above = myShxFile.getHeight();
        }
        Point2D advance = new Point2D.Double();
        final GeneralShape geometry = getGeometry(false, advance);

        Point2D verticalAdvance = new Point2D.Double();
        getGeometry(true, verticalAdvance);
        Pair<IVector2D> verticalOffsets = getVerticalOffsets();
        if (verticalOffsets != null) {
            // The offsets are divided by above, which puts them in the same units as the geometry.
            verticalOffsets.first = verticalOffsets.first.getScaled(1.0f / above);
            verticalOffsets.second = verticalOffsets.second.getScaled(1.0f / above);
        }
        // The horizontal advance comes from the horizontal end point; the vertical advance comes
        // from the y of the vertical end point.
        return new DvftCharShape(charIndex,
                                 advance.getX() / above, verticalAdvance.getY() / above,
                                 geometry, AffineTransform.getScaleInstance(1.0f / above, 1.0f / above),
                                 verticalOffsets);
    }

    /**
     * Create a {@link de.torrino.ac.db.AcBlock DXF block} containing all entities
     * (as lwPolyline objects) that are drawn by this shape.
     * @param prefix prefix for block name
     * @param layer layer to use
     * @param vertical use vertical geometry?
     * @param endPoint if not <CODE>null</CODE>, set to the end point of the shape
     * @return block
     */
    @SuppressWarnings({"ReuseOfLocalVariable"})
    public AcBlock toDxfEntities(@NotNull final String prefix, @NotNull AcLayer layer, boolean vertical, @Nullable Point2D endPoint) {
        final GeneralShape geometry = getGeometry(vertical, endPoint);
        // The block name is the prefix plus the shape index; for example, prefix "S" and index 65
        // give "S65".
        final AcBlock block = layer.getDrawing().createBlock(prefix + getIndex());
        // Each polygon of the geometry becomes one lightweight polyline colored by layer.
        for (PolygonShape polygonShape : GeometryTool.createPolygonShapes(geometry)) {
            final AcLwPolyline lwPolyline = new AcLwPolyline(layer.getDrawing());
            lwPolyline.setLayer(layer);
            lwPolyline.setAcColor(AcColor.BYLAYER_COLOR);
            for (Point2D point2D : polygonShape) {
                lwPolyline.addVertex(point2D.getX(), point2D.getY());
            }
            block.addEntity(lwPolyline);
        }
        return block;
    }
}
