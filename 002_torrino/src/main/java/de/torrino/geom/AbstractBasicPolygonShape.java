/*
 * Stores a growable vertex array of Point2D.Double objects, of which only the first usedVertices
 * slots count. The polygon is exposed as a java.awt.Shape through a path iterator and through
 * Path2D hit tests, and as a parametric curve in which parameter i lands on vertex i. It also
 * offers simplification, projection, sub-curves and XML storage. All methods share the vertices
 * array, the used count, the winding rule and a lazily built bounds cache; addVertex, reset and
 * transform clear that cache. Subclasses must supply clone(). isClosed returns true in this class,
 * and that result decides whether a closing edge from the last vertex back to the first is used.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate3;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.geom.param.LineSegment2D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Abstract base class for implementations of the {@link PolygonShape} interface.<br>
 * In a polygonal shape, all vertices are connected in the sequence of addition 
 * by straight lines. The "used" and "total" capacities of the vertex array
 * are tracked separately.<br>
 * All coordinates are represented as {@code double} values.
 */
abstract class AbstractBasicPolygonShape implements PolygonShape, Cloneable
{
    /**
     * Initial default number of segments for a newly created shape.
     */
    private final static int DEFAULT_CAPACITY = 16;

    /**
     * Constant containing the XML tag name for this polygon shape.
     */
    private static final String XML_TAG = "polyline";

    /**
     * Constant containing the XML size attribute name for this polygon shape.
     */
    private static final String XML_ATTR_SIZE = "size";

    /**
     * Constant containing the XML attribute name for "closed" for this polygon shape.
     */
    private static final String XML_ATTR_CLOSED = "closed";

    /**
     * Constant containing the XML attribute name for "winding rule" for this polygon shape.
     */
    private static final String XML_ATTR_WINDING = "winding";

    // === Internal Data === //

    /**
     * Internal vertex array.
     */
	@NotNull
    private Point2D.Double[] vertices;

    /**
     * Utilized number of vertices.
     */
    private int usedVertices = 0;

    /**
     * The path winding rule.
     */
    @NotNull
    private Winding windingRule;

    /**
     * Cached bounds, {@code null} if they have to be recalculated.
     */
    private transient Bounds2D bounds;

    // === Constructors === //

    /**
     * Default polygon (uses a default capacity of {@value #DEFAULT_CAPACITY} vertices 
     * and a winding rule of {@code EVEN_ODD})
     * @see #DEFAULT_CAPACITY
     */
    protected AbstractBasicPolygonShape() {
        // Delegates through the capacity constructor so the positive-capacity check is applied in
        // one place only.
        this(DEFAULT_CAPACITY);
    }

    /**
     * Polygon with given capacity (using a winding rule of {@code EVEN_ODD}).
     * @param capacity the initial capacity
     */
    protected AbstractBasicPolygonShape(int capacity) {
        this(Winding.EvenOdd, capacity);
    }

    /**
     * Polygon with given winding rule (uses a default capacity of {@value #DEFAULT_CAPACITY} vertices)
     * @see #DEFAULT_CAPACITY
     * @param windingRule the winding rule
     */
    protected AbstractBasicPolygonShape(@NotNull Winding windingRule) {
        // Both defaults end in the two-argument constructor, which validates the capacity and
        // allocates the array.
        this(windingRule, DEFAULT_CAPACITY);
    }

    /**
     * Polygon with given winding rule and capacity
     * @param windingRule the winding rule
     * @param capacity the initial capacity, a value must be larger than zero
     */
    protected AbstractBasicPolygonShape(@NotNull Winding windingRule, int capacity) {
        // Only capacity is checked. For example, a capacity of 0 or -5 throws
        // IllegalArgumentException before any field is assigned; the winding rule is stored as
        // given.
        if (capacity <= 0) throw new IllegalArgumentException("capacity must be positive");
        this.windingRule = windingRule;
        // Slots start as null. addVertex allocates a Point2D.Double whenever it reaches a null
        // slot.
        vertices = new Point2D.Double[capacity];
    }

    /**
     * Clone constructor.
     * @param other the other object, must not be {@code null}
     */
    protected AbstractBasicPolygonShape(@NotNull AbstractBasicPolygonShape other) {
        // The copy is sized to the used count only, so spare capacity is not carried over and the
        // first addVertex on the copy grows the array. A source with no vertices yields a
        // zero-length array, which adjustCapacity can still grow because it falls back to the
        // requested minimum.
        vertices = new Point2D.Double[other.usedVertices];
        usedVertices = other.usedVertices;
        // Each point is copied rather than shared, so later in-place edits such as transform or
        // addVertex after reset on one polygon leave the other untouched. The bounds cache is not
        // copied and stays null, so the copy computes its own.
        for (int i = other.usedVertices-1; i >= 0; i--) {
        	Point2D.Double pt = other.vertices[i];
            vertices[i] = new Point2D.Double(pt.x, pt.y);
        }
        // The winding rule is read through the getter, so an override of getWindingRule decides
        // what the copy gets.
        this.windingRule = other.getWindingRule();
    }
    
    /**
     * Creates a polyline shape from a sequence of points and a winding rule.
     * @param windingRule the winding rule, must not be {@code null}
     * @param points the vertex points, must not be {@code null}
     */
    protected AbstractBasicPolygonShape(@NotNull Winding windingRule, 
    							@NotNull Countable<? extends Coordinates> points) {
        this.windingRule = windingRule;
        // The array is sized to the input count. Because addVertex drops a point equal to the one
        // just added, usedVertices can end below points.size(). An empty input leaves a
        // zero-length array that later growth still handles.
        vertices = new Point2D.Double[points.size()];
        // Only the X and Y coordinates of each input point are read; any further coordinates are
        // ignored.
        points.forEach(pt -> 
        	addVertex(pt.get(Coordinate.X), pt.get(Coordinate.Y))
        );
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see de.torrino.geom.PolygonShape#getVertices()
     */
    @NotNull
    public Point2D[] getVertices()
    {
        // Each entry is a fresh Point2D.Double, so callers may modify the returned points without
        // affecting the stored vertices.
        Point2D[] result = new Point2D[usedVertices];
        for (int i = 0; i < usedVertices; i++)
            result[i] = new Point2D.Double(vertices[i].getX(), vertices[i].getY());
        return result;
    }

    @NotNull
    public de.torrino.trafo.Point2D[] getVerticesAsPoints(boolean forward) {
        de.torrino.trafo.Point2D[] result = new de.torrino.trafo.Point2D[usedVertices];
        // The forward branch copies in stored order. The backward branch fills from the end: with
        // vertices A, B, C, index starts at 3, so A goes to slot 2, B to slot 1 and C to slot 0.
        if (forward) {
            for (int i = 0; i < usedVertices; i++) 
            	result[i] = new de.torrino.trafo.Point2D(vertices[i].getX(), vertices[i].getY());
        } else {
            int index = usedVertices;
            for (int i = 0; i < usedVertices; i++)
                result[--index] = new de.torrino.trafo.Point2D(vertices[i].getX(), vertices[i].getY());
        }
        return result;
    }

    /* (non-Javadoc)
     * @see de.torrino.geom.PolygonShape#getVertexes()
     */
    @NotNull
    public Indexable<IPoint2D> getVertexes() {
        // Returns a view over the internal array limited to the used count, not a copy. In-place
        // changes such as transform show through it, and an entry can be rewritten when addVertex
        // reuses that slot after reset.
        return Indexable.viewArray(vertices, 0, usedVertices).view(IPoint2D::viewAwtPoint);
    }

    /**
     * Performs a quick check whether this instance contains at least one
     * vertex. An {@link #isEmpty() empty} PolygonShape has no vertex at all. It
     * does not matter whether the polygon is actually open or closed.
     * The object's bounds are not affected by this method.
     *
     * @return <code>true</code> if this polygon is empty; <code>false</code>
     *          otherwise.
     */
    public boolean isEmpty() {
        // Unused capacity does not count; a polygon with a large array but zero used vertices is
        // empty.
        return (usedVertices == 0);
    }

    /**
     * Erases used number of vertices.
     */
    public void reset() {
        // The slots keep their old point objects so that addVertex can reuse them. The bounds are
        // cleared because an empty polygon must not report the old extent.
        usedVertices = 0;
        bounds = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.torrino.geom.PolygonShape#adjustCapacity(int)
     */
    public void adjustCapacity(int minimum) {
        // The array grows only when the request exceeds the current length, and then to at least
        // twice that length. Examples: length 16 with minimum 17 grows to 32; length 16 with
        // minimum 40 grows to 40; a zero-length array with minimum 1 grows to 1, because doubling
        // 0 gives 0.
        if (minimum > vertices.length) {
            if (minimum < 2 * vertices.length)
                minimum = 2 * vertices.length;
            Point2D.Double[] baggi = new Point2D.Double[minimum];
            // The whole old array is copied, unused slots included, so point objects left by reset
            // remain available for reuse.
            System.arraycopy(vertices, 0, baggi, 0, vertices.length);
            vertices = baggi;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.torrino.geom.PolygonShape#adjustSize()
     */
    public void adjustSize() {
        // Trims the array to exactly the used count, so an empty polygon ends with a zero-length
        // array. Point objects in the dropped slots are released.
        if (usedVertices < vertices.length) {
            Point2D.Double[] baggi = new Point2D.Double[usedVertices];
            System.arraycopy(vertices, 0, baggi, 0, usedVertices);
            vertices = baggi;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.torrino.geom.PolygonShape#getNumberVertices()
     */
    public int getNumberVertices() {
        return usedVertices;
    }

    /**
     * Returns the winding rule for this polygon shape.
     *
     * @return A valid winding rule.
     */
    @NotNull
    public Winding getWindingRule() {
        return this.windingRule;
    }

    /**
     * Sets the winding rule.
     *
     * @param rule a valid winding rule.
     */
    public void setWindingRule(@NotNull Winding rule) {
        // No cached data depends on the rule, so nothing is invalidated. Path iterators query the
        // rule when asked, so a change also affects iterators created earlier.
        this.windingRule = rule;
    }

    /* (non-Javadoc)
     * @see de.torrino.geom.PolygonShape#addVertex(double, double)
     */
    public void addVertex(double x,double y) {
        // Only exact equality with the immediately previous vertex drops a point; equal points
        // further back and nearly equal values are kept. Adding (1,2), (1,2), (3,4), (1,2) stores
        // three vertices. Because nothing is stored in the dropped case, the bounds cache stays
        // valid.
        if (usedVertices > 0) {
            Point2D last = vertices[usedVertices-1];
            if (last.getX()==x && last.getY()==y) return;
        }
        
    	// The bounds are cleared before the point is written, because the new vertex may lie
    	// outside the cached box.
    	bounds = null;
        adjustCapacity(usedVertices + 1);
        // A slot left non-null by reset or by growth is overwritten in place instead of
        // allocating. Points handed out by iterator() or getVertexes() are these stored objects,
        // so a reused slot rewrites such a point.
        if (vertices[usedVertices]!=null) {
        	vertices[usedVertices++].setLocation(x, y);
        } else {
            vertices[usedVertices++] = new Point2D.Double(x,y);
        }
    }
    
    /**
     * @see de.torrino.geom.PolygonShape#addVertex(java.awt.geom.Point2D)
     */
    public void addVertex(@NotNull Point2D p) {
    	// Only x and y are taken, so the duplicate check and the bounds reset of the double-based
    	// overload apply here too.
    	addVertex(p.getX(),p.getY());
	}
    
    /**
     * @see de.torrino.geom.PolygonShape#addVertex(de.torrino.trafo.IPoint2D)
     */
    public void addVertex(@NotNull IPoint2D p) {
    	addVertex(p.getX(),p.getY());
	}

    public void addVertex(@NotNull IPoint3D p) {
    	// The z coordinate is discarded; the vertex is stored in the plane.
    	addVertex(p.getX(), p.getY());
	}

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Shape#getBounds()
     */
    @NotNull
    public Rectangle getBounds() {
        // Rectangle2D.getBounds widens the double bounds to the smallest enclosing integer
        // rectangle.
        return getBounds2D().getBounds();
    }
    
    /**
     * @see java.awt.Shape#contains(java.awt.geom.Point2D)
     */
    public boolean contains(@NotNull Point2D p) {
		return contains(p.getX(),p.getY());
	}

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Shape#getBounds2D()
     */
    @NotNull
    public Rectangle2D getBounds2D() {
        // Built from the cached flat bounds, so repeated calls cost no vertex scan until a
        // mutation clears the cache.
        return getFlatBounds().toRectangle();
    }

    /**
     * @see java.awt.Shape#contains(java.awt.geom.Rectangle2D)
     */
    public boolean contains(@NotNull Rectangle2D r) {
		return contains(r.getX(),r.getY(),r.getWidth(),r.getHeight());
	}
    
    /**
     * @see java.awt.Shape#intersects(java.awt.geom.Rectangle2D)
     */
    public boolean intersects(@NotNull Rectangle2D r) {
		return intersects(r.getX(),r.getY(),r.getWidth(),r.getHeight());
	}

    @Nullable
    public PathIterator getPathIterator(@Nullable AffineTransform transform) {
        // The iterator reads usedVertices, vertices and isClosed on every call rather than taking
        // a snapshot, so changing the polygon during an iteration changes what the iterator
        // returns.
        return new PathIterator() {
            /**
             * Internal iteration index.
             */
            private int index = 0;
    
            public int getWindingRule() {
                // Converts the enum to the matching PathIterator winding constant through
                // getJavaConstant.
                return AbstractBasicPolygonShape.this.getWindingRule().getJavaConstant();
            }
    
            public void next() {
                index++;
            }
    
            public boolean isDone() {            	
            	// A closed polygon with at least three vertices gets one extra step, reported as
            	// SEG_CLOSE. With 4 vertices, indices 0 to 4 yield MOVETO, LINETO, LINETO, LINETO,
            	// CLOSE.
            	if (isClosed() && usedVertices > 2)
                    return index > usedVertices;
            	
                // A single vertex gets two steps: MOVETO, then either SEG_CLOSE when closed or a
                // LINETO back to the same point. Either way the path is not a bare moveto.
                if (usedVertices == 1)
                    return index > usedVertices;
                
                // Open polylines and closed polygons with exactly two vertices emit one step per
                // vertex with no close. An empty polygon is done at once, so it produces no
                // segments.
                return index >= usedVertices;
            }
    
            public int currentSegment(@NotNull double[] coordinates) {
                // SEG_CLOSE carries no coordinates, so the array is left untouched and the
                // transform is skipped.
                if (index == usedVertices && AbstractBasicPolygonShape.this.isClosed())
                    return SEG_CLOSE;
                // Index 1 on a single vertex is reached only when not closed, because the closed
                // case already returned SEG_CLOSE. It repeats vertex 0, since slot 1 lies outside
                // the used range.
                if (usedVertices == 1 && index == 1) {
                    coordinates[0] = vertices[0].getX();
                    coordinates[1] = vertices[0].getY();
                } else {
                    coordinates[0] = vertices[index].getX();
                    coordinates[1] = vertices[index].getY();
                }
                // The transform is applied in place to the one point in the array, using the
                // AffineTransform overload for double arrays.
                if (transform != null)
                    transform.transform(coordinates, 0, coordinates, 0, 1);
                // Only the first step moves the pen; every later non-close step draws a straight
                // line from the previous point.
                return (index == 0) ? SEG_MOVETO : SEG_LINETO;
            }
            public int currentSegment(@NotNull float[] coordinates) {
                // This float variant mirrors the double one. Coordinates are narrowed to float
                // before the transform, so it runs on the float values through the float-array
                // overload.
                if (index == usedVertices && AbstractBasicPolygonShape.this.isClosed())
                    return SEG_CLOSE;
                if (usedVertices == 1 && index == 1) {
                    coordinates[0] = (float) vertices[0].x;
                    coordinates[1] = (float) vertices[0].y;
                } else {
                    coordinates[0] = (float) vertices[index].x;
                    coordinates[1] = (float) vertices[index].y;
                }
                if (transform != null)
                    transform.transform(coordinates, 0, coordinates, 0, 1);
                return (index == 0) ? SEG_MOVETO : SEG_LINETO;
            }
        };
    }

    @Nullable
    public PathIterator getPathIterator(@Nullable AffineTransform transform,
                                        double flatness) {
    	// The flatness argument is ignored, since every segment is already a straight line and
    	// needs no flattening.
    	return getPathIterator(transform);
    }

    public double getArea() {
        // Fewer than three vertices enclose no area and yield 0. The sum always includes the edge
        // from the last vertex back to the first, whatever isClosed returns.
        if (usedVertices > 2) {
            double area = 0.0d;
            // shoelace formula, starting with the closing edge
            double sigma = vertices[usedVertices - 1].x
                    * vertices[0].y - vertices[usedVertices - 1].y * vertices[0].x;
            // Walking backwards adds the cross product of each consecutive pair; the result is
            // signed. For the square (0,0), (1,0), (1,1), (0,1), the closing term is 0, i=2 adds
            // 1, i=1 adds 1 and i=0 adds 0, so sigma is 2 and the area is 1. The reversed order
            // gives -1.
            for (int i = usedVertices - 2; i >= 0; i--)
                sigma += vertices[i].x * vertices[i+1].y - vertices[i].y * vertices[i+1].x;
            area = sigma/2.0d;
            return area;
        }
        return 0.0d;
    }

    @Nullable
    public Point2D getParametricPoint(double t) {
        // Parameter i lands on vertex i. A closed curve spans [0, usedVertices], where the end
        // value returns to the first vertex, and values outside that range wrap around.
        if (isClosed()) {
            if (t > usedVertices) {
                // Floor-based modulo brings t into [0, usedVertices). With 4 vertices, t = 5.5
                // gives 5.5/4 = 1.375 and (1.375 - 1) * 4 = 1.5. A negative t wraps the same way:
                // t = -0.5 gives (-0.125 + 1) * 4 = 3.5.
                t = (t/usedVertices - Math.floor(t/usedVertices)) * usedVertices;
            } else if (t < 0.0d) {
                 t = (t/usedVertices - Math.floor(t/usedVertices)) * usedVertices;
            }
            
            // We know that 0 <= t <= usedVertices!
            int index = (int) Math.floor(t);
            double residual = t - index;
            // A t exactly equal to usedVertices is not wrapped above, because the test is strict.
            // It is mapped here to vertex 0 with residual 0, so the end of the curve coincides
            // with its start.
            if (index == usedVertices) index = 0;
            
            double x = vertices[index].getX();
            double y = vertices[index].getY();
            // The modulo makes the last vertex interpolate toward the first. With 4 vertices, t =
            // 3.5 returns the midpoint between vertex 3 and vertex 0.
            index = (index + 1) % usedVertices;
            double dx = vertices[index].getX()-x;
            double dy = vertices[index].getY()-y;
            return new Point2D.Double(x+residual*dx,y+residual*dy);        	
    	} else {
            // An open curve has no wrap: t outside [0, usedVertices-1] yields null. An empty
            // polyline therefore always yields null, because the upper bound is -1.
            if (t < 0.0d || t > usedVertices-1)
                return null;
            
            int index = (int) Math.floor(t);
            double residual = t - index;

            // A t exactly at the last vertex has no following vertex to interpolate toward, so a
            // copy of that vertex is returned instead of reading beyond the used range.
            if (index==usedVertices-1) 
            	return new Point2D.Double(vertices[usedVertices-1].getX(),vertices[usedVertices-1].getY());
            
            double x = vertices[index].getX();
            double y = vertices[index].getY();
            index++;
            double dx = vertices[index].getX()-x;
            double dy = vertices[index].getY()-y;
            // Linear interpolation along the segment from vertex index to vertex index+1. With
            // three vertices, t = 1.25 gives vertex 1 plus 0.25 times the step from vertex 1 to
            // vertex 2.
            return new Point2D.Double(x+residual*dx,y+residual*dy);
        }
    }
    
    
    @Nullable
    public Point2D getVertex(int index) {
        // Indices outside the used range give null rather than an exception. A valid index returns
        // a copy, so callers cannot change the stored point through it.
        if (index >= 0 && index < usedVertices) {
        	Point2D pt = vertices[index];
            return new Point2D.Double(pt.getX(), pt.getY());
        }
        return null;
    }

    /**
     * Returns the first vertex or <code>null</code> if not present.
     *
     * @return The first vertex or <code>null</code> if not present.
     */
    @Nullable
    public Point2D getFirstVertex() {
        return getVertex(0);
    }

    /**
     * Returns the last vertex or <code>null</code> if not present.
     *
     * @return The last vertex or <code>null</code> if not present.
     */
    @Nullable
    public Point2D getLastVertex() {
        // On an empty polygon this asks for index -1, which getVertex answers with null.
        return getVertex(usedVertices - 1);
    }

    /**
     * Inverts the sequence of the points. After calling this method, the
     * beginning point will be the formerly last point, and the last point will
     * be the former beginning. The vertices are swapped in place.
     */
    public void invertSequence() {
        // The loop performs floor(n/2) swaps from the middle outwards, and with an odd count the
        // middle vertex stays put. With 5 vertices it swaps 1 with 3, then 0 with 4. The bounds
        // stay valid because the point set is unchanged, but the sign of getArea flips.
        for (int i = this.usedVertices / 2 - 1; i >= 0; i--) {
            Point2D.Double carrier = vertices[i];
            vertices[i] = vertices[usedVertices - i - 1];
            vertices[usedVertices - i - 1] = carrier;
        }
    }

    public boolean isCuttingThrough(@NotNull Rectangle2D window) {
        // First: Check simple bounds
        if (GeometryMath.isRectangleIntersectingRectangle(window,getBounds2D())) {
            // Second: Check all lines for intersections
            int index;
            Point2D.Double last;
            // A closed polygon starts with the closing edge from the last vertex to vertex 0 and
            // then walks every edge. An open one starts with the edge from vertex 0 to vertex 1.
            if (isClosed()) {
                index = 0;
                last = vertices[usedVertices - 1];
            } else {
                index = 1;
                last = vertices[0];
            }
            
            while (index < usedVertices) {
                Point2D.Double target = vertices[index];
                // Returns at the first edge that meets the window; the remaining edges are not
                // tested.
                if (GeometryMath.isLineIntersectingRectangle(last.x,last.y,target.x,target.y,window)) return true;
                last = target;
                index++;
            }
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see de.torrino.geom.PolygonShape#getSegmentBoundaries()
     */
    @NotNull
    public DoubleIndexable getSegmentBoundaries() {
    	return new DoubleIndexable.Base() {
    		// Every integer is a boundary, matching getParametricPoint, where parameter i lands on
    		// vertex i.
    		public double get(int i) {return i;}
    		public int size() {
    			// A closed shape adds one boundary for the end of its closing segment. Four closed
    			// vertices give the boundaries 0, 1, 2, 3, 4, while four open vertices give 0 to
    			// 3.
    			return AbstractBasicPolygonShape.this.isClosed()
    					? AbstractBasicPolygonShape.this.getNumberVertices() + 1
    					: AbstractBasicPolygonShape.this.getNumberVertices();
    		}
    	};
    }
    
    /* (non-Javadoc)
     * @see de.torrino.geom.PolygonShape#getSegmentComplexity()
     */
    public int getSegmentComplexity() {
    	return 0;
    }

    @NotNull
    public Indexable<IPoint2D> calcFitPoints(@NotNull FitAccuracy accuracy) {
        // The accuracy argument is not consulted, since the vertices already describe the shape
        // exactly. A closed, non-empty polygon repeats its first vertex at the end so that the fit
        // points return to the start.
        if (isClosed() && !isEmpty()) {
            return new Indexable<IPoint2D>() {
                @Override
                public IPoint2D get(int i) {
                    int numberVertices = AbstractBasicPolygonShape.this.getNumberVertices();
                    // The modulo maps index n back to vertex 0; with three vertices the sequence
                    // is 0, 1, 2, 0. Negative indices or indices above n leave the used range, so
                    // getVertex returns null and an IndexOutOfBoundsException is thrown.
                    Point2D vertex = AbstractBasicPolygonShape.this.getVertex(i % numberVertices);
                    if (vertex == null) throw new IndexOutOfBoundsException(String.format("[%d] for size %d", i, size()));
                    return IPoint2D.viewAwtPoint(vertex);
                }

                @Override
                public int size() {
                    return AbstractBasicPolygonShape.this.getNumberVertices()+1;
                }
            };
        } else {
            return new Indexable<IPoint2D>() {
                @Override
                public IPoint2D get(int i) {
                    // Open or empty shapes get one fit point per vertex. An empty shape has size
                    // 0, and any index throws.
                    Point2D vertex = AbstractBasicPolygonShape.this.getVertex(i);
                    if (vertex == null) throw new IndexOutOfBoundsException(String.format("[%d] for size %d", i, size()));
                    return IPoint2D.viewAwtPoint(vertex);
                }

                @Override
                public int size() {
                    return AbstractBasicPolygonShape.this.getNumberVertices();
                }
            };
        }
    }

    /**
     * Every closed-dependent branch in this class follows this result, including path iteration,
     * parameter wrapping, fit points, edge tests, projection and simplification.
     */
    public boolean isClosed() {
        return true;
    }

    public int getWindingNumber(@NotNull Point2D point) {
        return 0;
    }

    public int getWindingNumber(@NotNull de.torrino.trafo.Point2D point) {
        return 0;
    }

    public int getWindingNumber(double x, double y) {
        return 0;
    }

    public ParametricCurve<IPoint2D, de.torrino.trafo.Point2D, IVector2D, IPoint2D, IVector2D> reversed() {
        return null;
    }

    public boolean isLinear() {
        return false;
    }

    @NotNull
    public PolygonShape getCopy() {
        // Returns a full clone through the subclass clone(), not a view.
        return getClone();
    }

    public boolean contains(double x, double y) {
        // The Path2D static helpers walk the untransformed path iterator and apply the winding
        // rule that the iterator reports.
        return Path2D.contains(getPathIterator(null), x, y);
    }

    public boolean intersects(double x, double y, double w, double h) {
        // This uses the same untransformed path and winding rule as the point test; Path2D decides
        // whether the rectangle overlaps the interior.
        return Path2D.intersects(getPathIterator(null), x, y, w, h);
    }

    public boolean contains(double x, double y, double w, double h) {
        return Path2D.contains(getPathIterator(null), x, y, w, h);
    }

	@NotNull
	public Polyline3D<IPoint3D> transformed3D(@NotNull Transformation3D trafo) {
		// The wrapper captures the transformation and calls back into this polygon on each access,
		// so it reflects later changes to the vertices rather than holding a snapshot.
		final Transformation3D transform = trafo;
		return new Polyline3D<IPoint3D>() {

			@Override
			public int size() {
				// The size is read live from the polygon, so adding vertices afterwards changes
				// it.
				return AbstractBasicPolygonShape.this.getNumberVertices();
			}

			@Override
			public IPoint3D get(int i) {
				return transform.mult(AbstractBasicPolygonShape.this.getVertex2D(i));
			}

            public boolean isClosed() {
                return AbstractBasicPolygonShape.this.isClosed();
            }

            @NotNull
            public IPoint3D calcPoint(double parameter) {
                return transform.mult(AbstractBasicPolygonShape.this.calcPoint2D(parameter));
            }

            @NotNull
            public Polyline3D<IPoint3D> transformed(@NotNull Transformation3D transformation) {
                return transformed3D(transformation);
            }

            @NotNull
            public Polyline3D<IPoint3D> transformed(@NotNull Transformation2D transformation) {
                // A 2D transformation is lifted with as3D and then follows the same composition
                // path as a 3D one.
                return transformed3D(transformation.as3D());
            }

            @NotNull
            public Polyline3D<IPoint3D> transformed3D(@NotNull Transformation3D transformation) {
                // The new transformation is composed with the captured one via
                // transformation.mult(transform), and a fresh wrapper is built directly over this
                // polygon, so repeated transforms do not stack wrappers.
                return AbstractBasicPolygonShape.this.transformed3D(transformation.mult(transform));
            }
		};
	}

    public abstract Object clone();
    
    @NotNull
    public PolygonShape getClone() {
    	// Relies on the subclass clone() returning a PolygonShape; any other type would fail with
    	// ClassCastException.
    	return (PolygonShape)clone();
    }

	@NotNull
	public Bounds2D getFlatBounds() {
		// The bounds are computed once and reused until addVertex, reset or transform sets the
		// field back to null. An empty polygon produces a box with no points added.
		if (bounds==null) {
			BoundingBox2D box =  new BoundingBox2D();
			for (int i = 0; i < usedVertices; i++) box.add(vertices[i]);
			// A copy of the box is cached and returned, not the working box itself.
			bounds = box.getCopy();
		}
		return bounds;
	}

    @Nullable
    public ParametricCurve.ProjectionInfo<IPoint2D, IVector2D> project(@NotNull IPoint2D pt) {
        IPoint2D last = null;
        ParametricCurve.ProjectionInfo<IPoint2D, IVector2D> result = null;
        // For a closed shape the closing edge from the last vertex to the first is projected
        // first, so that edge competes as well. Seeding last makes the loop continue from that
        // same last vertex.
        if (isClosed()) {
            last = getLastVertex2D();
            result = LineSegment2D.project(getLastVertex2D(), getFirstVertex2D(), pt);
        }
        // Each edge is projected with LineSegment2D.project, and the result that compares lowest
        // wins; on a tie the earlier one is kept. An open shape skips the first iteration because
        // last is still null, so an empty shape or a single open vertex returns null.
        for (int i = 0; i < usedVertices; i++) {
            IPoint2D p = IPoint2D.viewAwtPoint(vertices[i]);

            if (last != null) {
                ParametricCurve.ProjectionInfo<IPoint2D, IVector2D> pi = LineSegment2D.project(last, p, pt);
                if (result == null) result = pi;
                else if (pi.compareTo(result) < 0) result = pi;
            }
            last = p;
        }
        return result;
    }

    @NotNull
	public Iterator<Point2D> iterator() {
        // The list view covers the stored array up to the used count, so the iterator yields the
        // stored point objects rather than copies. Changing them alters the polygon without
        // clearing the bounds, and remove throws UnsupportedOperationException because the list
        // has a fixed size.
        return Arrays.<Point2D>asList(vertices).subList(0, usedVertices).iterator();
    }

	public boolean simplify() {
		boolean modified = false;

		// On a closed shape with more than two vertices, a final vertex equal to the first is
		// redundant, since the closing edge already joins them. Point2D.equals compares the two
		// copies by exact coordinates.
		if (usedVertices > 2 && isClosed() && Objects.equals(getLastVertex(),getFirstVertex())){
			usedVertices--;
			modified = true;
		}
		
		// Runs backwards so that shifting the tail left never moves an unchecked pair into an
		// index already passed. For A, B, B, C: i=3 compares C with B and keeps it; i=2 finds B
		// equal to B, the count drops to 3, and C shifts into slot 2, leaving A, B, C.
		for (int i = usedVertices-1; i > 0; i--) {
			if (TrafoUtil.equals(vertices[i],vertices[i-1])) {
				usedVertices--;
				// When the removed vertex was the last used one, nothing follows it, so no shift
				// is needed.
				if (i<usedVertices) System.arraycopy(vertices, i+1, vertices, i, usedVertices-i); 
				// The freed slot is set to null, so a later addVertex allocates a new point
				// instead of reusing one that may still be referenced.
				vertices[usedVertices] = null;
				modified = true;
			}
		}
		
		return modified;
	}

	public boolean simplify(@NotNull Predicate3<Point2D, Point2D, Point2D> predicate) {
		boolean modified = false;

		// Triples are tested from the end towards the front, and a true result removes the middle
		// vertex. For A, B, C, D with the predicate true only for (B, C, D), i=1 removes C and
		// leaves A, B, D. The next triple, at i-1, then includes the vertex that followed the
		// removed one.
		for (int i = usedVertices-3; i >= 0; i--) {
			if (predicate.test(vertices[i], vertices[i+1], vertices[i+2])) {
				System.arraycopy(vertices, i+2, vertices, i+1, usedVertices-i-2); 
				usedVertices--;
				vertices[usedVertices] = null;
				modified = true;
			}
		}
		
		// A closed shape also has the two triples that wrap around the end, which the linear pass
		// cannot see. At least three vertices are needed to form them.
		if (isClosed() && usedVertices >= 3) {
			// A true result for (second to last, last, first) removes the last vertex by lowering
			// the count.
			if (predicate.test(vertices[usedVertices-2], vertices[usedVertices-1], vertices[0])) {
				usedVertices--;
				modified = true;
			}
				
			// The count is checked again because the previous step may have removed a vertex. A
			// true result for (last, first, second) removes the first vertex by shifting the rest
			// left by one slot.
			if (usedVertices >= 3 && predicate.test(vertices[usedVertices-1], vertices[0], vertices[1])) {
				usedVertices--;
				System.arraycopy(vertices, 1, vertices, 0, usedVertices); 
				vertices[usedVertices] = null;
				modified = true;
			}
		}
		
		return modified;
	}

	@NotNull
	public PolygonShape getSimplified() {
		// These checks mirror the two conditions of simplify(). When neither applies, this
		// instance itself is returned, so callers cannot assume they got a copy.
		if (usedVertices > 2 && isClosed() && Objects.equals(getLastVertex(),getFirstVertex())){
			PolygonShape ps = getClone();
			ps.simplify();
			return ps;
		}
		
		// On the first adjacent duplicate found, a clone is simplified and returned, leaving this
		// polygon unchanged.
		for (int i = usedVertices-1; i > 0; i--) {
			if (TrafoUtil.equals(vertices[i],vertices[i-1])) {
				PolygonShape ps = getClone();
				ps.simplify();
				return ps;			
			}
		}
		
		return this;
	}

	@NotNull
	public PolygonShape getSimplified(@NotNull Predicate3<Point2D, Point2D, Point2D> predicate) {
		// With two or fewer vertices no triple exists, so only duplicate removal can apply.
		// Otherwise a clone is always returned, even when the predicate removes nothing.
		if (usedVertices <= 2) return getSimplified();
		
		PolygonShape ps = getClone();
		ps.simplify(predicate);
		return ps;		
	}
	
	// === Standard methods === 
	
	public void transform(@NotNull AffineTransform transform) {
		// Each stored point is used as both source and destination of AffineTransform.transform,
		// so the vertices change in place. Objects already handed out by iterator() or
		// getVertexes() move with them.
		for (int i = usedVertices-1; i >= 0; i--) 
			transform.transform(vertices[i], vertices[i]);
		// The transform can move every vertex, so the cached bounds are dropped.
		bounds = null;
	}

    // === XML === //

    /**
     * Stores this object to an XML tree, using inner elements of the form
     * <pre>
     * &lt;polyline version="1" size="[number of points]" closed="true/false" winding="..."&gt;
     * &lt;p x="48" y="14"/&gt;
     * &lt;p x="17" y="89"/&gt;
     * &lt;p x="23" y="11"/&gt;
     * ...
     * &lt;/polyline&gt;
     * </pre>
     *
     * @param writer A simple writer object.
     */
    public void storeInnerXml(@NotNull SimpleXmlWriter writer) {
        // The version 1 attribute matches the check in fromXmlElement, the closed flag comes from
        // isClosed(), and the winding rule is written as the enum value.
        writer.begin(XML_TAG, "version", 1, XML_ATTR_SIZE, usedVertices, XML_ATTR_CLOSED, isClosed(), XML_ATTR_WINDING, this.windingRule);
        // Each point is written in the format of the polygon's PointAccess, and the reader uses
        // the PointAccess of the polygon it creates.
        PointAccess access = getPointAccess();
        for (int i = 0; i < usedVertices; i++) {
            access.pointToXML(writer, IPoint2D.viewAwtPoint(vertices[i]));
        }
        writer.end(XML_TAG);
    }

    /**
     * Create a shape from an Xml element
     * @param element the xml element
     * @return the shape
     * @throws SAXException if the xml element is not valid
     */
    @NotNull
    public static AbstractBasicPolygonShape fromXmlElement(@NotNull Element element) throws SAXException {
        // Throws SAXException unless the element has the expected tag and version 1.
        XmlTool.checkTagAndVersion(element, XML_TAG, 1);
        BasicPolylineShape result;

        final Winding windingRule = XmlTool.getEnumValue(element, XML_ATTR_WINDING, Winding.class);
        final int size = XmlTool.getIntValue(element, XML_ATTR_SIZE);

        // The stored size becomes the initial capacity, so it must be positive, because the
        // constructor rejects zero or less.
        result = new BasicPolylineShape(windingRule, size);
        PointAccess access = result.getPointAccess();
        for (Element e: XmlTool.getChildren(element, "p")) {
            // Points are added through addVertex, so a point equal to the one just read is dropped
            // and the final count can be below the size attribute.
            result.addVertex((IPoint2D) access.xmlToPoint(e));
        }
        // The closed flag is applied after the points are read. The result is always a
        // BasicPolylineShape, whichever subclass wrote the XML.
        result.setClosed(XmlTool.getBooleanValue(element, XML_ATTR_CLOSED));
        return result;
    }

    @Override
    @NotNull
    public String getXmlReaderMethod() {
        // Names the static reader above in class#method form, matching the signature of
        // fromXmlElement.
        return "de.torrino.geom.AbstractBasicPolygonShape#fromXmlElement";
    }

    public boolean isPoint() {
        // True for exactly one vertex only; zero or two or more vertices give false.
        return usedVertices == 1;
    }

    @NotNull
   	public ParametricCurve<IPoint2D, de.torrino.trafo.Point2D, IVector2D, IPoint2D, IVector2D> subCurve(double start, double end) {
   		final Interval iv = this.getParameterInterval();
   		// start and end must lie inside the curve's parameter interval, and start must not exceed
   		// end; each violation throws IllegalArgumentException with the offending values.
   		if (start < iv.getStart()) throw new IllegalArgumentException("start has to be at least 0.0: " + iv.getStart());
   		if (end > iv.getEnd()) throw new IllegalArgumentException("end has to be " + iv.getEnd() + " or less: " + end);
   		if (start > end) throw new IllegalArgumentException("start has to be less than end: " + start + ">" + end);

        // The integer parameters inside [start, end] are the vertices the sub-curve keeps. For
        // example, start 0.5 and end 2.25 give low 1 and high 2.
        int low = (int) Math.ceil(start);
        int high = (int) Math.floor(end);

        // A request covering the whole interval returns this instance unchanged instead of
        // building a copy.
        if (low == 0 && high == iv.getEnd()) return this;

        // The capacity leaves room for the kept vertices plus two interpolated end points; low 1
        // and high 2 give 2 - 1 + 3 = 4.
        PolygonShape result = new BasicPolylineShape(getWindingRule(), high - low + 3);
        // A fractional start adds the interpolated point first. An integer start is already the
        // vertex at low, so nothing extra is added.
        if (low != start) result.addVertex(calcPoint(start));
        int size = size();
        for (int i = low; i <= high; i++) {
            // The modulo wraps an index equal to size() back to 0, so a closed curve's end
            // parameter reads the first vertex.
            result.addVertex(get(i % size));
        }
        // When start equals end at a fraction, e.g. 1.5, low is 2 and high is 1, so the loop adds
        // nothing. Both ends add the same point, and addVertex drops the second, leaving a single
        // vertex.
        if (high != end) result.addVertex(calcPoint(end));

        return result;
   	}

    @NotNull
   	public BasicNurbsCurve<IPoint2D, de.torrino.trafo.Point2D, IVector2D, IPoint2D, IVector2D> toBasicNurbsCurve(@NotNull Accuracy accuracy) {
   		// The accuracy argument is unused, since a polyline can be given exactly as a NURBS curve.
   		// The vertices are viewed as IPoint2D and passed along with the closed flag.
   		return NurbsCurve.createPolyline2D(view(IPoint2D::viewAwtPoint), isClosed());
   	}

    @Override
    @NotNull
    public Shape toShape(@NotNull Accuracy accuracy) {
        // The polygon already implements Shape and approximates nothing, so it returns itself
        // whatever the accuracy.
        return this;
    }

    /**
     * Displays two test shapes and prints their areas.
     * @param args unused
     */
    public static void main(String[] args) {
        // Two polygons are built from literal coordinates. A capacity of 300 exceeds the number of
        // vertices added to each, so the array never grows.
        PolygonShape s1 = new BasicPolygonShape(300);
        s1.addVertex(4.712370389532657, 5.363003354099124);
        s1.addVertex(4.712383788636565, 5.363003373401969);
        s1.addVertex(4.712383786002331, 5.363419541867162);
        s1.addVertex(4.712368187429277, 5.363835797616054);
        s1.addVertex(4.7123056747851795, 5.364668509968657);
        s1.addVertex(4.712054533864978, 5.366334716206263);
        s1.addVertex(4.711052994482145, 5.369670056555866);
        s1.addVertex(4.712372954246109, 5.37633563837487);
        s1.addVertex(4.712383721743047, 5.389698752396094);
        s1.addVertex(4.712383719418756, 5.39011684684944);
        s1.addVertex(4.712367922769904, 5.390535017761564);
        s1.addVertex(4.712304629393414, 5.39137153883968);
        s1.addVertex(4.712050453096873, 5.393045275256826);
        s1.addVertex(4.7110361203803715, 5.396395328769134);
        s1.addVertex(4.712372560807863, 5.403092756292582);
        s1.addVertex(4.712383657996843, 5.416517816221773);
        s1.addVertex(4.71238365599913, 5.416937850064654);
        s1.addVertex(4.712367670857481, 5.417357949227747);
        s1.addVertex(4.71230363571585, 5.418198304596893);
        s1.addVertex(4.712046585326551, 5.419879619973383);
        s1.addVertex(4.711020071524476, 5.423244473436804);
        s1.addVertex(4.712372182328527, 5.429973988947724);
        s1.addVertex(4.712383597609175, 5.443461426461831);
        s1.addVertex(4.712383595953972, 5.44388341322028);
        s1.addVertex(4.712367432529768, 5.444305453853181);
        s1.addVertex(4.712302697075581, 5.445149669355329);
        s1.addVertex(4.7120429436633895, 5.446838613088591);
        s1.addVertex(4.711004901485066, 5.450218354683662);
        s1.addVertex(4.7123718207222804, 5.4569802019181495);
        s1.addVertex(4.712383540784595, 5.470530452720301);
        s1.addVertex(4.712383539486898, 5.470954406046443);
        s1.addVertex(4.712367208597284, 5.47137840150145);
        s1.addVertex(4.712301816680705, 5.4722265032614805);
        s1.addVertex(4.712039540714714, 5.473923125386463);
        s1.addVertex(4.710990662025848, 5.477317844755792);
        s1.addVertex(4.712371477710011, 5.484112268848954);
        s1.addVertex(4.712387607266538, 5.497725772784221);
        s1.addVertex(4.712387607158548, 5.497938735763773);
        s1.addVertex(4.71238348679358, 5.498151706389508);
        s1.addVertex(4.712366999837457, 5.498577670154737);
        s1.addVertex(4.712300997601613, 5.499429684586902);
        s1.addVertex(4.712036388493853, 5.501134035795811);
        s1.addVertex(4.710977402732913, 5.504543824113938);
        s1.addVertex(4.712371155429077, 5.511371071546715);
        s1.addVertex(4.712387594969296, 5.525048275577025);
        s1.addVertex(4.712387594909595, 5.5252622356578165);
        s1.addVertex(4.712383438059769, 5.52547620030695);
        s1.addVertex(4.7123668069887765, 5.525904146008711);
        s1.addVertex(4.7123002427487, 5.526760099823091);
        s1.addVertex(4.71203349833005, 5.528472231484877);
        s1.addVertex(4.710965170652003, 5.531897181527688);
        s1.addVertex(4.7123708555030746, 5.538757500075009);
        s1.addVertex(4.712387583702007, 5.5524988523393);
        s1.addVertex(4.712387583692311, 5.552713816540537);
        s1.addVertex(4.712383393460775, 5.552928782163593);
        s1.addVertex(4.712366630745295, 5.5533587235687465);
        s1.addVertex(4.712299554849453, 5.554218643777646);
        s1.addVertex(4.712030880781299, 5.555938607957174);
        s1.addVertex(4.710954009930235, 5.559378814170433);
        s1.addVertex(4.7123705796105995, 5.566272452851321);
        s1.addVertex(4.712387573506028, 5.5800784057060255);
        s1.addVertex(4.712387573547356, 5.580294381112943);
        s1.addVertex(4.712383353158989, 5.580510354729161);
        s1.addVertex(4.71236647175144, 5.5809423057475005);
        s1.addVertex(4.712298936427969, 5.58180621967178);
        s1.addVertex(4.712028545551625, 5.583534069148566);
        s1.addVertex(4.7109439614757465, 5.586989627715237);
        s1.addVertex(4.712370329324535, 5.593916836745296);
        s1.addVertex(4.71238756441886, 5.607787846814267);
        s1.addVertex(4.712387564512556, 5.60800484057893);
        s1.addVertex(4.7123833173040985, 5.608221829277245);
        s1.addVertex(4.712366330596767, 5.608655803963845);
        s1.addVertex(4.712298389784765, 5.609523739239171);
        s1.addVertex(4.712026501411745, 5.611259527525574);
        s1.addVertex(4.710935062631925, 5.614730536431504);
        s1.addVertex(4.712370106094467, 5.621691567178407);
        s1.addVertex(4.712387556474424, 5.635628095403529);
        s1.addVertex(4.712387556621365, 5.635846114745607);
        s1.addVertex(4.712383286029954, 5.636064125685635);
        s1.addVertex(4.712366207811455, 5.636500138243206);
        s1.addVertex(4.712297916977773, 5.637372122826172);
        s1.addVertex(4.712024756128816, 5.639115904185009);
        s1.addVertex(4.710927346876507, 5.642602463282587);
        s1.addVertex(4.7123699112296995, 5.649597568225019);
        s1.addVertex(4.712387549702842, 5.663600079917516);
        s1.addVertex(4.7123875499043155, 5.663819132125091);
        s1.addVertex(4.712383259455711, 5.664038172538113);
        s1.addVertex(4.7123661038611, 5.6644762373193025);
        s1.addVertex(4.712297519806026, 5.665352299493447);
        s1.addVertex(4.712023316400462, 5.667104128954879);
        s1.addVertex(4.710920843545422, 5.6706063400243);
        s1.addVertex(4.71236974588421, 5.677635772714915);
        s1.addVertex(4.712387544130297, 5.691704737607333);
        s1.addVertex(4.712387544386405, 5.691924830037696);
        s1.addVertex(4.7123832376825305, 5.6921449072276395);
        s1.addVertex(4.712366019144044, 5.692585038737354);
        s1.addVertex(4.712297199794108, 5.69346520711899);
        s1.addVertex(4.712022187798713, 5.695225140496658);
        s1.addVertex(4.710915577589014, 5.698743107304448);
        s1.addVertex(4.712369611042095, 5.705807122337259);
        s1.addVertex(4.712387539777842, 5.719943014636159);
        s1.addVertex(4.712387540089336, 5.720164154716655);
        s1.addVertex(4.712383220794717, 5.720385276061078);
        s1.addVertex(4.712365953987402, 5.720827488958735);
        s1.addVertex(4.712296958179818, 5.721711792502628);
        s1.addVertex(4.712021374722928, 5.723479886408933);
        s1.addVertex(4.71091156936013, 5.727013714763353);
        s1.addVertex(4.712369507506587, 5.7341125677460765);
        s1.addVertex(4.712387536662657, 5.748315866185436);
        s1.addVertex(4.712387537029599, 5.748538061414284);
        s1.addVertex(4.712383208857706, 5.748760234365353);
        s1.addVertex(4.712365908644201, 5.749204543467119);
        s1.addVertex(4.712296795902795, 5.750093011471963);
        s1.addVertex(4.71202088036068, 5.751869323332442);
        s1.addVertex(4.710908834419304, 5.755419121135483);
        s1.addVertex(4.71236944887946, 5.762553068667224);
        s1.addVertex(4.7120818385213035, 5.776824257599157);
        s1.addVertex(4.712387534186955, 5.805469159310093);
        s1.addVertex(4.712387534665028, 5.805693487618069);
        s1.addVertex(4.71238320000251, 5.805917786442235);
        s1.addVertex(4.7123658780281605, 5.8063663330386515);
        s1.addVertex(4.712296711586119, 5.80726321926338);
        s1.addVertex(4.7120208543185145, 5.809056142627407);
        s1.addVertex(4.71090722224185, 5.8126382116460595);
        s1.addVertex(4.712369389859611, 5.819843121961756);
        s1.addVertex(4.712387534836677, 5.83425155731666);
        s1.addVertex(4.712387535369501, 5.83447696370145);
        s1.addVertex(4.712383203119122, 5.834702336946146);
        s1.addVertex(4.7123658928752175, 5.835153025157403);
        s1.addVertex(4.712296789878007, 5.836054165854428);
        s1.addVertex(4.712021322763431, 5.837855484457086);
        s1.addVertex(4.710908351275434, 5.841453859655531);
        s1.addVertex(4.712369415660571, 5.848694640130475);
        s1.addVertex(4.712387536742483, 5.863172442929267);
        s1.addVertex(4.71238753732964, 5.863398935181199);
        s1.addVertex(4.712383211255524, 5.863625390606744);
        s1.addVertex(4.712365927774773, 5.864078235897525);
        s1.addVertex(4.7122969481674755, 5.8649836617918005);
        s1.addVertex(4.71202211017059, 5.86679343643503);
        s1.addVertex(4.710910766189809, 5.870408234532301);
        s1.addVertex(4.712369473804496, 5.877685145627136);
        s1.addVertex(4.712387539897401, 5.89223281806741);
        s1.addVertex(4.712387540538127, 5.892460404052051);
        s1.addVertex(4.71238322438, 5.892687949498197);
        s1.addVertex(4.712365982590578, 5.8931429675004665);
        s1.addVertex(4.712297185837637, 5.89405270968499);
        s1.addVertex(4.712023213473498, 5.895871002040537);
        s1.addVertex(4.71091445755219, 5.899502342049132);
        s1.addVertex(4.712369563886258, 5.906815645196081);
        s1.addVertex(4.712387544288977, 5.921433694338742);
        s1.addVertex(4.71238754498223, 5.921662381997804);
        s1.addVertex(4.712383242441465, 5.921891025384701);
        s1.addVertex(4.712366057109231, 5.922348231899674);
        s1.addVertex(4.712297501965693, 5.923262321839592);
        s1.addVertex(4.712024628390668, 5.92508919445713);
        s1.addVertex(4.710919410997058, 5.9287371977096255);
        s1.addVertex(4.71236968530302, 5.936087155328509);
        s1.addVertex(4.712387549900206, 5.950776093156456);
        s1.addVertex(4.712387550644551, 5.951005890508723);
        s1.addVertex(4.712383265369744, 5.951235639837857);
        s1.addVertex(4.7123661510426045, 5.9516950508379205);
        s1.addVertex(4.712297895330016, 5.952613520374383);
        s1.addVertex(4.712026349462884, 5.954449036688564);
        s1.addVertex(4.710925607351643, 5.958113826859589);
        s1.addVertex(4.712369837262461, 5.965500702380749);
        s1.addVertex(4.712387556709578, 5.980261045858383);
        s1.addVertex(4.71238755750372, 5.980491961000647);
        s1.addVertex(4.712383293076831, 5.980722824355781);
        s1.addVertex(4.712366264029611, 5.98118445598636);
        s1.addVertex(4.71229836442189, 5.982107337340148);
        s1.addVertex(4.712028370099824, 5.983951561676582);
        s1.addVertex(4.71093302279816, 5.987633264800085);
        s1.addVertex(4.71237001879257, 5.995057322694255);
        s1.addVertex(4.712387564690783, 6.009889593827808);
        s1.addVertex(4.712387565533091, 6.01012163493582);
        s1.addVertex(4.712383325456847, 6.0103536204839285);
        s1.addVertex(4.712366395639145, 6.010817489065311);
        s1.addVertex(4.712298907456981, 6.011744814840218);
        s1.addVertex(4.712030682635212, 6.013597812420441);
        s1.addVertex(4.710941629076587, 6.017296556902328);
        s1.addVertex(4.7123702287533975, 6.02475806271736);
        s1.addVertex(4.712387573813966, 6.03966278861608);
        s1.addVertex(4.712387574702611, 6.039895963945514);
        s1.addVertex(4.71238336238731, 6.0401290799377145);
        s1.addVertex(4.712366545374772, 6.040595201966832);
        s1.addVertex(4.712299522391136, 6.041527005152816);
        s1.addVertex(4.712033278391076, 6.043388842098252);
        s1.addVertex(4.710951393720485, 6.047104758724455);
        s1.addVertex(4.71237046585178, 6.054603979128797);
        s1.addVertex(4.712387584044746, 6.069581692067003);
        s1.addVertex(4.71238758497779, 6.069816009954435);
        s1.addVertex(4.7123834037305885, 6.070050264726917);
        s1.addVertex(4.71236671267766, 6.070518656879082);
        s1.addVertex(4.712300206936695, 6.071454970855204);
        s1.addVertex(4.712036147748605, 6.073325714190194);
        s1.addVertex(4.710962280326639, 6.0770589361303005);
        s1.addVertex(4.712370728656707, 6.084596138963048);
        s1.addVertex(4.712387595345447, 6.099647376443072);
        s1.addVertex(4.712387596321012, 6.099882845306973);
        s1.addVertex(4.712383449333696, 6.100118247281917);
        s1.addVertex(4.712366896931396, 6.100588926412521);
        s1.addVertex(4.712300958581472, 6.101529784949682);
        s1.addVertex(4.712039280226059, 6.103409502603621);
        s1.addVertex(4.7109742488487685, 6.107160165410212);
        s1.addVertex(4.712371015616144, 6.114735619737519);
        s1.addVertex(4.7123876076747315, 6.1298609245535625);
        s1.addVertex(4.7123876086905385, 6.130097552895306);
        s1.addVertex(4.712383499030911, 6.1303341105818125);
        s1.addVertex(4.7123670974675465, 6.130807093727993);
        s1.addVertex(4.712301774608126, 6.131752530991466);
        s1.addVertex(4.712042664561167, 6.133641291800126);
        s1.addVertex(4.71098725591686, 6.137409533404029);
        s1.addVertex(4.712371325618842, 6.14502350958174);
        s1.addVertex(4.7123835442943856, 6.160223346257287);
        s1.addVertex(4.7123835526449245, 6.160698948284416);
        s1.addVertex(4.712367313570242, 6.1611742526666875);
        s1.addVertex(4.7123026521161, 6.16212430321849);
        s1.addVertex(4.712046288797734, 6.164022176924583);
        s1.addVertex(4.711001255178746, 6.167808137626273);
        s1.addVertex(4.712371655837823, 6.175460907367773);
        s1.addVertex(4.712383601352375, 6.1907359092856185);
        s1.addVertex(4.712383609986625, 6.191213864858186);
        s1.addVertex(4.712367544481845, 6.191691507882047);
        s1.addVertex(4.712303588042975, 6.192646206683153);
        s1.addVertex(4.71205014037631, 6.1945532639362195);
        s1.addVertex(4.711016197647464, 6.19835708639362);
        s1.addVertex(4.712372005005631, 6.206048922843907);
        s1.addVertex(4.7123836619608435, 6.221399649084506);
        s1.addVertex(4.712383670859033, 6.221879975716125);
        s1.addVertex(4.712367789408461, 6.222359974973648);
        s1.addVertex(4.712304579186837, 6.223319357386056);
        s1.addVertex(4.712054206225278, 6.225235669741762);
        s1.addVertex(4.711032032056745, 6.229057498954746);
        s1.addVertex(4.712372379237969, 6.236788676768748);
        s1.addVertex(4.712145885082261, 6.252215802610044);
        s1.addVertex(4.71238898038469, 6.283185307179586);
        s1.addVertex(6.283185307179586, 6.283185307179586);
        s1.addVertex(6.283185307179584, 5.363003406359544);
        // This vertex equals the first one exactly. addVertex compares only against the previous
        // vertex, so it is stored, and the closing edge in getArea has zero length.
        s1.addVertex(4.712370389532657, 5.363003354099124);

        // The second polygon is built the same way with the same capacity.
        PolygonShape s2 = new BasicPolygonShape(300);
        s2.addVertex(4.71238898038469, 0.0);
        s2.addVertex(4.712139808630029, 0.030969654090831012);
        s2.addVertex(4.712372380088856, 0.04639663041047592);
        s2.addVertex(4.711032032055227, 0.05412780822484379);
        s2.addVertex(4.71205420622524, 0.05794963743782425);
        s2.addVertex(4.712304579186963, 0.059865949793530354);
        s2.addVertex(4.712367789408423, 0.060825332205939164);
        s2.addVertex(4.712383670858996, 0.06130533146346183);
        s2.addVertex(4.712383661960641, 0.061785658095080916);
        s2.addVertex(4.712372005005751, 0.07713638433567918);
        s2.addVertex(4.7110161976474965, 0.08482822078596647);
        s2.addVertex(4.712050140376183, 0.08863204324336726);
        s2.addVertex(4.7123035880428485, 0.0905391004964339);
        s2.addVertex(4.712367544481882, 0.09149379929753906);
        s2.addVertex(4.71238360998658, 0.09197144232140016);
        s2.addVertex(4.712383601352496, 0.09244939789396828);
        s2.addVertex(4.712371655837849, 0.10772439981181314);
        s2.addVertex(4.711001255178695, 0.11537716955331427);
        s2.addVertex(4.71204628879768, 0.11916313025500362);
        s2.addVertex(4.712302652116211, 0.12106100396109613);
        s2.addVertex(4.712367313570272, 0.1220110545128993);
        s2.addVertex(4.712383552644791, 0.12248635889517046);
        s2.addVertex(4.712383544294337, 0.12296196092229954);
        s2.addVertex(4.712371325618794, 0.13816179759784755);
        s2.addVertex(4.710987255916727, 0.14577577377555814);
        s2.addVertex(4.712042664561115, 0.1495440153794602);
        s2.addVertex(4.712301774608157, 0.15143277618812032);
        s2.addVertex(4.712367097467495, 0.15237821345159341);
        s2.addVertex(4.712383499031022, 0.15285119659777358);
        s2.addVertex(4.712387608690489, 0.15308775428428145);
        s2.addVertex(4.712387607674763, 0.15332438262602427);
        s2.addVertex(4.712371015616089, 0.1684496874420681);
        s2.addVertex(4.71097424884872, 0.17602514176937484);
        s2.addVertex(4.712039280226093, 0.1797758045759653);
        s2.addVertex(4.712300958581425, 0.18165552222990472);
        s2.addVertex(4.712366896931425, 0.18259638076706491);
        s2.addVertex(4.712383449333568, 0.18306705989766986);
        s2.addVertex(4.712387596320967, 0.18330246187261384);
        s2.addVertex(4.712387595345483, 0.18353793073651437);
        s2.addVertex(4.7123707286568255, 0.19858916821653858);
        s2.addVertex(4.710962280326595, 0.20612637104928652);
        s2.addVertex(4.7120361477485515, 0.2098595929893933);
        s2.addVertex(4.712300206936558, 0.21173033632438296);
        s2.addVertex(4.712366712677604, 0.21266665030050513);
        s2.addVertex(4.712383403730694, 0.2131350424526692);
        s2.addVertex(4.712387584977893, 0.2133692972251511);
        s2.addVertex(4.712387584044851, 0.21360361511258308);
        s2.addVertex(4.712370465851753, 0.22858132805078976);
        s2.addVertex(4.710951393720462, 0.23608054845513213);
        s2.addVertex(4.712033278391046, 0.23979646508133473);
        s2.addVertex(4.7122995223911115, 0.2416583020267708);
        s2.addVertex(4.712366545374588, 0.24259010521275506);
        s2.addVertex(4.712383362387369, 0.24305622724187156);
        s2.addVertex(4.712387574702591, 0.24328934323407223);
        s2.addVertex(4.712387573814029, 0.24352251856350648);
        s2.addVertex(4.712370228753374, 0.25842724446222703);
        s2.addVertex(4.710941629076555, 0.26588875027725917);
        s2.addVertex(4.712030682635101, 0.2695874947591464);
        s2.addVertex(4.712298907456949, 0.2714404923393694);
        s2.addVertex(4.7123663956391075, 0.27236781811427585);
        s2.addVertex(4.7123833254568055, 0.2728316866956579);
        s2.addVertex(4.712387565533131, 0.2730636722437658);
        s2.addVertex(4.712387564690745, 0.27329571335177855);
        s2.addVertex(4.712370018792473, 0.28812798448533167);
        s2.addVertex(4.710933022798135, 0.29555204237950206);
        s2.addVertex(4.712028370099717, 0.2992337455030051);
        s2.addVertex(4.712298364421865, 0.30107796983943924);
        s2.addVertex(4.7123662640295, 0.30200085119322745);
        s2.addVertex(4.712383293076649, 0.30246248282380706);
        s2.addVertex(4.712387557503686, 0.30269334617893934);
        s2.addVertex(4.7123875567095554, 0.3029242613212039);
        s2.addVertex(4.712369837262598, 0.3176846047988372);
        s2.addVertex(4.710925607351623, 0.3250714803199983);
        s2.addVertex(4.712026349462934, 0.32873627049102294);
        s2.addVertex(4.712297895330133, 0.3305717868052027);
        s2.addVertex(4.712366151042646, 0.3314902563416658);
        s2.addVertex(4.712383265369788, 0.33194966734172915);
        s2.addVertex(4.712387550644445, 0.33217941667086476);
        s2.addVertex(4.712387549900248, 0.3324092140231303);
        s2.addVertex(4.712369685303138, 0.3470981518510767);
        s2.addVertex(4.710919410997021, 0.354448109469961);
        s2.addVertex(4.712024628390563, 0.3580961127224575);
        s2.addVertex(4.712297501965734, 0.3599229853399945);
        s2.addVertex(4.712366057109276, 0.3608370752799127);
        s2.addVertex(4.712383242441424, 0.36129428179488604);
        s2.addVertex(4.712387544982183, 0.3615229251817833);
        s2.addVertex(4.712387544289007, 0.36175161284084517);
        s2.addVertex(4.712369563886114, 0.3763696619835067);
        s2.addVertex(4.7109144575521205, 0.3836829651304552);
        s2.addVertex(4.712023213473495, 0.38731430513904913);
        s2.addVertex(4.712297185837713, 0.389132597494596);
        s2.addVertex(4.712365982590569, 0.3900423396791198);
        s2.addVertex(4.712383224379998, 0.3904973576813893);
        s2.addVertex(4.712387540538132, 0.3907249031275352);
        s2.addVertex(4.712387539897411, 0.3909524891121762);
        s2.addVertex(4.7123694738045065, 0.40550016155245083);
        s2.addVertex(4.710910766189754, 0.41277707264728547);
        s2.addVertex(4.7120221101706825, 0.4163918707445562);
        s2.addVertex(4.712296948167421, 0.41820164538778715);
        s2.addVertex(4.712365927774787, 0.4191070712820622);
        s2.addVertex(4.712383211255605, 0.4195599165728419);
        s2.addVertex(4.712387537329716, 0.41978637199838637);
        s2.addVertex(4.7123875367424874, 0.4200128642503189);
        s2.addVertex(4.712369415660595, 0.4344906670491117);
        s2.addVertex(4.710908351275511, 0.4417314475240543);
        s2.addVertex(4.712021322763455, 0.44532982272250016);
        s2.addVertex(4.712296789877957, 0.44713114132515935);
        s2.addVertex(4.7123658928752326, 0.4480322820221831);
        s2.addVertex(4.712383203119199, 0.44848297023343936);
        s2.addVertex(4.712387535369445, 0.44870834347813743);
        s2.addVertex(4.712387534836551, 0.4489337498629283);
        s2.addVertex(4.712369389859701, 0.4633421852178297);
        s2.addVertex(4.710907222241869, 0.47054709553352647);
        s2.addVertex(4.712020854318538, 0.4741291645521792);
        s2.addVertex(4.712296711586219, 0.47592208791620594);
        s2.addVertex(4.712365878028181, 0.476818974140935);
        s2.addVertex(4.712383200002604, 0.47726752073735046);
        s2.addVertex(4.712387534665053, 0.47749181956151654);
        s2.addVertex(4.712387534187062, 0.4777161478694927);
        s2.addVertex(4.712081838521301, 0.5063610495804298);
        s2.addVertex(4.712369448879517, 0.5206322385123616);
        s2.addVertex(4.710908834419294, 0.5277661860441041);
        s2.addVertex(4.712020880360676, 0.5313159838471447);
        s2.addVertex(4.712296795902784, 0.5330922957076235);
        s2.addVertex(4.712365908644133, 0.5339807637124683);
        s2.addVertex(4.712383208857644, 0.5344250728142342);
        s2.addVertex(4.712387537029553, 0.5346472457653033);
        s2.addVertex(4.7123875366625345, 0.5348694409941518);
        s2.addVertex(4.712369507506502, 0.5490727394335104);
        s2.addVertex(4.710911569360068, 0.5561715924162349);
        s2.addVertex(4.712021374722918, 0.5597054207706539);
        s2.addVertex(4.712296958179863, 0.5614735146769579);
        s2.addVertex(4.712365953987516, 0.5623578182208502);
        s2.addVertex(4.71238322079477, 0.5628000311185073);
        s2.addVertex(4.712387540089324, 0.5630211524629309);
        s2.addVertex(4.712387539777851, 0.5632422925434276);
        s2.addVertex(4.712369611042097, 0.577378184842328);
        s2.addVertex(4.710915577589064, 0.5844421998751372);
        s2.addVertex(4.712022187798765, 0.5879601666829279);
        s2.addVertex(4.712297199794171, 0.5897201000605954);
        s2.addVertex(4.712366019144023, 0.5906002684422318);
        s2.addVertex(4.712383237682548, 0.5910403999519469);
        s2.addVertex(4.712387544386554, 0.5912604771418888);
        s2.addVertex(4.712387544130314, 0.5914805695722533);
        s2.addVertex(4.712369745884179, 0.6055495344646723);
        s2.addVertex(4.710920843545474, 0.6125789671552868);
        s2.addVertex(4.712023316400436, 0.6160811782247082);
        s2.addVertex(4.71229751980599, 0.6178330076861398);
        s2.addVertex(4.712366103860996, 0.6187090698602854);
        s2.addVertex(4.712383259455753, 0.6191471346414736);
        s2.addVertex(4.712387549904271, 0.6193661750544966);
        s2.addVertex(4.712387549702791, 0.6195852272620714);
        s2.addVertex(4.712369911229788, 0.6335877389545658);
        s2.addVertex(4.710927346876424, 0.6405828438970013);
        s2.addVertex(4.7120247561288, 0.6440694029945778);
        s2.addVertex(4.712297916977697, 0.6458131843534151);
        s2.addVertex(4.712366207811379, 0.646685168936381);
        s2.addVertex(4.712383286030023, 0.6471211814939499);
        s2.addVertex(4.712387556621432, 0.6473391924339787);
        s2.addVertex(4.712387556474413, 0.6475572117760569);
        s2.addVertex(4.7123701060945775, 0.6614937400011777);
        s2.addVertex(4.710935062631929, 0.6684547707480822);
        s2.addVertex(4.712026501411748, 0.6719257796540131);
        s2.addVertex(4.7122983897846975, 0.6736615679404171);
        s2.addVertex(4.712366330596887, 0.6745295032157396);
        s2.addVertex(4.712383317304031, 0.674963477902342);
        s2.addVertex(4.712387564512489, 0.6751804666006573);
        s2.addVertex(4.712387564418786, 0.6753974603653207);
        s2.addVertex(4.712370329324625, 0.6892684704342881);
        s2.addVertex(4.71094396147573, 0.6961956794643497);
        s2.addVertex(4.712028545551614, 0.6996512380310207);
        s2.addVertex(4.712298936427956, 0.7013790875078066);
        s2.addVertex(4.712366471751565, 0.7022430014320845);
        s2.addVertex(4.7123833531589865, 0.7026749524504262);
        s2.addVertex(4.712387573547396, 0.7028909260666427);
        s2.addVertex(4.712387573506067, 0.70310690147356);
        s2.addVertex(4.712370579610585, 0.7169128543282656);
        s2.addVertex(4.710954009930282, 0.723806493009153);
        s2.addVertex(4.71203088078138, 0.7272466992224113);
        s2.addVertex(4.712299554849494, 0.7289666634019405);
        s2.addVertex(4.712366630745376, 0.7298265836108387);
        s2.addVertex(4.712383393460726, 0.7302565250159937);
        s2.addVertex(4.712387583692338, 0.7304714906390493);
        s2.addVertex(4.712387583701958, 0.7306864548402866);
        s2.addVertex(4.712370855503054, 0.7444278071045773);
        s2.addVertex(4.710965170651957, 0.7512881256519005);
        s2.addVertex(4.712033498330043, 0.7547130756947099);
        s2.addVertex(4.712300242748674, 0.7564252073564962);
        s2.addVertex(4.712366806988817, 0.7572811611708752);
        s2.addVertex(4.712383438059758, 0.7577091068726369);
        s2.addVertex(4.712387594909584, 0.7579230715217707);
        s2.addVertex(4.712387594969278, 0.758137031602562);
        s2.addVertex(4.7123711554291, 0.771814235632871);
        s2.addVertex(4.710977402732889, 0.7786414830656487);
        s2.addVertex(4.712036388493849, 0.7820512713837761);
        s2.addVertex(4.712300997601594, 0.7837556225926849);
        s2.addVertex(4.712366999837501, 0.7846076370248489);
        s2.addVertex(4.712383486793566, 0.7850336007900797);
        s2.addVertex(4.71238760715852, 0.7852465714158138);
        s2.addVertex(4.712387607266531, 0.7854595343953663);
        s2.addVertex(4.712371477710067, 0.7990730383306317);
        s2.addVertex(4.710990662025836, 0.8058674624237954);
        s2.addVertex(4.712039540714688, 0.809262181793124);
        s2.addVertex(4.7123018166806965, 0.810958803918107);
        s2.addVertex(4.712367208597357, 0.8118069056781348);
        s2.addVertex(4.712383539486913, 0.8122309011331437);
        s2.addVertex(4.71238354078456, 0.8126548544592864);
        s2.addVertex(4.712371820722292, 0.8262051052614371);
        s2.addVertex(4.711004901485113, 0.832966952495924);
        s2.addVertex(4.712042943663415, 0.8363466940909958);
        s2.addVertex(4.7123026970756365, 0.8380356378242564);
        s2.addVertex(4.712367432529754, 0.8388798533264058);
        s2.addVertex(4.7123835959540745, 0.8393018939593045);
        s2.addVertex(4.712383597609221, 0.8397238807177542);
        s2.addVertex(4.7123721823285205, 0.8532113182318635);
        s2.addVertex(4.711020071524543, 0.8599408337427813);
        s2.addVertex(4.71204658532652, 0.8633056872062049);
        s2.addVertex(4.712303635715934, 0.8649870025826911);
        s2.addVertex(4.712367670857458, 0.8658273579518393);
        s2.addVertex(4.712383655999177, 0.8662474571149312);
        s2.addVertex(4.712383657996906, 0.8666674909578126);
        s2.addVertex(4.712372560807829, 0.8800925508870057);
        s2.addVertex(4.711036120380405, 0.8867899784104517);
        s2.addVertex(4.712050453096871, 0.8901400319227605);
        s2.addVertex(4.712304629393432, 0.8918137683399072);
        s2.addVertex(4.712367922769915, 0.8926502894180234);
        s2.addVertex(4.71238371941876, 0.8930684603301471);
        s2.addVertex(4.712383721743026, 0.8934865547834933);
        s2.addVertex(4.712372954246099, 0.9068496688047171);
        s2.addVertex(4.711052994482089, 0.9135152506237229);
        s2.addVertex(4.712054533864956, 0.9168505909733243);
        s2.addVertex(4.712305674785145, 0.9185167972109312);
        s2.addVertex(4.71236818742929, 0.9193495095635322);
        s2.addVertex(4.712383786002352, 0.9197657653124245);
        s2.addVertex(4.712383788636619, 0.9201819337776166);
        s2.addVertex(4.712370389532624, 0.9201819530804629);
        s2.addVertex(6.2831853071796, 0.9201819008200426);
        // These vertices differ only in their last digits, so addVertex's exact-equality check
        // keeps each of them.
        s2.addVertex(6.283185307179586, 0.9201819008200426);
        s2.addVertex(6.283185307179586, 0.9201819008200423);
        s2.addVertex(6.283185307179592, 0.9201819008200423);
        s2.addVertex(6.2831853071795685, 0.9201819008200414);
        s2.addVertex(6.283185307179586, 0.0);

        // Shows both shapes through ShapeAnalyzer before their areas are printed.
        ShapeAnalyzer.display(s1);
        ShapeAnalyzer.display(s2);

        // The printed areas are signed shoelace sums, so their signs depend on the order in which
        // the vertices were added.
        System.out.println(s1.getArea());
        System.out.println(s2.getArea());
    }
}
