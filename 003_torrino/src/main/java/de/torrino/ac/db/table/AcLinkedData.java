package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * Abstract table data linked data representation.
 */
public abstract class AcLinkedData implements DxfIOInterface
{
    public final static String AUTOCAD_CLASS_NAME = "AcDbLinkedData";

    /**
     * The name
     */
    @NotNull
    private String name;

    /**
     * The description
     */
    @NotNull
    private String description;

    protected AcLinkedData()
    {
        // Both strings start empty, so a fresh object writes empty values rather than null.
        this.description = "";
        this.name = "";
    }

    /**
     * Clone constructor
     *
     * @param original the original data
     */
    protected AcLinkedData(@NotNull final AcLinkedData original)
    {
        // Strings are immutable, so sharing them with the original is enough.
        this.name = original.name;
        this.description = original.description;
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    @NotNull
    public String getName()
    {
        return this.name;
    }

    /**
     * Sets the name.
     *
     * @param name the name to set
     */
    public void setName(@NotNull final String name)
    {
        this.name = name;
    }

    /**
     * Returns the description.
     *
     * @return the description
     */
    @NotNull
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Sets the description.
     *
     * @param description the description to set
     */
    public void setDescription(@NotNull final String description)
    {
        this.description = description;
    }

    @Override
    public boolean setGroup(final short code, @NotNull final String str, @NotNull final DxfReadState state)
    {
        // Name and description are taken only while AcDbLinkedData is the current subclass.
        // Subclasses reuse codes 1 and 300 for other data.
        if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass()))
        {
            switch (code)
            {
                case 1:
                    this.name = str;
                    return true;
                case 300:
                    this.description = str;
                    return true;
            }
        }
        // Unhandled groups end here with false.
        return false;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        AcFileObject.writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        // These use the same codes the reader takes, with name (1) before description (300).
        writer.write(1, this.name);
        writer.write(300, this.description);
    }
}
