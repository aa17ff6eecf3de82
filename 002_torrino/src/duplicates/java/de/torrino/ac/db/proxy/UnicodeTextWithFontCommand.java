/*
 * Reads one proxy-graphics text command that carries font data from a ProxyGraphics stream and
 * keeps every value in final fields for the getters. The constructor reads the values in one fixed
 * sequence, and that sequence is the record layout: reading one value earlier or later would shift
 * every value after it. draw passes the placement, height, aspect ratio, oblique angle and font
 * names on to ProxyGraphicsDisplay.drawText. dumpData prints each stored field as one labelled
 * line.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.io.PrintStream;

/**
 * 38 Unicode Text with Font.
 */
public class UnicodeTextWithFontCommand extends AbstractBasicProxyCommand {
	/**
	 * The command number that getID returns.
	 */
	static final int ID = 38;

	@NotNull
	private final IPoint3D start;
	@NotNull
	private final IVector3D normal;
	@NotNull
	private final IVector3D direction;
	@NotNull
	private final String text;
	private final boolean raw;
	private final double textHeight;
	private final double aspectRatio;
	@NotNull
	private final Angle obliqueAngle;
	private final double trackingPercentage;
	private final boolean backwards;
	private final boolean upsideDown;
	private final boolean vertical;
	private final boolean underlined;
	private final boolean overlined;
	private final boolean bold;
	private final boolean italic;
	private final int charset;
	private final int pitchAndFamily;
	private final String typeFace;
	private final String fontName;
	private final String bigFontName;

	/**
	 * Each read call takes the next value from the stream, so the assignments must keep this
	 * order.
	 */
	UnicodeTextWithFontCommand(@NotNull ProxyGraphics ps) {
		start = ps.readPoint3D();
		normal = ps.readVector3D();
		direction = ps.readVector3D();
		final String text = ps.readUnicodeText();
		// A length of -1 keeps the whole decoded string. A smaller length cuts it, so "ABCDE" with
		// length 3 becomes "ABC". A length of 10 keeps "ABCDE" unchanged.
		final int textLength = ps.readInt();
		if (textLength == -1) {
			this.text = text;
		}
		else {
			if (textLength < text.length()) {
				this.text = text.substring(0, (int) textLength);
			}
			else {
				this.text = text;
			}
		}
		// The raw flag is handed to drawText along with the text.
		raw = ps.readBool();
		textHeight = ps.readDouble();
		aspectRatio = ps.readDouble();
		obliqueAngle = ps.readAngle();
		trackingPercentage = ps.readDouble();
		backwards = ps.readBool();
		upsideDown = ps.readBool();
		vertical = ps.readBool();
		underlined = ps.readBool();
		overlined = ps.readBool();
		bold = ps.readBool();
		italic = ps.readBool();
		// Charset and pitch-and-family are only stored and dumped; draw does not use them.
		charset = ps.readInt();
		pitchAndFamily = ps.readInt();
		typeFace = ps.readUnicodeText();
		fontName = ps.readUnicodeText();
		bigFontName = ps.readUnicodeText();
	}

	@NotNull
	public IPoint3D getStart() {
		return start;
	}

	@NotNull
	public IVector3D getNormal() {
		return normal;
	}

	@NotNull
	public IVector3D getDirection() {
		return direction;
	}

	@NotNull
	public String getText() {
		return text;
	}

	public boolean isRaw() {
		return raw;
	}

	public double getTextHeight() {
		return textHeight;
	}

	public double getAspectRatio() {
		return aspectRatio;
	}

	@NotNull
	public Angle getObliqueAngle() {
		return obliqueAngle;
	}

	public double getTrackingPercentage() {
		return trackingPercentage;
	}

	public boolean isBackwards() {
		return backwards;
	}

	public boolean isUpsideDown() {
		return upsideDown;
	}

	public boolean isVertical() {
		return vertical;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public boolean isOverlined() {
		return overlined;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public int getCharset() {
		return charset;
	}

	public int getPitchAndFamily() {
		return pitchAndFamily;
	}

	public String getTypeFace() {
		return typeFace;
	}

	public String getFontName() {
		return fontName;
	}

	public String getBigFontName() {
		return bigFontName;
	}

	@Override
	public int getID() {
		return ID;
	}

	@Override
	public @NotNull String getName() {
		return "Unicode Text with Font";
	}

	@Override
	public void draw(@NotNull ProxyGraphicsDisplay pgd) {
		// When the font name is empty, the type face is used in its place. Tracking, charset,
		// pitch and the style flags (bold, italic, underline and so on) are not passed to the
		// display.
		pgd.drawText(text, raw, start, normal, direction,
				textHeight, aspectRatio, obliqueAngle, direction,
				fontName.isEmpty() ? typeFace: fontName,
				bigFontName
		);
	}

	/*
	 * @see de.torrino.ac.db.proxy.AbstractBasicProxyCommand#dumpData(java.io.PrintStream, java.lang.String)
	 */
	@Override
	protected void dumpData(@NotNull PrintStream ps, @NotNull String indent) {
		// Each label is right-aligned in 20 characters after the indent, so the values line up in
		// one column.
		ps.printf("%s%20s: %s\n", indent, "start point", start);
		ps.printf("%s%20s: %s\n", indent, "normal", normal);
		ps.printf("%s%20s: %s\n", indent, "direction", direction);
		ps.printf("%s%20s: %s\n", indent, "text", text);
		ps.printf("%s%20s: %s\n", indent, "raw", raw);
		ps.printf("%s%20s: %s\n", indent, "text height", textHeight);
		ps.printf("%s%20s: %s\n", indent, "aspect ratio", aspectRatio);
		ps.printf("%s%20s: %s\n", indent, "oblique angle", obliqueAngle);
		ps.printf("%s%20s: %s\n", indent, "tracking percentage", trackingPercentage);
		ps.printf("%s%20s: %s\n", indent, "backwards", backwards);
		ps.printf("%s%20s: %s\n", indent, "upside down", upsideDown);
		ps.printf("%s%20s: %s\n", indent, "vertical", vertical);
		ps.printf("%s%20s: %s\n", indent, "underlined", underlined);
		ps.printf("%s%20s: %s\n", indent, "overlined", overlined);
		ps.printf("%s%20s: %s\n", indent, "bold", bold);
		ps.printf("%s%20s: %s\n", indent, "italic", italic);
		ps.printf("%s%20s: %s\n", indent, "char set", charset);
		ps.printf("%s%20s: %s\n", indent, "pitch and family", pitchAndFamily);
		ps.printf("%s%20s: %s\n", indent, "type face", typeFace);
		ps.printf("%s%20s: %s\n", indent, "font name", fontName);
		ps.printf("%s%20s: %s\n", indent, "bigfont name", bigFontName);
	}

}
