/*
 * Holds one section's number, absolute byte position and size from the locator table.
 * SectionReader seeks to position before reading that section.
 */
package de.torrino.ac.io.dwg;

class SectionLocator {
    final short number;
    final long position;
    final int size;

    public SectionLocator(short number, long position, int size) {
        this.number = number;
        this.position = position;
        this.size = size;
    }

    @Override
    public String toString() {
        return String.format("SectionLoacator %d:pos=%d:size=%d", number, position, size);
    }
}
