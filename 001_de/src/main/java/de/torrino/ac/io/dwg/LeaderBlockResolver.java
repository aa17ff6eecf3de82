package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.Handle;

import unnamed.ObjectResolver;

/**
 * Resolves a {@link Handle} to a {@link Block} and, if found, sets it as leader block of the writer.
 */
class LeaderBlockResolver implements ObjectResolver {
    final DimStyleWriter writer;
    final DwgFormatReader reader;

    LeaderBlockResolver(DwgFormatReader reader, DimStyleWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void resolve(Handle handle) {
        Block block = handle.getObject(Block.class);
        // If the handle yields no block, the writer keeps its current leader block and nothing is
        // reported.
        if (block != null) {
            writer.setLeaderBlock(block);
        }
    }
}
