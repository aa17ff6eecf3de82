/*
 * Adds a dependency handle to a two-point block parameter; the handle is read from and written to
 * DXF group 330 under this class's own subclass marker and is reported as a reference.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

public abstract class AcBlockConstraintParameter<T extends AcBlockConstraintParameter<T>> extends AcBlock2PtParameter<T> {
	public static final String AUTOCAD_CLASS_NAME = "AcDbBlockConstraintParameter";

	///
	/// Attributes
	///

	private AcHandle dependencyHandle;

	protected AcBlockConstraintParameter(@NotNull Drawing drawing) {
		super(drawing);
	}

	protected AcBlockConstraintParameter(@NotNull AcEvalGraph.Node node, @NotNull String connectionName) {
		super(node, connectionName);
	}

	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull final CloneContext context) {
		super.deepCopyFrom(source, context);
		final AcBlockConstraintParameter otherX = (AcBlockConstraintParameter) source;
		if (otherX.dependencyHandle != null) {
			// Rather than copying the handle, a listener sets the field to the clone of the
			// referenced object when the context creates it; with no source handle the field stays
			// unset.
			context.addCloneListener(otherX.dependencyHandle, CloneContext.CloneCreation.SharedCreate, (h, nc) -> AcBlockConstraintParameter.this.dependencyHandle = nc);
		}
	}

	///
	/// DXF read/write
	///

	@Override
	public boolean setGroup(short dxfGroup, @NotNull String value, @NotNull DxfReadState state) {
		// Groups outside this class's section go to the parent. Inside it, group 100 also goes to
		// the parent, and any code other than 330 is rejected.
		if (!state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(dxfGroup, value, state);
		}
		switch (dxfGroup) {
			case 100:
				return super.setGroup(dxfGroup, value, state);
			case 330:
				// The handle text is parsed right away, but the field is assigned later through a
				// resolver callback held by the read state rather than directly.
				state.addHandleResolver(AcHandle.parseHandle(value), handle -> this.dependencyHandle = handle);
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	protected void writeSubClassContent(@NotNull ExtendedDxfWriter w) throws AcException {
		super.writeSubClassContent(w);
		// Parent content comes first, then this subclass marker, then the handle.
		writeSubclassMarker(w, AUTOCAD_CLASS_NAME);
		w.write(330, dependencyHandle);
	}

	///
	/// Interface implementations
	///

	public AcHandle getDependencyHandle() {
		return dependencyHandle;
	}

	public void setDependencyHandle(AcHandle dependencyHandle) {
		this.dependencyHandle = dependencyHandle;
	}

	@Override
	protected void collectReferences(@NotNull HandleCollector r) {
		super.collectReferences(r);
		r.add(dependencyHandle);
	}

}
