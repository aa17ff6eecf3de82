/*
 * Stores a received MlineStyle directly in its Mline's style field, firing no event.
 */
package de.torrino.ac.database;

class MlineStyleSetter implements ObjectReceiver<MlineStyle> {

    final Mline owner;

    MlineStyleSetter(Mline owner) {
        this.owner = owner;
    }

    @Override
    public void receive(MlineStyle e) {
        owner.style = e;
    }
}
