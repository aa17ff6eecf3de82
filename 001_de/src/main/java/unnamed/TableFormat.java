/*
 * Describes the format of one table cell type and moves it in and out of the tagged code/value
 * stream. Reading runs through the onShort, onInt and onString handlers: codes this class knows
 * set fields or push child readers (content format, cell margins, grid formats) onto the reader
 * stack, and other codes fall through to ContentFormat. visitTable writes the same structure back
 * between TABLEFORMAT_BEGIN and TABLEFORMAT_END markers. The copy constructor and copyFrom rebuild
 * nested formats against a CopyContext.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.CopyContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Table format for one cell type.
 */
public class TableFormat extends ContentFormat implements NestedReader {

  private String name;

  private TableCellType align;

  /** content format (if any) */
  private ContentFormat contentFormat;

  private CellMargins margins;

  private Collection<GridFormat> gridFormats;

  private EnumFlags<BorderFlag> borderStyle = BorderFlag.DEFAULT_BORDERS;

  private Colour context;

  private EnumFlags<SizeFlag> sizeAttribute = SizeFlag.DEFAULT_SIZES;

  public TableFormat(TableCellType type) {
    // The default name is the type's label with TABLEFORMAT appended.
    this(type, type.getLabel() + "TABLEFORMAT");
  }

  public TableFormat(TableCellType type, String name) {
    this.align = type;
    this.name = name;
    this.gridFormats = new LinkedList<>();
  }

  /** Create a copy of this format in the context of the document owning the format
   * @param prototype the format to copy
   * @param prototypeContext temp. context owning the format
   */
  public TableFormat(TableFormat prototype, CopyContext prototypeContext) {
    super(prototype, prototypeContext);
    this.align = prototype.align;
    this.name = prototype.name;
    if (prototype.contentFormat != null) {
      this.contentFormat = new ContentFormat(prototype.contentFormat, prototypeContext);
    }
    if (prototype.margins != null) {
      this.margins = new CellMargins(prototype.margins);
    }
    // An empty source gets a fresh LinkedList; otherwise an ArrayList sized to the source holds a
    // new GridFormat built from each entry against the context, so no grid entry is shared with
    // the prototype.
    if (prototype.gridFormats.isEmpty()) {
      this.gridFormats = new LinkedList<>();
    }
    else {
      this.gridFormats = new ArrayList<>(prototype.gridFormats.size());
      for (GridFormat cf : prototype.gridFormats) {
        this.gridFormats.add(new GridFormat(cf, prototypeContext));
      }
    }
    this.borderStyle = prototype.borderStyle;
    this.context = prototype.getContext();
  }

  /** Copy a format
   * @param prototype other format
   * @param prototypeContext temp. context owning the format
   */
  public void copyFrom(TableFormat prototype, CopyContext prototypeContext) {
    super.copyFormatFrom(prototype, prototypeContext);
    this.align = prototype.align;
    this.name = prototype.name;
    // When the prototype has no content format (or, below, no margins), the current one is kept
    // rather than cleared.
    if (prototype.contentFormat != null) {
      this.contentFormat = new ContentFormat(prototype.contentFormat, prototypeContext);
    }
    if (prototype.margins != null) {
      this.margins = new CellMargins(prototype.margins);
    }
    if (prototype.gridFormats.isEmpty()) {
      this.gridFormats = new LinkedList<>();
    }
    else {
      this.gridFormats = new ArrayList<>(prototype.gridFormats.size());
      for (GridFormat cf : prototype.gridFormats) {
        this.gridFormats.add(new GridFormat(cf, prototypeContext));
      }
    }
    this.borderStyle = prototype.borderStyle;
    this.context = prototype.getContext();
  }

  /**
   * Create a copy of this item in the context of the original document
   *
   * @param originalContext context
   *
   * @return copy
   *
   * @see de.torrino.ac.database.ResultResolver#resolve(de.torrino.ac.database.CopyContext)
   */
  @Override
  public TableFormat resolve(CopyContext originalContext) {
    return new TableFormat(this, originalContext);
  }

  /*
     Reading
   */

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onShort(short code, short value, final ReadContext context) {
    switch (code) {
      // Code 170 creates a fresh empty content format whatever the value is; it is only filled
      // once CONTENTFORMAT_BEGIN pushes it.
      case 170:
        this.contentFormat = new ContentFormat();
        return true;
      case 171:
        // A non-zero value means margins follow: the new CellMargins reader takes the next codes
        // until its CELLMARGIN_END pops it; zero leaves the margins untouched.
        if (0 != value) {
          this.margins = new CellMargins();
          ReaderStacks.pushStack(context, this.margins);
        }
        return true;
    }
    return super.onShort(code, value, context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onInt(short code, int value, final ReadContext context) {
    switch (code) {
      case 90:
        // Accepted only when the value matches the align's ordinal; for an ordinal of 2, a value
        // of 2 returns true and 3 returns false.
        return value == this.align.ordinal();
      case 94:
        // The count value is ignored; the list is just reset so the following 95 entries start
        // from empty.
        this.gridFormats = new ArrayList<>();
        return true;
      case 95:
        // Each code 95 names a border side; the new GridFormat is appended and pushed so it reads
        // the codes that follow.
        final GridFormat cf = new GridFormat(context.getDocument(), BorderSide.fromCode(value));
        this.gridFormats.add(cf);
        ReaderStacks.pushStack(context, cf);
        return true;
    }
    return super.onInt(code, value, context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onString(short code, String value, final ReadContext context) {
    switch (code) {
      case 1:
        // Relies on code 170 having created the content format earlier in the stream.
        if ("CONTENTFORMAT_BEGIN".equals(value)) {
          ReaderStacks.pushStack(context, this.contentFormat);
          return true;
        }
        break;
      case 300:
        // The CONTENTFORMAT name is claimed only after a content format exists; before that the
        // code goes to the base class.
        if (this.contentFormat != null) {
          return "CONTENTFORMAT".equals(value);
        }
        break;
      case 309:
        if (value.equals("TABLEFORMAT_END")) {
          ReaderStacks.popStack(context);
          return true;
        }
        break;
    }
    return super.onString(code, value, context);
  }

  /*
     Writing
   */

  /**
   * Notifies the listener about external references in this object
   *
   * @param listener listener
   */
  @Override
  public void visitEntity(ChangeListener listener) {
    super.visitEntity(listener);
    if (this.contentFormat != null) {
      this.contentFormat.visitEntity(listener);
    }
    if (this.margins != null) {
      this.margins.visitEntity(listener);
    }
  }

  /**
   * @param s writer
   */
  @Override
  public void visitTable(CountingWriter s) {
    // The name precedes the begin marker. Without a content format, only the name, the marker, the
    // ordinal, the 170 flag and the end marker are written, so base flags, margins and grid
    // formats are left out.
    s.addString(300, getName());
    s.addString(1, "TABLEFORMAT_BEGIN");
    s.addInt(90, this.align.ordinal());
    s.addBoolean(170, contentFormat != null);
    if (this.contentFormat != null) {
      s.writeEnumBitmask(91, getFlags());
      s.addInt(92, getDataType().getCode());
      s.addShort(62, getColor().getShortIndex());
      s.addInt(93, getLengthMode().ordinal());
      if (this.contentFormat != null) {
        this.contentFormat.visitTable(s);
      }
      if (this.margins == null) {
        s.addBoolean(171, false);
      }
      else {
        s.addBoolean(171, true);
        this.margins.visitTable(s);
      }
      // The count under 94 comes before the entries, so the reader's 94 handler clears the list
      // before they arrive.
      s.addInt(94, this.gridFormats.size());
      for (final GridFormat cf : this.gridFormats) {
        cf.visitTable(s);
      }
    }
    s.addString(309, "TABLEFORMAT_END");
  }

  /*
     Getters and Setters
   */

  public TableCellType getAlign() {
    return align;
  }

  public void setAlign(TableCellType align) {
    this.align = align;
  }

  public String getName() {
    return this.name;
  }

  /**
   * @return The format (maybe null)
   */
  public ContentFormat getContentFormat() {
    return contentFormat;
  }

  /**
   * Unlike getContentFormat, which may return null, this creates the format on first use;
   * ensureMargins does the same for margins.
   */
  public ContentFormat ensureContentFormat() {
    if (this.contentFormat == null) {
      this.contentFormat = new ContentFormat();
    }
    return contentFormat;
  }

  public CellMargins getMargins() {
    return margins;
  }

  public CellMargins ensureMargins() {
    if (this.margins == null) {
      this.margins = new CellMargins();
    }
    return margins;
  }

  /**
   * Returns the live collection, so changes made by callers alter this format.
   */
  public Collection<GridFormat> getGridFormats() {
    return gridFormats;
  }

  public void setBorderStyle(EnumFlags<BorderFlag> borderStyle) {
    this.borderStyle = borderStyle;
  }

  public Colour getContext() {
    return context;
  }

  public void setContext(Colour context) {
    this.context = context;
  }

  /** Set the size attribute flags
   * @param context to set
   */
  public void setSizeAttribute(EnumFlags<SizeFlag> context) {
    this.sizeAttribute = context;
  }
}
