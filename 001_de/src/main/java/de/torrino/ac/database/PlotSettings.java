/*
 * Holds a named plot settings object whose plotting values live in a separate PlotSettingsData.
 * While reading, every group value inside the AcDbPlotSettings section goes to that data object,
 * except string code 1, which is the name. Values from other sections go to the base class.
 * Writing emits the header, the name under code 1, then the data's own output, and collect lists
 * the name before the data's entries.
 */
package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.autocad.Document;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * The PLOTSETTINGS object.
 */
public class PlotSettings extends NamedObject<PlotSettings>
{
  private PlotSettingsData settings;

  PlotSettings(Document document)
  {
    super(document);
    // The data object is created here, so a new object can take values before any are read.
    settings = new PlotSettingsData(document);
  }

  @Override
  protected void copyFrom(DbObject<?> other, CopyContext context)
  {
    super.copyFrom(other, context);
    // Replaces the data made by the constructor with a clone of the source's data.
    settings = (PlotSettingsData)((PlotSettings)other).settings.clone();
  }

  /**
   * Always returns null; instances are made through newCopy instead.
   */
  @Override
  public PlotSettings newObject(Document document)
  {
    return null;
  }

  @Override
  protected PlotSettings newCopy(Document document)
  {
    return new PlotSettings(document);
  }

  /**
   * The class entry is needed from R13 on.
   */
  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion version)
  {
    return version.isR13OrLater();
  }

  public PlotSettingsData getSettings()
  {
    return settings;
  }

  @Override
  public boolean onString(short code, String value, ReadContext context)
  {
    // The current section name decides the routing. Inside AcDbPlotSettings the data object's
    // return value tells the reader whether it consumed the code, and the numeric and byte
    // handlers below use the same check.
    if ("AcDbPlotSettings".equals(context.getSectionName()))
    {
      switch (code)
      {
        case 1:
          setName(value);
          return true;
        default:
          return settings.onString(code, value, context);
      }
    }
    else return super.onString(code, value, context);
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context)
  {
    if ("AcDbPlotSettings".equals(context.getSectionName()))
    {
      return settings.onDouble(code, value, context);
    }
    else return super.onDouble(code, value, context);
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context)
  {
    if ("AcDbPlotSettings".equals(context.getSectionName()))
    {
      return settings.onShort(code, value, context);
    }
    else return super.onShort(code, value, context);
  }

  @Override
  public boolean onInt(short code, int value, ReadContext context)
  {
    if ("AcDbPlotSettings".equals(context.getSectionName()))
    {
      return settings.onInt(code, value, context);
    }
    else return super.onInt(code, value, context);
  }

  @Override
  public boolean onLong(short code, long value, ReadContext context)
  {
    if ("AcDbPlotSettings".equals(context.getSectionName()))
    {
      return settings.onLong(code, value, context);
    }
    else return super.onLong(code, value, context);
  }

  @Override
  public boolean onBytes(short code, byte[] bytes, ReadContext context)
  {
    if ("AcDbPlotSettings".equals(context.getSectionName()))
    {
      return settings.onBytes(code, bytes, context);
    }
    else return super.onBytes(code, bytes, context);
  }

  @Override
  public void visitTable(CountingWriter writer)
  {
    // Order matters for the output: header, then the name under code 1, then every plotting value.
    writeHeader(writer);
    writer.addString(1, getName());
    settings.visitTable(writer);
  }

  @Override
  public void collect(Collection<Node> nodes)
  {
    super.collect(nodes);
    nodes.add(ValueEntry.create("infPlotSettingsName", getName(), new int[]{1}));
    settings.collect(nodes);
  }

  @Override
  public void accept(Visitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public String getTypeName()
  {
    return "PLOTSETTINGS";
  }

  @Override
  public String getObjectName()
  {
    return "AcDbPlotSettings";
  }


  @Override
  public Severity getPersistence()
  {
    return Severity.Venial;
  }

  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
  {
    // Adds the name and path flags to the default property keys.
    return getDefaultKeys().withAll(new PrivacyLeakFlags[]{PrivacyLeakFlags.Name, PrivacyLeakFlags.Path});
  }

  @Override
  public boolean checkName(String newName)
  {
    // Returns whether isNameUsed finds the name among this document's ACAD_PLOTSETTINGS entries.
    return isNameUsed(getDocument(), "ACAD_PLOTSETTINGS", newName);
  }
}
