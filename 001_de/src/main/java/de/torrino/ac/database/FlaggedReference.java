package de.torrino.ac.database;

import java.io.IOException;

import de.torrino.ac.io.dwg.ObjectDataReader;

/**
 * A reference combined with a boolean flag.
 */
public class FlaggedReference {

    /**
     * The flag value.
     */
    boolean flag;

    /**
     * The referenced handle.
     */
    Handle reference;

    /**
     * Creates a new flagged reference.
     *
     * @param flag      Some boolean flag.
     * @param reference The referenced handle
     */
    public FlaggedReference(boolean flag, Handle reference) {
        this.flag = flag;
        this.reference = reference;
    }

    /**
     * A null source reference stays null; otherwise it is bound later by the copy context.
     */
    FlaggedReference(FlaggedReference k, CopyContext c) {
        this.flag = k.flag;
        if (k.reference != null) {
            // The referenced object is shared, not duplicated.
            c.copyObject(k.reference, CreateMode.SharedCreate, new FlaggedReferenceSetter(this));
        }
    }

    /**
     * Read constructor, reading the boolean flag before the object reference.
     *
     * @param reader The DWG reader to load the content from
     * @throws IOException When the content could not be read.
     */
    public FlaggedReference(ObjectDataReader reader) throws IOException {
        // The flag is read before the reference, matching the stored order.
        flag = reader.readBit();
        reader.resolveReference(new FlaggedReferenceLoader(this));
    }
}
