/*
 * Stores the byte array handed to setData as the given entity's proxy graphics, on top of the
 * reading done by BinaryDataReader.
 */
package de.torrino.ac.database;

class ByteArrayUpdater extends BinaryDataReader<AcadEntity<?>> {
    ByteArrayUpdater(AcadEntity<?> obj, int sentinel) {
        super(obj, sentinel);
    }
    @Override
    protected void setData(AcadEntity<?> obj, byte[] value) {
        obj.setProxyGraphics(value);
    }
}
