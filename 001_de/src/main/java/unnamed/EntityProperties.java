package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.EntityTransform;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LeaderLineStyle;
import de.torrino.ac.io.dwg.DwgReader2;

import java.io.IOException;

/**
 * Dimension-style override properties read from DWG data.
 */
public class EntityProperties
{
   LeaderLineStyle lineEnd;
   Colour colorIndex;
   EntityTransform lineTypeRef;
   short lineWeight;
   double scale;
   Handle dimStyle;
   EnumFlags<OverrideFlag> widths;
   final DimensionStyleOverrides owner;

   public EntityProperties(DimensionStyleOverrides owner)
   {
      this.owner = owner;
      // Defaults used when nothing is read.
      this.colorIndex = Colour.DEFAULT;
      this.lineEnd = LeaderLineStyle.Straight;
      this.widths = OverrideFlag.EMPTY;
   }

   EntityProperties(DimensionStyleOverrides owner, DwgReader2 reader) throws IOException
   {
      this.owner = owner;
      this.colorIndex = Colour.DEFAULT;
      this.lineEnd = LeaderLineStyle.fromCode(reader.readCode(), LeaderLineStyle.Straight);
      // Read order follows the stream layout; reordering these reads breaks parsing.
      this.colorIndex = reader.readColour();
      reader.readWith(new ColourLoader(this, owner));
      this.lineWeight = (short)reader.readWord();
      this.scale = reader.readDouble();
      reader.readWith(new WidthLoader(this, owner));
      this.widths = OverrideFlag.fromMask(reader.readWord());
   }
}
