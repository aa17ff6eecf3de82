/*
 * Holds the data of a model documentation view style and moves it to and from DXF. While the read
 * state is inside the AcDbModelDocViewStyle subclass, the setGroup overloads fill fields from
 * codes 70, 3, 290, 300 and 90, and every other group goes to the named-object superclass. write
 * emits the same codes in a fixed order, adding 300 and 90 only for AutoCAD 2018 or newer. The
 * inner ViewLabel tells repeated codes 40 and 90 apart by position, using counters kept in the
 * read state's temporary data, so its groups must be read back in the order its write emits them.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;

/**
 * AutoCAD model document view style.
 *
 */
public abstract class AcModelDocViewStyle<T extends AcModelDocViewStyle<T>> extends AcNamedObject<T> {

	/**
	 * Used both by setGroup, to decide whether a group belongs to this subclass, and by write as
	 * the subclass marker.
	 */
	public static final String AUTOCAD_CLASS_NAME = "AcDbModelDocViewStyle";

	private short modelDocVersion;
	private boolean standard;
	/**
	 * Field initializers run after super(name, drawing), so this starts equal to the constructor's
	 * name; later calls to setName do not change it.
	 */
	@NotNull private String description = getName();
	/**
	 * Read from group 90 and written back unchanged, only for 2018 or newer versions.
	 */
	private int unknownInt;

	/**
	 * Create an anonymous view style object.
	 * @param drawing the drawing this object belongs to
	 */
	protected AcModelDocViewStyle(@NotNull final Drawing drawing) {
		this(drawing, "");
	}

	/**
	 * Create a named view style object.
	 * @param name name of the object
	 * @param drawing the drawing this object belongs to
	 */
	protected AcModelDocViewStyle(@NotNull final Drawing drawing, @NotNull final String name) {
		super(name, drawing);
	}

	@Override
	protected void deepCopyFrom(@NotNull final AcHandledObject<?> sourceObject, @NotNull final CloneContext context) {
		super.deepCopyFrom(sourceObject, context);
		// Raw cast: sourceObject must be an AcModelDocViewStyle or a ClassCastException is thrown;
		// the superclass call has already copied the name.
		final AcModelDocViewStyle source = (AcModelDocViewStyle) sourceObject;
		this.modelDocVersion = source.modelDocVersion;
		this.standard = source.standard;
		this.description = source.description;
		this.unknownInt = source.unknownInt;
	}

	public short getModelDocVersion() {
		return modelDocVersion;
	}

	public void setModelDocVersion(final short modelDocVersion) {
		this.modelDocVersion = modelDocVersion;
	}

	public boolean isStandard() {
		return standard;
	}

	public void setStandard(final boolean standard) {
		this.standard = standard;
	}

	@NotNull
	public String getDescription() {
		return description;
	}

	public void setDescription(@NotNull final String description) {
		this.description = description;
	}

	public int getUnknownInt() {
		return unknownInt;
	}

	public void setUnknownInt(final int unknownInt) {
		this.unknownInt = unknownInt;
	}

	@Override
	public boolean setGroup(final short groupCode, @NotNull final String groupValue, @NotNull final DxfReadState state) {
		// Group 100 is always handed to the superclass, even inside this subclass; outside it
		// every string group is.
		if (groupCode == 100 || !state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			return super.setGroup(groupCode, groupValue, state);
		} else {
			switch (groupCode) {
				// Inside this subclass group 3 carries the name, applied through setName so name
				// change listeners fire when it differs.
				case 3:   setName(groupValue); return true;
				case 300: description = groupValue; return true;
				// Returning false reports the group as not handled by this object.
				default: return false;
			}
		}
	}

	@Override
	public boolean setGroup(final short groupCode, final short groupValue, @NotNull final DxfReadState state) {
		if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
				case 70: this.modelDocVersion = groupValue; return true;
				// Group 290 arrives as a short; any nonzero value, e.g. 1 or -1, counts as true.
				case 290: this.standard = (groupValue != 0); return true;
				default: return false;
			}
		} else {
			return super.setGroup(groupCode, groupValue, state);
		}
	}

	@Override
	public boolean setGroup(final short groupCode, final int groupValue, @NotNull final DxfReadState state) {
		if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			if (groupCode == 90) {
				this.unknownInt = groupValue;
				return true;
			}
			return false;
		} else {
			return super.setGroup(groupCode, groupValue, state);
		}
	}

	/**
	 * This method writes the content of this AutoCAD object to DXF.<br>
	 * <br>
	 * Developer note: This method may be safely overwritten in an inherited class,
	 * but only if <i>also</i> the method <code>{@link #setGroup(short, String, de.torrino.ac.io.dxf.DxfReadState)}</code>
	 * is overwritten so that all groups which are written in the overwritten
	 * method may be read back in again. I.e.
	 * for each group code <i>x</i> written
	 * the overwritten <code>setGroup(short, ...)</code> must return <code>true</code>,
	 * delegate the handling to the same method of the superclass or handle it.
	 * Otherwise, if not all groups written out by this AutoCAD object can be read back in,
	 * the DXF file produced is not valid.
	 *
	 * @param dxfWriter the DXF writer
	 * @throws AcException implementation dependent
	 */
	@Override
	public void write(@NotNull final ExtendedDxfWriter dxfWriter) throws AcException {
		// false skips the main class subclass marker in the preamble, so only this class's marker
		// follows it.
		writePreamble(dxfWriter, false);

		writeSubclassMarker(dxfWriter, AUTOCAD_CLASS_NAME);
		dxfWriter.writeInt16(70, modelDocVersion);
		dxfWriter.write(3, getName());
		dxfWriter.write(290, standard);
		// For older versions 300 and 90 are not written, so description and unknownInt are lost in
		// such files.
		if (dxfWriter.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2018)) {
			dxfWriter.write(300, description);
			dxfWriter.writeInt32(90, unknownInt);
		}
	}

	/**
	 * Returns one counter per runtime class, level and group code, stored in the read state so the
	 * count survives across separate setGroup calls during one read.
	 */
	@NotNull
	protected Counter counter4Group(@NotNull final DxfReadState state, final int level, final int groupCode) {
		// Example key: "class de.torrino.ac.db.X:tab=3:grp=40". A different level gives a separate
		// count.
		final String key = String.format("%s:tab=%d:grp=%d", this.getClass(), level, groupCode);
		final Counter ref = state.getTemporaryData(key, Counter.class);
		// The first lookup for a key finds nothing, so a fresh counter is created and stored for
		// later calls.
		if (ref == null) {
			final Counter newCnt = new SimpleCounter();
			state.setTemporaryData(key, newCnt);
			return newCnt;
		} else {
			return ref;
		}
	}

	/**
	 * The ordinal of each constant is the value written to and read from DXF group 90, so the
	 * constant order must not change.
	 */
	public enum TextAlignment {
		Left, Center, Right;

		@NotNull
		public static final Indexable<TextAlignment> VALUES = Indexable.viewArray(TextAlignment.values());

		@Nullable
		public static TextAlignment fromInternal(final int value) {
			return Enums.getEnumFromOrdinal(VALUES, value);
		}

		@NotNull
		public static TextAlignment fromInternal(final int value, @NotNull final TextAlignment defaultValue) {
			return Enums.getEnumFromOrdinal(VALUES, value, defaultValue);
		}
	}
	/**
	 * Inner class, so it can use counter4Group and checkSameDrawing of the enclosing style.
	 */
	public class ViewLabel implements DxfIOInterface {
		@NotNull private AcTextStyle textStyle;
		@NotNull private AcColor textColor;
		private double textHeight;
		@NotNull private AcSectionViewStyle.AttachmentPoint textPosition;
		private double distanceFromView;
		@NotNull private TextAlignment textAlignment;
		@NotNull private String labelContent;

		/**
		 * Defaults: the drawing's default text style, by-layer color, height 5.0, above the view
		 * at distance 15.0, centered, with field placeholders in the label text.
		 */
		protected ViewLabel(@NotNull final Drawing drawing) {
			this.textStyle = drawing.getDefaultTextStyle();
			this.textColor = AcColor.BYLAYER_COLOR;
			this.textHeight = 5.0;
			this.textPosition = AcSectionViewStyle.AttachmentPoint.AboveView;
			this.distanceFromView = 15.0;
			this.textAlignment = TextAlignment.Center;
			this.labelContent = "%<\\AcVar ViewSectionStartId>%-%<\\AcVar ViewSectionEndId>% (%<\\AcVar ViewScale \\f \"%sn\">%)";
		}

		/**
		 * Copies references, so both labels share the same text style object.
		 */
		protected ViewLabel(@NotNull final ViewLabel source) {
			this.textStyle = source.textStyle;
			this.textColor = source.textColor;
			this.textHeight = source.textHeight;
			this.textPosition = source.textPosition;
			this.distanceFromView = source.distanceFromView;
			this.textAlignment = source.textAlignment;
			this.labelContent = source.labelContent;
		}

		protected void deepCopyFrom(@NotNull final ViewLabel source, @NotNull final CloneContext context) {
			// The text style is not copied here; a listener on the source style's handle swaps in
			// the cloned style once the clone context creates it.
			context.addCloneListener(source.textStyle.getHandle(), CloneContext.CloneCreation.SharedCreate, (original, copy) -> {
				textStyle = Types.notNull(copy.getObjectAs(AcTextStyle.class), textStyle);
			});
			this.textColor = source.textColor;
			this.textHeight = source.textHeight;
			this.textPosition = source.textPosition;
			this.distanceFromView = source.distanceFromView;
			this.textAlignment = source.textAlignment;
			this.labelContent = source.labelContent;
		}

		@NotNull
		public AcTextStyle getTextStyle() {
			return textStyle;
		}

		public void setTextStyle(@NotNull final AcTextStyle textStyle) {
			// Rejects a text style from another drawing before storing it.
			checkSameDrawing(textStyle);
			this.textStyle = textStyle;
		}

		@NotNull
		public AcColor getTextColor() {
			return textColor;
		}

		public void setTextColor(@NotNull final AcColor textColor) {
			this.textColor = textColor;
		}

		public double getTextHeight() {
			return textHeight;
		}

		public void setTextHeight(final double textHeight) {
			this.textHeight = textHeight;
		}

		@NotNull
		public AcSectionViewStyle.AttachmentPoint getTextPosition() {
			return textPosition;
		}

		public void setTextPosition(@NotNull final AcSectionViewStyle.AttachmentPoint textPosition) {
			this.textPosition = textPosition;
		}

		public double getDistanceFromView() {
			return distanceFromView;
		}

		public void setDistanceFromView(final double distanceFromView) {
			this.distanceFromView = distanceFromView;
		}

		@NotNull
		public String getLabelContent() {
			return labelContent;
		}

		public void setLabelContent(@NotNull final String labelContent) {
			this.labelContent = labelContent;
		}

		@NotNull
		public TextAlignment getTextAlignment() {
			return textAlignment;
		}

		public void setTextAlignment(@NotNull final TextAlignment textAlignment) {
			this.textAlignment = textAlignment;
		}

		@Override
		public boolean setGroup(final short groupCode, final double groupValue, @NotNull final DxfReadState state) {
			switch (groupCode) {
				case 40:
					// Counts code 40 per read: the first value is the text height, the second the
					// distance from the view, e.g. 5.0 then 15.0; a third falls through and
					// returns false.
					switch (counter4Group(state, 3, groupCode).add1()) {
						case 1: textHeight = groupValue; return true;
						case 2: distanceFromView = groupValue; return true;
						default: break;
					}
				default: break;
			}
			return false;
		}

		@Override
		public boolean setGroup(final short groupCode, final short groupValue, @NotNull final DxfReadState state) {
			switch (groupCode) {
				// Group 62 sets the color from an index, replacing any true color read before.
				case 62: textColor = AcColor.fromIndex(groupValue); return true;
				default: break;
			}
			return false;
		}

		@Override
		public boolean setGroup(final short groupCode, final int groupValue, @NotNull final DxfReadState state) {
			switch (groupCode) {
				case 90:
					switch (counter4Group(state, 3, groupCode).add1()) {
						// First 90 is the text position, second the alignment; an ordinal that
						// cannot be mapped keeps the current value as fallback.
						case 1: textPosition = AcSectionViewStyle.AttachmentPoint.fromInternal(groupValue, textPosition); return true;
						case 2: textAlignment = TextAlignment.fromInternal(groupValue, textAlignment); return true;
						default: return false;
					}
				// Group 420 adds a true color value while keeping the best matching index of the
				// current color.
				case 420: textColor = AcColor.getAcColor(textColor.getBestMatchingColorIndex(), groupValue, 0, null); return true;
				default: break;
			}
			return false;
		}

		@Override
		public boolean setGroup(final short groupCode, final long groupValue, @NotNull final DxfReadState state) {
			return false;
		}

		@Override
		public boolean setGroup(final short groupCode, @NotNull final String groupValue, @NotNull final DxfReadState state) {
			switch (groupCode) {
				case 340: {
					// Group 340 is a text style handle resolved through the read state; when it
					// resolves to nothing the style stays unchanged, yet the group counts as
					// handled.
					final AcHandle handle = state.getHandle(AcHandle.parseHandle(groupValue));
					if (handle != null) {
						textStyle = Types.notNull(handle.getObjectAs(AcTextStyle.class), textStyle);
					}
					return true;
				}
				// Group 430 adds a color name to the current index and value.
				case 430: textColor = AcColor.getAcColor(textColor.getBestMatchingColorIndex(), textColor.getValue(), 0, groupValue); return true;
				case 300: labelContent = groupValue; return true;
				default: return false;
			}
		}

		@Override
		public boolean setGroup(final short groupCode, @NotNull final byte[] array, @NotNull final DxfReadState state) {
			return false;
		}

		@Override
		public boolean finishRead(@NotNull final DxfReadState state) {
			// Nothing is left to resolve after reading, so reading always succeeds.
			return true;
		}

		@Override
		public void prepareWrite(@NotNull final WritePreparator writePreparator) {

		}

		@Override
		public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
			// Order matters for reading back: height before distance for code 40, and position
			// before alignment for code 90, matching the counters in setGroup.
			writer.writeHandle(340, this.textStyle);
			writer.writeColor(62, 420, 430, this.textColor);
			writer.writeFloat(40, this.textHeight);
			// Enum ordinals are written; setGroup maps them back with fromInternal.
			writer.writeInt32(90, this.textPosition.ordinal());
			writer.writeFloat(40, this.distanceFromView);
			writer.writeInt32(90, this.textAlignment.ordinal());
			writer.write(300, this.labelContent);
		}

		/**
		 * Reports the referenced text style so handle collection includes it.
		 */
		void collectReferences(@NotNull final HandleCollector collector) {
			collector.add(this.textStyle);
		}
	}
}
