/*
 * Contract for a drawable element. It gives its label, style, shape and bounds as Clip values,
 * plus its visibility, index, kind, spatial node and a rendered icon image.
 */
package unnamed;

import de.torrino.ac.model.standard.spatial.Node;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * An element to be drawn.
 */
public interface DrawElement
{
   public String getLabel();

   public LayerSource getStyle();

   public Clip getShape();

   public boolean isVisible();

   public Clip transform(Transform3D transform);

   public Clip getBounds();

   public int getIndex();

   public BufferedImage renderIcon(int size, Color background);

   public ViewKind getKind();

   public Node getSpatial();
}
