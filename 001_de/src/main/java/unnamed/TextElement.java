/*
 * Holds the properties of one text item attached to an MLeaderContextData and moves them between
 * three forms. A binary object stream is read field by field in the public constructor. Tagged
 * group-code values are applied one at a time through the onDouble, onShort, onInt and onString
 * callbacks. visitTable writes them back under the same group codes the callbacks accept. For
 * layout and rendering it serves its text, style and geometry to the MText helpers, and it takes
 * the document, code page and text height through its context.
 */
package unnamed;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class TextElement implements de.torrino.ac.database.MTextSource, de.torrino.ac.database.TextSplitter, DwgObjectHandler
{
	// Stored text: returned unchanged by getFieldAwareText and passed through
	// MTextLayout.stripFormatting by getResolvedText.
	private String text;
	private Vec3 position; // x 11
	// Not final and package-visible, because the copy callback and style references can assign it
	// after construction.
	de.torrino.ac.database.TextStyle style;
	private Point2 origin;
	private Vec3 alignmentPoint;
	private Angle rotation;
	private double nominalHeight;
	private double referenceWidth;
	private double referenceHeight;
	private de.torrino.ac.database.LineSpacingStyle spacingStyle;
	private de.torrino.ac.database.Colour color; // 90
	private de.torrino.ac.database.TextAlignment attachment;
	private de.torrino.ac.database.DrawingDirection drawingDirection;
	private de.torrino.ac.database.Colour secondaryColor;
	private double widthFactor;
	private int colorValue;
	private boolean visible;
	private boolean underlined;
	private short flags;
	private boolean strikethrough;
	private double horizontalOffset;
	private double verticalOffset;
	private boolean backward;
	// Tab stops in arrival order; each group code 144 appends one, and visitTable writes one per
	// entry.
	private List<Double> tabStops;
	private boolean vertical;

	// Owning context. The document, code page and text height are all reached through it, so it
	// needs a source with a document before those calls.
	final MLeaderContextData context;

	// Defaults for a new element. The context's source document must already be reachable, because
	// the standard text style is looked up here.
	TextElement(MLeaderContextData ctx)
	{
		context = ctx;
		tabStops = new LinkedList<Double>();
		text = "";
		position = Vec3.UNIT_Z;
		style = ctx.getSource().getDocument().getStandardStyle();
		origin = Point3.ORIGIN;
		alignmentPoint = Vec3.UNIT_X;
		rotation = Angle.ZERO_DEGREES;
		nominalHeight = 0.0;
		referenceWidth = 0.0;
		referenceHeight = 1.0;
		spacingStyle = de.torrino.ac.database.LineSpacingStyle.AtLeast;
		color = de.torrino.ac.database.Colour.byBlock;
		attachment = de.torrino.ac.database.TextAlignment.Center;
		drawingDirection = de.torrino.ac.database.DrawingDirection.ByStyle;
		secondaryColor = de.torrino.ac.database.Colour.byBlock;
		widthFactor = 1.0;
		colorValue = 0x1000000;
		visible = false;
		underlined = false;
		flags = 0;
		strikethrough = false;
		horizontalOffset = 0.0;
		verticalOffset = 0.0;
		backward = false;
		vertical = false;
	}

	// Copies an element into another context; the text style is the copy's style, set once the
	// copy context maps it.
	TextElement(MLeaderContextData ctx, TextElement source, de.torrino.ac.database.CopyContext copyContext)
	{
		context = ctx;
		// A new list, so later tab changes on either element leave the other unaffected; the other
		// fields reuse the source's values and object references.
		tabStops = new LinkedList<Double>(source.tabStops);
		text = source.text;
		position = source.position;
		style = de.torrino.ac.database.DbObject.resolveCopyOf(source.style, copyContext, de.torrino.ac.database.CreateMode.SharedCreate, copied -> style = copied);
		origin = source.origin;
		alignmentPoint = source.alignmentPoint;
		rotation = source.rotation;
		nominalHeight = source.nominalHeight;
		referenceWidth = source.referenceWidth;
		referenceHeight = source.referenceHeight;
		spacingStyle = source.spacingStyle;
		color = source.color;
		attachment = source.attachment;
		drawingDirection = source.drawingDirection;
		secondaryColor = source.secondaryColor;
		widthFactor = source.widthFactor;
		colorValue = source.colorValue;
		visible = source.visible;
		underlined = source.underlined;
		flags = source.flags;
		strikethrough = source.strikethrough;
		horizontalOffset = source.horizontalOffset;
		verticalOffset = source.verticalOffset;
		backward = source.backward;
		vertical = source.vertical;
	}

	// Reads fields in a fixed order from the binary stream. Each read consumes the next value, so
	// reordering or dropping a line shifts every later field.
	public TextElement(MLeaderContextData ctx, de.torrino.ac.io.dwg.ObjectDataReader reader) throws IOException
	{
		context = ctx;
		tabStops = new LinkedList<Double>();

		text = reader.readString();
		position = reader.readVector3D(); // x 11
		// Style starts as the document's standard style so it holds a value before
		// resolveReference, called next with a ModelListener on this element, completes.
		style = ctx.getSource().getDocument().getStandardStyle(); // handle 340
		reader.resolveReference(new ModelListener(this, ctx));
		origin = reader.readPoint3D(); // insPoint 12
		alignmentPoint = reader.readVector3D(); // alignPoint 13
		rotation = Angle.fromRadians(reader.readBitDouble()); // text rotation 42
		nominalHeight = reader.readBitDouble(); // nominalTextHeight 43
		referenceWidth = reader.readBitDouble();
		referenceHeight = reader.readBitDouble();
		// An unrecognized short code falls back to AtLeast instead of failing the read.
		spacingStyle = de.torrino.ac.database.LineSpacingStyle.fromCodeOrDefault(reader.readBitShort(), de.torrino.ac.database.LineSpacingStyle.AtLeast);
		color = reader.readColor();
		attachment = de.torrino.ac.database.TextAlignment.fromCodeOrDefault(reader.readBitShort(), de.torrino.ac.database.TextAlignment.Center);
		// Unknown codes fall back to LeftToRight here, whereas the blank constructor starts from
		// ByStyle.
		drawingDirection = de.torrino.ac.database.DrawingDirection.fromCodeOrDefault(reader.readBitShort(), de.torrino.ac.database.DrawingDirection.LeftToRight);
		secondaryColor = reader.readColor();
		widthFactor = reader.readBitDouble();
		colorValue = reader.readBitLong();
		visible = reader.readBit();
		underlined = reader.readBit();
		flags = reader.readBitShort();
		strikethrough = reader.readBit();
		horizontalOffset = reader.readBitDouble();
		verticalOffset = reader.readBitDouble();
		backward = reader.readBit();
		// Count of tab stop doubles that follow; zero or a negative count reads none.
		int numTabs = reader.readBitLong();
		for (int i = 0; i < numTabs; ++i) {
			tabStops.add(reader.readBitDouble());
		}
		vertical = reader.readBit();
	}

	// Applies one tagged double. It returns true when the code belongs to this element and false
	// otherwise, leaving the value unused.
	@Override
	public boolean onDouble(short groupCode, double value, ReadContext reader)
	{
		switch (groupCode) {
			// Codes 11, 21 and 31 each replace one coordinate of position; Coords receives the
			// code to choose which, so three calls build the full vector.
			case 11:
			case 21:
			case 31:
				position = de.torrino.ac.database.Coords.withVector3DCoordinate(position, groupCode, value);
				break;
			case 12:
			case 22:
			case 32:
				origin = de.torrino.ac.database.Coords.withPoint3DCoordinate(origin, groupCode, value);
				break;
			case 13:
			case 23:
			case 33:
				alignmentPoint = de.torrino.ac.database.Coords.withVector3DCoordinate(alignmentPoint, groupCode, value);
				break;
			case 42:
				rotation = Angle.fromRadians(value);
				break;
			case 43:
				nominalHeight = value;
				break;
			case 44:
				referenceWidth = value;
				break;
			case 45:
				referenceHeight = value;
				break;
			case 141:
				widthFactor = value;
				break;
			case 142:
				horizontalOffset = value;
				break;
			case 143:
				verticalOffset = value;
				break;
			// Appends rather than replaces, so three 144 values give three tab stops in arrival
			// order, with duplicates kept.
			case 144:
				tabStops.add(value);
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public boolean onShort(short groupCode, short value, ReadContext reader)
	{
		switch (groupCode) {
			// The current value is passed as the fallback, so an unknown code leaves the field as
			// it was.
			case 170:
				spacingStyle = de.torrino.ac.database.LineSpacingStyle.fromCodeOrDefault(value, spacingStyle);
				break;
			case 171:
				attachment = de.torrino.ac.database.TextAlignment.fromCodeOrDefault(value, attachment);
				break;
			case 172:
				drawingDirection = de.torrino.ac.database.DrawingDirection.fromCodeOrDefault(value, drawingDirection);
				break;
			case 173:
				flags = value;
				break;
			// Any nonzero value counts as true; e.g. 2 sets visible.
			case 291:
				visible = value != 0;
				break;
			case 292:
				underlined = value != 0;
				break;
			case 293:
				strikethrough = value != 0;
				break;
			case 294:
				backward = value != 0;
				break;
			case 295:
				vertical = value != 0;
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public boolean onInt(short groupCode, int value, ReadContext reader)
	{
		switch (groupCode) {
			case 90:
				// An unrecognized colour value keeps the current colour; code 92 below is stored
				// raw, without conversion.
				color = de.torrino.ac.database.Colour.fromOrDefault(value, color);
				break;
			case 91:
				secondaryColor = de.torrino.ac.database.Colour.fromOrDefault(value, secondaryColor);
				break;
			case 92:
				colorValue = value;
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public boolean onLong(short groupCode, long value, ReadContext reader)
	{
			// No long-valued group codes belong to this element.
			return false;
	}

	@Override
	public boolean onString(short groupCode, String value, ReadContext reader)
	{
		switch (groupCode) {
			case 304:
				text = value;
				break;
			case 340:
				// The style arrives as a handle string; awaitObject registers a ModelListener for
				// this element against the parsed handle.
				reader.awaitObject(de.torrino.ac.database.Handle.parse(value), new ModelListener(this, context));
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public boolean onBytes(short groupCode, byte[] value, ReadContext reader)
	{
		return false;
	}

	@Override
	public boolean onEnd(ReadContext reader)
	{
		return true;
	}

	public Vec3 getPosition()
	{
		return position;
	}

	public Point2 getOrigin()
	{
		return origin;
	}

	public Vec3 getAlignmentPoint()
	{
		return alignmentPoint;
	}

	@Override
	public double getLineSpacingFactor()
	{
		return referenceHeight;
	}

	@Override
	public de.torrino.ac.database.LineSpacingStyle getSpacingStyle()
	{
		return spacingStyle;
	}

	@Override
	public de.torrino.ac.database.DrawingDirection getDrawingDirection()
	{
		return drawingDirection;
	}

	@Override
	public double getReferenceRectangleWidth()
	{
		return nominalHeight;
	}

	@Override
	public de.torrino.ac.database.AttachmentPoint getAttachmentPosition()
	{
		return attachment.getAttachment();
	}

	@Override
	public de.torrino.ac.database.Colour getColor()
	{
		return color;
	}

	@Override
	public String getFieldAwareText()
	{
		return text;
	}

	public Vec3 getAlignmentVector()
	{
		return getAlignmentPoint();
	}

	@Override
	public de.torrino.ac.database.TextRun createFont(de.torrino.ac.fonts.FontSource font)
	{
		return new de.torrino.ac.database.TextRun(this, getResolvedText(), font);
	}

	// Computed on every call from the current text and the document code page; nothing is cached.
	public String getResolvedText()
	{
		return de.torrino.ac.database.MTextLayout.stripFormatting(
				context.getSource().getDocument().getCodePage(),
				text);
	}

	@Override
	public de.torrino.ac.database.TextStyle getTextMetrics()
	{
		return style;
	}

	@Override
	public void visitEntity(ChangeListener listener)
	{
	}

	@Override
	public void visitTable(CountingWriter writer)
	{
		// Writes every field under the group code its on* handler accepts, so writing and reading
		// back restores the values. Rotation goes out as radians to match Angle.fromRadians on
		// input.
		writer.addString(304, text);
		writer.writePoint3d(11, position);
		writer.writeEntityRef(340, style);
		writer.writePoint3d(12, origin);
		writer.writePoint3d(13, alignmentPoint);
		writer.addDouble(42, rotation.getRadians());
		writer.addDouble(43, nominalHeight);
		writer.addDouble(44, referenceWidth);
		writer.addDouble(45, referenceHeight);
		writer.addShort(170, spacingStyle.getCode());
		writer.addInt(90, color.getEncodedValue());
		writer.addShort(171, attachment.getCode());
		writer.addShort(172, drawingDirection.getCode());
		writer.addInt(91, secondaryColor.getEncodedValue());
		writer.addDouble(141, widthFactor);
		writer.addInt(92, colorValue);
		writer.addBoolean(291, visible);
		writer.addBoolean(292, underlined);
		writer.addShort(173, flags);
		writer.addBoolean(293, strikethrough);
		writer.addDouble(142, horizontalOffset);
		writer.addDouble(143, verticalOffset);
		writer.addBoolean(294, backward);
		// One code 144 per tab stop, in list order, matching how onDouble appends them.
		for (Double tab : tabStops) {
			writer.addDouble(144, tab);
		}
		writer.addBoolean(295, vertical);
	}

	@Override
	public de.torrino.autocad.Document getDrawing()
	{
		return context.getSource().getDocument();
	}

	@Override
	public double getTextHeight()
	{
		// Height comes from the context, not from nominalHeight.
		return context.getHeight();
	}

	@Override
	public de.torrino.ac.database.Glyph[] tokenize(de.torrino.ac.fonts.FontSource font)
	{
		return de.torrino.ac.database.MTextLayout.layoutMText(this, font);
	}

	/**
	 * Compute the bounding region from origin, alignment vector and position.
	 *
	 * @param glyphs glyphs of the text, not used here
	 * @return calculated bounding region
	 */
	@Override
	public Transform3D measure(de.torrino.ac.database.Glyph[] glyphs)
	{
		return de.torrino.ac.database.MTextEntity.computeBoundingRegion(getOrigin(), getAlignmentVector(), getPosition());
	}

	@Override
	public Collection<de.torrino.ac.database.TextRecord> layoutShapes(de.torrino.ac.database.Glyph[] glyphCache)
	{
		return null;
	}
}
