package de.torrino.ac.model.java2d;

import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.LineStyle;
import de.torrino.ac.db.LineTypeDefinition;
import de.torrino.ac.db.ProtoLine;
import de.torrino.ac.db.ProtoLine3D;
import de.torrino.ac.fonts.AcFont;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.FlatShape3D;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.PolygonShape;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Utilities for drawing shapes
 */
public class ShapeUtil {
    private ShapeUtil() { }

    /**
     * Flattening tolerance relative to the pattern length: a pattern length of 10 gives an
     * absolute accuracy of 0.01.
     */
    private static final double RELATIVE_ACCURACY = 0.001;

    /**
     * Check if this line style may fill additional shapes.
     *
     * @param lineStyle the line style
     * @return {@code true} if this line style may fill additional shapes. Returns
     * {@code false} if this is a text shape pattern
     */
    public static boolean mayFillAdditionalShapes(@Nullable final LineStyle lineStyle) {
        // A null style, a missing pattern, or no entry with a shape font all result in true.
        if (lineStyle != null) {
            final LineTypeDefinition.LineTypePatternEntry[] pattern = lineStyle.getBasicLineType().getPattern();
            if (pattern != null) {
                for (final LineTypeDefinition.LineTypePatternEntry entry : pattern) {
                    if (entry.isExtendedAndLoaded()) {
                        final AcTextStyle style = entry.getStyle();
                        if (style != null) {
                            final AcFont font = style.getStandardFont();
                            // A single extended, loaded entry whose text style font is a shape
                            // font is enough to return false.
                            if (font != null && font.getFontType() == AcFont.FontType.Shape) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Applies a line style to a flattened and transformed shape.
     *
     * @param path the path to write to
     * @param source the source shape
     * @param lineStyle the linestyle to apply
     * @param width the line width
     * @param stripLtypeShx ignore shx component of a line style
     */
    public static void applyLineStyle(@NotNull final GeneralPathShape path,
                                      @NotNull final Shape source,
                                      @NotNull LineStyle lineStyle,
                                      int width, boolean stripLtypeShx) {
        // Continuous styles and non-positive widths skip pattern fitting and copy the source
        // unconnected.
        if (lineStyle.isContinuous() || width <= 0) {
            path.append(source, false);
        } else {
            // When stripLtypeShx is true, a complex pattern is replaced by its simplified form,
            // keeping the name and scale.
            if (stripLtypeShx && lineStyle.getBasicLineType().isComplexPattern()) {
                lineStyle = new LineStyle(lineStyle.getName(), lineStyle.getBasicLineType().getSimplifiedPattern(), lineStyle.getLtScale());
            }
            // The source is flattened to a polygon and then copied into a 3D line at z 0 for
            // pattern fitting.
            final PolygonShape shape = GeometryTool.createPolygonShape(source, Accuracy.absolute(RELATIVE_ACCURACY * lineStyle.getPatternLength()));
            final ProtoLine3D line = new ProtoLine3D();
            for (Point2D p : shape) {
                line.addVertex(p.getX(), p.getY(), 0);
            }
            // Whether the polygon is closed carries over to the line.
            if (shape.isClosed()) {
                line.close();
            }
            line.fitLineStyle(lineStyle, width);
            for (ProtoLine.LineStrip strip : line.getFitStrips()) {
                final List awtPoints = strip.getPoints(Transformation3D.IDENTITY);
                // A wide strip interleaves two edges, even indices on one and odd on the other.
                // With six points the outline runs 0, 2, 4, 5, 3, 1 and then closes. At least
                // three points are required.
                if (strip.isWide() && awtPoints.size() > 2) {
                    // A wide strip
                    path.moveTo(toAwt((IPoint3D) awtPoints.get(0)));
                    for (int i = 2; i < awtPoints.size(); i += 2) {
                        path.lineTo(toAwt((IPoint3D) awtPoints.get(i)));
                    }
                    // A closed wide strip gives two rings: the even points form one closed loop,
                    // and the odd points the other, starting from the last point.
                    if (strip.isClosed()) {
                        path.closePath();
                        path.moveTo(toAwt((IPoint3D) awtPoints.get(awtPoints.size()-1)));
                    } else {
                        path.lineTo(toAwt((IPoint3D) awtPoints.get(awtPoints.size()-1)));
                    }
                    for (int i =awtPoints.size() - 3; i > 0; i -= 2) {
                        path.lineTo(toAwt((IPoint3D) awtPoints.get(i)));
                    }
                    path.closePath();
                } else {
                    // A simple strip
                    if (awtPoints.size() >= 2) {
                        // Open polyline through all points, closed only if the strip is closed.
                        for (int i =0; i < awtPoints.size(); ++i) {
                            if (i == 0) {
                                path.moveTo(toAwt((IPoint3D) awtPoints.get(i)));
                            } else {
                                path.lineTo(toAwt((IPoint3D) awtPoints.get(i)));
                            }
                        }
                        if (strip.isClosed()) {
                            path.closePath();
                        }
                    } else if (awtPoints.size() == 1) {
                        // Strip with one point: Draw a little dot
                        final Point2D p = toAwt((IPoint3D) awtPoints.get(0));
                        // A zero-length segment lets a one-point strip still show as a dot; empty
                        // strips add nothing.
                        path.moveTo(p);
                        path.lineTo(p);
                    }
                }
            }
            // Fitted shapes are appended after all strips, unconnected.
            for (FlatShape3D s : line.getFitShapes()) {
                path.append(s.getFlattenedTransformed(), false);
            }
        }
    }

    /**
     * transforms a 3D point into an AWT Point
     * @param p3 the 3D point to transform
     * @return the AWT point with the same x and y coordinate as the given point
     */
    public static Point2D toAwt(@NotNull IPoint3D p3) {
        // The z coordinate is dropped.
        return new Point2D.Double(p3.getX(), p3.getY());
    }
}
