package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LineTypeSink;
import de.torrino.util.debug.Debug;

/**
 * Border format of some edges of a table cell (DXF GRIDFORMAT_BEGIN ... GRIDFORMAT_END).
 */
public class GridFormat implements NestedReader, LineTypeSink {
  /**
   * Set only by the constructors; a copy holds the same object as its prototype.
   */
  private final EnumFlags<BorderSide> borders;
  /**
   * Stays at CellOverride.flagType until code 90 or setGridStyles replaces it.
   */
  private EnumFlags<CellOverride> gridStyles = CellOverride.flagType;
  private BorderType borderType = BorderType.Single;
  private Colour color;
  private int weight;
  private LinetypeTableRecord lineType;
  /** Set when the border is hidden. */
  private boolean invisible;
  private double scale;

  /**
   * @param document the document of the table
   * @param borders the edges this format applies to
   */
  public GridFormat(Document document, EnumFlags<BorderSide> borders) {
    this.borders = borders;
    this.color = Colour.byBlock;
    // Colour and line type start as ByBlock, so a format that was never read still has values to
    // write.
    this.lineType = document.getByBlockLinetype();
    // Only metric and imperial drawings get a double line spacing; any other leaves it at 0.
    MetricEnvironment units = document.getSettingsView().getUnits();
    if (units == MetricEnvironment.Metric) {
      this.scale = 1.125;
    } else if (units == MetricEnvironment.Imperial) {
      this.scale = 0.01;
    }
  }

  /**
   * Copies a format for another document; the line type is the target's ByBlock line type until
   * the copy context has the counterpart of the original one.
   *
   * @param prototype the format to copy
   * @param prototypeContext the copy context
   */
  public GridFormat(GridFormat prototype, CopyContext prototypeContext) {
    // borders and gridStyles are the same objects as the prototype's, not copies.
    this.borders = prototype.borders;
    this.gridStyles = prototype.gridStyles;
    this.borderType = prototype.borderType;
    this.color = prototype.color;
    this.weight = prototype.weight;
    // The target's ByBlock line type serves until the copy callback supplies the counterpart.
    this.lineType = prototypeContext.getDocument().getByBlockLinetype();
    // prototype.lineType is dereferenced here, so it must not be null.
    prototypeContext.copyObject(prototype.lineType.getHandle(), CreateMode.SharedCreate, (original, copy) -> {
      LinetypeTableRecord lt = copy.getObject(LinetypeTableRecord.class);
      // A copy that is not a line type is logged, and the ByBlock placeholder stays.
      if (lt == null) {
        Debug.warn("Not a linetype: %0", copy.describe());
      } else {
        this.lineType = lt;
      }
    });
    this.invisible = prototype.invisible;
    this.scale = prototype.scale;
  }

  /*
     Reading
   */

  @Override
  public void onChildPopped(ReadContext context, NestedReader stackItem) {
  }

  @Override
  public boolean onDouble(short code, double value, final ReadContext context) {
    if (code == 40) {
      this.scale = value;
      return true;
    }
    return false;
  }

  @Override
  public boolean onShort(short code, short value, final ReadContext context) {
    if (code == 62) {
      this.color = Colour.indexed(value);
      return true;
    }
    return false;
  }

  @Override
  public boolean onInt(short code, int value, final ReadContext context) {
    switch (code) {
      case 90:
        this.gridStyles = CellOverride.fromValue(value);
        return true;
      case 91:
        this.borderType = BorderType.fromCode(value);
        return true;
      case 92:
        this.weight = value;
        return true;
      case 93:
        // Any nonzero value counts as hidden; writing gives back only 1 or 0.
        this.invisible = value != 0;
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean onLong(short code, long value, final ReadContext context) {
    return false;
  }

  @Override
  public boolean onString(short code, String value, final ReadContext context) {
    switch (code) {
      // Marker strings under 1 and 302 are consumed only when they match; any other value returns
      // false.
      case 1:
        return "GRIDFORMAT_BEGIN".equals(value);
      case 340:
        // A zero handle keeps the current line type; otherwise it is set once the object appears.
        context.awaitObject(Handle.parse(value), h -> {
          LinetypeTableRecord lt = h.getObject(LinetypeTableRecord.class);
          // A handle that resolves to something other than a line type leaves the current one in
          // place.
          if (lt != null) {
            this.lineType = lt;
          }
        });
        return true;
      case 302:
        return "GRIDFORMAT".equals(value);
      case 309:
        if ("GRIDFORMAT_END".equals(value)) {
          // GRIDFORMAT_END is the only group that pops this reader.
          ReaderStacks.popStack(context);
          return true;
        }
        break;
    }
    return false;
  }

  @Override
  public boolean onBytes(short code, byte[] value, final ReadContext context) {
    return false;
  }

  @Override
  public boolean onEnd(final ReadContext context) {
    return false;
  }

  /*
     Writing
   */

  /**
   * The line type is a plain reference, so there is nothing to announce.
   *
   * @param listener listener
   */
  @Override
  public void visitEntity(ChangeListener listener) {
  }

  @Override
  public void visitTable(CountingWriter s) {
    // The edge mask under 95 is written before the markers; onInt here does not read 95 back.
    s.writeEnumBitmask(95, this.borders);
    s.addString(302, "GRIDFORMAT");
    s.addString(1, "GRIDFORMAT_BEGIN");
    s.writeEnumBitmask(90, this.gridStyles);
    s.addInt(91, this.borderType.getCode());
    // Written as a short colour index, which onShort turns back with Colour.indexed under 62.
    s.addShort(62, this.color.getShortIndex());
    s.addInt(92, this.weight);
    s.writeEntityRef(340, this.lineType);
    s.addInt(93, this.invisible ? 1 : 0);
    s.addDouble(40, this.scale);
    s.addString(309, "GRIDFORMAT_END");
  }

  /*
     Getters and Setters
   */

  public EnumFlags<BorderSide> getBorders() {
    return borders;
  }

  public EnumFlags<CellOverride> getGridStyles() {
    return gridStyles;
  }

  public void setGridStyles(EnumFlags<CellOverride> gridStyles) {
    this.gridStyles = gridStyles;
  }

  public void setBorderType(BorderType borderType) {
    this.borderType = borderType;
  }

  public Colour getColor() {
    return color;
  }

  public void setColor(Colour color) {
    this.color = color;
  }

  /**
   * @return the line weight
   */
  public int getWeight() {
    return weight;
  }

  /**
   * Takes a short but stores an int; code 92 reads any int.
   */
  public void setWeight(short weight) {
    this.weight = weight;
  }

  @Override
  public void setLineType(LinetypeTableRecord lineType) {
    this.lineType = lineType;
  }

  /**
   * @return whether the border is hidden (the negation of a cell border's visibility)
   */
  public boolean isInvisible() {
    return invisible;
  }

  /**
   * @param invisible whether the border is hidden
   */
  public void setInvisible(boolean invisible) {
    this.invisible = invisible;
  }

  public void setScale(double scale) {
    this.scale = scale;
  }
}
