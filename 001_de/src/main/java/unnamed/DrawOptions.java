/*
 * RenderOptions extended with one flag, attachingEntities, which is set from the closed
 * constructor argument and carried over by the copy constructor and copyFrom. The shorter
 * constructors fill in defaults and chain down to the full one.
 */
package unnamed;

import de.torrino.ac.database.DrawMode;

/**
 * Describes options for rendering an entity view.
 */
public class DrawOptions extends RenderOptions
{
   private boolean attachingEntities;

   public DrawOptions()
   {
      this.attachingEntities = false;
   }

   public DrawOptions(boolean clip,boolean debugBoxes, boolean fontSize, boolean closed,
                      double onZoom, double offZoom, int minFff, EnumFlags<DrawMode> show,
                      boolean quality, boolean pickRect)
   {
      // Uses 108 as the markers value when none is given.
      this(108, clip, debugBoxes, fontSize, closed, onZoom, offZoom, minFff, show,
         quality, pickRect);
   }

   public DrawOptions(int markers, boolean clip,boolean debugBoxes, boolean fontSize, boolean closed,
                      double onZoom, double offZoom, int minFff, EnumFlags<DrawMode> show, boolean quality, boolean pickRect)
   {
      // dumpPlain defaults to true here.
      this(markers, clip, debugBoxes, fontSize, closed, onZoom, offZoom, minFff, show, quality, pickRect, true);
   }

   public DrawOptions(int markers, boolean clip, boolean debugBoxes, boolean fontSize, boolean closed,
         double onZoom, double offZoom, int minFff, EnumFlags<DrawMode> show, boolean quality,
         boolean pickRect, boolean dumpPlain)
   {
      super(markers, clip, debugBoxes, fontSize, onZoom, offZoom, minFff, show, quality, pickRect, dumpPlain);
      // closed is not passed to the superclass; it only sets this flag.
      this.attachingEntities = closed;
   }

   /**
    * The implicit no-argument superclass constructor runs first, and then copyFrom overwrites both
    * the inherited options and the flag.
    */
   public DrawOptions(DrawOptions model)
   {
      copyFrom(model);
   }

   public boolean isAttachingEntities()
   {
      return attachingEntities;
   }

   public void copyFrom(DrawOptions model)
   {
      super.copyFrom(model);

      this.attachingEntities = model.attachingEntities;
   }
}
