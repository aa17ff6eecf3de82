package unnamed;

/**
 * Entities write their fields in the order they read them; getVersion decides which fields are
 * present.
 */
public interface SatWriter
{
    String getDescription();

    void writeInt(int nr);

    /**
     * Writes a raw index, while writeEntity writes a reference to an entity.
     */
    void writeRef(int index);

    void writeEntity(SatEntity entity);

    void writeDouble(double parameter);

    void writeVector(Vector3 vector3);

    void writeString(String data);

    void writeStrings(String[] hearedStr, int qty);

    void writeFlag(WireProperty wireProperty, boolean toWrite);

    void writeIdentifier(String commandId);

    void writeToken(String token);

    void endRecord();

    void beginSubtype();

    void endSubtype();

    void writeEndOfRecord();

    int getVersion();
}
