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
    /**
     * The connector is kept until connect() is called, which does the linking.
     */
    void setConnector(EntityConnector connector);
    void connect();

    void setEntityData(LayerRecord data);
    void setPoint(Colour point);
    void setDoubleValue(double value);
    void setBooleanValue(boolean value);
    void setTextValue(Handle upperKey);
    void setRecordRef(Material ref);
    void setShortValue(short value);
    void setBytesValue(byte[] bytes);
    Handle getTextValue();
}
