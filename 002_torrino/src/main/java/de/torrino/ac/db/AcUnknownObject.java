package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Object of a type not modelled here. It keeps its DXF record name so it can be written back under
 * that name.
 */
public class AcUnknownObject extends AcSkippedObject<AcUnknownObject> {
	@NotNull
	private String objectType;

	private String autocadClassName;

	public AcUnknownObject(@NotNull Drawing drawing, @NotNull String objectType) {
		super(drawing);
		this.objectType = objectType;
	}

	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> aSource, @NotNull CloneContext aContext) {
		super.deepCopyFrom(aSource, aContext);

		final AcUnknownObject src = (AcUnknownObject) aSource;
		objectType = src.objectType;
		autocadClassName = src.autocadClassName;
	}

	@Nullable
	@Override
	public AcUnknownObject getSameObject(@NotNull Drawing aDrawing) {
		// Never matched to an object in another drawing.
		return null;
	}

	@NotNull
	@Override
	protected AcUnknownObject create(@NotNull Drawing aDrawing) {
		// The copy keeps the same record name because the constructor requires it.
		return new AcUnknownObject(aDrawing, objectType);
	}

	/**
	 * Check if this object needs a separate class register definition in DWG.
	 * @param aVersion The target version
	 * @return <code>true</code> when the drawing's classes contain this object type
	 */
	@Override
	protected boolean needsClassRegister(@NotNull AcVersion aVersion) {
		if (aVersion.isR13orNewer()) {
			// get Autocad classes
			final AcClasses acClasses = getDrawing().getClasses();

			// class mode - find if we can already find the class
			return acClasses != null && acClasses.getClass(objectType) != null;
		}
		return false;
	}

	@Override
	public boolean setGroup(short aSubClass, @NotNull String aValue, @NotNull DxfReadState aData) {
		if (aSubClass == 100) {
			// Only the first group 100 is kept as the main class name. Every group 100, including
			// later subclass markers, is still passed on.
			if (autocadClassName == null) {
				autocadClassName = aValue;
			}
		}
		return super.setGroup(aSubClass, aValue, aData);
	}

	// Flagged

	@NotNull
	@Override
	public String getDxfRecordName() {
		return objectType;
	}

	@Nullable
	@Override
	public String getMainAutocadClassName() {
		return autocadClassName;
	}

	@NotNull
	@Override
	public String getApplicationName(@NotNull AcVersion aVersion) {
		// Unknown objects are assumed to belong to the Autocad application
		return AcClasses.getAcadApplicationName(aVersion);
	}

	@NotNull
	@Override
	public String getObjectType() {
		return objectType;
	}

	@Override
	public String toString() {
		return String.format("%s (unknown)", super.toString());
	}

	@NotNull
	@Override
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Venial;
	}

	// Flagged	
	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		// All privacy flags are reported because the content of the object is not interpreted.
		return PrivacyLeakFlags.ALL;
	}

	@NotNull
	@Override
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return PrivacyLeakFlags.ALL;
	}


	// AcDbObject
	@Override
	public boolean finishRead(@NotNull DxfReadState aData) {
		// Once reading is complete, register the object as extension object
		// if it is not owned by a dictionary.
		aData.addCompletionRunner(() -> {
			// Runs after the whole drawing is read, when the owner is known. Only objects not
			// owned by a dictionary are registered as extension objects.
			AcDictionary dict = getOwnerAs(AcDictionary.class, LookupFlags.ALLOW_FAILURE);
			if (dict == null) {
				AcObjects objects = aData.getDrawing().getObjects();
				assert objects != null;
				objects.registerExtensionObjectIfUnknown(this);
			}
		});
		return super.finishRead(aData);
	}

}
