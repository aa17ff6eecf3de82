package unnamed;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Receiver of the geometry of a rendered drawing, for example a graphics context, an export file
 * or a clipping filter in front of another receiver.
 */
public interface GeometryRenderer
{
   /**
    * Called before the first geometry.
    */
   void begin();

   /**
    * Called after the last geometry.
    */
   void end();

   /**
    * Draws a shape.
    *
    * @param geometry shape to draw
    * @param color    its colour
    * @param clip     {@code true} to fill the shape, {@code false} to stroke its outline
    */
   void draw(Shape geometry, Color color, boolean clip);

   /**
    * Fills a shape with a fill style.
    *
    * @param color     fill style; it gives the shape itself when {@code shape} is {@code null}
    * @param shape     shape to fill, or {@code null}
    * @param transform transform placing the shape
    */
   void fill(Color2 color, Shape shape, Transform2D transform);

   /**
    * Draws a line through a point in a direction.
    *
    * @param source     a point of the line
    * @param target     direction of the line
    * @param extensions {@code true} for a line running both ways, {@code false} for a ray
    * @param color      its colour
    */
   void drawLine(ModelEvent source, ShapeData target, boolean extensions, Color color);

   /**
    * Restricts all following output to an area, and paints the area's background first if asked.
    *
    * @param area           the area to draw in
    * @param background     colour of the background
    * @param fillBackground {@code true} to fill the area with the background colour
    */
   void clipTo(Rectangle2D area, Color background, boolean fillBackground);
}
