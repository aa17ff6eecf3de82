/*
 * Holds the per-scale geometry of a multileader annotation and moves it between three forms: a DWG
 * bit stream, a stacked DXF group reader, and deep copies made through a CloneContext. The outer
 * object keeps scale, plane and attachment settings, an optional TextContent and BlockContent, and
 * a list of LeaderNode objects; each node owns LeaderLine objects with vertices, break data and
 * optional per-line overrides. During DXF reading, the outer object sends plain groups to
 * whichever content is current, which is kept in the read state's temporary data. LeaderNode and
 * LeaderLine readers are pushed onto and popped off the read state's reader stack by brace marker
 * groups. Handles to styles, line types and blocks are filled in later by resolver or
 * clone-listener callbacks, so those fields can be null until those callbacks run.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.ModelBackReferenceLostRuntimeException;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcBlockReference;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.FormattedProtoTexts;
import de.torrino.ac.db.MText;
import de.torrino.ac.db.MultiLine;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.db.PropertyInfoProvider;
import de.torrino.ac.db.ProtoText;
import de.torrino.ac.db.ProtoTextProvider;
import de.torrino.ac.db.TextLayouter;
import de.torrino.ac.db.TransformationReadHelper;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.ExpandableDoubleIndexable;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.generics.util.IReference;
import de.torrino.geom.Angle;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Context data for multileaders.
 * <br><br>
 * Class name: <code>AcDbMLeaderObjectContextData</code>
 */
public class MLeaderContextData implements AnnotationScaleContextData.EntityRelatedData<MLeaderContextData>, StackedDxfIOInterface
{
	/**
	 * The class name: "<code>AcDbMLeaderObjectContextData</code>"
	 */
	public static final String AUTOCAD_CLASS_NAME = "AcDbMLeaderObjectContextData";

	/**
	 * The DXFRECORD name: "<code>ACDB_MLEADEROBJECTCONTEXTDATA_CLASS</code>"
	 */
	public static final String DXF_RECORD_NAME = "ACDB_MLEADEROBJECTCONTEXTDATA_CLASS";

	/** Marker for the start of leader data. */
	public static final String LEADER_DATA_START_MARKER = "LEADER{";
	/** Marker for the start of a leader line. */
	public static final String LEADER_LINE_START_MARKER = "LEADER_LINE{";

	/**
	 * Resource key prefix; each tag constant below appends a property name, so every property
	 * shown to the user gets its own localized label.
	 */
	static final String I18N_PREFIX = "ContextData:MLeaderAnnot:";

	static final String I18N_TAG_OVERALL_SCALE = I18N_PREFIX + "overallScale";
	static final String I18N_TAG_CONTENT_BASE_POINT = I18N_PREFIX + "contentBasePoint";
	static final String I18N_TAG_TEXT_HEIGHT = I18N_PREFIX + "textHeight";
	static final String I18N_TAG_ARROW_HEAD_SIZE = I18N_PREFIX + "arrowHeadSize";
	static final String I18N_TAG_LANDING_GAP = I18N_PREFIX + "landingGap";
	static final String I18N_TAG_LEFT_ATTACHMENT_TYPE = I18N_PREFIX + "leftAttachmentType";
	static final String I18N_TAG_RIGHT_ATTACHMENT_TYPE = I18N_PREFIX + "rightAttachmentType";
	static final String I18N_TAG_TEXT_ADJUSTMENT_TYPE = I18N_PREFIX + "textAdjustmentType";
	static final String I18N_TAG_CONTENT_ATTACHMENT_TYPE = I18N_PREFIX + "contentAttachmentType";
	static final String I18N_TAG_TEXT_CONTENT = I18N_PREFIX + "textContent";
	static final String I18N_TAG_BLOCK_CONTENT = I18N_PREFIX + "blockContent";
	static final String I18N_TAG_PLANE_ORIGIN = I18N_PREFIX + "planeOrigin";
	static final String I18N_TAG_PLANE_X_DIRECTION = I18N_PREFIX + "planeXDirection";
	static final String I18N_TAG_PLANE_Y_DIRECTION = I18N_PREFIX + "planeYDirection";
	static final String I18N_TAG_PLANE_NORMAL_REVERSED = I18N_PREFIX + "planeNormalReversed";
	static final String I18N_TAG_BOTTOM_TEXT_ATTACHMENT = I18N_PREFIX + "bottomTextAttachment";
	static final String I18N_TAG_TOP_TEXT_ATTACHMENT = I18N_PREFIX + "topTextAttachment";

	/**
	 * Keys for text content properties take this prefix with the property name appended directly,
	 * for example the prefix followed by textLabel; the resource bundle has to contain exactly
	 * these strings.
	 */
	static final String I18N_TXT_PREFIX = I18N_PREFIX + "TextContent";
	static final String I18N_TAG_TEXT_LABEL = I18N_TXT_PREFIX + "textLabel";
	static final String I18N_TAG_TEXT_NORMAL = I18N_TXT_PREFIX + "normal";
	static final String I18N_TAG_TEXT_STYLE = I18N_TXT_PREFIX + "textStyle";
	static final String I18N_TAG_TEXT_LOCATION = I18N_TXT_PREFIX + "location";
	static final String I18N_TAG_TEXT_DIRECTION = I18N_TXT_PREFIX + "direction";
	static final String I18N_TAG_TEXT_ROTATION = I18N_TXT_PREFIX + "rotation";
	static final String I18N_TAG_BOUNDARY_WIDTH = I18N_TXT_PREFIX + "boundaryWidth";
	static final String I18N_TAG_BOUNDARY_HEIGHT = I18N_TXT_PREFIX + "boundaryHeight";
	static final String I18N_TAG_LINE_SPACING_FACTOR = I18N_TXT_PREFIX + "lineSpacingFactor";
	static final String I18N_TAG_LINE_SPACING = I18N_TXT_PREFIX + "lineSpacing";
	static final String I18N_TAG_TEXT_COLOR = I18N_TXT_PREFIX + "textColor";
	static final String I18N_TAG_TEXT_JUSTIFICATION = I18N_TXT_PREFIX + "justification";
	static final String I18N_TAG_FLOW_DIRECTION = I18N_TXT_PREFIX + "flowDirection";
	static final String I18N_TAG_BACKGROUND_FILL_COLOR = I18N_TXT_PREFIX + "backgroundFillColor";
	static final String I18N_TAG_BACKGROUND_SCALE_FACTOR = I18N_TXT_PREFIX + "backgroundScaleFactor";
	static final String I18N_TAG_BACKGROUND_TRANSPARENCY = I18N_TXT_PREFIX + "backgroundTransparency";
	static final String I18N_TAG_BACKGROUND_FILL = I18N_TXT_PREFIX + "backgroundFill";
	static final String I18N_TAG_BACKGROUND_MASK_FILL = I18N_TXT_PREFIX + "backgroundMaskFill";
	static final String I18N_TAG_COLUMN_TYPE = I18N_TXT_PREFIX + "columnType";
	static final String I18N_TAG_AUTOMATIC_TEXT_HEIGHT = I18N_TXT_PREFIX + "automaticTextHeight";
	static final String I18N_TAG_TEXT_COLUMN_WIDTH = I18N_TXT_PREFIX + "textColumnWidth";
	static final String I18N_TAG_TEXT_COLUMN_GUTTER_WIDTH = I18N_TXT_PREFIX + "textColumnGutterWidth";
	static final String I18N_TAG_COLUMN_FLOW_REVERSED = I18N_TXT_PREFIX + "columnFlowReversed";
	static final String I18N_TAG_TEXT_COLUMN_HEIGHT = I18N_TXT_PREFIX + "textColumnHeight";
	static final String I18N_TAG_WORD_BREAK = I18N_TXT_PREFIX + "wordBreak";

	/**
	 * Block content keys; each one is this prefix plus the property name.
	 */
	static final String I18N_BLK_PREFIX = I18N_PREFIX + "Block:";
	static final String I18N_TAG_BLOCK_RECORD = I18N_BLK_PREFIX + "blockRecord";
	static final String I18N_TAG_BLOCK_NORMAL = I18N_BLK_PREFIX + "normal";
	static final String I18N_TAG_BLOCK_LOCATION = I18N_BLK_PREFIX + "location";
	static final String I18N_TAG_BLOCK_SCALING = I18N_BLK_PREFIX + "scaling";
	static final String I18N_TAG_BLOCK_ROTATION = I18N_BLK_PREFIX + "rotation";
	static final String I18N_TAG_BLOCK_COLOR = I18N_BLK_PREFIX + "blockColor";

	/**
	 * Leader keys are passed to I18n.format together with a node prefix and, for breaks, a break
	 * number counted from 1; see LeaderNode.collectProperties.
	 */
	static final String I18N_LDR_PREFIX = I18N_PREFIX + "Leader:";
	static final String I18N_TAG_LEADER_NODE = I18N_LDR_PREFIX + "leaderNode";
	static final String I18N_TAG_LEADER_LAST_POINT = I18N_LDR_PREFIX + "lastPoint";
	static final String I18N_TAG_LEADER_DOG_LEG_VECTOR = I18N_LDR_PREFIX + "dogLeg";
	static final String I18N_TAG_LEADER_BREAK_START = I18N_LDR_PREFIX + "breakStart";
	static final String I18N_TAG_LEADER_BREAK_END = I18N_LDR_PREFIX + "breakEnd";
	static final String I18N_TAG_LEADER_BRANCH_INDEX = I18N_LDR_PREFIX + "branchIndex";
	static final String I18N_TAG_LEADER_DOG_LEG_LENGTH = I18N_LDR_PREFIX + "dogLegLength";
	static final String I18N_TAG_LEADER_ATTACHMENT_DIRECTION = I18N_LDR_PREFIX + "sttachmentDirection";

	static {
		// Registers the bundle that holds the labels for the keys above when the class is loaded,
		// so the property lookups in this file can find them.
		I18n.addAppResourceBase("de.torrino.ac.db.context.AcContextResourceBundle");
	}

	/**
	 * Brace groups that frame the nested DXF blocks: 302 opens and 303 closes a leader node, and
	 * 304 opens and 305 closes a leader line. The readers use the same codes: the outer object
	 * pushes a LeaderNode on 302, a LeaderNode pushes a LeaderLine on 304, and each reader pops
	 * itself on its own closing code.
	 */
	private static final DxfGroup LEADER_DATA_START_GROUP = new DxfStringGroup((short) 302, LEADER_DATA_START_MARKER);
	private static final DxfGroup LEADER_DATA_END_GROUP = new DxfStringGroup((short) 303, "}");
	private static final DxfGroup LEADER_LINE_START_GROUP = new DxfStringGroup((short) 304, LEADER_LINE_START_MARKER);
	private static final DxfGroup LEADER_LINE_END_GROUP = new DxfStringGroup((short) 305, "}");

	/**
	 * Key of the temporary read data collecting the column heights of a text content.
	 */
	private static final String READ_KEY_COLUMN_HEIGHTS = "MLEADER_CONTEXT_DATA#columnHeigths";

	/**
	 * Back reference to the owning drawing. The inner TextContent reads it through getDrawing to
	 * get the default text style and the code page, and to detect that the drawing is gone.
	 */
	@NotNull
	private final IReference<Drawing> drawingRef;

	/**
	 * Overall scale. Only the drawing constructor sets it to 1; the other constructors copy it or
	 * read it.
	 */
	private double overallScale;
	@NotNull
	private IPoint3D contentBasePoint = IPoint3D.ZERO;
	/**
	 * Nominal text height. TextContent.getNominalHeight returns this outer value because the
	 * content has no height field of its own.
	 */
	private double textHeight;
	private double arrowHeadSize;
	private double landingGap;
	@NotNull
	private AcMLeader.TextAttachmentType leftAttachmentType = AcMLeader.TextAttachmentType.TopOfTopLine;
	@NotNull
	private AcMLeader.TextAttachmentType rightAttachmentType = AcMLeader.TextAttachmentType.TopOfTopLine;
	@NotNull
	private AcMLeader.TextAdjustmentType textAdjustmentType = AcMLeader.TextAdjustmentType.Left;
	@NotNull
	private AcMLeader.ContentAttachmentType contentAttachmentType = AcMLeader.ContentAttachmentType.ContentExtents;
	/**
	 * Optional content parts. A multileader may hold text, a block, both or neither, and every
	 * method here that uses them checks for null first.
	 */
	@Nullable
	private TextContent textContent;
	@Nullable
	private BlockContent blockContent;
	@NotNull
	private IPoint3D planeOrigin = IPoint3D.ZERO;
	@NotNull
	private IVector3D planeXDirection = IVector3D.X_AXIS;
	@NotNull
	private IVector3D planeYDirection = IVector3D.Y_AXIS;
	private boolean planeNormalReversed = false;

	// Only read for R2010 and newer
	@NotNull
	private AcMLeader.TextAttachmentType bottomTextAttachment = AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll;
	/**
	 * The top and bottom attachments are read from DWG only for R2010 and newer, and written to
	 * DXF only for 2010 and newer targets; in all other cases the initial values stay.
	 */
	@NotNull
	private AcMLeader.TextAttachmentType topTextAttachment = AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll;

	/**
	 * Leader nodes in file order. The list is a LinkedList after the drawing constructor, an
	 * ArrayList after a bit-stream read, and whatever Types.clone returns for copies, so callers
	 * should rely only on the List interface.
	 */
	@NotNull
	private List<LeaderNode> leaders;

	/**
	 * Creates a new instance and links it to a given Drawing.
	 *
	 * @param drawing the containing drawing. Must not be <code>null</code>!
	 */
	public MLeaderContextData(@NotNull Drawing drawing)
	{
		// Only the back reference and the scale are set here. Together with the field initializers
		// this gives an empty context with scale 1, no contents and no leaders.
		this.drawingRef = drawing.getDrawingBackReference();
		this.overallScale = 1;
		leaders = new LinkedList<>();
	}

	/**
	 * Creates a new instance and clones its data.
	 *
	 * @param sourceAnnot the multileader whose context data is cloned
	 */
	public MLeaderContextData(@NotNull AcMLeader sourceAnnot)
	{
		// Copies the context data of an existing multileader within its own drawing. The flat
		// clone context of that drawing drives the handle listeners inside the copied contents and
		// line overrides.
		drawingRef = sourceAnnot.getDrawing().getDrawingBackReference();
		CloneContext cloneContext = sourceAnnot.getDrawing().getFlatCloneContext();
		MLeaderContextData sourceContexData = sourceAnnot.getContextData();
		overallScale = sourceContexData.overallScale;
		// Points and vectors are taken through getCopy; enums and primitives are assigned
		// directly.
		contentBasePoint = sourceContexData.contentBasePoint.getCopy();
		textHeight = sourceContexData.textHeight;
		arrowHeadSize = sourceContexData.arrowHeadSize;
		landingGap = sourceContexData.landingGap;
		leftAttachmentType = sourceContexData.leftAttachmentType;
		rightAttachmentType = sourceContexData.rightAttachmentType;
		textAdjustmentType = sourceContexData.textAdjustmentType;
		contentAttachmentType = sourceContexData.contentAttachmentType;
		// A content is cloned only when it is present, so a missing text or block content stays
		// null in the copy.
		textContent = sourceContexData.textContent == null
			? null
			: new TextContent(sourceContexData.textContent, cloneContext);
		blockContent = sourceContexData.blockContent == null
			? null
			: new BlockContent(sourceContexData.blockContent, cloneContext);
		planeOrigin = sourceContexData.planeOrigin.getCopy();
		planeXDirection = sourceContexData.planeXDirection.getCopy();
		planeYDirection = sourceContexData.planeYDirection.getCopy();
		planeNormalReversed = sourceContexData.planeNormalReversed;
		bottomTextAttachment = sourceContexData.bottomTextAttachment;
		topTextAttachment = sourceContexData.topTextAttachment;
		// Each leader node is cloned through the same clone context, and the node in turn clones
		// its lines and their override data.
		leaders = Types.clone(sourceContexData.leaders, leaderNode -> new LeaderNode(leaderNode, cloneContext));
	}

	/**
	 * Reads data from a bitstream.
	 *
	 * @param drawing the containing drawing. Must not be <code>null</code>!
	 * @param in      the bit stream reader
	 * @throws IOException on errors during reading
	 */
	public MLeaderContextData(@NotNull Drawing drawing,
	                          @NotNull BitStreamReader in) throws IOException
	{
		// Field initializers run before this call. Any value the stream does not carry keeps its
		// default, such as the top and bottom text attachments for files older than R2010.
		drawingRef = drawing.getDrawingBackReference();
		readInternalDataFrom(in);
	}

	// Copy constructor.
	MLeaderContextData(@NotNull MLeaderContextData source,
	                   @NotNull CloneContext cloneContext)
	{
		// Deep copy used by getDeepCopy. Unlike the AcMLeader constructor, the new object belongs
		// to the clone context's target drawing, so its handle-based fields are filled in by clone
		// listeners.
		drawingRef = cloneContext.getTargetDrawing().getDrawingBackReference();
		overallScale = source.overallScale;
		contentBasePoint = source.contentBasePoint.getCopy();
		textHeight = source.textHeight;
		arrowHeadSize = source.arrowHeadSize;
		landingGap = source.landingGap;
		leftAttachmentType = source.leftAttachmentType;
		rightAttachmentType = source.rightAttachmentType;
		textAdjustmentType = source.textAdjustmentType;
		contentAttachmentType = source.contentAttachmentType;
		textContent = source.textContent == null
			? null
			: new TextContent(source.textContent, cloneContext);
		blockContent = source.blockContent == null
			? null
			: new BlockContent(source.blockContent, cloneContext);
		planeOrigin = source.planeOrigin.getCopy();
		planeXDirection = source.planeXDirection.getCopy();
		planeYDirection = source.planeYDirection.getCopy();
		planeNormalReversed = source.planeNormalReversed;
		bottomTextAttachment = source.bottomTextAttachment;
		topTextAttachment = source.topTextAttachment;
		leaders = Types.clone(source.leaders, leaderNode -> new LeaderNode(leaderNode, cloneContext));
	}

	/**
	 * Hands the collector every object this context data refers to: the block record of the block
	 * content, the text style of the text content, and the line types held in the leader lines'
	 * override data.
	 */
	@Override
	public void collectReferences(@NotNull AcHandledObject.HandleCollector hc)
	{
		if (blockContent != null) {
			blockContent.collectReferences(hc);
		}
		if (textContent != null) {
			textContent.collectReferences(hc);
		}
		leaders.forEach(leaderNode -> leaderNode.collectReferences(hc));
	}

	/**
	 * Reads the DWG layout in a fixed order: leader count and nodes, then scale, base point, text
	 * height, arrow size and landing gap, then four attachment codes. Next come the two content
	 * flags, each followed by its content, then the plane, and for R2010 and newer the top and
	 * then the bottom attachment. One misplaced read shifts every value after it.
	 */
	public void readInternalDataFrom(@NotNull BitStreamReader in) throws IOException
	{
		final int leaderCount = in.readBitLong();
		// Replaces any existing leaders. A leader count of zero leaves an empty list.
		leaders = new ArrayList<>();
		for (int i = 0; i < leaderCount; ++i) {
			LeaderNode ln = new LeaderNode(in);
			leaders.add(ln);
		}
		overallScale = in.readBitDouble();
		contentBasePoint = in.readBitPoint3D();
		textHeight = in.readBitDouble();
		arrowHeadSize = in.readBitDouble();
		landingGap = in.readBitDouble();
		// fromInternal falls back to the field's current value, which here is still its
		// initializer, when the stored code is not recognised.
		leftAttachmentType = AcMLeader.TextAttachmentType.fromInternal(in.readBitShort(), leftAttachmentType);
		rightAttachmentType = AcMLeader.TextAttachmentType.fromInternal(in.readBitShort(), rightAttachmentType);
		textAdjustmentType = AcMLeader.TextAdjustmentType.fromInternal(in.readBitShort(), textAdjustmentType);
		contentAttachmentType = AcMLeader.ContentAttachmentType.fromInternal(in.readBitShort(), contentAttachmentType);
		// A flag bit comes before each optional content. When the flag is false the field is not
		// touched, so a newly constructed object keeps null.
		if (in.readBool()) {
			textContent = new TextContent(in);
		}
		if (in.readBool()) {
			blockContent = new BlockContent(in);
		}
		planeOrigin = in.readBitPoint3D();
		planeXDirection = in.readBitVector3D();
		planeYDirection = in.readBitVector3D();
		planeNormalReversed = in.readBool();

		if (in.isR2010AndNewer()) {
			// Top is read before bottom here, while write emits bottom (272) before top (273).
			topTextAttachment = AcMLeader.TextAttachmentType.fromInternal(in.readBitShort(), topTextAttachment);
			bottomTextAttachment = AcMLeader.TextAttachmentType.fromInternal(in.readBitShort(), bottomTextAttachment);
		}
	}

	/**
	 * There is nothing to merge when a pushed LeaderNode finishes, because the node was already
	 * added to leaders when it was pushed.
	 */
	@Override
	public void childPopped(@NotNull DxfReadState readState,
	                        @NotNull StackedDxfIOInterface finished)
	{
		// Do nothing
	}

	/**
	 * Double groups go to the current content first. Group 110 is the exception: it closes the
	 * content and is then handled here as the X coordinate of the plane origin. For example, after
	 * groups 12/22/32 have set the text location, a following 110 clears the current content and
	 * sets the X of planeOrigin.
	 */
	@Override
	public boolean setGroup(short groupCode, double value,
	                        @NotNull DxfReadState readState)
	{
		DxfReadInterface currentContent = getCurrentContent(readState);
		if (currentContent != null) {
			if (groupCode != 110) {
				return currentContent.setGroup(groupCode, value, readState);
			}

			// Group 110 terminates the current content
			setCurrentContent(readState, null);
		}

		// Each set of three codes updates one point or vector through CoordHelper.set, which
		// receives the group code together with the value.
		switch (groupCode) {
			case 10:
			case 20:
			case 30:
				contentBasePoint = CoordHelper.set(contentBasePoint, groupCode, value);
				break;
			case 40:
				overallScale = value;
				break;
			case 41:
				textHeight = value;
				break;
			case 110:
			case 120:
			case 130:
				planeOrigin = CoordHelper.set(planeOrigin, groupCode, value);
				break;
			case 111:
			case 121:
			case 131:
				planeXDirection = CoordHelper.set(planeXDirection, groupCode, value);
				break;
			case 112:
			case 122:
			case 132:
				planeYDirection = CoordHelper.set(planeYDirection, groupCode, value);
				break;
			case 140:
				arrowHeadSize = value;
				break;
			case 145:
				landingGap = value;
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Temporary-data key under which the read state holds the content that is currently receiving
	 * groups. All setGroup overloads and the two static helpers below share it.
	 */
	private static final String KEY_CONTENT = "LACD.content";

	/**
	 * Passing null removes the key instead of storing null under it.
	 */
	private static void setCurrentContent(@NotNull DxfReadState rs, @Nullable DxfReadInterface content)
	{
		if (content == null) {
			rs.removeTemporaryData(KEY_CONTENT);
		} else {
			rs.setTemporaryData(KEY_CONTENT, content);
		}
	}

	/**
	 * The cast relies on setCurrentContent being the only writer of this key, and it stores
	 * DxfReadInterface values only.
	 */
	private static DxfReadInterface getCurrentContent(@NotNull DxfReadState rs)
	{
		return (DxfReadInterface) rs.getTemporaryData(KEY_CONTENT);
	}

	/**
	 * Codes 290 and 296 are checked before any forwarding, so they switch content even while
	 * another content is current. A non-zero value creates a new content, assigns it to the field
	 * and makes it current; zero clears the current content. All other short groups go to the
	 * current content when there is one, and otherwise to the inner switch.
	 */
	@Override
	public boolean setGroup(short groupCode, short value,
	                        @NotNull DxfReadState readState)
	{
		switch (groupCode) {
			case 290:
				if (value != 0) {
					textContent = new TextContent();
					setCurrentContent(readState, textContent);
				} else {
					setCurrentContent(readState, null);
				}
				break;
			case 296:
				if (value != 0) {
					blockContent = new BlockContent((AcBlockRecord) null);
					setCurrentContent(readState, blockContent);
				} else {
					setCurrentContent(readState, null);
				}
				break;
			default: {
				DxfReadInterface currentContent = getCurrentContent(readState);
				if (currentContent != null) {
					return currentContent.setGroup(groupCode, value, readState);
				}
				switch (groupCode) {
					case 174:
						// Unknown codes fall back to the same values the field initializers use.
						leftAttachmentType = AcMLeader.TextAttachmentType.fromInternal(value, AcMLeader.TextAttachmentType.TopOfTopLine);
						break;
					case 175:
						rightAttachmentType = AcMLeader.TextAttachmentType.fromInternal(value, AcMLeader.TextAttachmentType.TopOfTopLine);
						break;
					case 176:
						textAdjustmentType = AcMLeader.TextAdjustmentType.fromInternal(value, AcMLeader.TextAdjustmentType.Left);
						break;
					case 177:
						contentAttachmentType = AcMLeader.ContentAttachmentType.fromInternal(value, AcMLeader.ContentAttachmentType.ContentExtents);
						break;
					case 272:
						bottomTextAttachment = AcMLeader.TextAttachmentType.fromInternal(value, AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll);
						break;
					case 273:
						topTextAttachment = AcMLeader.TextAttachmentType.fromInternal(value, AcMLeader.TextAttachmentType.CenterOfTextUnderlineAll);
						break;
					case 297:
						// Any non-zero value counts as true.
						planeNormalReversed = (value != 0);
						break;
					default:
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * String groups reach this object only when no content is current. Code 301 with a closing
	 * brace pops this reader off the stack. Code 302 with the leader start marker, compared after
	 * trimming and ignoring case, creates a LeaderNode, appends it to leaders and pushes it, so
	 * the following groups go to that node until its own 303 brace.
	 */
	@Override
	public boolean setGroup(short groupCode, @NotNull String value,
	                        @NotNull DxfReadState readState)
	{
		DxfReadInterface currentContent = getCurrentContent(readState);
		if (currentContent != null) {
			return currentContent.setGroup(groupCode, value, readState);
		}
		switch (groupCode) {
			case 301: {
				if ("}".equals(value.trim())) {
					StackedIOHelper.popActiveReader(readState);
					return true;
				}
				break;
			}

			case 302: {
				if (LEADER_DATA_START_MARKER.equalsIgnoreCase(value.trim())) {
					LeaderNode newNode = new LeaderNode();
					leaders.add(newNode);
					StackedIOHelper.pushActiveReader(readState, newNode);
					return true;
				}
				break;
			}

			default:
				break;
		}
		return false;
	}

	/**
	 * Int groups have no meaning at this level and are only passed on to the current content; the
	 * long and binary overloads below work the same way.
	 */
	@Override
	public boolean setGroup(short groupCode, int value,
	                        @NotNull DxfReadState readState)
	{
		DxfReadInterface currentContent = getCurrentContent(readState);
		if (currentContent != null) {
			return currentContent.setGroup(groupCode, value, readState);
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, long value,
	                        @NotNull DxfReadState readState)
	{
		DxfReadInterface currentContent = getCurrentContent(readState);
		if (currentContent != null) {
			return currentContent.setGroup(groupCode, value, readState);
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull byte[] value,
	                        @NotNull DxfReadState readState)
	{
		DxfReadInterface currentContent = getCurrentContent(readState);
		if (currentContent != null) {
			return currentContent.setGroup(groupCode, value, readState);
		}
		return false;
	}

	/**
	 * Finishes both contents. The result is false if either one reports a failure, for example a
	 * block content whose group-47 values did not form a valid matrix.
	 */
	@Override
	public boolean finishRead(@NotNull DxfReadState readState)
	{
		boolean ok = true;
		if (textContent != null) {
			ok = textContent.finishRead(readState);
		}
		// The &= keeps a false result that came from the text content.
		if (blockContent != null) {
			ok &= blockContent.finishRead(readState);
		}
		return ok;
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator preparator)
	{
		// Do nothing
	}

	/**
	 * Writes in the order the reader expects. The 290 and 296 flags come just before their
	 * contents, so the reader switches the current content at the right point. The plane origin's
	 * 110 follows the contents, so on reading it closes the last open content before the leader
	 * blocks begin.
	 */
	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException
	{
		writer.writeFloat(40, overallScale);
		writer.write(10, contentBasePoint);
		writer.writeFloat(41, textHeight);
		writer.writeFloat(140, arrowHeadSize);
		writer.writeFloat(145, landingGap);
		writer.writeInt16(174, leftAttachmentType.ordinal());
		writer.writeInt16(175, rightAttachmentType.ordinal());
		writer.writeInt16(176, textAdjustmentType.ordinal());
		writer.writeInt16(177, contentAttachmentType.ordinal());
		if (textContent != null) {
			writer.write(290, true);
			textContent.write(writer);
		} else {
			writer.write(290, false);
		}
		if (blockContent != null) {
			writer.write(296, true);
			blockContent.write(writer);
		} else {
			writer.write(296, false);
		}
		writer.write(110, planeOrigin);
		writer.write(111, planeXDirection);
		writer.write(112, planeYDirection);
		writer.write(297, planeNormalReversed);
		// Each leader node writes its own brace-framed block after the plane, so the reader sees
		// the 302 marker only after no content is current.
		for (LeaderNode leaderNode : leaders) {
			leaderNode.write(writer);
		}
		// Top and bottom text attachments are written only for 2010 and newer target versions.
		if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
			writer.writeInt16(272, bottomTextAttachment.ordinal());
			writer.writeInt16(273, topTextAttachment.ordinal());
		}
	}

	/**
	 * Reports each property together with the DXF group codes it maps to. The two contents are
	 * reported as nested providers, and only when present.
	 */
	@Override
	public void collectProperties(@NotNull Consumer<PropertyInfo> propInfColl)
	{
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_OVERALL_SCALE, overallScale, new int[] { 40 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_CONTENT_BASE_POINT, contentBasePoint, new int[] { 10, 20, 30 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_HEIGHT, textHeight, new int[] { 41 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_ARROW_HEAD_SIZE, arrowHeadSize, new int[] { 140 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_LANDING_GAP, landingGap, new int[] { 145 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_LEFT_ATTACHMENT_TYPE, leftAttachmentType, new int[] { 174 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_RIGHT_ATTACHMENT_TYPE, rightAttachmentType, new int[] { 175 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_ADJUSTMENT_TYPE, textAdjustmentType, new int[] { 176 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_CONTENT_ATTACHMENT_TYPE, contentAttachmentType, new int[] { 177 }));
		if (textContent != null) {
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_CONTENT, textContent, textContent));
		}
		if (blockContent != null) {
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_CONTENT, blockContent, blockContent));
		}
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_PLANE_ORIGIN, planeOrigin, new int[] { 110, 120, 130 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_PLANE_X_DIRECTION, planeXDirection, new int[] { 111, 121, 131 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_PLANE_Y_DIRECTION, planeYDirection, new int[] { 112, 122, 132 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_PLANE_NORMAL_REVERSED, planeNormalReversed, 297));
		for (LeaderNode leaderNode : leaders) {
			// leader nodes currently add no properties here
		}
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BOTTOM_TEXT_ATTACHMENT, bottomTextAttachment, new int[] { 272 }));
		propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TOP_TEXT_ATTACHMENT, topTextAttachment, new int[] { 273 }));
	}

	/**
	 * Creates an independent copy bound to the clone context's target drawing.
	 */
	@Override
	@NotNull
	public MLeaderContextData getDeepCopy(@NotNull CloneContext cloneContext)
	{
		return new MLeaderContextData(this, cloneContext);
	}

	// ------------------------------------------------------------------------

	/**
	 * Possible flags for a specialized leader line.
	 * Can be combined using an {@link EnumBitMask} instance.
	 */
	public enum LeaderLineOverrideFlags implements BitFlag
	{
		/**
		 * Each constant wraps the bit flag at its index: Type uses index 0 and ArrowHeadBlock uses
		 * index 5, so all six fit into the 32-bit mask used by fromInternal.
		 */
		Type(0),
		Color(1),
		LineType(2),
		LineWeight(3),
		ArrowHeadSize(4),
		ArrowHeadBlock(5);

		@NotNull
		private final BitFlag flag;

		LeaderLineOverrideFlags(int n)
		{
			flag = SimpleBitFlag.get(n);
		}

		/**
		 * The mask operations delegate to the wrapped SimpleBitFlag.
		 */
		@Override
		public boolean isSetIn(@NotNull BitMask mask)
		{
			return flag.isSetIn(mask);
		}

		@NotNull
		@Override
		public BitMask setIn(@NotNull BitMask mask)
		{
			return flag.setIn(mask);
		}

		@NotNull
		@Override
		public BitMask clearIn(@NotNull BitMask mask)
		{
			return flag.clearIn(mask);
		}

		/**
		 * No override
		 */
		@NotNull
		public static final EnumBitMask<LeaderLineOverrideFlags> NONE =
				EnumBitMask.NONE32.cast(LeaderLineOverrideFlags.class);

		/**
		 * A convenience method for converting an integer value coming from an Autocad file.
		 *
		 * @param n the integer representation of the overrides.
		 * @return a new EnumBitMask
		 */
		@NotNull
		public static EnumBitMask<LeaderLineOverrideFlags> fromInternal(int n)
		{
			// Turns a stored integer, either DXF group 93 or the DWG override field, into a typed
			// mask.
			return EnumBitMask.get32(n, LeaderLineOverrideFlags.class);
		}
	}

	/**
	 * Pair of points marking one break along a leader. Both points start at the origin when the
	 * break is created empty and are then filled coordinate by coordinate during DXF reading.
	 */
	public static class Break
	{
		/**
		 * Copies a break for Types.clone; null is passed through unchanged.
		 */
		public static final Function1<Break, Break> CLONER = t -> (t != null) ? new Break(t) : null;

		@NotNull
		private IPoint3D start;
		@NotNull
		private IPoint3D end;

		Break()
		{
			start = IPoint3D.ZERO;
			end = IPoint3D.ZERO;
		}

		public Break(@NotNull IPoint3D start, @NotNull IPoint3D end)
		{
			this.start = start.getCopy();
			this.end = end.getCopy();
		}

		public Break(@NotNull Break source)
		{
			start = source.start.getCopy();
			end = source.end.getCopy();
		}

		/**
		 * Reads start and then end, in DWG order.
		 */
		Break(@NotNull BitStreamReader in) throws IOException
		{
			start = in.readBitPoint3D();
			end = in.readBitPoint3D();
		}

		@NotNull
		public IPoint3D getStart()
		{
			return start;
		}

		@NotNull
		public IPoint3D getEnd()
		{
			return end;
		}
	}

	// ------------------------------------------------------------------------

	public static class BreakData
	{
		/**
		 * Group of breaks tagged with an index. During DXF reading, group 90 in a LeaderLine
		 * creates one entry, and the 11/12 groups that follow fill its breaks.
		 */
		public static final Function1<BreakData, BreakData> CLONER =
				t -> (t != null) ? new BreakData(t) : null;

		private int index;
		private final List<Break> breaks;

		BreakData(int index)
		{
			this.index = index;
			this.breaks = new LinkedList<>();
		}

		BreakData(@NotNull BreakData source)
		{
			index = source.index;
			breaks = Types.clone(source.breaks, Break.CLONER);
		}

		/**
		 * DWG order: index, break count, then that many breaks.
		 */
		BreakData(@NotNull BitStreamReader in) throws IOException
		{
			index = in.readBitLong();
			int n = in.readBitLong();
			breaks = new ArrayList<>();
			for (int i = 0; i < n; ++i) {
				breaks.add(new Break(in));
			}
		}

		public int getIndex()
		{
			return index;
		}

		/**
		 * Returns the live list, so a caller's changes alter this entry.
		 */
		public List<Break> getBreaks()
		{
			return breaks;
		}
	}

	// ------------------------------------------------------------------------

	public static class LeaderLine implements StackedDxfIOInterface
	{
		/**
		 * Per-line values that replace the multileader's own settings. A value takes effect only
		 * when its LeaderLineOverrideFlags bit is set in overrideFlags. The plain setters store a
		 * value without touching the flags, while the override methods store the value and set the
		 * flag.
		 */
		public static class OverrideData
		{
			@NotNull
			private AcMLeader.LeaderType leaderType;
			@NotNull
			private AcColor color = AcColor.BYLAYER_COLOR;
			/**
			 * Null until a handle resolves. When the LineType flag is set and this is null,
			 * LeaderLine.getLineType falls back to the drawing's default line type.
			 */
			private AcLineType lineType;
			private short lineWeight;
			private double arrowHeadSize;

			@Nullable
			private AcHandle arrowBlockHandle;
			@NotNull
			private EnumBitMask<LeaderLineOverrideFlags> overrideFlags;

			public OverrideData()
			{
				leaderType = AcMLeader.LeaderType.Straight;
				overrideFlags = LeaderLineOverrideFlags.NONE;
			}

			/**
			 * Plain values are copied at once. The line type and arrow block are assigned later by
			 * clone listeners, once the clone context has produced their shared counterparts, and
			 * stay null until then.
			 */
			public OverrideData(@NotNull OverrideData source,
			                    @NotNull CloneContext cloneContext)
			{
				leaderType = source.leaderType;
				color = source.color;
				if (source.lineType != null) {
					cloneContext.addCloneListener(source.lineType.getHandle(),
							CloneContext.CloneCreation.SharedCreate,
							(h, o) -> lineType = o.getObjectAs(AcLineType.class));
				}
				lineWeight = source.lineWeight;
				arrowHeadSize = source.arrowHeadSize;
				if (source.arrowBlockHandle != null) {
					cloneContext.addCloneListener(source.arrowBlockHandle,
							CloneContext.CloneCreation.SharedCreate,
							(h, handle) -> arrowBlockHandle = handle);
				}
				overrideFlags = source.overrideFlags;
			}

			/**
			 * DWG order: leader type, color, line type handle, line weight, arrow size, arrow
			 * block handle, flags. Both handles are resolved later by the callbacks registered
			 * here.
			 */
			OverrideData(@NotNull BitStreamReader in) throws IOException
			{
				leaderType = AcMLeader.LeaderType.fromInternal(in.readBitShort(), AcMLeader.LeaderType.Straight);
				color = in.readCmColor();
				in.readHandleAndAddResolver(handle -> lineType = handle.getObjectAs(AcLineType.class));
				// The line weight is read as a long and narrowed to short.
				lineWeight = (short) in.readBitLong();
				arrowHeadSize = in.readBitDouble();
				in.readHandleAndAddResolver(handle -> arrowBlockHandle = handle);
				overrideFlags = LeaderLineOverrideFlags.fromInternal(in.readBitLong());
			}

			/**
			 * Only the line type is reported here.
			 */
			void collectReferences(@NotNull AcHandledObject.HandleCollector hc)
			{
				hc.add(lineType);
			}

			@NotNull
			public AcMLeader.LeaderType getLeaderType()
			{
				return leaderType;
			}

			public void setLeaderType(@NotNull AcMLeader.LeaderType leaderType)
			{
				this.leaderType = leaderType;
			}

			/**
			 * Each override method stores the value and sets the matching flag, so the line's
			 * getters start returning it. For example, overrideColor makes LeaderLine.getColor
			 * return that color instead of the leader's effective color.
			 */
			public void overrideLeaderType(@NotNull AcMLeader.LeaderType leaderType)
			{
				setLeaderType(leaderType);
				setOverrideFlag(LeaderLineOverrideFlags.Type);
			}

			@NotNull
			public AcColor getColor()
			{
				return color;
			}

			public void setColor(@NotNull AcColor color)
			{
				this.color = color;
			}

			public void overrideColor(@NotNull AcColor color)
			{
				setColor(color);
				setOverrideFlag(LeaderLineOverrideFlags.Color);
			}

			public AcLineType getLineType()
			{
				return lineType;
			}

			public void setLineType(@NotNull AcLineType lineType)
			{
				this.lineType = lineType;
			}

			public void overrideLineType(@NotNull AcLineType lineType)
			{
				setLineType(lineType);
				setOverrideFlag(LeaderLineOverrideFlags.LineType);
			}

			public short getLineWeight()
			{
				return lineWeight;
			}

			public void setLineWeight(short lineWeight)
			{
				this.lineWeight = lineWeight;
			}

			public void overrideLineWeight(short lineWeight)
			{
				setLineWeight(lineWeight);
				setOverrideFlag(LeaderLineOverrideFlags.LineWeight);
			}

			public double getArrowHeadSize()
			{
				return arrowHeadSize;
			}

			public void setArrowHeadSize(double arrowHeadSize)
			{
				this.arrowHeadSize = arrowHeadSize;
			}

			public void overrideArrowHeadSize(double arrowHeadSize)
			{
				setArrowHeadSize(arrowHeadSize);
				setOverrideFlag(LeaderLineOverrideFlags.ArrowHeadSize);
			}

			@Nullable
			public AcHandle getArrowHeadBlockHandle()
			{
				return arrowBlockHandle;
			}

			public void setArrowHeadBlockHandle(@Nullable AcHandle arrowHeadBlockHandle)
			{
				this.arrowBlockHandle = arrowHeadBlockHandle;
			}

			public void overrideArrowHeadBlockHandle(@Nullable AcHandle arrowHeadBlockHandle)
			{
				setArrowHeadBlockHandle(arrowHeadBlockHandle);
				setOverrideFlag(LeaderLineOverrideFlags.ArrowHeadBlock);
			}

			@NotNull
			public EnumBitMask<LeaderLineOverrideFlags> getOverrideFlags()
			{
				return overrideFlags;
			}

			public void setOverrideFlags(@NotNull EnumBitMask<LeaderLineOverrideFlags> overrideFlags)
			{
				this.overrideFlags = overrideFlags;
			}

			/**
			 * set and clear return a mask that is then stored back through setOverrideFlags.
			 */
			public void setOverrideFlag(@NotNull LeaderLineOverrideFlags f)
			{
				setOverrideFlags(getOverrideFlags().set(f));
			}

			public void clearOverrideFlag(@NotNull LeaderLineOverrideFlags f)
			{
				setOverrideFlags(getOverrideFlags().clear(f));
			}
		}

		// --------------------------------------------------------------------------------------------------------------------

		@NotNull
		private final List<IPoint3D> vertices;
		/**
		 * Null for a line created empty until group 90 arrives, and null in a copy of such a line;
		 * a bit-stream read always creates a list. Callers of getBreakPoints must handle null.
		 */
		private List<BreakData> breakPoints;
		private int index;

		/**
		 * Created lazily by requireOverride. Null means the line uses the multileader's settings
		 * for every value.
		 */
		private OverrideData overrideData;

		/**
		 * Empty line as pushed by LeaderNode on a LEADER_LINE marker; vertices and break data are
		 * added as their groups arrive.
		 */
		public LeaderLine()
		{
			vertices = new LinkedList<>();
		}

		LeaderLine(@NotNull LeaderLine source,
		           @NotNull CloneContext cloneContext)
		{
			// The vertex list is copied through Types.copy, break data entries are cloned one by
			// one, and override data is cloned only when present.
			vertices = Types.copy(source.vertices);
			if (source.breakPoints != null) {
				breakPoints = Types.clone(source.breakPoints, BreakData.CLONER);
			}
			index = source.index;
			if (source.overrideData != null) {
				overrideData = new OverrideData(source.overrideData, cloneContext);
			}
		}

		/**
		 * DWG order: vertex count and vertices, break data count and entries, index, and for R2010
		 * and newer the override data. Older streams leave overrideData null, so those lines use
		 * the multileader's settings.
		 */
		public LeaderLine(@NotNull BitStreamReader in) throws IOException
		{
			int n = in.readBitLong();
			vertices = new ArrayList<>();
			for (int i = 0; i < n; ++i) {
				vertices.add(in.readBitPoint3D());
			}
			n = in.readBitLong();
			breakPoints = new ArrayList<>();
			for (int i = 0; i < n; ++i) {
				breakPoints.add(new BreakData(in));
			}
			index = in.readBitLong();
			if (in.isR2010AndNewer()) {
				overrideData = new OverrideData(in);
			}
		}

		void collectReferences(@NotNull AcHandledObject.HandleCollector hc)
		{
			if (overrideData != null) {
				overrideData.collectReferences(hc);
			}
		}

		// Returns the original or the overriden value
		@NotNull
		public AcMLeader.LeaderType getLeaderType(@NotNull AcMLeader leader)
		{
			// The override wins only when override data exists and its Type flag is set; otherwise
			// the multileader's effective leader type is used. A stored override type without its
			// flag is ignored.
			return overrideData != null &&
			       overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.Type) ?
					overrideData.leaderType :
					leader.getEffectiveLeaderType();
		}

		/**
		 * The setters on the line always go through requireOverride and set the flag, so a call
		 * creates override data when there is none.
		 */
		public void setLeaderType(@NotNull AcMLeader.LeaderType leaderType)
		{
			requireOverride().overrideLeaderType(leaderType);
		}

		// Returns the original or the overriden value
		@NotNull
		public AcColor getColor(@NotNull AcMLeader leader)
		{
			return overrideData != null &&
			       overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.Color) ?
					overrideData.color :
					leader.getEffectiveLeaderColor();
		}

		public void setColor(@NotNull AcColor color)
		{
			requireOverride().overrideColor(color);
		}

		// Returns the original or the overriden value
		public AcLineType getLineType(@NotNull AcMLeader leader)
		{
			// There are three cases. With the flag set and a line type stored, that type is
			// returned. With the flag set but no resolved type, the drawing's default line type is
			// returned. Without the flag, the multileader's effective line type is returned.
			return overrideData != null &&
			       overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.LineType) ?
					(overrideData.lineType == null ?
							leader.getDrawing().getDefaultLineType() :
							overrideData.lineType) :
					leader.getEffectiveLeaderLineType();
		}

		public void setLineType(@NotNull AcLineType lineType)
		{
			requireOverride().overrideLineType(lineType);
		}

		// Returns the original or the overriden value
		public short getLineWeight(@NotNull AcMLeader leader)
		{
			return overrideData != null &&
			       overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.LineWeight) ?
					overrideData.lineWeight :
					leader.getEffectiveLeaderLineWeight();
		}

		public void setLineWeight(short lineWeight)
		{
			requireOverride().overrideLineWeight(lineWeight);
		}

		// Returns the original or the overriden value
		public double getArrowHeadSize(@NotNull AcMLeader leader)
		{
			return overrideData != null &&
			       overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.ArrowHeadSize) ?
					overrideData.arrowHeadSize :
					leader.getEffectiveLeaderArrowHeadSize();
		}

		public void setArrowHeadSize(double arrowHeadSize)
		{
			requireOverride().overrideArrowHeadSize(arrowHeadSize);
		}

		// Returns the original or the overriden value
		@Nullable
		public AcHandle getArrowHeadBlockHandle(@NotNull AcMLeader leader)
		{
			return overrideData != null &&
			       overrideData.overrideFlags.isSet(LeaderLineOverrideFlags.ArrowHeadBlock) ?
					overrideData.arrowBlockHandle :
					leader.getEffectiveLeaderArrowHeadBlockHandle();
		}

		public void setArrowHeadBlockHandle(@Nullable AcHandle handle)
		{
			requireOverride().overrideArrowHeadBlockHandle(handle);
		}

		/**
		 * Turns the effective arrow block handle into a block through AcBlock.asBlock, which
		 * receives null when no handle is set.
		 */
		@Nullable
		public AcBlock getArrowHeadBlock(@NotNull AcMLeader leader)
		{
			return AcBlock.asBlock(getArrowHeadBlockHandle(leader));
		}

		@Nullable
		public OverrideData getOverrideData()
		{
			return overrideData;
		}

		/**
		 * Lazily creates override data with a Straight leader type and no flags, so creating it
		 * changes no effective value.
		 */
		@NotNull
		public OverrideData requireOverride()
		{
			if (overrideData == null) {
				overrideData = new OverrideData();
			}
			return overrideData;
		}

		@Override
		public void childPopped(@NotNull DxfReadState readState,
		                        @NotNull StackedDxfIOInterface finished)
		{
			// Do nothing
		}

		/**
		 * Vertices arrive as 10 and then 20 and 30. Each 10 appends a new point with only X set,
		 * and 20 or 30 replace Y or Z of the last point. Break coordinates use 11/21/31 for the
		 * start and 12/22/32 for the end, told apart by the code modulo 10, and each 11 opens a
		 * new break in the last entry. For example, 90, 11, 21, 31, 12, 22, 32 gives one entry
		 * holding one complete break.
		 */
		@Override
		public boolean setGroup(short groupCode, double value,
		                        @NotNull DxfReadState readState)
		{
			switch (groupCode) {
				case 10:
					vertices.add(new ImmutablePoint3D(value, 0.0, 0.0));
					return true;

				case 11:
				case 12:
				case 21:
				case 22:
				case 31:
				case 32: {
					// Break groups need an entry opened by group 90; without one, reading stops
					// with an AcInternalException. A break coordinate other than 11 that arrives
					// before any 11 in the entry finds no break and fails on the list index.
					int pos = (breakPoints != null ? breakPoints.size() : 0);
					if (pos == 0) {
						throw new AcInternalException("Bad order of groups!");
					}
					BreakData bp = breakPoints.get(pos - 1);
					if (groupCode == 11) {
						bp.breaks.add(new Break());
					}
					pos = bp.breaks.size();
					Break currentBreak = bp.breaks.get(pos - 1);
					if ((groupCode % 10) == 1) {
						currentBreak.start = CoordHelper.set(currentBreak.start, groupCode, value);
					} else {
						currentBreak.end = CoordHelper.set(currentBreak.end, groupCode, value);
					}
					return true;
				}

				// Y or Z with no vertex read yet is rejected the same way.
				case 20:
				case 30: {
					int pos = vertices.size();
					if (pos == 0) {
						throw new AcInternalException("Bad order of groups!");
					}
					vertices.set(pos - 1,
							CoordHelper.set(vertices.get(pos - 1), groupCode, value));
					return true;
				}

				case 40:
					// Stored in the override data without setting the ArrowHeadSize flag; the
					// flags come from group 93.
					requireOverride().arrowHeadSize = value;
					break;
				default:
					return false;
			}
			return true;
		}

		@Override
		public boolean setGroup(short groupCode, short value,
		                        @NotNull DxfReadState readState)
		{
			// Codes 170 and 171 store the leader type and the line weight in override data,
			// creating it if needed. Like the other override groups, they show through the getters
			// only once group 93 has set the matching flags.
			switch (groupCode) {
				// leader type override
				case 170:
					requireOverride().leaderType = AcMLeader.LeaderType.fromInternal(value, AcMLeader.LeaderType.Straight);
					return true;

				// line weight override
				case 171:
					requireOverride().lineWeight = value;
					return true;

				default:
					return false;
			}
		}

		@Override
		public boolean setGroup(short groupCode, int value,
		                        @NotNull DxfReadState readState)
		{
			// Code 90 starts a new break data entry with its index and creates the list on first
			// use. Code 91 sets the line's index, and 92 and 93 fill the override color and the
			// override flags.
			switch (groupCode) {
				// starts a new break data entry with the given index
				case 90:
					if (breakPoints == null) {
						breakPoints = new LinkedList<>();
					}
					breakPoints.add(new BreakData(value));
					return true;

				case 91:
					index = value;
					return true;

				// color override
				case 92:
					// BYLAYER is passed as the fallback color.
					requireOverride().color = AcColor.fromShortcut(value, AcColor.BYLAYER_COLOR);
					return true;

				// override flags
				case 93:
					requireOverride().overrideFlags = LeaderLineOverrideFlags.fromInternal(value);
					return true;

				default:
					return false;
			}
		}

		@Override
		public boolean setGroup(short groupCode, long value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull String value,
		                        @NotNull DxfReadState readState)
		{
			// Code 305 with a closing brace pops this line; other 305 values are accepted without
			// popping. Code 340 looks the line type up at once through the read state and is
			// ignored when no handle object is found. Code 341 registers a resolver, so the arrow
			// block handle is filled in later.
			switch (groupCode) {
				// end of the leader line block
				case 305:
					if ("}".equals(value.trim())) {
						StackedIOHelper.popActiveReader(readState);
					}
					return true;

				// line type override
				case 340: {
					AcHandle ho = readState.getHandle(AcHandle.parseHandle(value));
					if (ho != null) {
						requireOverride().lineType = ho.getObjectAs(AcLineType.class);
					}
					return true;
				}

				// arrow head block override
				case 341:
					readState.addHandleResolver(AcHandle.parseHandle(value),
							handle -> requireOverride().arrowBlockHandle = handle);
					return true;

				default:
					return false;
			}
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull byte[] value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public boolean finishRead(@NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public void prepareWrite(@NotNull WritePreparator preparator)
		{
			// Do nothing
		}

		/**
		 * Writes the line wrapped in LEADER_LINE braces: the vertices as group 10, each break data
		 * entry as its index in 90 followed by 11/12 pairs, and then the index in 91.
		 */
		@Override
		public void write(@NotNull ExtendedDxfWriter writer) throws AcException
		{
			writer.write(LEADER_LINE_START_GROUP);
			for (IPoint3D vertex : vertices) {
				writer.write(10, vertex);
			}
			if (breakPoints != null) {
				for (BreakData breakPoint : breakPoints) {
					writer.writeInt32(90, breakPoint.index);
					for (Break aBreak : breakPoint.breaks) {
						writer.write(11, aBreak.start);
						writer.write(12, aBreak.end);
					}
				}
			}
			writer.writeInt32(91, index);

			// Overrides are written only for 2013 and newer targets, and only the values whose
			// flag is set, followed by the flag mask in 93. requireOverride here also gives a line
			// without overrides an override data object that has no flags.
			if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
				OverrideData data = requireOverride();
				if (!data.overrideFlags.isEmpty()) {
					if (data.overrideFlags.isSet(LeaderLineOverrideFlags.Type)) {
						writer.writeInt16(170, data.leaderType.ordinal());
					}
					if (data.overrideFlags.isSet(LeaderLineOverrideFlags.Color)) {
						writer.writeInt32(92, data.color.getShortcut());
					}
					if (data.overrideFlags.isSet(LeaderLineOverrideFlags.LineType)) {
						writer.writeHandle(340, data.lineType);
					}
					if (data.overrideFlags.isSet(LeaderLineOverrideFlags.LineWeight)) {
						writer.writeInt16(171, data.lineWeight);
					}
					if (data.overrideFlags.isSet(LeaderLineOverrideFlags.ArrowHeadSize)) {
						writer.writeFloat(40, data.arrowHeadSize);
					}
					if (data.overrideFlags.isSet(LeaderLineOverrideFlags.ArrowHeadBlock)) {
						writer.write(341, data.arrowBlockHandle);
					}
					writer.write(93, data.overrideFlags);
				}
			}

			writer.write(LEADER_LINE_END_GROUP);
		}

		/**
		 * Live list; changes made through it alter the line directly.
		 */
		@NotNull
		public List<IPoint3D> getVertices()
		{
			return vertices;
		}

		public List<BreakData> getBreakPoints()
		{
			return breakPoints;
		}

		public int getIndex()
		{
			return index;
		}

		public int getVertexCount()
		{
			return vertices.size();
		}

		public boolean hasVertices()
		{
			return !vertices.isEmpty();
		}
	}

	// --------------------------------------------------------------------------------------------------------------------

	public static class LeaderNode implements StackedDxfIOInterface
	{
		/**
		 * These flags record whether lastLeaderLinePoint and dogLegVector hold real values;
		 * collectProperties reports those two values only when their flag is set.
		 */
		private boolean lastLeaderLinePointSet;
		private boolean dogLegVectorSet;

		@NotNull
		private IPoint3D lastLeaderLinePoint = IPoint3D.ZERO;
		@NotNull
		private IVector3D dogLegVector = IVector3D.ZERO;
		@NotNull
		private List<Break> breaks;
		private int leaderBranchIndex;
		private double dogLegLength;
		@NotNull
		private List<LeaderLine> lines;
		// Only read for R2010 and newer
		@NotNull
		private AcMLeader.AttachmentDirection attachmentDirection;

		/**
		 * Empty node as pushed by the outer reader on a LEADER{ marker; the attachment direction
		 * starts as Horizontal.
		 */
		public LeaderNode()
		{
			breaks = new LinkedList<>();
			lines = new LinkedList<>();
			attachmentDirection = AcMLeader.AttachmentDirection.Horizontal;
		}

		/**
		 * DWG order: the two set flags, last point, dog-leg vector, breaks, branch index, dog-leg
		 * length, lines, and for R2010 and newer the attachment direction. Older streams get
		 * Horizontal.
		 */
		public LeaderNode(@NotNull BitStreamReader in) throws IOException
		{
			lastLeaderLinePointSet = in.readBool();
			dogLegVectorSet = in.readBool();
			lastLeaderLinePoint = in.readBitPoint3D();
			dogLegVector = in.readBitVector3D();
			int n = in.readBitLong();
			breaks = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				breaks.add(new Break(in));
			}
			leaderBranchIndex = in.readBitLong();
			dogLegLength = in.readBitDouble();
			n = in.readBitLong();
			lines = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				lines.add(new LeaderLine(in));
			}
			if (in.isR2010AndNewer()) {
				attachmentDirection = AcMLeader.AttachmentDirection.fromInternal(in.readBitShort(), AcMLeader.AttachmentDirection.Horizontal);
			} else {
				attachmentDirection = AcMLeader.AttachmentDirection.Horizontal;
			}
		}

		public LeaderNode(@NotNull LeaderNode source,
		                  @NotNull CloneContext cloneContext)
		{
			lastLeaderLinePointSet = source.lastLeaderLinePointSet;
			dogLegVectorSet = source.dogLegVectorSet;
			lastLeaderLinePoint = source.lastLeaderLinePoint.getCopy();
			dogLegVector = source.dogLegVector.getCopy();
			leaderBranchIndex = source.leaderBranchIndex;
			dogLegLength = source.dogLegLength;
			breaks = Types.clone(source.breaks, Break.CLONER);
			// Lines are cloned through the context so their override handles are filled in for the
			// target drawing; null entries stay null.
			lines = Types.clone(source.lines, ll -> ll != null ? new LeaderLine(ll, cloneContext) : null);
			attachmentDirection = source.attachmentDirection;
		}

		void collectReferences(@NotNull AcHandledObject.HandleCollector hc)
		{
			lines.forEach(leaderLine -> leaderLine.collectReferences(hc));
		}

		@Override
		public void childPopped(@NotNull DxfReadState readState,
		                        @NotNull StackedDxfIOInterface finished)
		{
			// Do nothing
		}

		/**
		 * Codes 10/20/30 set the last leader line point and 11/21/31 the dog-leg vector. Breaks
		 * use 12/22/32 for the start and 13/23/33 for the end, so even codes are starts and odd
		 * codes are ends. Each 12 appends a new break and then falls through to set its X, so 12,
		 * 22, 32, 13, 23, 33 gives one break. A break coordinate before any 12 finds no break and
		 * fails on the list index.
		 */
		@Override
		public boolean setGroup(short groupCode, double value,
		                        @NotNull DxfReadState readState)
		{
			switch (groupCode) {
				case 10:
				case 20:
				case 30:
					lastLeaderLinePoint = CoordHelper.set(lastLeaderLinePoint, groupCode, value);
					return true;

				case 11:
				case 21:
				case 31:
					dogLegVector = CoordHelper.set(dogLegVector, groupCode, value);
					return true;

				case 12:
					breaks.add(new Break());
					// Fall through to add data!
				case 13: // break start (even) and end (odd) coordinates
				case 22:
				case 23:
				case 32:
				case 33: {
					int pos = breaks.size();
					Break currentBreak = breaks.get(pos - 1);
					if (groupCode % 2 == 0) {
						currentBreak.start = CoordHelper.set(currentBreak.start, groupCode, value);
					} else {
						currentBreak.end = CoordHelper.set(currentBreak.end, groupCode, value);
					}
					return true;
				}
				case 40:
					dogLegLength = value;
					return true;
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, short value,
		                        @NotNull DxfReadState readState)
		{
			// Code 271 sets the attachment direction, falling back to Horizontal. Codes 290 and
			// 291 set the two flags, and any non-zero value means true. These do not collide with
			// the outer object's 290 because this node is the active reader while its groups
			// arrive.
			switch (groupCode) {
				case 271:
					attachmentDirection = AcMLeader.AttachmentDirection.fromInternal(value, AcMLeader.AttachmentDirection.Horizontal);
					return true;

				case 290:
					lastLeaderLinePointSet = value != 0;
					return true;

				case 291:
					dogLegVectorSet = value != 0;
					return true;
				default:
					break;
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, int value,
		                        @NotNull DxfReadState readState)
		{
			switch (groupCode) {
				case 90:
					leaderBranchIndex = value;
					return true;
				default:
					return false;
			}
		}

		@Override
		public boolean setGroup(short groupCode, long value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull String value,
		                        @NotNull DxfReadState readState)
		{
			// Code 303 with a closing brace ends this node by popping it. Code 304 with the line
			// start marker appends a new LeaderLine and pushes it, so the following groups fill
			// that line until its 305 brace.
			switch (groupCode) {
				case 303:
					if ("}".equals(value.trim())) {
						StackedIOHelper.popActiveReader(readState);
						return true;
					}
					break;

				case 304:
					if (LEADER_LINE_START_MARKER.equalsIgnoreCase(value.trim())) {
						LeaderLine line = new LeaderLine();
						lines.add(line);
						StackedIOHelper.pushActiveReader(readState, line);
						return true;
					}
					break;
				default:
					break;
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull byte[] value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public boolean finishRead(@NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public void prepareWrite(@NotNull WritePreparator preparator)
		{
			// Do nothing
		}

		/**
		 * Mirrors the reader inside LEADER{ braces: the set flags, last point, dog-leg vector,
		 * break pairs as 12 and 13, branch index, dog-leg length, and each line in its own braces,
		 * plus the attachment direction for 2010 and newer.
		 */
		@Override
		public void write(@NotNull ExtendedDxfWriter writer) throws AcException
		{
			writer.write(LEADER_DATA_START_GROUP);

			writer.write(290, lastLeaderLinePointSet);
			writer.write(291, dogLegVectorSet);
			writer.write(10, lastLeaderLinePoint);
			writer.write(11, dogLegVector);
			for (Break aBreak : breaks) {
				writer.write(12, aBreak.start);
				writer.write(13, aBreak.end);
			}
			writer.writeInt32(90, leaderBranchIndex);
			writer.writeFloat(40, dogLegLength);
			for (LeaderLine line : lines) {
				line.write(writer);
			}
			if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
				writer.writeInt16(271, attachmentDirection.ordinal());
			}

			writer.write(LEADER_DATA_END_GROUP);
		}

		/**
		 * Reports the node's properties under labels formatted with a prefix built from
		 * leaderNumber. Breaks are numbered from 1, so the second break gets the number 2.
		 */
		public void collectProperties(int leaderNumber, @NotNull Consumer<PropertyInfo> propInfColl)
		{
			String prefix = I18n.format(I18N_TAG_LEADER_NODE, leaderNumber);
			if (lastLeaderLinePointSet) {
				propInfColl.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_LEADER_LAST_POINT, prefix), lastLeaderLinePoint, new int[] { 10, 20, 30 }));
			}
			if (dogLegVectorSet) {
				propInfColl.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_LEADER_DOG_LEG_VECTOR, prefix), dogLegVector, new int[] { 11, 21, 31 }));
			}
			for (int i = 0; i < breaks.size(); ++i) {
				Break aBreak = breaks.get(i);
				propInfColl.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_LEADER_BREAK_START, prefix, i + 1), aBreak.start, new int[] { 12, 22, 32 }));
				propInfColl.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_LEADER_BREAK_END, prefix, i + 1), aBreak.end, new int[] { 13, 23, 33 }));
			}
			propInfColl.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_LEADER_BRANCH_INDEX, prefix), leaderBranchIndex, new int[] { 90 }));
			propInfColl.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_LEADER_DOG_LEG_LENGTH, prefix), dogLegLength, new int[] { 40 }));
			propInfColl.accept(ObjectPropertyInfo.getDirect(I18n.format(I18N_TAG_LEADER_ATTACHMENT_DIRECTION, prefix), attachmentDirection, new int[] { 271 }));
		}

		@NotNull
		public List<Break> getBreaks()
		{
			return breaks;
		}

		@NotNull
		public List<LeaderLine> getLines()
		{
			return lines;
		}

		public boolean isLastLeaderLinePointSet()
		{
			return lastLeaderLinePointSet;
		}

		public void setLastLeaderLinePointSet(boolean lastLeaderLinePointSet)
		{
			this.lastLeaderLinePointSet = lastLeaderLinePointSet;
		}

		public boolean isDogLegVectorSet()
		{
			return dogLegVectorSet;
		}

		public void setDogLegVectorSet(boolean dogLegVectorSet)
		{
			this.dogLegVectorSet = dogLegVectorSet;
		}

		@NotNull
		public IPoint3D getLastLeaderLinePoint()
		{
			return lastLeaderLinePoint;
		}

		/**
		 * Stores the point as given without changing the matching set flag; callers set that flag
		 * separately through setLastLeaderLinePointSet.
		 */
		public void setLastLeaderLinePoint(@NotNull IPoint3D lastLeaderLinePoint)
		{
			this.lastLeaderLinePoint = lastLeaderLinePoint;
		}

		@NotNull
		public IVector3D getDogLegVector()
		{
			return dogLegVector;
		}

		public void setDogLegVector(@NotNull IVector3D dogLegVector)
		{
			this.dogLegVector = dogLegVector;
		}

		public int getLeaderBranchIndex()
		{
			return leaderBranchIndex;
		}

		public void setLeaderBranchIndex(int leaderBranchIndex)
		{
			this.leaderBranchIndex = leaderBranchIndex;
		}

		public double getDogLegLength()
		{
			return dogLegLength;
		}

		public void setDogLegLength(double dogLegLength)
		{
			this.dogLegLength = dogLegLength;
		}

		@NotNull
		public AcMLeader.AttachmentDirection getAttachmentDirection()
		{
			return attachmentDirection;
		}

		public void setAttachmentDirection(@NotNull AcMLeader.AttachmentDirection attachmentDirection)
		{
			this.attachmentDirection = attachmentDirection;
		}
	}

	// --------------------------------------------------------------------------------------------------------------------

	public static class BlockContent implements Content
	{
		/**
		 * Null until a handle resolver or clone listener has run, and also null in a block content
		 * created for DXF reading.
		 */
		private AcBlockRecord blockRecord;
		@NotNull
		private IVector3D normal;
		@NotNull
		private IPoint3D location;
		@NotNull
		private IVector3D scaling;
		@NotNull
		private Angle rotation;
		@NotNull
		private AcColor blockColor;
		/**
		 * Matrix stored with the content. During DXF reading it is temporarily a
		 * TransformationReadHelper that collects the group-47 values.
		 */
		@NotNull
		private Transformation3D explicitTransformation;

		/**
		 * Defaults: Z-axis normal, origin location, default scale, no rotation, BYBLOCK color and
		 * the identity transformation.
		 */
		BlockContent(@Nullable AcBlockRecord record)
		{
			blockRecord = record;

			normal = IVector3D.Z_AXIS;
			location = IPoint3D.ZERO;
			scaling = IVector3D.DEFAULT_SCALE;
			rotation = Angle.ZERO_DEGREES;
			blockColor = AcColor.BYBLOCK_COLOR;
			explicitTransformation = Transformation3D.IDENTITY;
		}

		/**
		 * The geometry values are shared rather than copied, and only the transformation is
		 * copied. The block record is set by a clone listener once the cloned record exists.
		 */
		BlockContent(@NotNull BlockContent source, @NotNull CloneContext cloneContext)
		{
			if (source.blockRecord != null) {
				cloneContext.addCloneListener(source.blockRecord.getHandle(), CloneContext.CloneCreation.SharedCreate,
						(h, o) -> blockRecord = o.getObjectAs(AcBlockRecord.class)
				);
			}
			normal = source.normal;
			location = source.location;
			scaling = source.scaling;
			rotation = source.rotation;
			blockColor = source.blockColor;
			explicitTransformation = source.explicitTransformation.getCopy();
		}

		// Reads from a bit stream
		public BlockContent(@NotNull BitStreamReader in) throws IOException
		{
			// DWG order: block record handle, normal, location, scaling, rotation in radians,
			// color, then sixteen doubles forming the matrix. Java evaluates constructor arguments
			// from left to right, so the matrix is filled in stream order.
			in.readHandleAndAddResolver(handle -> blockRecord = handle.getObjectAs(AcBlockRecord.class));
			normal = in.readBitVector3D();
			location = in.readBitPoint3D();
			scaling = in.readBitVector3D();
			rotation = Angle.radians(in.readBitDouble());
			blockColor = in.readCmColor();
			explicitTransformation = new Matrix4X4(
					in.readBitDouble(), in.readBitDouble(), in.readBitDouble(), in.readBitDouble(),
					in.readBitDouble(), in.readBitDouble(), in.readBitDouble(), in.readBitDouble(),
					in.readBitDouble(), in.readBitDouble(), in.readBitDouble(), in.readBitDouble(),
					in.readBitDouble(), in.readBitDouble(), in.readBitDouble(), in.readBitDouble());
		}

		@Override
		public boolean setGroup(short groupCode, double value,
		                        @NotNull DxfReadState readState)
		{
			// Codes 14/24/34 set the normal, 15/25/35 the location, 16/26/36 the scaling, and 46
			// the rotation in radians. Each 47 adds one matrix value: the first one replaces the
			// transformation with a new TransformationReadHelper, later ones append to it, and the
			// result of addValue is returned.
			switch (groupCode) {
				case 14:
				case 24:
				case 34:
					normal = CoordHelper.set(normal, groupCode, value);
					return true;
				case 15:
				case 25:
				case 35:
					location = CoordHelper.set(location, groupCode, value);
					return true;
				case 16:
				case 26:
				case 36:
					scaling = CoordHelper.set(scaling, groupCode, value);
					return true;
				case 46:
					rotation = Angle.radians(value);
					return true;
				case 47:
					if (!(explicitTransformation instanceof TransformationReadHelper)) {
						explicitTransformation = new TransformationReadHelper();
					}
					return ((TransformationReadHelper) explicitTransformation).addValue(value);
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, short value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, int value,
		                        @NotNull DxfReadState readState)
		{
			switch (groupCode) {
				case 93:
					// The current color is the fallback for an unrecognised shortcut.
					blockColor = AcColor.fromShortcut(value, blockColor);
					return true;
				default:
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, long value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull String value,
		                        @NotNull DxfReadState readState)
		{
			switch (groupCode) {
				case 341: {
					// The block record is filled in by a resolver once the handle is known.
					readState.addHandleResolver(AcHandle.parseHandle(value), handle -> blockRecord = handle.getObjectAs(AcBlockRecord.class));
					return true;
				}
				default:
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull byte[] value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		/**
		 * When the collected group-47 values are not valid, this logs an error, resets the
		 * transformation to identity and returns false. A content that received no 47 group keeps
		 * its transformation and returns true.
		 */
		@Override
		public boolean finishRead(@NotNull DxfReadState readState)
		{
			if (explicitTransformation instanceof TransformationReadHelper) {
				TransformationReadHelper trh = (TransformationReadHelper) explicitTransformation;
				if (!trh.isValid()) {
					Debug.error("Not enough group codes with number %0", 47);
					explicitTransformation = Transformation3D.IDENTITY;
					return false;
				}
			}
			return true;
		}

		@Override
		public void prepareWrite(@NotNull WritePreparator preparator)
		{
			// Do nothing
		}

		/**
		 * The matrix components are written as repeated 47 groups, which is the form setGroup
		 * reads back.
		 */
		@Override
		public void write(@NotNull ExtendedDxfWriter writer) throws AcException
		{
			writer.writeHandle(341, blockRecord);
			writer.write(14, normal);
			writer.write(15, location);
			writer.write(16, scaling);

			writer.writeFloat(46, rotation.radians());
			writer.writeInt32(93, blockColor.getShortcut());
			for (double value : explicitTransformation.getComponents()) {
				writer.writeFloat(47, value);
			}
		}

		void collectReferences(@NotNull AcHandledObject.HandleCollector hc)
		{
			hc.add(blockRecord);
		}

		@Override
		public void collectProperties(@NotNull Consumer<PropertyInfo> propInfColl)
		{
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_RECORD, blockRecord, blockRecord, 341));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_NORMAL, normal, new int[] { 14, 24, 34 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_LOCATION, location, new int[] { 15, 25, 35 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_SCALING, scaling, new int[] { 16, 26, 36 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_ROTATION, rotation, new int[] { 46 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BLOCK_COLOR, blockColor, new int[] { 93 }));
		}

		@Override
		@NotNull
		public IVector3D getNormal()
		{
			return normal;
		}

		// Getters and setters

		public AcBlockRecord getBlockRecord()
		{
			return blockRecord;
		}

		public void setBlockRecord(@NotNull AcBlockRecord blockRecord)
		{
			this.blockRecord = blockRecord;
		}

		/**
		 * The geometry setters here store the result of getCopy; the TextContent setters keep the
		 * given object.
		 */
		public void setNormal(@NotNull IVector3D v)
		{
			this.normal = v.getCopy();
		}

		@NotNull
		public IPoint3D getLocation()
		{
			return location;
		}

		public void setLocation(@NotNull IPoint3D v)
		{
			this.location = v.getCopy();
		}

		@NotNull
		public IVector3D getScaling()
		{
			return scaling;
		}

		public void setScaling(@NotNull IVector3D v)
		{
			this.scaling = v.getCopy();
		}

		@NotNull
		public Angle getRotation()
		{
			return rotation;
		}

		public void setRotation(@NotNull Angle rotation)
		{
			this.rotation = rotation;
		}

		@NotNull
		public AcColor getBlockColor()
		{
			return blockColor;
		}

		public void setBlockColor(@NotNull AcColor blockColor)
		{
			this.blockColor = blockColor;
		}

		@NotNull
		public Transformation3D getExplicitTransformation()
		{
			return explicitTransformation;
		}

		public void setExplicitTransformation(@NotNull Transformation3D transformation)
		{
			this.explicitTransformation = transformation;
		}

		/**
		 * Updates the block's associated {@code explicitTransformation} to the typical transformation
		 * for block inserts.
		 * <pre>{@code bc.setExplicitTransformation(bc.getBlockInsertionTransformation());}</pre>
		 * For more details see {@link BlockContent#getBlockInsertionTransformation}.
		 * <br>
		 * Make sure to update the values this transformation is based on before updating this field.
		 */
		public void updateExplicitTransformation()
		{
			setExplicitTransformation(getBlockInsertionTransformation());
		}

		/**
		 * Returns a {@code Transformation3D} instance describing the transformation
		 * for inserting this block, built from scaling, rotation, normal and location.
		 *
		 * @return The transformation of this block reference (= insert).
		 * @see #updateExplicitTransformation()
		 */
		@NotNull
		public Transformation3D getBlockInsertionTransformation()
		{
			// Builds the matrix from the current scale components, rotation, normal and location
			// through the block reference helper; the stored explicitTransformation is not changed
			// here.
			return AcBlockReference.getBlockInsertionTransformation(
					scaling.getX(), scaling.getY(), scaling.getZ(),
					rotation,
					normal,
					location);
		}


		@Override
		public String toString()
		{
			// Shows the block name, or the localized block content label when no record is set.
			return blockRecord != null ? blockRecord.getName() : I18n.getString(I18N_TAG_BLOCK_CONTENT);
		}
	}

	// --------------------------------------------------------------------------------------------------------------------

	public interface Content extends DxfIOInterface, PropertyInfoProvider
	{
		/**
		 * Both content types expose their normal. They are also the targets the outer reader
		 * forwards groups to while they are current.
		 */
		@NotNull IVector3D getNormal();
	}

	// --------------------------------------------------------------------------------------------------------------------

	public class TextContent implements Content, MText
	{
		/**
		 * TextContent is not static: it reads the outer drawingRef for its drawing and the outer
		 * text height for getNominalHeight, so each instance belongs to one MLeaderContextData.
		 */
		@NotNull
		private String textLabel;
		@NotNull
		private IVector3D normal;
		@NotNull
		private AcTextStyle textStyle;
		@NotNull
		private IPoint3D location;
		@NotNull
		private IVector3D direction;
		@NotNull
		private Angle rotation;

		/**
		 * Also used as reference rectangle width.
		 */
		private double boundaryWidth;
		private double boundaryHeight;
		private double lineSpacingFactor;
		@NotNull
		private MultiLine.LineSpacing lineSpacing;
		/**
		 * Color of the text, also used as draw color.
		 */
		@NotNull
		private AcColor textColor;
		/**
		 * Text justification, defines the attachment position.
		 */
		@NotNull
		private AcMLeader.TextJustification justification;
		@NotNull
		private AcMText.FlowDirection flowDirection;
		@NotNull
		private AcColor backgroundFillColor;
		private double backgroundScaleFactor;
		private int backgroundTransparency;
		private boolean backgroundFill;
		private boolean backgroundMaskFill;

		/**
		 * Column settings of the same type as in MText context data; getColumnInfo hides them when
		 * the type is NoColumns.
		 */
		@NotNull
		private final MTextContextData.ColumnInfo columnInfo;
		private boolean wordBreak;

		/**
		 * Defaults for a content created during DXF reading. The text style comes from the
		 * drawing, so getDrawing must succeed at this point.
		 */
		TextContent()
		{
			textLabel = "";
			normal = IVector3D.Z_AXIS;
			textStyle = getDrawing().getDefaultTextStyle();
			location = IPoint3D.ZERO;
			direction = IVector3D.X_AXIS;
			rotation = Angle.ZERO_DEGREES;
			boundaryWidth = 0;
			boundaryHeight = 0;
			lineSpacingFactor = 1.0;
			lineSpacing = MultiLine.LineSpacing.AtLeast;
			textColor = AcColor.BYBLOCK_COLOR;
			justification = AcMLeader.TextJustification.Center;
			flowDirection = AcMText.FlowDirection.ByStyle;
			backgroundFillColor = AcColor.BYBLOCK_COLOR;
			backgroundScaleFactor = 1.0;
			backgroundTransparency = 0x1_00_00_00;

			// 291, 292
			backgroundFill = false;
			backgroundMaskFill = false;

			columnInfo = new MTextContextData.ColumnInfo(AcMText.ColumnType.NoColumns);

			// 295
			wordBreak = false;
		}

		/**
		 * Starts with the target drawing's default style and switches to the cloned style when the
		 * clone context creates it. If the cloned object is not a text style, the default stays
		 * and an error is logged. The other values are shared or copied as plain values, and the
		 * column info is copied.
		 */
		TextContent(@NotNull TextContent source, @NotNull CloneContext cloneContext)
		{
			textLabel = source.textLabel;
			normal = source.normal;
			textStyle = cloneContext.getTargetDrawing().getDefaultTextStyle();
			cloneContext.addCloneListener(source.textStyle.getHandle(), CloneContext.CloneCreation.SharedCreate,
					(h, o) -> {
						AcTextStyle s = o.getObjectAs(AcTextStyle.class);
						if (s != null) {
							textStyle = s;
						} else {
							Debug.error("Not a STYLE: %0", o.getObject());
						}
					}
			);
			location = source.location;
			direction = source.direction;
			rotation = source.rotation;
			boundaryWidth = source.boundaryWidth;
			boundaryHeight = source.boundaryHeight;
			lineSpacingFactor = source.lineSpacingFactor;
			lineSpacing = source.lineSpacing;
			textColor = source.textColor;
			justification = source.justification;
			flowDirection = source.flowDirection;
			backgroundFillColor = source.backgroundFillColor;
			backgroundScaleFactor = source.backgroundScaleFactor;
			backgroundTransparency = source.backgroundTransparency;
			backgroundFill = source.backgroundFill;
			backgroundMaskFill = source.backgroundMaskFill;
			columnInfo = new MTextContextData.ColumnInfo(source.columnInfo);
			wordBreak = source.wordBreak;
		}

		/**
		 * DWG order: label, normal, style handle, location, direction, rotation, boundary size,
		 * line spacing factor and kind, color and justification. Then flow direction, background
		 * color, scale, transparency and two fill flags, then column type, auto height, column and
		 * gutter widths, reversed flag, the column heights, and finally word break.
		 */
		public TextContent(@NotNull BitStreamReader in) throws IOException
		{
			textLabel = in.readVariableText();
			normal = in.readBitVector3D();

			// The default style is set first, so the field is never null when the handle does not
			// resolve to a text style.
			textStyle = getDrawing().getDefaultTextStyle();
			in.readHandleAndAddResolver(handle -> {
				AcTextStyle s = handle.getObjectAs(AcTextStyle.class);
				if (s != null) {
					textStyle = s;
				}
			});

			location = in.readBitPoint3D();
			direction = in.readBitVector3D();
			rotation = Angle.radians(in.readBitDouble());
			boundaryWidth = in.readBitDouble();
			boundaryHeight = in.readBitDouble();
			lineSpacingFactor = in.readBitDouble();
			lineSpacing = MultiLine.LineSpacing.fromInternal(in.readBitShort(), MultiLine.LineSpacing.AtLeast);
			textColor = in.readCmColor();
			justification = AcMLeader.TextJustification.fromInternal(in.readBitShort(), AcMLeader.TextJustification.Center);

			// Unknown flow direction codes fall back to LeftToRight here, while a content created
			// for DXF reading starts as ByStyle.
			flowDirection = AcMText.FlowDirection.fromInternal(in.readBitShort(), AcMText.FlowDirection.LeftToRight);
			backgroundFillColor = in.readCmColor();
			backgroundScaleFactor = in.readBitDouble();
			backgroundTransparency = in.readBitLong();
			backgroundFill = in.readBool();
			backgroundMaskFill = in.readBool();

			columnInfo = new MTextContextData.ColumnInfo(AcMText.ColumnType.fromInternal(in.readBitShort(), AcMText.ColumnType.NoColumns));
			columnInfo.setAutoHeight(in.readBool());
			columnInfo.setColumnWidth(in.readBitDouble());
			columnInfo.setGutterWidth(in.readBitDouble());
			columnInfo.setFlowReversed(in.readBool());

			// The height count is treated as unsigned, and exactly that many heights follow; a
			// count of zero reads no heights.
			int n = Primitives.unsigned(in.readBitShort());
			columnInfo.setCount(n);
			double[] data = new double[n];
			for (int i = 0; i < n; ++i) {
				data[i] = in.readBitDouble();
			}
			columnInfo.setHeights(data);
			wordBreak = in.readBool();
		}

		@Override
		public boolean setGroup(short groupCode, double value,
		                        @NotNull DxfReadState readState)
		{
			// Codes 11/21/31 set the normal, 12/22/32 the location, 13/23/33 the direction and 42
			// the rotation in radians, followed by the boundary size, spacing factor, background
			// scale and column widths. Each 144 appends one column height to a list kept in the
			// read state, which finishRead applies. For example, 144 values 2.5, 3.0 and 1.0 end
			// up as three columns with those heights.
			switch (groupCode) {
				case 11:
				case 21:
				case 31:
					normal = CoordHelper.set(normal, groupCode, value);
					return true;
				case 12:
				case 22:
				case 32:
					location = CoordHelper.set(location, groupCode, value);
					return true;
				case 13:
				case 23:
				case 33:
					direction = CoordHelper.set(direction, groupCode, value);
					return true;
				case 42:
					rotation = Angle.radians(value);
					return true;
				case 43:
					boundaryWidth = value;
					return true;
				case 44:
					boundaryHeight = value;
					return true;
				case 45:
					lineSpacingFactor = value;
					return true;
				case 141:
					backgroundScaleFactor = value;
					return true;
				case 142:
					columnInfo.setColumnWidth(value);
					return true;
				case 143:
					columnInfo.setGutterWidth(value);
					return true;
				case 144:
					// Types.notNull supplies an empty list for the first height. add returns the
					// grown list, which is stored back under the key.
					ExpandableDoubleIndexable heights = Types.notNull((ExpandableDoubleIndexable) readState.getTemporaryData(READ_KEY_COLUMN_HEIGHTS), ExpandableDoubleIndexable.empty());
					heights = heights.add(value);
					readState.setTemporaryData(READ_KEY_COLUMN_HEIGHTS, heights);
					return true;

			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, short value,
		                        @NotNull DxfReadState readState)
		{
			// Codes 173, 293 and 294 are passed to the column info as its own codes 71, 74 and 73.
			// The other codes set fields, with the current value as fallback for unknown enum
			// codes.
			switch (groupCode) {
				case 170:
					lineSpacing = MultiLine.LineSpacing.fromInternal(value, lineSpacing);
					return true;
				case 171:
					justification = AcMLeader.TextJustification.fromInternal(value, justification);
					return true;
				case 172:
					flowDirection = AcMText.FlowDirection.fromInternal(value, flowDirection);
					return true;
				case 173:
					return columnInfo.setGroup((short) 71, value, readState);
				case 291:
					backgroundFill = (value != 0);
					return true;
				case 292:
					backgroundMaskFill = (value != 0);
					return true;
				case 293:
					return columnInfo.setGroup((short) 74, value, readState);
				case 294:
					return columnInfo.setGroup((short) 73, value, readState);
				case 295:
					wordBreak = (value != 0);
					return true;
				default:
					break;
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, int value,
		                        @NotNull DxfReadState readState)
		{
			switch (groupCode) {
				case 90:
					textColor = AcColor.fromShortcut(value, textColor);
					return true;
				case 91:
					backgroundFillColor = AcColor.fromShortcut(value, backgroundFillColor);
					return true;
				case 92:
					backgroundTransparency = value;
					return true;
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, long value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull String value,
		                        @NotNull DxfReadState readState)
		{
			switch (groupCode) {
				// Code 304 is the label of the text content. The outer reader sends it here only
				// while this content is current; inside a pushed LeaderNode the same code opens a
				// leader line instead.
				case 304:
					textLabel = value;
					return true;

				// The style is resolved later. A handle that is not a text style is logged, and
				// the previous style is kept.
				case 340: {
					readState.addHandleResolver(AcHandle.parseHandle(value),
							handle -> {
								AcTextStyle s = handle.getObjectAs(AcTextStyle.class);
								if (s != null) {
									textStyle = s;
								} else {
									Debug.error("Not a STYLE: %0", handle.getObject());
								}
							});
					return true;
				}
				default:
					break;
			}
			return false;
		}

		@Override
		public boolean setGroup(short groupCode, @NotNull byte[] value,
		                        @NotNull DxfReadState readState)
		{
			return false;
		}

		/**
		 * Applies the heights collected from 144 groups, with the column count set to the list
		 * size. Without any 144 group, the column info keeps what it had.
		 */
		@Override
		public boolean finishRead(@NotNull DxfReadState readState)
		{
			ExpandableDoubleIndexable heights = (ExpandableDoubleIndexable) readState.getTemporaryData(READ_KEY_COLUMN_HEIGHTS);
			if (heights != null) {
				columnInfo.setCount(heights.size());
				columnInfo.setHeights(heights.toArray());
			}
			return true;
		}

		@Override
		public void prepareWrite(@NotNull WritePreparator preparator)
		{
			// Do nothing
		}

		/**
		 * Writes the groups in the order the reader expects; each column height follows as its own
		 * 144 group.
		 */
		@Override
		public void write(@NotNull ExtendedDxfWriter writer) throws AcException
		{
			writer.write(304, textLabel);
			writer.write(11, normal);
			writer.writeHandle(340, textStyle);
			writer.write(12, location);
			writer.write(13, direction);
			writer.writeFloat(42, rotation.radians());
			writer.writeFloat(43, boundaryWidth);
			writer.writeFloat(44, boundaryHeight);
			writer.writeFloat(45, lineSpacingFactor);
			writer.writeInt16(170, lineSpacing.getInternalValue());
			writer.writeInt32(90, textColor.getShortcut());

			writer.writeInt16(171, justification.getInternalValue());

			writer.writeInt16(172, flowDirection.getInternalValue());
			writer.writeInt32(91, backgroundFillColor.getShortcut());
			writer.writeFloat(141, backgroundScaleFactor);
			writer.writeInt32(92, backgroundTransparency);
			writer.write(291, backgroundFill);
			writer.write(292, backgroundMaskFill);

			writer.writeInt16(173, columnInfo.getType().ordinal());
			writer.write(293, columnInfo.isAutoHeight());
			writer.writeFloat(142, columnInfo.getColumnWidth());
			writer.writeFloat(143, columnInfo.getGutterWidth());
			writer.write(294, columnInfo.isFlowReversed());
			for (double height : columnInfo.getColumnHeights()) {
				writer.writeFloat(144, height);
			}

			writer.write(295, wordBreak);
		}

		void collectReferences(@NotNull AcHandledObject.HandleCollector hc)
		{
			hc.add(textStyle);
		}

		/**
		 * Column details are reported only when the text has columns, and the height labels are
		 * numbered from 1.
		 */
		@Override
		public void collectProperties(@NotNull Consumer<PropertyInfo> propInfColl)
		{
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_LABEL, textLabel, new int[] { 304 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_NORMAL, normal, new int[] { 11, 21, 31 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_STYLE, textStyle, textStyle, 340));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_LOCATION, location, new int[] { 12, 22, 32 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_DIRECTION, direction, new int[] { 13, 23, 33 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_ROTATION, rotation, new int[] { 42 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BOUNDARY_WIDTH, boundaryWidth, new int[] { 43 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BOUNDARY_HEIGHT, boundaryHeight, new int[] { 44 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_LINE_SPACING_FACTOR, lineSpacingFactor, new int[] { 45 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_LINE_SPACING, lineSpacing, new int[] { 170 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_COLOR, textColor, new int[] { 90 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_JUSTIFICATION, justification, new int[] { 171 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_FLOW_DIRECTION, flowDirection, new int[] { 172 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BACKGROUND_FILL_COLOR, backgroundFillColor, new int[] { 91 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BACKGROUND_SCALE_FACTOR, backgroundScaleFactor, new int[] { 141 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BACKGROUND_TRANSPARENCY, backgroundTransparency, new int[] { 92 }));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BACKGROUND_FILL, backgroundFill, 291));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_BACKGROUND_MASK_FILL, backgroundMaskFill, 292));
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_COLUMN_TYPE, columnInfo.getType(), new int[] { 173 }));
			if (columnInfo.getType() != AcMText.ColumnType.NoColumns) {
				propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_AUTOMATIC_TEXT_HEIGHT, columnInfo.isAutoHeight(), 293));
				propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_COLUMN_WIDTH, columnInfo.getColumnWidth(), new int[] { 142 }));
				propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_TEXT_COLUMN_GUTTER_WIDTH, columnInfo.getGutterWidth(), new int[] { 143 }));
				propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_COLUMN_FLOW_REVERSED, columnInfo.isFlowReversed(), 294));
				DoubleIndexable heights = columnInfo.getColumnHeights();
				for (int i = 0; i < heights.size(); ++i) {
					propInfColl.accept(ObjectPropertyInfo.getDirect(I18n.getFormattedString(I18N_TAG_TEXT_COLUMN_HEIGHT, i + 1), heights.get(i), null, new int[] { 144 }));
				}
			}
			propInfColl.accept(ObjectPropertyInfo.get(I18N_TAG_WORD_BREAK, wordBreak, 295));
		}

		// Getters and setters

		@NotNull
		public String getTextLabel()
		{
			return textLabel;
		}

		public void setTextLabel(@NotNull String textLabel)
		{
			this.textLabel = textLabel;
		}

		@Override
		@NotNull
		public IVector3D getNormal()
		{
			return normal;
		}

		public void setNormal(@NotNull IVector3D normal)
		{
			this.normal = normal;
		}

		@NotNull
		public AcTextStyle getTextStyle()
		{
			return textStyle;
		}

		public void setTextStyle(@NotNull AcTextStyle textStyle)
		{
			this.textStyle = textStyle;
		}

		@NotNull
		public IPoint3D getLocation()
		{
			return location;
		}

		public void setLocation(@NotNull IPoint3D location)
		{
			this.location = location;
		}

		@NotNull
		public IVector3D getDirection()
		{
			return direction;
		}

		public void setDirection(@NotNull IVector3D direction)
		{
			this.direction = direction;
		}

		@NotNull
		public Angle getRotation()
		{
			return rotation;
		}

		public void setRotation(@NotNull Angle rotation)
		{
			this.rotation = rotation;
		}

		public double getBoundaryWidth()
		{
			return boundaryWidth;
		}

		public void setBoundaryWidth(double boundaryWidth)
		{
			this.boundaryWidth = boundaryWidth;
		}

		public double getBoundaryHeight()
		{
			return boundaryHeight;
		}

		public void setBoundaryHeight(double boundaryHeight)
		{
			this.boundaryHeight = boundaryHeight;
		}

		@Override
		public double getLineSpacingFactor()
		{
			return lineSpacingFactor;
		}

		public void setLineSpacingFactor(double lineSpacingFactor)
		{
			this.lineSpacingFactor = lineSpacingFactor;
		}

		@Override
		@NotNull
		public MultiLine.LineSpacing getLineSpacing()
		{
			return lineSpacing;
		}

		public void setLineSpacing(@NotNull MultiLine.LineSpacing lineSpacing)
		{
			this.lineSpacing = lineSpacing;
		}

		@NotNull
		public AcColor getTextColor()
		{
			return textColor;
		}

		public void setTextColor(@NotNull AcColor textColor)
		{
			this.textColor = textColor;
		}

		@NotNull
		public AcMLeader.TextJustification getJustification()
		{
			return justification;
		}

		public void setJustification(@NotNull AcMLeader.TextJustification justification)
		{
			this.justification = justification;
		}

		@Override
		@NotNull
		public AcMText.FlowDirection getFlowDirection()
		{
			return flowDirection;
		}

		public void setFlowDirection(@NotNull AcMText.FlowDirection flowDirection)
		{
			this.flowDirection = flowDirection;
		}

		@NotNull
		public AcColor getBackgroundFillColor()
		{
			return backgroundFillColor;
		}

		public void setBackgroundFillColor(@NotNull AcColor backgroundFillColor)
		{
			this.backgroundFillColor = backgroundFillColor;
		}

		public double getBackgroundScaleFactor()
		{
			return backgroundScaleFactor;
		}

		public void setBackgroundScaleFactor(double backgroundScaleFactor)
		{
			this.backgroundScaleFactor = backgroundScaleFactor;
		}

		public int getBackgroundTransparency()
		{
			return backgroundTransparency;
		}

		public void setBackgroundTransparency(int backgroundTransparency)
		{
			this.backgroundTransparency = backgroundTransparency;
		}

		public boolean isBackgroundFill()
		{
			return backgroundFill;
		}

		public void setBackgroundFill(boolean backgroundFill)
		{
			this.backgroundFill = backgroundFill;
		}

		public boolean isBackgroundMaskFill()
		{
			return backgroundMaskFill;
		}

		public void setBackgroundMaskFill(boolean backgroundMaskFill)
		{
			this.backgroundMaskFill = backgroundMaskFill;
		}

		public boolean isWordBreak()
		{
			return wordBreak;
		}

		public void setWordBreak(boolean wordBreak)
		{
			this.wordBreak = wordBreak;
		}

		// Implementation of MText

		@Override
		public double getReferenceRectangleWidth()
		{
			// In the MText view, the reference rectangle is the boundary width and height.
			return this.boundaryWidth;
		}

		@Override
		public double getReferenceRectangleHeight()
		{
			return this.boundaryHeight;
		}

		@Override
		@NotNull
		public AcMText.Attachment getAttachmentPosition()
		{
			// The attachment position is derived from the justification.
			return this.justification.getAttachment();
		}

		@Override
		@NotNull
		public AcColor getDrawColor()
		{
			return this.textColor;
		}

		@Override
		@NotNull
		public String getExtendedText()
		{
			return this.textLabel;
		}

		@Override
		@NotNull
		public IPoint3D getInsertionPoint()
		{
			return this.getLocation();
		}

		@Override
		@NotNull
		public IVector3D getXAxisDirection()
		{
			return this.getDirection();
		}

		@Override
		@Nullable
		public MTextContextData.ColumnInfo getColumnInfo()
		{
			// Returns null to signal no columns to MText consumers, even though the column info
			// object always exists.
			return columnInfo.getType() == AcMText.ColumnType.NoColumns ? null : columnInfo;
		}

		@Override
		@NotNull
		public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener fontLoadListener)
		{
			// Lays out the simplified text with this content as the MText source.
			return new FormattedProtoTexts(this, getSimplifiedText(), fontLoadListener);
		}

		@Override
		@NotNull
		public String getSimplifiedText()
		{
			// Strips formatting from the label using the drawing's code page.
			return TextLayouter.getSimplifiedTextFromMText(getDrawing().getCodePage(), textLabel);
		}

		@Override
		@NotNull
		public String getBasicText()
		{
			return textLabel;
		}

		@Override
		@NotNull
		public AcTextStyle getBasicStyle()
		{
			return textStyle;
		}

		@Override
		@NotNull
		public Drawing getDrawing()
		{
			// drawingRef can lose its drawing; this method then throws
			// ModelBackReferenceLostRuntimeException instead of returning null. Every method that
			// relies on it does the same, such as the default constructor and getSimplifiedText.
			Drawing drawing = drawingRef.get();
			if (drawing == null) {
				throw new ModelBackReferenceLostRuntimeException();
			}
			return drawing;
		}

		@Override
		public double getNominalHeight()
		{
			// The text height is kept on the outer context data, not on the content.
			return MLeaderContextData.this.getTextHeight();
		}

		@Override
		@Nullable
		public Collection<ProtoTextProvider.BackgroundInfo> getBackground(@NotNull ProtoText[] protoTexts)
		{
			// No background boxes are supplied for layout.
			return null;
		}

		@Override
		@NotNull
		public Transformation3D getInsertionTransformation(@NotNull ProtoText[] protoTexts)
		{
			// Placement comes from location, direction and normal; the proto texts are not used.
			return AcMText.getInsertionTransformation(location, direction, normal);
		}

		@Override
		public String toString()
		{
			// Falls back to the localized content label when the label is empty.
			return textLabel.isEmpty()
				? I18n.getString(I18N_TAG_TEXT_CONTENT)
				: textLabel;
		}
	}

	// --------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the overall scale factor.
	 *
	 * @return the scale factor
	 */
	public double getOverallScale()
	{
		return overallScale;
	}

	/**
	 * Changes the overall scale factor.
	 *
	 * @param overallScale the new scale factor
	 */
	public void setOverallScale(double overallScale)
	{
		this.overallScale = overallScale;
	}

	@NotNull
	public IPoint3D getContentBasePoint()
	{
		return contentBasePoint;
	}

	public void setContentBasePoint(@NotNull IPoint3D contentBasePoint)
	{
		this.contentBasePoint = contentBasePoint;
	}

	public double getTextHeight()
	{
		return textHeight;
	}

	public void setTextHeight(double textHeight)
	{
		this.textHeight = textHeight;
	}

	public double getArrowHeadSize()
	{
		return arrowHeadSize;
	}

	public void setArrowHeadSize(double arrowHeadSize)
	{
		this.arrowHeadSize = arrowHeadSize;
	}

	public double getLandingGap()
	{
		return landingGap;
	}

	public void setLandingGap(double landingGap)
	{
		this.landingGap = landingGap;
	}

	@NotNull
	public AcMLeader.TextAttachmentType getLeftAttachmentType()
	{
		return leftAttachmentType;
	}

	public void setLeftAttachmentType(@NotNull AcMLeader.TextAttachmentType leftAttachmentType)
	{
		this.leftAttachmentType = leftAttachmentType;
	}

	@NotNull
	public AcMLeader.TextAttachmentType getRightAttachmentType()
	{
		return rightAttachmentType;
	}

	public void setRightAttachmentType(@NotNull AcMLeader.TextAttachmentType rightAttachmentType)
	{
		this.rightAttachmentType = rightAttachmentType;
	}

	@NotNull
	public AcMLeader.TextAdjustmentType getTextAdjustmentType()
	{
		return textAdjustmentType;
	}

	public void setTextAdjustmentType(@NotNull AcMLeader.TextAdjustmentType textAdjustmentType)
	{
		this.textAdjustmentType = textAdjustmentType;
	}

	@NotNull
	public AcMLeader.ContentAttachmentType getContentAttachmentType()
	{
		return contentAttachmentType;
	}

	public void setContentAttachmentType(@NotNull AcMLeader.ContentAttachmentType contentAttachmentType)
	{
		this.contentAttachmentType = contentAttachmentType;
	}

	@Nullable
	public TextContent getTextContent()
	{
		return textContent;
	}

	public void setTextContent(@Nullable TextContent textContent)
	{
		this.textContent = textContent;
	}

	@Nullable
	public BlockContent getBlockContent()
	{
		return blockContent;
	}

	public void setBlockContent(@Nullable BlockContent blockContent)
	{
		this.blockContent = blockContent;
	}

	@NotNull
	public IPoint3D getPlaneOrigin()
	{
		return planeOrigin;
	}

	public void setPlaneOrigin(@NotNull IPoint3D planeOrigin)
	{
		this.planeOrigin = planeOrigin;
	}

	@NotNull
	public IVector3D getPlaneXDirection()
	{
		return planeXDirection;
	}

	public void setPlaneXDirection(@NotNull IVector3D planeXDirection)
	{
		this.planeXDirection = planeXDirection;
	}

	@NotNull
	public IVector3D getPlaneYDirection()
	{
		return planeYDirection;
	}

	public void setPlaneYDirection(@NotNull IVector3D planeYDirection)
	{
		this.planeYDirection = planeYDirection;
	}

	public boolean isPlaneNormalReversed()
	{
		return planeNormalReversed;
	}

	public void setPlaneNormalReversed(boolean planeNormalReversed)
	{
		this.planeNormalReversed = planeNormalReversed;
	}

	@NotNull
	public AcMLeader.TextAttachmentType getBottomTextAttachment()
	{
		return bottomTextAttachment;
	}

	public void setBottomTextAttachment(@NotNull AcMLeader.TextAttachmentType bottomTextAttachment)
	{
		this.bottomTextAttachment = bottomTextAttachment;
	}

	@NotNull
	public AcMLeader.TextAttachmentType getTopTextAttachment()
	{
		return topTextAttachment;
	}

	public void setTopTextAttachment(@NotNull AcMLeader.TextAttachmentType topTextAttachment)
	{
		this.topTextAttachment = topTextAttachment;
	}

	/**
	 * Live list; changes made through it change this context data.
	 */
	@NotNull
	public List<LeaderNode> getLeaders()
	{
		return leaders;
	}

	/**
	 * Appends to the end, after any leaders that were read or cloned.
	 */
	public void addLeader(@NotNull LeaderNode ln)
	{
		leaders.add(ln);
	}

	/**
	 * Returns null when there is no text content; otherwise lays out the content's simplified text
	 * the same way TextContent.getProtoTexts does.
	 */
	@Nullable
	public FormattedProtoTexts getTextContentProtoTexts(@Nullable AcFontLoadListener fontLoadListener)
	{
		if (textContent == null) {
			return null;
		}
		return new FormattedProtoTexts(textContent, textContent.getSimplifiedText(), fontLoadListener);
	}

}
