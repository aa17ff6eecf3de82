package unnamed;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.PropertyContainer;
import de.torrino.ac.database.RecordReference;

/**
 * Receives values of properties on objects.
 */
public interface PropertySink extends PropertyContainer, ValueSink {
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
    void setRecordRef(RecordReference ref);
    void setShortValue(short value);
    void setBytesValue(byte[] bytes);
}
