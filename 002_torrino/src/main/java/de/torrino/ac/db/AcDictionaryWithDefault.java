package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.function.Consumer;

/**
 * A dictionary, extended with a default value.
 */
public class AcDictionaryWithDefault extends AcDictionary {

    /** object record name in DXF file */
    public static final String DXF_RECORD_NAME = "ACDBDICTIONARYWDFLT";

    /** subclass marker of this class when writing DXF. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbDictionaryWithDefault";

    // returned by getHandle for names without an entry
    private AcHandle defaultHandle;

    /**
     * Constructs a new dictionary object.
     *
     * @param drawing the drawing this dictionary should reference
     */
    public AcDictionaryWithDefault(@NotNull final Drawing drawing) {
        super(drawing);
    }


    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> obj, @NotNull final CloneContext context) {
        super.deepCopyFrom(obj, context);
        final AcDictionaryWithDefault that = (AcDictionaryWithDefault) obj;
        if (that.defaultHandle != null) {
            // The default handle is only set once the referenced object's clone exists; until then
            // the copy has no default.
            context.addCloneListener(that.defaultHandle, CloneContext.CloneCreation.SharedCreate,
                                     (handle, clonedHandle) -> defaultHandle = clonedHandle);
        }
    }

    @Override
    @NotNull
    protected AcDictionaryWithDefault create(@NotNull final Drawing drawing) {
        return new AcDictionaryWithDefault(drawing);
    }


    @Override
    public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState dxfReadState) {
        switch (groupCode) {
            case 340:
                // default handle
                final Long rawHandle = AcHandle.parseHandle(value);
                // A raw handle of 0 leaves the default unset, but the group still counts as
                // consumed.
                if (rawHandle != 0L) {
                    final AcHandle acHandle = dxfReadState.getHandle(rawHandle);
                    if (acHandle != null) {
                        setDefaultHandle(acHandle);
                    } else {
                        // The referenced object may not have been read yet, so the default is set
                        // later, when that handle resolves.
                        dxfReadState.addHandleResolver(rawHandle, this::setDefaultHandle);
                    }
                }
                return true;

            default:
                return super.setGroup(groupCode, value, dxfReadState);
        }
    }


    /**
     * Gets the default object handle.
     *
     * @return the default object handle, or {@code null} if there is no default object.
     * @see #setDefaultHandle(AcHandle)
     * @see #setDefault(AcHandledObject)
     */
    public AcHandle getDefaultHandle() {
        return defaultHandle;
    }

    /**
     * Sets the default Object by its handle.
     *
     * @param handle the handle of the object to use
     * @see #setDefault(AcHandledObject)
     */
    public void setDefaultHandle(@Nullable final AcHandle handle) {
        // fix owners, if necessary
        if (defaultHandle != null) {
            // Ownership is only released if this dictionary owns the old default; an object owned
            // elsewhere keeps its owner.
            AcHandledObject<?> obj = defaultHandle.getObject();
            if (obj.getOwner() == this) {
                obj.setOwner(null);
            }
        }
        defaultHandle = handle;
        if (handle != null) {
            AcHandledObject<?> obj = handle.getObject();
            // Only an unowned object is claimed, so replacing the default never takes an object
            // away from another owner.
            if (obj.getOwner() == null) {
                obj.setOwner(this);
            }
        }
    }

    /**
     * Sets the default Object. If the object has no owner yet, this dictionary becomes its owner.
     *
     * @param obj the object to use
     * @see #setDefaultHandle(AcHandle)
     */
    public void setDefault(final AcHandledObject<?> obj) {
        setDefaultHandle((obj != null) ? obj.getHandle() : null);
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        return true;  // TODO: check!
    }

    @Override
    public AcHandle getHandle(@NotNull final String name) {
        final AcHandle handle = super.getHandle(name);
        // Every name without its own entry resolves to the default, so null comes back only when
        // no default is set either.
        return (handle != null) ? handle : defaultHandle;
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        super.write(writer);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        // The default handle follows the base dictionary's groups and this class's subclass
        // marker.
        writer.write(340, defaultHandle);
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> c) {
        super.collectProperties(c);
        if (defaultHandle != null) {
            c.accept(ObjectPropertyInfo.get("infDICT_W_DEFdefault", defaultHandle, 340));
        }
    }

    @Override
    @NotNull
    public AcDictionary getEmptyClone(@NotNull final Drawing drawing) {
        final AcDictionaryWithDefault copy = new AcDictionaryWithDefault(drawing);
        copy.emptyCopyFrom(this);
        return copy;
    }

    protected void emptyCopyFrom(@NotNull final AcDictionaryWithDefault that) {
        super.emptyCopyFrom(that);
        // The handle is taken over as is, not remapped via a clone context, so the empty clone
        // refers to the same default object.
        this.defaultHandle = that.defaultHandle;
    }

    @Override
    public void accept(@NotNull final AcObjectVisitor visitor) {
        visitor.visit(this);
    }
}
