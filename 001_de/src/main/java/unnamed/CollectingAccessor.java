/*
 * Buffers entity properties and base object values delivered through the sink setters, then
 * replays them in one pass into another PropertySink via copyTo. The base-class part (handle
 * number, owner, references, extension dictionary, style) is replayed first. getOwnerHandle
 * prefers an explicitly set owner, falls back to the stored connector, and returns null if neither
 * is present.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Material;
import de.torrino.util.debug.Debug;

/**
 * Collects property values so that copyTo can replay them into another sink later. connect only
 * logs, and getTextValue throws.
 */
class CollectingAccessor extends ObjectCollector implements PropertySink {
  private Colour color;
  private LinetypeTableRecord lineType;
  private EntityConnector connector;
  private LayerRecord layer;
  /**
   * A value of 1.0 counts as unset, since copyTo forwards the scale only when it differs from 1.0.
   */
  private double scale = 1.0;
  /**
   * Only true is forwarded, so a replay never clears invisibility already set on the sink.
   */
  private boolean invisible = false;
  private Handle plotStyle;
  private Material material;
  /**
   * Starts at -1 and, unlike the nullable fields, is forwarded by copyTo even if it was never set.
   */
  private short lineWeight = -1;
  private byte[] proxyGraphics;


  public CollectingAccessor(Document document) {
    // The context starts as the document's ByLayer linetype, so copyTo forwards that value unless
    // setLineType replaces it.
    lineType = document.getByLayerLinetype();
  }

  @Override
  public void setConnector(EntityConnector connector) {
    this.connector = connector;
  }

  @Override
  public void connect() {
    Debug.d("Shouldn't call this on a collecting accessor!");
  }

  @Override
  public Handle getOwnerHandle(Document document) {
    Handle handle = super.getOwnerHandle(document);
    // For example, with no owner set and a connector present, the connector's handle for this
    // document is returned.
    return (handle != null) ? handle : ((connector != null) ? connector.resolveValue(document) : null);
  }

  @Override
  public void setLayer(LayerRecord options) {
    this.layer = options;
  }

  @Override
  public void setColor(Colour attributes) {
    this.color = attributes;
  }

  @Override
  public void setLinetypeScale(double scale) {
    this.scale = scale;
  }

  @Override
  public void setInvisible(boolean enabled) {
    this.invisible = enabled;
  }

  @Override
  public void setPlotStyle(Handle reference) {
    this.plotStyle = reference;
  }

  @Override
  public void setMaterial(Material filter) {
    this.material = filter;
  }

  @Override
  public void setLineWeight(short colorIndex) {
    this.lineWeight = colorIndex;
  }

  @Override
  public void setProxyGraphics(byte[] payload) {
    this.proxyGraphics = payload;
  }

  @Override
  public void setLineType(LinetypeTableRecord context) {
    this.lineType = context;
  }

  @Override
  public Handle getHandle() {
    throw new CadRuntimeException("Not implemented!");
  }


  public void copyTo(PropertySink sink) {
    // Base object values reach the sink before any entity property.
    super.copyTo(sink);
    if (connector != null) sink.setConnector(connector);
    if (color != null) sink.setColor(color);
    if (layer != null) sink.setLayer(layer);
    // Forwarded unconditionally, because the constructor always gives it a starting value from the
    // document.
    sink.setLineType(this.lineType);
    if (scale != 1.0) sink.setLinetypeScale(scale);
    sink.setLineWeight(lineWeight);
    if (invisible) sink.setInvisible(true);
    if (plotStyle != null) sink.setPlotStyle(plotStyle);
    if (material != null) sink.setMaterial(material);
    if (proxyGraphics != null) sink.setProxyGraphics(proxyGraphics);
  }
}
