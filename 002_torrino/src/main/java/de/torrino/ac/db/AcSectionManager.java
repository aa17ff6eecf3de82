package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;

/**
 * Manager of all sections of a drawing.
 */
public class AcSectionManager extends AcObject<AcSectionManager> {

	/** The dxf record name. */
	public static final String DXF_RECORD_NAME = "SECTION_MANAGER";
	/** The AutoCAD class name. */
	public static final String AUTOCAD_CLASS_NAME = "AcDbSectionManager";

	/**
	 * Mirrors DXF group 70 of the section manager record: read as "value != 0" and written back as
	 * a boolean.
	 */
	private boolean requiringFullUpdate;
	/**
	 * Holds the sections in the order they were read or added; write() emits them in this order as
	 * 330 handles. Duplicates are not rejected.
	 */
	private final ArrayList<AcSectionObject> sections = new ArrayList<>();

	// ---------------------------------------- Standard implementation

	/**
	 * Constructs a new AcSectionManager.
	 *
	 * @param drawing the drawing for the section manager
	 */
	public AcSectionManager(@NotNull Drawing drawing) {
		super(drawing);
	}

	// ---------------------------------------- Cloning Mechanism

	/**
	 * Make a deep copy of the entity.
	 *
	 * @param source the source object
	 * @param context the context of the copy operation
	 */
	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
		super.deepCopyFrom(source, context);
		AcSectionManager other = (AcSectionManager) source;
		// Cleared first so a reused target never keeps sections from an earlier copy.
		this.sections.clear();
		// Sections are only appended later by the clone listeners, so this only pre-sizes the
		// list.
		this.sections.ensureCapacity(other.sections.size());
		// DontCreate: the manager does not clone its sections itself. A section is only linked
		// once its own copy is created elsewhere in the same operation, so sections left out of
		// the copy are dropped.
		other.sections.forEach(obj -> context.addCloneListener(obj.getHandle(), CloneContext.CloneCreation.DontCreate, (ho, hc) -> {
			AcSectionObject so = hc.getObjectAs(AcSectionObject.class);
			if (so != null) {
				sections.add(so);
			} else {
				Debug.error("No an AcSectionObject: %0", hc.getObject());
			}
		}));
	}

	// --------------------------------------------------

	@Override
	protected void collectReferences(@NotNull HandleCollector collector) {
		super.collectReferences(collector);
		collector.addObjects(sections);
	}

	/**
	 * Gets the flag whether a full update is required.
	 *
	 * @return the requiring full update flag
	 */
	public boolean isRequiringFullUpdate() {
		return requiringFullUpdate;
	}

	/**
	 * Sets the flag whether a full update is required.
	 *
	 * @param requiringFullUpdate the new requiring full update flag
	 */
	public void setRequiringFullUpdate(boolean requiringFullUpdate) {
		this.requiringFullUpdate = requiringFullUpdate;
	}

	// --------------------------------------------------

	/**
	 * Gets the sections of this manager.
	 *
	 * @return an unmodifiable list of sections
	 */
	@NotNull
	public Indexable<AcSectionObject> getSections() {
		// Read-only view backed by the live list, so later changes to the manager show through it.
		return Indexable.viewList(sections);
	}

	/**
	 * Adds a section to this manager.
	 *
	 * @param section the section to add
	 */
	public void addSection(@NotNull AcSectionObject section) {
		checkSameDrawing(section);
		sections.add(section);
	}

	/**
	 * Removes a section from this manager.
	 *
	 * @param section the section to remove
	 */
	public void removeSection(@NotNull AcSectionObject section) {
		// Removes only the first equal entry. A section that is not present is ignored.
		sections.remove(section);
	}

	/**
	 * Sets the sections of this manager.
	 *
	 * @param sections the sections to use
	 */
	public void setSections(@NotNull Countable<AcSectionObject> sections) {
		// Every element is checked before the list is replaced, so a foreign section leaves the
		// current list untouched.
		sections.forEach(this::checkSameDrawing);
		fill(this.sections, sections, so -> so);
	}

	// --------------------------------------------------


	/**
	 * Returns the corresponding object in the given drawing.
	 *
	 * @param drawing the target drawing
	 * @return a same object for the target drawing, or {@code null} if
	 * none.
	 */
	@Override
	@Nullable
	public AcSectionManager getSameObject(@NotNull Drawing drawing) {
		// There is one section manager per drawing, so the counterpart is the target drawing's own
		// manager, never a copy of this one.
		return drawing.requireSectionManager();
	}

	@Override
	protected boolean needsClassRegister(@NotNull AcVersion version) {
		return true;
	}

	/**
	 * Returns the capability flags for this object.
	 *
	 * @return the capability flags for this object
	 */
	@NotNull
	@Override
	public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
		return CapabilityFlags.DISABLE_PROXY_WARNING;
	}

	/**
	 * Returns the severity for a missing mandatory object of this type.
	 *
	 * @return the severity
	 */
	@NotNull
	@Override
	public MissingSeverity getMissingSeverity() {
		return MissingSeverity.Substantial;
	}

	/**
	 * Returns the privacy-leak-flags describing what kind of personal information might be stored
	 * in properties of this object when saved into a dwg file.
	 *
	 * @return the privacy-leak-flags
	 */
	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
		return PrivacyLeakFlags.NONE;
	}

	/**
	 * Returns the privacy-leak-flags describing what kind of personal information might be stored
	 * in properties of this object when saved into a dxf file.
	 *
	 * @return the privacy-leak-flags
	 */
	@Override
	@NotNull
	public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
		return PrivacyLeakFlags.NONE;
	}

	@NotNull
	@Override
	protected AcSectionManager create(@NotNull Drawing drawing) {
		return new AcSectionManager(drawing);
	}

	@Override
	public void accept(@NotNull AcObjectVisitor v) {
		v.visit(this);
	}

	@NotNull
	@Override
	public String getDxfRecordName() {
		return DXF_RECORD_NAME;
	}

	@Override
	@Nullable
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	@Override
	public boolean setGroup(short code, short value, @NotNull DxfReadState s) {
		switch (code) {
		case 70:
			requiringFullUpdate = (value != 0);
			return true;

		default:
			return super.setGroup(code, value, s);
		}
	}

	@Override
	public boolean setGroup(short code, int value, @NotNull DxfReadState s) {
		switch (code) {
		// The count in group 90 is not stored. The list is built from the 330 handles and the
		// count is written fresh from its size.
		case 90:
			return true;

		default:
			return super.setGroup(code, value, s);
		}
	}

	@Override
	public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState s) {
		// Group 330 also occurs in the generic part of an object. It is only a section reference
		// inside the manager's own class block.
		if (s.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (code) {
			case 330:
				Drawing drawing = getDrawing();
				long handleValue = AcHandle.parseHandle(value);
				AcHandle sectionHandle = drawing.getHandle(handleValue);
				// The referenced section may come later in the file. A resolver defers linking
				// until that handle is read, so the final order follows resolution time, not file
				// order.
				if (sectionHandle == null) {
					// Add resolver
					s.addHandleResolver(handleValue, hc -> {
						AcSectionObject section = hc.getObjectAs(AcSectionObject.class);
						// A handle that resolves to a non-section is logged and skipped, so
						// reading goes on.
						if (section == null) {
							Debug.error("Expected SECTION_OBJECT, but got %0!", hc.getObject());
						} else {
							sections.add(section);
						}
					});
				} else {
					AcSectionObject section = sectionHandle.getObjectAs(AcSectionObject.class);
					if (section == null) {
						Debug.error("Expected SECTION_OBJECT, but got %0!", sectionHandle.getObject());
					} else {
						sections.add(section);
					}
				}
				return true;

			default:
				return super.setGroup(code, value, s);
			}
		} else {
			return super.setGroup(code, value, s);
		}
	}

	// --------------------------------------------------

	@Override
	public void write(@NotNull ExtendedDxfWriter w) throws AcException {
		writePreamble(w, true);
		w.write(70, requiringFullUpdate);
		// The 90 count must equal the number of 330 handles that follow.
		w.writeInt32(90, sections.size());
		for (AcSectionObject so : sections) {
			w.writeHandle(330, so);
		}
	}
}
