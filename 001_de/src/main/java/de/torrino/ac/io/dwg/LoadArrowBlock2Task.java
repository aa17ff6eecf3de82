package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.DimStyleWriter;

/**
 * Looks up a block by name in the document and, if found, sets it as second arrow block of the writer.
 */
class LoadArrowBlock2Task extends NamedRunnable {
    final DimStyleWriter writer;
    final DwgFormatReader reader;

    LoadArrowBlock2Task(DwgFormatReader reader, String name, DimStyleWriter writer) {
        super(name);
        this.writer = writer;
        this.reader = reader;
    }

    @Override
    public void run() {
        Block block = reader.document.getBlock(name);
        if (block != null) {
            writer.setArrowBlock2(block);
        }
    }
}
