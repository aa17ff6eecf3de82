/*
 * Wraps a keyword under a code of group type 1 or 2. It writes the keyword as stored for writer
 * versions newer than VERSION_ACAD_2000 and upper-cased for the rest. Recoding copies the keyword
 * into a new group of this same class.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/**
 * A {@link DxfGroup} with a keyword (i.e. a {@link String} only consisting of capital letters) with a group type
 * of 1 or 2 inside
 */
public final class DxfKeywordGroup extends DxfGroup
{
    @NotNull
    private final String keyword;

    public DxfKeywordGroup(final short code, @NotNull final String keyword)
    {
        super(code);
        this.keyword = keyword;

        // The check runs after super(code) so that getType() can be used; any other group type
        // throws AcRuntimeException with the code and KEYWORD.
        switch (getType().getGroupType())
        {
            case 1:
            case 2:
                break;
            default:
                throw new AcRuntimeException("err!GroupCode", code, "KEYWORD");
        }
    }

    @NotNull
    public Object getContent()
    {
        return keyword;
    }

    @Override
    public void write(@NotNull final DxfWriter dxfWriter) throws AcException
    {
        // The case is chosen on every write from the writer's version, so the same stored
        // "Standard" is written as "Standard" for newer versions and as "STANDARD" for older ones.
        dxfWriter.write(getCode(), dxfWriter.getVersion().isNewer(AcVersion.VERSION_ACAD_2000) ? keyword : keyword.toUpperCase());
    }

    @NotNull
    public String getKeyword()
    {
        return this.keyword;
    }

    @NotNull
    @Override
    public DxfGroup getRecodedGroup(final short newCode) throws AcException
    {
        // The new code must again be of type 1 or 2, or the constructor throws.
        return newCode == getCode() ? this : new DxfKeywordGroup(newCode, keyword);
    }

    @NotNull
    @Override
    public List<DxfGroup> flatten()
    {
        // Returns a list holding only this group, because a keyword is already a single group.
        return Types.asList(this);
    }
}
