package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This is the ancestor of all typical AutoCAD objects.
 *
 */
public abstract class AcObject<T extends AcObject<T>> extends AcHandledObject<T> {

	/**
	 * Create a default object.
	 *
	 * @param drawing the drawing this object belongs to
	 */
	protected AcObject(@NotNull final Drawing drawing) {
		super(drawing);
	}

	/**
	 * This method writes the initial part of the object, i.e.
	 * handle and owner handle as well as the subclass marker to DXF.<br>
	 * This method should be used in the implementation of {@link #write(ExtendedDxfWriter)}.
	 *
	 * @param dxfWriter the DXF writer
	 * @throws AcException implementation dependent
	 */
	@Override
	public void writePreamble(@NotNull final ExtendedDxfWriter dxfWriter) throws AcException {
	    // The one-argument form always includes the main class marker; subclasses that write their
	    // own marker call the two-argument form with false.
	    writePreamble(dxfWriter, true);
	}

	/**
	 * This method writes the initial part of the object, i.e.
	 * handle and owner handle as well as optionally the subclass marker to DXF.<br>
	 * This method should be used in the implementation of {@link #write(ExtendedDxfWriter)}.
	 *
	 * @param dxfWriter the DXF writer
	 * @param withSubclass whether to write the subclass marker of the main AutoCAD class
	 * @throws AcException implementation dependent
	 */
	public void writePreamble(@NotNull final ExtendedDxfWriter dxfWriter, final boolean withSubclass) throws AcException {
		super.writePreamble(dxfWriter);
		if (withSubclass) {
			this.writeSubclassMarker(dxfWriter, this.getMainAutocadClassName());
		}
	}

	/**
	 * Checks if this object is a an object dictionary.
	 * @return <code>true</code> if this object is a an object dictionary,
	 * <code>false</code> otherwise
	 */
	public boolean isDictionary() {
		return false;
	}

	@Override
	protected T createAndRegisterDeepClone(@NotNull final CloneContext context, @NotNull final Drawing dstDrawing) {
		// Objects use the plain deep clone; the target drawing is not used here.
		return getDeepClone(context);
	}

	/**
	 * Get the root path for this object.<br>
	 * The root path is the chain of dictionaries and their entries to get back to the root dictionary.<br>
	 * This can be used to find out how the current object is bound to the current drawing, i.e.<br>
	 * if it is bound to (or "dangling" in) a defunct dictionary<br>
	 * @return a non-null collection of dictionary/entry pairs denoting the path to the object,
	 * or <code>null</code> if no root path could be computed.<br>
	 * A non-<code>null</code> collection always starts with the root dictionary followed by
	 * the entities in the path and the current object.
	 */
	@Nullable
	public Collection<OrderedPair<AcDictionary, AcDictionary.Entry>> getRootPath() {
        // Without an objects section there is no root path.
        final AcObjects objects = getDrawing().getObjects();
        if (objects == null) {
            return null;
        }
        final List<OrderedPair<AcDictionary, AcDictionary.Entry>> result = new LinkedList<>();
        AcHandle child = this.getHandle();
        // Walks up through owner handles. Each owner must be a dictionary that holds the child,
        // otherwise the path is broken and null is returned.
        for (AcHandle link = this.getSoftHandleToOwnerObject(); link != null; ) {
            final AcDictionary dict = link.getObjectAs(AcDictionary.class);
            if (dict == null) {
                return null;
            }
            final AcDictionary.Entry entry = dict.getEntryOf(child.getObject());
            if (entry == null) {
                return null;
            }
            // Inserting at the front makes the list run from the root downwards.
            result.add(0, OrderedPair.create(dict, entry));
            // Stops at the root dictionary. If the owner chain ends before reaching it, there is
            // no root path and null is returned.
            if (dict == objects.getRootDictionary()) {
                return result;
            }
            child = link;
            link = link.getObject().getSoftHandleToOwnerObject();
        }
        return this == objects.getRootDictionary() ? result : null;
	}

	public abstract void accept(@NotNull final AcObjectVisitor visitor);

	@Override
	@NotNull
	public String getObjectType() {
		return this.getDxfRecordName();
	}

    /**
     * Ties a recreated object to the proxy it replaces and takes over the proxy's extended data.
     */
    void finishProxyRecreation(@NotNull final AcProxyObject proxy) {
        this.concealingOwner = proxy;
        setEEDFrom(proxy);
    }
}
