package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Interval;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation2D;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Base class for tailorings of NurbsSurface objects.
 * Tailorings define trim curves or holes in a NurbsSurface.
 *
 */
public abstract class SurfaceTailoring {

	// === to be implemented ===

	/**
	 * @param u the u-coordinate
	 * @param v the v-coordinate
	 * @return {@code true} iff the point represented by the given u, v
	 * coordinates is on the part of the tailored surface that will stay in the
	 * resulting NurbsSurface.
	 */
	public abstract boolean isOnSurface(double u, double v);

	/**
	 * @param point the point
	 * @return {@code true} iff the point is on the part of the tailored surface
	 * that will stay in the resulting NurbsSurface.
	 */
	public boolean isOnSurface(@NotNull Coordinates2D point) {
		return isOnSurface(point.getX(), point.getY());
	}

	/**
	 * @param point the point
	 * @return {@code true} iff the point is on the part of the tailored surface
	 * that will stay in the resulting NurbsSurface.
	 */
	public boolean isOnSurface(@NotNull Point2D point) {
		return isOnSurface(point.getX(), point.getY());
	}

	/**
	 * @param lineInTrimCoordinates the line in 2D parameter space. The
	 *                end points are guaranteed to definitely be in the parameter
	 *                space of the tailored surface.
	 *
	 * @return a list of the lines that are clipped to the trim curves of the
	 * surface tailoring.
	 */
	@NotNull
	public abstract List<Line2D> clipToSurface(@NotNull Line2D lineInTrimCoordinates);

	/**
	 * @return the extent of the surface tailoring in trim coordinates. For hole
	 * shapes, this is the extent of the tailored surface but not the actual
	 * extent of the NurbsSurface.
	 */
	@NotNull
	public abstract Bounds2D getExtent();

	/**
	 * @param surface the surface to calculate the fit points for
	 * @param fitAccuracy the fit accuracy
	 * @return the list of fit points that describe the surfaces boundaries. The
	 * outer list contains one list (= set of fit point for one boundary) for
	 * each of the boundaries of the tailored surface inside the parameter area
	 * of the {@code surface}.
	 */
	@NotNull
	public abstract List<List<IPoint3D>> calcBoundaryFitPoints3D(@NotNull NurbsSurface<?, ?, ?> surface, @NotNull FitAccuracy fitAccuracy);

	/**
	 * Create a new SurfaceTailoring, transformed by the given transformation.
	 * @param transformation2D the transformation
	 * @return the transformed tailoring
	 */
	@NotNull
	public abstract SurfaceTailoring transformed(@NotNull Transformation2D transformation2D);

	/**
	 * @return {@code true} if the tailored surface will be clipped at the
	 * edges, {@code false} if it will be clipped at "holes" inside the patch.
	 */
	public abstract boolean clipsToOutside();

	/**
	 * If the tailoring shape lies completely within the given interval, then
	 * this method shall return {@code this}. If the shape lies completely
	 * outside the given interval, then this method shall return null. Otherwise
	 * the shape will be clipped to the interval and the new shape shall be
	 * returned. If thos is not possible or desired, then {@code this} can be
	 * returned.
	 * @param intervalU the u interval
	 * @param intervalV the v interval
	 * @return the restricted surface tailoring or {@code this} if it can not
	 * or not be clipped.
	 */
	@Nullable
	public abstract SurfaceTailoring restrictedTo(@NotNull Interval intervalU, @NotNull Interval intervalV);


	// === default implementations ===

	@NotNull
	public SurfaceTailoring transposed() {
		// This wrapper swaps u and v for every query and delegates to the enclosing tailoring, so
		// no geometry is copied.
		return new SurfaceTailoring() {
			@Override
			public boolean isOnSurface(double u, double v) {
				// Arguments are swapped because the wrapped tailoring still works in its own
				// untransposed coordinates.
				return SurfaceTailoring.this.isOnSurface(v, u);
			}

			@Override
			@NotNull
			public List<Line2D> clipToSurface(@NotNull Line2D lineInTrimCoordinates) {
				// The line is moved into the inner coordinates, clipped there, and each result is
				// transposed back.
				Line2D transposedLine = transposeLine(lineInTrimCoordinates);
				List<Line2D> clippedLines = SurfaceTailoring.this.clipToSurface(transposedLine);
				// An empty result is returned as it is, without mapping or allocating a new list.
				if (clippedLines.isEmpty()) {
					return clippedLines;
				}
				return Types.map(new ArrayList<>(clippedLines.size()), clippedLines, SurfaceTailoring::transposeLine);
			}

			@Override
			@NotNull
			public Bounds2D getExtent() {
				final Bounds2D basicExtent = SurfaceTailoring.this.getExtent();
				// The corners are swapped in the view each time they are read, so the result
				// follows the inner extent as it currently is.
				return new Bounds2D() {
					@Override
					@NotNull
					public IPoint2D getMinimalCorner() {
						return basicExtent.getMinimalCorner().transposed();
					}

					@Override
					@NotNull
					public IPoint2D getMaximalCorner() {
						return basicExtent.getMaximalCorner().transposed();
					}

					@Override
					public boolean isValid() {
						return basicExtent.isValid();
					}
				};
			}

			@Override
			@NotNull
			public List<List<IPoint3D>> calcBoundaryFitPoints3D(@NotNull NurbsSurface<?, ?, ?> surface, @NotNull FitAccuracy fitAccuracy) {
				// The surface is transposed to match the inner tailoring's coordinates. The 3D fit
				// points need no swapping back.
				return SurfaceTailoring.this.calcBoundaryFitPoints3D(surface.transposed(), fitAccuracy);
			}

			@Override
			@NotNull
			public SurfaceTailoring transposed() {
				// Transposing twice gives back the original object, not a wrapper around a
				// wrapper.
				return SurfaceTailoring.this;
			}

			@Override
			@NotNull
			public SurfaceTailoring transformed(@NotNull Transformation2D transformation2D) {
				// The transformation is transposed into the inner coordinates, applied to the inner
				// tailoring, and the result is then transposed back.
				return SurfaceTailoring.this.transformed(Transformation2D.create3x2(transformation2D.getYY(), transformation2D.getYX(), transformation2D.getYW(),
				                                                                    transformation2D.getXY(), transformation2D.getXX(), transformation2D.getXW())).transposed();
			}

			@Override
			public boolean clipsToOutside() {
				return SurfaceTailoring.this.clipsToOutside();
			}

			@Nullable
			@Override
			public SurfaceTailoring restrictedTo(@NotNull Interval intervalU, @NotNull Interval intervalV) {
				// The intervals are passed in swapped order to match the inner tailoring's axes.
				SurfaceTailoring rs = SurfaceTailoring.this.restrictedTo(intervalV, intervalU);
				if (rs == null) {
					return null;
				}
				// If the inner tailoring is unchanged, this wrapper is returned instead of a new
				// one.
				if (rs == SurfaceTailoring.this) {
					return this;
				}
				return rs.transposed();
			}

			@Override
			public void storeXml(@NotNull SimpleXmlWriter writer) {
				// The inner tailoring is stored with the transposed flag set, so fromXml rebuilds
				// it and wraps it again. The anonymous class itself never appears as the class
				// name.
				SurfaceTailoring.storeXml(writer, SurfaceTailoring.this, true);
			}

			@Override
			public void storeInnerXML(@NotNull SimpleXmlWriter writer) {
				SurfaceTailoring.this.storeInnerXML(writer);
			}
		};
	}

	/**
	 * Store the SurfaceTailoring into an XML stream
	 * @param writer the writer to write the stream
	 */
	public void storeXml(@NotNull SimpleXmlWriter writer) {
		storeXml(writer, this, false);
	}

	/**
	 * Store the specialized data for the SurfaceTailoring into XML.
	 * <p>If a new subtype of SurfaceTailoring shall be created, then the {@code fromInnerXml} method must be present!!!
	 * <p>Note: since the new {@code fromInnerXml} is a static method, it can not be defined in an abstract superclass.
	 * <pre>{@code
	 *     static MyTailoring fromInnerXml(@NotNull Element element) throws SAXException {
	 *         ... filling the MyTailoring object from the element
	 *         return new MyTailoring(...);
	 *     }
	 * }</pre>
	 *
	 * @param writer the writer to write the stream
	 */
	public abstract void storeInnerXML(@NotNull SimpleXmlWriter writer);


	// === static stuff ===
	public final static String XML_TAG = "tailoring";
	public final static String XML_ATTR_TRANSPOSED = "transposed";
	public final static String XML_ATTR_CLASS = "class";

	public static void storeXml(@NotNull SimpleXmlWriter writer, @NotNull SurfaceTailoring tailoring, boolean transposed) {
		// The class name written here is what fromXml loads through reflection, so renaming or
		// moving a subclass breaks reading of older stored data.
		writer.begin(XML_TAG, "version", 1,
			XML_ATTR_TRANSPOSED, transposed,
			XML_ATTR_CLASS, tailoring.getClass().getName());
		tailoring.storeInnerXML(writer);
		writer.end(XML_TAG);
	}

	@NotNull
	public static SurfaceTailoring fromXml(@NotNull Element element) throws SAXException {
		XmlTool.checkTagAndVersion(element, XML_TAG, 1);
		boolean transposed = XmlTool.getBooleanValue(element, XML_ATTR_TRANSPOSED);
		final String className = XmlTool.getValue(element, XML_ATTR_CLASS);
		try {
			// load without initializing, only tailoring classes may be used
			Class<?> tailoringClass = Class.forName(className, false, SurfaceTailoring.class.getClassLoader());
			if (!SurfaceTailoring.class.isAssignableFrom(tailoringClass)) {
				throw new ClassCastException(className);
			}
			// Every subclass must declare a static fromInnerXml(Element). The lookup uses only the
			// declared methods, so a method inherited from a superclass is not found.
			Method method = tailoringClass.getDeclaredMethod("fromInnerXml", Element.class);
			// The static method is invoked with a null receiver. Any exception it throws arrives
			// wrapped in InvocationTargetException.
			SurfaceTailoring tailoring = (SurfaceTailoring) method.invoke(null, element);
			return transposed ? tailoring.transposed() : tailoring;
		} catch (ClassCastException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
			// All reflection failures, including a wrong class, are reported as SAXException with
			// the cause attached.
			throw new SAXException(String.format("Cannot recreate SurfaceTailoring from %s.fromInnerXml(element)", className), e);
		}
	}

	/**
	 * Create a transposed line, swapping x1/x2 <-> y1/y2.
	 * @param line the lin to be transposed
	 * @return a new, transposed line.
	 */
	@NotNull
	public static Line2D transposeLine(@NotNull Line2D line) {
		// Swapping x and y on both ends keeps the direction of the line, so start stays start.
		return new Line2D.Double(line.getY1(), line.getX1(), line.getY2(), line.getX2());
	}
}
