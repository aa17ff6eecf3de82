/*
 * Wraps an optional ContentFormat and reads and writes it as a FORMATTEDCELLCONTENT block through
 * the stacked DXF reader. While reading, a nonzero group 170 creates the ContentFormat, group 1
 * CONTENTFORMAT_BEGIN then pushes it as the active reader, and group 309 with the end marker pops
 * this object. Writing emits the same order: begin marker, the 170 flag, the nested format when
 * present, and the end marker.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * Format of the cell content.
 *
 */
public class FormattedCellContent implements StackedDxfIOInterface, DrawingCloneable<FormattedCellContent>
{
  public static final String DATA_ID = "FORMATTEDCELLCONTENT";
  public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
  public static final String DATA_END = DATA_ID + "_END";

  /**
   * Stays null unless a nonzero group 170 was read or the clone template had one. finishRead,
   * group 300 and write each check for null before using it.
   */
  private ContentFormat contentFormat;

  /**
   * Create new FormattedCellContent.
   */
  public FormattedCellContent()
  {

  }

  /**
   * Constructor for cloning.
   *
   * @param templ the template
   * @param context the cloning context
   */
  protected FormattedCellContent(@NotNull FormattedCellContent templ, @NotNull CloneContext context)
  {
    if (templ.contentFormat != null)
      this.contentFormat = templ.contentFormat.getDeepClone(context);
  }

  @Override
  @NotNull
  public FormattedCellContent getDeepClone(@NotNull CloneContext context)
  {
    return new FormattedCellContent(this, context);
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState state)
  {
    // Reports success when no format exists; otherwise the nested format's own finishRead decides
    // the result.
    return this.contentFormat == null || this.contentFormat.finishRead(state);
  }

  @Override
  public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi)
  {
    // there should be no children here
  }

  @Override
  public boolean setGroup(short groupcode, double value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, short value, @NotNull DxfReadState state)
  {
    switch (groupcode)
    {
      case 170:
        // A zero value means no format follows, so the field is left as it was and the group is
        // still accepted.
        if (value != 0)
          this.contentFormat = new ContentFormat();
        return true;
    }
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, int value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, long value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, @NotNull String value, @NotNull DxfReadState state)
  {
    switch (groupcode)
    {
      case 1:
        // Makes the nested format the active reader for the groups that follow, so group 170 must
        // have created it before this marker arrives.
        if ("CONTENTFORMAT_BEGIN".equals(value))
        {
          StackedIOHelper.pushActiveReader(state, this.contentFormat);
          return true;
        }
        break;
      case 300:
        // The CONTENTFORMAT marker is accepted only once a format exists; without one, this group
        // falls through to false.
        if (this.contentFormat != null)
          return "CONTENTFORMAT".equals(value);
        break;
      case 309:
        if (DATA_END.equals(value))
        {
          StackedIOHelper.popActiveReader(state);
          return true;
        }
        break;
    }
    return false;
  }

  @Override
  public boolean setGroup(short groupcode, @NotNull byte[] value, @NotNull DxfReadState state)
  {
    return false;
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator wp)
  {

  }

  @Override
  public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException
  {
    dxfWriter.write(1, DATA_BEGIN);
    if (this.contentFormat != null)
    {
      // This flag mirrors what setGroup(short) reads back: true means the nested format's groups
      // follow.
      dxfWriter.write(170, true);
      this.contentFormat.write(dxfWriter);
    } else
      dxfWriter.write(170, false);
    dxfWriter.write(309, DATA_END);
  }
}
