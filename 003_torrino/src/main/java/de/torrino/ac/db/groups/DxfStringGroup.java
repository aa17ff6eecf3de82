/*
 * Wraps free text under a code of group type 1, 2 or -1. For type 2 it stores the text trimmed,
 * for the other two as given. It writes, returns and recodes that stored text.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/**
 * A {@link DxfGroup} with a (not just capital letter - only) {@link String} inside
 */
public final class DxfStringGroup extends DxfGroup
{
    @NotNull
    private final String string;

    public DxfStringGroup(final short code, @NotNull final String string)
    {
        super(code);
        // Trimming happens once here, so getString, getContentAsString and write all see the
        // trimmed text; a type-2 value "  ABC " is stored as "ABC". Types 1 and -1 keep the
        // spaces, and any other type throws.
        switch(getType().getGroupType())
        {
            case 2:
                this.string = string.trim();
                break;
            case 1:
            case -1:
                this.string = string;
                break;
            default:
                throw new AcRuntimeException("err!GroupCode", code, "STRING");
        }
    }

    @NotNull
    public Object getContent()
    {
        return string;
    }

    @NotNull
    @Override
    public String getContentAsString()
    {
        return string;
    }

    @Override
    public void write(@NotNull final DxfWriter dxfWriter) throws AcException
    {
        dxfWriter.write(getCode(), string);
    }

    @NotNull
    public String getString()
    {
        return this.string;
    }

    @NotNull
    @Override
    public DxfGroup getRecodedGroup(final short newCode) throws AcException
    {
        // Recoding passes on the stored text, which may already be trimmed; moving to a type-2
        // code trims it, while moving to type 1 or -1 keeps it as is.
        return newCode == getCode() ? this : new DxfStringGroup(newCode, string);
    }

    @NotNull
    @Override
    public List<DxfGroup> flatten()
    {
        return Types.asList(this);
    }
}
