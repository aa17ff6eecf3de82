/*
 * Wraps a GeometryRenderer and forwards drawing calls only when their geometry meets a fixed clip
 * rectangle. Shapes and fills are tested by their transformed outline. Lines are cut to the
 * rectangle by ClipUtils and dropped when nothing remains. clipTo narrows the requested area to
 * the common part before passing it on. Text arriving through the ShapeSink side goes to an
 * optional text sink, and only when the transformed bounding box of its path has extent and meets
 * the clip; without a sink it is discarded. begin and end pass straight through.
 */
package unnamed;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Rendering wrapper that automatically sorts out operations outside a given clipping area.
 */
public class ClippedRenderer implements GeometryRenderer, ShapeSink
{
   private final GeometryRenderer delegate;
   private final Rectangle2D clip;
   private final ShapeSink textSink;

   public ClippedRenderer(GeometryRenderer delegate, Rectangle2D clip)
   {
      this(delegate, clip, null);
   }

   public ClippedRenderer(GeometryRenderer delegate, Rectangle2D clip, ShapeSink textSink)
   {
      this(delegate, clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight(), textSink);
   }

   public ClippedRenderer(GeometryRenderer delegate, double x, double y, double width, double height)
   {
      this(delegate, x, y, width, height, null);
   }

   public ClippedRenderer(GeometryRenderer delegate, double x, double y, double width,
                          double height, ShapeSink textSink)
   {
      this.delegate = delegate;
      // Keeps its own rectangle, so changing a Rectangle2D passed to the other constructors
      // afterwards does not move the clip.
      this.clip = new Rectangle2D.Double(x, y, width, height);
      this.textSink = textSink;
   }

   @Override
   public void draw(Shape geometry, Color color, boolean clip)
   {
      // The clip parameter is the caller's flag and is forwarded unchanged; the intersection test
      // uses the field.
      if (geometry.intersects(this.clip))
      {
         delegate.draw(geometry, color, clip);
      }
   }

   @Override
   public void fill(Color2 color, Shape shape, Transform2D transform)
   {
      // Without a shape, the colour's bounds are tested instead; the delegate still gets the
      // original, possibly null, shape and the untransformed arguments.
      Shape real = ClipUtils.transformedShape((shape != null ? shape : color.getBounds()), transform);

      if (real.intersects(clip))
      {
         delegate.fill(color, shape, transform);
      }
   }

   @Override
   public void drawLine(ModelEvent source, ShapeData target, boolean extensions, Color color)
   {
      // A null result means no part of the line lies in the clip, so nothing is drawn; the cut
      // line is drawn with the clip flag off.
      Line2D line = ClipUtils.clipLine(source, target, extensions, clip);

      if (line != null)
      {
         delegate.draw(line, color, false);
      }
   }

   @Override
   public void clipTo(Rectangle2D area, Color background, boolean fillBackground)
   {
      // Nothing outside the own clip rectangle is passed on, so the delegate gets the common part.
      delegate.clipTo(area.createIntersection(clip), background, fillBackground);
   }

   @Override
   public void begin()
   {
      delegate.begin();
   }

   @Override
   public void end()
   {
      delegate.end();
   }

   @Override
   public void accept(String item, Transform3D transform, Clip path)
   {
      if (textSink != null)
      {
         if (path.isValid())
         {
            BoundingBoxImpl box = new BoundingBoxImpl(path);

            for (Point2 p : ClipUtils.points(path))
            {
               box.add(transform.transform(p));
            }

            Point2 min = box.getMin();
            Vec3 diff = box.getMax().vectorTo(min);

            // Forwards only when the difference between the box corners has a positive X or Y
            // component, so a box without extent is not passed on.
            if (diff.getX() > 0 || diff.getY() > 0)
            {
               Rectangle2D box2 = new Rectangle2D.Double(min.getX(), min.getY(), diff.getX(), diff.getY());

               if (box2.intersects(clip))
               {
                  textSink.accept(item, transform, path);
               }
            }
         }
      }
   }
}
