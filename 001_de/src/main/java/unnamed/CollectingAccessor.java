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
  private Colour attributes;
  private LinetypeTableRecord context;
  private EntityConnector resolver;
  private LayerRecord options;
  private double scale = 1.0;
  private boolean enabled = false;
  private Handle reference;
  private Material filter;
  private short colorIndex = -1;
  private byte[] payload;


  public CollectingAccessor(Document document) {
    // The context starts as the document's ByLayer linetype, so copyTo forwards that value unless
    // setLineType replaces it.
    context = document.getByLayerLinetype();
  }

  @Override
  public void setConnector(EntityConnector connector) {
    this.resolver = connector;
  }

  @Override
  public void connect() {
    Debug.d("Shouldn't call this on a collecting accessor!");
  }

  @Override
  public Handle getValue(Document document) {
    Handle handle = super.getValue(document);
    // A value set directly wins. Without one, the connector resolves it, and without a connector
    // the result is null.
    return (handle != null) ? handle : ((resolver != null) ? resolver.resolveValue(document) : null);
  }

  @Override
  public void setEntityData(LayerRecord options) {
    this.options = options;
  }

  @Override
  public void setPoint(Colour attributes) {
    this.attributes = attributes;
  }

  @Override
  public void setDoubleValue(double scale) {
    this.scale = scale;
  }

  @Override
  public void setBooleanValue(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void setTextValue(Handle reference) {
    this.reference = reference;
  }

  @Override
  public void setRecordRef(Material filter) {
    this.filter = filter;
  }

  @Override
  public void setShortValue(short colorIndex) {
    this.colorIndex = colorIndex;
  }

  @Override
  public void setBytesValue(byte[] payload) {
    this.payload = payload;
  }

  @Override
  public void setLineType(LinetypeTableRecord context) {
    this.context = context;
  }

  @Override
  public Handle getTextValue() {
    throw new CadRuntimeException("Not implemented!");
  }


  /**
   * Base values are replayed first. Null fields are skipped. Context and colorIndex are always
   * forwarded, including the default of -1. Scale is forwarded only when it is not 1.0, and
   * enabled only when it is true, so the sink keeps its own defaults for those.
   */
  public void copyTo(PropertySink sink) {
    super.copyTo(sink);
    if (resolver != null) sink.setConnector(resolver);
    if (attributes != null) sink.setPoint(attributes);
    if (options != null) sink.setEntityData(options);
    sink.setLineType(this.context);
    if (scale != 1.0) sink.setDoubleValue(scale);
    sink.setShortValue(colorIndex);
    if (enabled) sink.setBooleanValue(true);
    if (reference != null) sink.setTextValue(reference);
    if (filter != null) sink.setRecordRef(filter);
    if (payload != null) sink.setBytesValue(payload);
  }
}
