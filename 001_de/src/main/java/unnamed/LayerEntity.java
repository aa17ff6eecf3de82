package unnamed;

import de.torrino.ac.database.LayerRecord;

import java.io.PrintStream;

/**
 * Proxy graphics record holding a layer.
 */
public class LayerEntity extends DumpableRecord
{
  // region Members

  private final LayerRecord layer;

  // endregion
  // region Constructor

  public LayerEntity(ProxyReader reader)
  {
    this.layer = reader.readLayer();
  }

  // endregion
  // region Overrides from Command

  @Override
  public int getTypeCode() { return 16; }

  @Override
  public String getName()
  {
    return "Layer";
  }

  // endregion

  // region Overrides

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(layer);
  }

  @Override
  protected void dumpDetails(PrintStream stream, String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "layer", layer);
  }

  // endregion
}
