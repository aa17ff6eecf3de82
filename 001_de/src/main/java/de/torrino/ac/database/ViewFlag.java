/*
 * Viewport status flags, each tied to an i18n label key and to a bit operand that CodecRegistry
 * builds from its first constructor argument. The BitSetOperations methods delegate to that
 * operand, so each constant can be combined with a BitField or tested against one. fromValue turns
 * an int bitmask into an EnumFlags set. The static sets give the empty, full and default
 * combinations. defaultSet is built from defaultFlags, which it depends on during static
 * initialisation, so defaultFlags is declared above it.
 */
package de.torrino.ac.database;

import java.util.List;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.Collections2;
import unnamed.EnumFlags;

/**
* Flags for the given viewport
*/
public enum ViewFlag implements Labeled, BitSetOperations {
	/**
	 * The first argument runs from 0 to 20 in declaration order, the same as each constant's
	 * ordinal.
	 */
	Perspective(0, "valVIEWPORT_STATUS_FLAG_PERSPECTIVE"),
	FrontClipping(1, "valVIEWPORT_STATUS_FLAG_FRONTCLIPPING"),
	BackClipping(2, "valVIEWPORT_STATUS_FLAG_BACKCLIPPING"),
	UcsFollows(3, "valVIEWPORT_STATUS_FLAG_UCS_FOLLOW"),
	FrontClipNotAtEye(4, "valVIEWPORT_STATUS_FLAG_FRONTCLIP_NOT_AT_EYE"),
	UcsIconVisible(5, "valVIEWPORT_STATUS_FLAG_UCS_ICON_VISIBLE"),
	UcsIconAtOrigin(6, "valVIEWPORT_STATUS_FLAG_UCS_ICON_AT_ORIGIN"),
	FastZoom(7, "valVIEWPORT_STATUS_FLAG_FAST_ZOOM"),
	SnapMode(8, "valVIEWPORT_STATUS_FLAG_SNAP_MODE"),
	GridMode(9, "valVIEWPORT_STATUS_FLAG_GRID_MODE"),
	IsometricSnapStyle(10, "valVIEWPORT_STATUS_FLAG_ISOMETRIC_SNAP_STYLE"),
	HidePlotMode(11, "valVIEWPORT_STATUS_FLAG_HIDE_PLOT_MODE"),
	KIsoPairTop(12, "valVIEWPORT_STATUS_FLAG_KISO_PAIR_TOP"),
	KIsoPairRight(13, "valVIEWPORT_STATUS_FLAG_KISO_PAIR_RIGHT"),
	ZoomLocking(14, "valVIEWPORT_STATUS_FLAG_ZOOM_LOCKING"),
	CurrentAlways(15, "valVIEWPORT_STATUS_FLAG_CURRENTLY_ALWAYS"),
	NonRectangularClipping(16, "valVIEWPORT_STATUS_FLAG_NONRECT_CLIPPING"),
	ViewportTurnedOff(17, "valVIEWPORT_STATUS_FLAG_VIEWPORT_TURNED_OFF"),
	DisplayGridOutsideLimits(18, "valVIEWPORT_STATUS_FLAG_GRID_OUTSIDE_LIMITS"),
	AdpativeGridDisplay(19, "valVIEWPORT_STATUS_FLAG_ADAPTIVE_GRID_DISPLAY"),
	GridSubdivision(20, "valVIEWPORT_STATUS_FLAG_GRID_SUBDIVISION"),
	;

	private final BitSetOperations flagBits;

	private final String label;

	/**
	 * Only the operand built from the number is kept; the raw number itself is not stored.
	 */
	ViewFlag(int flagBits, String label) {
		this.flagBits = CodecRegistry.of(flagBits);
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	* No view flag set
	*/
	public static final EnumFlags<ViewFlag> none = EnumFlags.EMPTY_32.cast(ViewFlag.class);

	/**
	* All view flags set
	*/
	public static final EnumFlags<ViewFlag> all = EnumFlags.ofElementsInterned32(ViewFlag.values());

	/**
	* Default flags
	*/
	public static final List<ViewFlag> defaultFlags =
		Collections2.listOf(Perspective, FrontClipping, BackClipping, UcsFollows, FrontClipNotAtEye);

	/**
	* Default flags as a flag set
	*/
	public static final EnumFlags<ViewFlag> defaultSet = EnumFlags.ofIterable(defaultFlags);

	@Override
	public boolean isSubsetOf(BitField that) {
		return flagBits.isSubsetOf(that);
	}

	@Override
	public BitField and(BitField that) {
		return flagBits.and(that);
	}

	@Override
	public BitField or(BitField that) {
		return flagBits.or(that);
	}

	/**
	* Returns a set of view flags from the given bitmask
	*
	* @param value the bitmask
	* @return the view flag set
	*/
	public static EnumFlags<ViewFlag> fromValue(int value) {
		// Decoding is left entirely to EnumFlags.fromInt, whereas Mirror.fromValue returns
		// interned sets for known values first.
		return EnumFlags.fromInt(value, ViewFlag.class);
	}
}
