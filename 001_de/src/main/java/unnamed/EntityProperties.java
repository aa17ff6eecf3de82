/*
 * Holds per-line overrides of a LeaderLine: line-end style, colour, line type, line weight, scale,
 * a referenced handle and override flags. Three constructors fill it. One sets defaults for a new
 * line, one copies for another document through a CopyContext, and one reads from a DWG object
 * stream.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LeaderLineStyle;
import de.torrino.ac.io.dwg.ObjectDataReader;

import java.io.IOException;

public class EntityProperties
{
   LeaderLineStyle lineEnd;
   Colour colorIndex;
   LinetypeTableRecord lineTypeRef;
   short lineWeight;
   double scale;
   Handle handle;
   EnumFlags<OverrideFlag> widths;
   final LeaderLine owner;

   public EntityProperties(LeaderLine owner)
   {
      this.owner = owner;
      // Defaults are colour by layer, straight line ends and the REGISTRY override set, with no
      // line type or handle.
      this.colorIndex = Colour.byLayer;
      this.lineEnd = LeaderLineStyle.Straight;
      this.widths = OverrideFlag.REGISTRY;
   }

   /**
    * Copies the given overrides for another document; the line type and the arrow block are set
    * once the copy context has their counterparts.
    */
   EntityProperties(LeaderLine owner, EntityProperties source, CopyContext context)
   {
      this.owner = owner;
      this.lineEnd = source.lineEnd;
      this.colorIndex = source.colorIndex;
      if (source.lineTypeRef != null)
      {
         // Both references are requested with SharedCreate, and lineTypeRef stays null until the
         // context calls back with the copied record.
         context.copyObject(source.lineTypeRef.getHandle(), CreateMode.SharedCreate,
               (original, copy) -> lineTypeRef = copy.getObject(LinetypeTableRecord.class));
      }
      this.lineWeight = source.lineWeight;
      this.scale = source.scale;
      if (source.handle != null)
      {
         context.copyObject(source.handle, CreateMode.SharedCreate, (original, copy) -> handle = copy);
      }
      // colorIndex, lineEnd and widths keep the source's references, since they are assigned
      // rather than duplicated.
      this.widths = source.widths;
   }

   EntityProperties(LeaderLine owner, ObjectDataReader reader) throws IOException
   {
      this.owner = owner;
      // Fields are read in stream order, so moving any read shifts every later field. Straight is
      // passed as the fallback for the line-end code.
      this.lineEnd = LeaderLineStyle.fromCode(reader.readBitShort(), LeaderLineStyle.Straight);
      this.colorIndex = reader.readColor();
      // This reference is not read into a field here. resolveReference gets a callback object
      // holding this instance and its owner, and the same happens after the scale.
      reader.resolveReference(new BinderCallback(this, owner));
      // The cast to short drops any higher bits of the long value.
      this.lineWeight = (short)reader.readBitLong();
      this.scale = reader.readBitDouble();
      reader.resolveReference(new CacheBinding(this, owner));
      this.widths = OverrideFlag.fromCode(reader.readBitLong());
   }
}
