package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

import java.util.List;

/**
 * A generalization for polylines and splines.
 */
public interface LinearPolyline {
   /**
    * Checks whether this is the spline variant of the polyline
    *
    * @return {@code true} iff this is the spline variant of the polyline
    */
   boolean isSpline();

   /**
    * Checks if the polyline is closed.
    *
    * @return {@code true} iff the polyline is closed
    */
   boolean isClosed();

   /**
    * Checks whether this is a polyline with continuous line type
    *
    * @return {@code true} iff this is a polyline with continuous line type
    */
   boolean isUsingContinuousLineType();

   /**
    * Gets the smoothing type for this polyline.
    *
    * @return the polyline's smoothing type
    * @see SmoothingType
    */
   @NotNull
   SmoothingType getSmoothingType();

   /**
    * Gets the <em>control</em> vertices for this polyline
    *
    * @return control vertices
    */
   @NotNull
   List<? extends Vertex3D> getControlVertices3D();

   /**
    * Gets the <em>fit</em> vertices for this polyline
    *
    * @return fit vertices
    */
   List<? extends Vertex3D> getFitVertices3D();

   /**
    * Gets the standard vertices, as distinct from the control and fit vertices. The result is
    * declared non-null.
    */
   @NotNull
   List<? extends Vertex3D> getStandardVertices3D();
}
