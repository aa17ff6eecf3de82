package de.torrino.ac.db.context;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcSimpleTextBase;
import de.torrino.ac.db.CloneContext;
import de.torrino.annotation.NotNull;

/**
 * Context data for plain text; all fields and DXF handling come from SimpleTextContextData.
 */
public class TextContextData extends SimpleTextContextData<TextContextData>
{
    public static final String AUTOCAD_CLASS_NAME = "AcDbTextObjectContextData";

    public TextContextData()
    {
    }

    public TextContextData(@NotNull final AcSimpleTextBase<?> text)
    {
        super(text);
    }

    /**
     * Copy Constructor.
     * Just copies the fields.
     * @param other the object to clone
     */
    TextContextData(@NotNull final TextContextData other)
    {
        super(other);
    }

    @NotNull
    @Override
    public TextContextData getDeepCopy(@NotNull final CloneContext cloneContext)
    {
        // The clone context is not needed because there are no referenced objects to register; a
        // field copy is enough.
        return new TextContextData(this);
    }

    // use superclass impl setGroup double
    // use superclass impl setGroup int16
    // use superclass impl setGroup int32
    // use superclass impl setGroup int64
    // use superclass impl setGroup string
    // use superclass impl setGroup binary
    // use superclass impl finishRead
    // use superclass impl prepareWrite
    // use superclass impl write (text data has no additional fields)

    @Override
    public void collectReferences(@NotNull final AcHandledObject.HandleCollector collector)
    {
        // nothing here
    }
}
