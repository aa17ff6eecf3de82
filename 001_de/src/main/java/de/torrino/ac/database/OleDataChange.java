/*
 * Binary reader callback that stores the bytes it collects, of the size given at construction,
 * into the target entity's data field.
 */
package de.torrino.ac.database;

class OleDataChange extends BinaryDataReader<OleObject<?>> {

    final OleObject owner;

    OleDataChange(final OleObject owner, final OleObject entity, final int size) {
        super(entity, size);
        this.owner = owner;
    }

    @Override
    protected void setData(final OleObject<?> entity, final byte[] data) {
        entity.data = data;
    }
}
