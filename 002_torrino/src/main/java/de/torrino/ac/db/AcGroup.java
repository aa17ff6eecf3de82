/*
 * Represents a named group of entities, with a description and anonymous and selectable flags.
 * When read from DXF, codes 300, 70 and 71 set those fields, and each 340 handle is resolved later
 * through the read state; only references that resolve to an AcEntity join the member list. write
 * emits the same codes in the same order, and collectProperties and collectReferences report the
 * same list. A deep copy adds a member only once the clone context resolves a clone of it. The
 * name starts empty and takes the dictionary key when the group is added to a dictionary.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The DXF GROUP object, defining a group.
 */
public class AcGroup extends AcNamedObject<AcGroup>
{
    /**
     * The record name returned by getDxfRecordName for the DXF writer.
     */
    public static final String DXF_RECORD_NAME = "GROUP";
    public static final String AUTOCAD_CLASS_NAME = "AcDbGroup";

    /**
     * Description or comment.
     * <p>
     *  - Can be empty
     */
    @NotNull
    private String description;
    /**
     * Unnamed flag.
     */
    private boolean anonymous;
    /**
     * Selectable flag.
     */
    private boolean selectable;
    /**
     * Aggregate entities.
     */
    private final List<AcEntity<?>> entities = new LinkedList<>();

    protected AcGroup(@NotNull final String name, @NotNull final Drawing drawing)
    {
        super(name, drawing);
        // Starts empty so the not-null field has a value before code 300 is read or the setter is
        // called.
        description = "";
    }

    protected AcGroup(@NotNull final Drawing drawing)
    {
        // The name stays empty until addedToDict copies in the dictionary key.
        this("", drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> objectToCopy, @NotNull final CloneContext context)
    {
        super.deepCopyFrom(objectToCopy, context);
        AcGroup source = (AcGroup)objectToCopy;
        description = source.description;
        anonymous = source.anonymous;
        selectable = source.selectable;
        // Members are not copied directly. Each listener is keyed by the source entity's handle
        // with DontCreate, so a member joins the copy only if that entity gets a clone some other
        // way.
        for (AcEntity entity : source.entities)
        {
            context.addCloneListener(entity.getHandle(), CloneContext.CloneCreation.DontCreate, (sourceHandle, resolver) ->
            {
                AcEntity clonedEntity = resolver.getObjectAs(AcEntity.class);
                if (clonedEntity != null)
                {
                    entities.add(clonedEntity);
                }
            });
        }
    }

    @Nullable
    @Override
    public AcGroup getSameObject(@NotNull final Drawing drawing)
    {
        // Returns null for every drawing, so this method never matches a group to an existing
        // object.
        return null;
    }

    @NotNull
    @Override
    protected AcGroup create(@NotNull final Drawing drawing)
    {
        return new AcGroup(drawing);
    }

    // getter / setter

    @NotNull
    public String getDescription()
    {
        return description;
    }

    public void setDescription(@NotNull final String description)
    {
        this.description = description;
    }

    public boolean isAnonymous()
    {
        return anonymous;
    }

    public void setAnonymous(final boolean anonymous)
    {
        this.anonymous = anonymous;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public void setSelectable(final boolean selectable)
    {
        this.selectable = selectable;
    }

    public List<AcEntity<?>> getEntities()
    {
        // Hands out the live list, so changes made by callers show up directly in write,
        // collectProperties and collectReferences.
        return entities;
    }

    // read and write

    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state)
    {
        switch (groupCode)
        {
            case 70:
                // Any non-zero value counts as set, so both 1 and 2 give true.
                anonymous = value != 0;
                return true;
            case 71:
                selectable = value != 0;
                return true;
        }
        // Codes not handled here, and codes with the wrong value type, fall through to the
        // superclass.
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state)
    {
        switch (groupCode)
        {
            case 300:
                description = value;
                return true;
            case 340:
                // parseHandle gives 0 for malformed hex text. The lookup is deferred to the read
                // state because the referenced entity may come later in the file. A reference that
                // doesn't resolve to an AcEntity is dropped without a warning.
                state.addHandleResolver(AcHandle.parseHandle(value), (handle) ->
                {
                    AcEntity entity = handle.getObjectAs(AcEntity.class);
                    if (entity != null)
                    {
                        this.entities.add(entity);
                    }
                });
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
    {
        // The preamble comes first, then 300, 70 and 71, then one 340 per member in list order.
        writePreamble(writer);
        writer.write(300, description);
        writer.write(70, anonymous);
        writer.write(71, selectable);
        for (AcEntity entity : entities)
        {
            writer.writeHandle(340, entity);
        }
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> action)
    {
        super.collectProperties(action);
        action.accept(ObjectPropertyInfo.get("infGROUPdescription", description, 300));
        action.accept(ObjectPropertyInfo.get("infGROUPanonymous", anonymous, 70));
        action.accept(ObjectPropertyInfo.get("infGROUPselectable", selectable, 71));
        // The index is pre-incremented, so the first member is labelled 1, the second 2, and so
        // on.
        int index = 0;
        for (final AcEntity entity : entities)
        {
            action.accept(ObjectPropertyInfo.get("infGROUPentity", new Object[] { ++index }, entity.getHandle(), 340));
        }
    }

    @Override
    public void accept(@NotNull final AcObjectVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version)
    {
        // A group is never entered in the class register for any version.
        return false;
    }

    @NotNull
    @Override
    public String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    @NotNull
    @Override
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public boolean isClashing(@NotNull final String name)
    {
        // Group names never clash.
        return false;
    }

    @Override
    void addedToDict(@NotNull final AcDictionary dictionary, @NotNull final String name)
    {
        super.addedToDict(dictionary, name);
        // Runs after the superclass registration, so the group's name always matches its
        // dictionary key.
        setName(name);
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity()
    {
        // A missing group is reported only at Venial severity.
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        // Adds the Name flag to the basic flags, the same as in the DXF variant.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }

    @Override
    protected void collectReferences(@NotNull final HandleCollector collector)
    {
        super.collectReferences(collector);
        // The member entities count as references, alongside those from the superclass.
        collector.addObjects(entities);
    }
}
