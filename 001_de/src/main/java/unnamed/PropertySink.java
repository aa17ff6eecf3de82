/*
 * Receives the common entity properties read from a drawing, together with the line type and value
 * setters of its parent interfaces. setConnector stores a connector that a later connect call
 * uses, as EntitySink shows.
 */
package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LineTypeSink;
import de.torrino.ac.database.Material;

/**
 * Receives values of properties on objects.
 */
public interface PropertySink extends LineTypeSink, ValueSink {
    void setConnector(EntityConnector connector);
    void connect();

    void setLayer(LayerRecord data);
    void setColor(Colour point);
    void setLinetypeScale(double value);
    void setInvisible(boolean value);
    void setPlotStyle(Handle upperKey);
    void setMaterial(Material ref);
    void setLineWeight(short value);
    void setProxyGraphics(byte[] bytes);
    Handle getHandle();
}
