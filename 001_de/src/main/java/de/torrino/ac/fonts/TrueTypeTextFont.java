/*
 * Renders and measures text with an AWT Font held at an 18pt base size, scaling each result by the
 * requested height times a per-font scale over 18. Static setup loads per-family, per-style size
 * adjustments from a resource and builds char maps for two symbol font names. The constructor
 * picks a char map, derives scale from the outline height of 'H', and takes descent and leading
 * from the supplied metrics or from AWT font metrics. Text methods first run the string through
 * mapText and then read the bounds of one GlyphVector for the whole string, while getGlyph builds
 * a new TrueTypeGlyph per call.
 */
package de.torrino.ac.fonts;

import de.torrino.util.debug.Debug;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.CodePointIterator;
import unnamed.BoundingBox2D;
import unnamed.Point22;
import unnamed.Position2;
import unnamed.ShapeData;
import unnamed.Settings;
import unnamed.Transform3D;

/**
 * A true type font.
 */
public class TrueTypeTextFont implements TextFont {

	/**
	 * Negates y, turning the font's downward y axis upward; TrueTypeGlyph copies it before adding
	 * its scale, and the shared instance must stay unmodified because every glyph starts from it.
	 */
	static final AffineTransform flipTransform = AffineTransform.getScaleInstance(1.0, -1.0);
	/**
	 * mapText tests for this exact instance by reference to skip per-code-point work, and
	 * getCharMap returns it for any name without a table.
	 */
	public static final CharMap IDENTITY_MAP = new IdentityCharMap();
	/**
	 * Keys are lowercase, matching the lowercased PostScript name in getCharMap; entries are added
	 * only during static initialization.
	 */
	private static final Map<String, CharMap> fontsByName = new HashMap<String, CharMap>();

	/**
	 * Family name to a map from AWT style value (plain 0, bold 1, italic 2, both 3) to an
	 * adjustment factor.
	 */
	private static final Map<String, Map<Integer, Double>> sizeAdjustments = new HashMap<String, Map<Integer, Double>>();

	static {
		final String templ = Settings.readResource("/de/torrino/ac/fonts/hh.dat");
		// An empty result counts as a failed load and is only logged, so getAdjustment then
		// returns its default for every font.
		if (templ.isEmpty()) {
			Debug.d("Couldn't load resource hh.dat");
		} else {
			// Each line must be name|style|adjustment; for example Serif|1|1.25 stores 1.25 under
			// family Serif, style 1, and a line with any other field count is logged and skipped.
			for (final String line : templ.split("\n")) {
				final String[] parts = line.split("\\|");
				if (parts.length != 3) {
					Debug.d("Format error in hh.dat: %0", line);
				} else {
					// A non-numeric style or adjustment logs the exception and skips just that
					// line; a repeated name and style keeps the later value.
					try {
						String name = parts[0];
						final int style = Integer.parseInt(parts[1]);
						final double adj = Double.parseDouble(parts[2]);
						Map<Integer, Double> fontSizes = sizeAdjustments.get(name);
						if (fontSizes == null) {
							fontSizes = new HashMap<Integer, Double>(4);
							sizeAdjustments.put(name, fontSizes);
						}
						fontSizes.put(style, adj);
					} catch (NumberFormatException ne) {
						Debug.d(ne);
					}
				}
			}
		}
	}

	/**
	 * Looks up the exact, case-sensitive family name, then the font's style; if either level has
	 * no entry, defSize comes back unchanged, and the constructor passes 1.0.
	 */
	public static double getAdjustment(final Font theFont, final double defSize) {
		final Map<Integer, Double> fontSizes = sizeAdjustments.get(theFont.getFamily());
		if (fontSizes != null) {
			final Double d = fontSizes.get(theFont.getStyle());
			if (d != null) return d;
		}
		return defSize;
	}

	/**
	 * TrueTypeGlyph tries these in array order for a character the font cannot display.
	 */
	final static char[] fallbackChars = new char[]{
		'\u2300', // DIAMETER SIGN
		248, // LATIN SMALL LETTER O WITH STROKE
		216 // Ø LATIN CAPITAL LETTER O WITH STROKE
	};

	/**
	 * A null transform means identity, and antialiasing and fractional metrics are on; the
	 * GlyphVectors and bounds queries in this class and in TrueTypeGlyph use this one context, so
	 * their measurements agree.
	 */
	static final FontRenderContext renderContext = new FontRenderContext(null, true, true);

	// base of the private use area the webdings glyphs are mapped to
	final static int WEBDINGS_FONT_MAP   = 0xf000;

	static {
		// Default 0 makes any code without an entry map to 0, and mapControlChars keeps 0 through
		// 0x20 unchanged so spaces and line breaks pass through.
		MappedCharMap cm = new MappedCharMap(0);
		cm.mapControlChars();
		// Adds the base to each code from 0x21 to 0x7F, so 0x41 maps to 0xF041; the single entries
		// below continue the targets from base + 0x80 up to base + 0xFF.
		for (int i = 0x21; i < 0x80; i++) cm.putMapping(i, WEBDINGS_FONT_MAP + i);
		cm.putMapping(0xc4, WEBDINGS_FONT_MAP + 0x80);
		cm.putMapping(0xc5, WEBDINGS_FONT_MAP + 0x81);
		cm.putMapping(0xc7, WEBDINGS_FONT_MAP + 0x82);
		cm.putMapping(0xc9, WEBDINGS_FONT_MAP + 0x83);
		cm.putMapping(0xd1, WEBDINGS_FONT_MAP + 0x84);
		cm.putMapping(0xd6, WEBDINGS_FONT_MAP + 0x85);
		cm.putMapping(0xdc, WEBDINGS_FONT_MAP + 0x86);
		cm.putMapping(0xe1, WEBDINGS_FONT_MAP + 0x87);
		cm.putMapping(0xe0, WEBDINGS_FONT_MAP + 0x88);
		cm.putMapping(0xe2, WEBDINGS_FONT_MAP + 0x89);
		cm.putMapping(0xe4, WEBDINGS_FONT_MAP + 0x8a);
		cm.putMapping(0xe3, WEBDINGS_FONT_MAP + 0x8b);
		cm.putMapping(0xe5, WEBDINGS_FONT_MAP + 0x8c);
		cm.putMapping(0xe7, WEBDINGS_FONT_MAP + 0x8d);
		cm.putMapping(0xe9, WEBDINGS_FONT_MAP + 0x8e);
		cm.putMapping(0xe8, WEBDINGS_FONT_MAP + 0x8f);
		cm.putMapping(0xea, WEBDINGS_FONT_MAP + 0x90);
		cm.putMapping(0xeb, WEBDINGS_FONT_MAP + 0x91);
		cm.putMapping(0xed, WEBDINGS_FONT_MAP + 0x92);
		cm.putMapping(0xec, WEBDINGS_FONT_MAP + 0x93);
		cm.putMapping(0xee, WEBDINGS_FONT_MAP + 0x94);
		cm.putMapping(0xef, WEBDINGS_FONT_MAP + 0x95);
		cm.putMapping(0xf1, WEBDINGS_FONT_MAP + 0x96);
		cm.putMapping(0xf3, WEBDINGS_FONT_MAP + 0x97);
		cm.putMapping(0xf2, WEBDINGS_FONT_MAP + 0x98);
		cm.putMapping(0xf4, WEBDINGS_FONT_MAP + 0x99);
		cm.putMapping(0xf6, WEBDINGS_FONT_MAP + 0x9a);
		cm.putMapping(0xf5, WEBDINGS_FONT_MAP + 0x9b);
		cm.putMapping(0xfa, WEBDINGS_FONT_MAP + 0x9c);
		cm.putMapping(0xf9, WEBDINGS_FONT_MAP + 0x9d);
		cm.putMapping(0xfb, WEBDINGS_FONT_MAP + 0x9e);
		cm.putMapping(0xfc, WEBDINGS_FONT_MAP + 0x9f);
		cm.putMapping(0x2020, WEBDINGS_FONT_MAP + 0xa0);
		cm.putMapping(0xb0, WEBDINGS_FONT_MAP + 0xa1);
		cm.putMapping(0xa2,      WEBDINGS_FONT_MAP + 0xa2);
		cm.putMapping(0xa3,      WEBDINGS_FONT_MAP + 0xa3);
		cm.putMapping(0xa7,      WEBDINGS_FONT_MAP + 0xa4);
		cm.putMapping(0x2022,    WEBDINGS_FONT_MAP + 0xa5);
		cm.putMapping(0xb6,      WEBDINGS_FONT_MAP + 0xa6);
		cm.putMapping(0xdf,      WEBDINGS_FONT_MAP + 0xa7);
		cm.putMapping(0xae,      WEBDINGS_FONT_MAP + 0xa8);
		cm.putMapping(0xa9,      WEBDINGS_FONT_MAP + 0xa9);
		cm.putMapping(0x2122,    WEBDINGS_FONT_MAP + 0xaa);
		cm.putMapping(0xb4,      WEBDINGS_FONT_MAP + 0xab);
		cm.putMapping(0xa8,      WEBDINGS_FONT_MAP + 0xac);
		cm.putMapping(0x2260,    WEBDINGS_FONT_MAP + 0xad);
		cm.putMapping(0xc6,      WEBDINGS_FONT_MAP + 0xae);
		cm.putMapping(0xd8,      WEBDINGS_FONT_MAP + 0xaf);
		cm.putMapping(0x221e,    WEBDINGS_FONT_MAP + 0xb0);
		cm.putMapping(0xb1,      WEBDINGS_FONT_MAP + 0xb1);
		cm.putMapping(0x2264,    WEBDINGS_FONT_MAP + 0xb2);
		cm.putMapping(0xb3,      WEBDINGS_FONT_MAP + 0xb3);
		cm.putMapping(0xb4,      WEBDINGS_FONT_MAP + 0xb4);
		cm.putMapping(0xb5,      WEBDINGS_FONT_MAP + 0xb5);
		cm.putMapping(0x2202,    WEBDINGS_FONT_MAP + 0xb6);
		cm.putMapping(0x2211,    WEBDINGS_FONT_MAP + 0xb7);
		cm.putMapping(0x220f,    WEBDINGS_FONT_MAP + 0xb8);
		cm.putMapping(0x3c0,     WEBDINGS_FONT_MAP + 0xb9);
		cm.putMapping(0x222b,    WEBDINGS_FONT_MAP + 0xba);
		cm.putMapping(0xaa,      WEBDINGS_FONT_MAP + 0xbb);
		cm.putMapping(0xba,      WEBDINGS_FONT_MAP + 0xbc);
		cm.putMapping(0x3a9,     WEBDINGS_FONT_MAP + 0xbd);
		cm.putMapping(0xe6,      WEBDINGS_FONT_MAP + 0xbe);
		cm.putMapping(0xf8,      WEBDINGS_FONT_MAP + 0xbf);
		cm.putMapping(0xbf,      WEBDINGS_FONT_MAP + 0xc0);
		cm.putMapping(0xa1,      WEBDINGS_FONT_MAP + 0xc1);
		cm.putMapping(0xac,      WEBDINGS_FONT_MAP + 0xc2);
		cm.putMapping(0x221a,    WEBDINGS_FONT_MAP + 0xc3);
		cm.putMapping(0x192,     WEBDINGS_FONT_MAP + 0xc4);
		cm.putMapping(0x2248,    WEBDINGS_FONT_MAP + 0xc5);
		cm.putMapping(0x394,     WEBDINGS_FONT_MAP + 0xc6);
		cm.putMapping(0xab,      WEBDINGS_FONT_MAP + 0xc7);
		cm.putMapping(0xbb,      WEBDINGS_FONT_MAP + 0xc8);
		cm.putMapping(0x2026,    WEBDINGS_FONT_MAP + 0xc9);
		cm.putMapping(0xa0,      WEBDINGS_FONT_MAP + 0xca);
		cm.putMapping(0xc0,      WEBDINGS_FONT_MAP + 0xcb);
		cm.putMapping(0xc3,      WEBDINGS_FONT_MAP + 0xcc);
		cm.putMapping(0xd5,      WEBDINGS_FONT_MAP + 0xcd);
		cm.putMapping(0x152,     WEBDINGS_FONT_MAP + 0xce);
		cm.putMapping(0x153,     WEBDINGS_FONT_MAP + 0xcf);
		cm.putMapping(0x2013,    WEBDINGS_FONT_MAP + 0xd0);
		cm.putMapping(0x2014,    WEBDINGS_FONT_MAP + 0xd1);
		cm.putMapping(0x201c,    WEBDINGS_FONT_MAP + 0xd2);
		cm.putMapping(0x201d,    WEBDINGS_FONT_MAP + 0xd3);
		cm.putMapping(0x2018,    WEBDINGS_FONT_MAP + 0xd4);
		cm.putMapping(0x2019,    WEBDINGS_FONT_MAP + 0xd5);
		cm.putMapping(0xf7,      WEBDINGS_FONT_MAP + 0xd6);
		cm.putMapping(0x25ca,    WEBDINGS_FONT_MAP + 0xd7);
		cm.putMapping(0xff,      WEBDINGS_FONT_MAP + 0xd8);
		cm.putMapping(0x178,     WEBDINGS_FONT_MAP + 0xd9);
		cm.putMapping(0x2044,    WEBDINGS_FONT_MAP + 0xda);
		cm.putMapping(0x20ac,    WEBDINGS_FONT_MAP + 0xdb);
		cm.putMapping(0x2039,    WEBDINGS_FONT_MAP + 0xdc);
		cm.putMapping(0x203a,    WEBDINGS_FONT_MAP + 0xdd);
		cm.putMapping(0xfb01,    WEBDINGS_FONT_MAP + 0xde);
		cm.putMapping(0xfb02,    WEBDINGS_FONT_MAP + 0xdf);
		cm.putMapping(0x2021,    WEBDINGS_FONT_MAP + 0xe0);
		cm.putMapping(0xb7,      WEBDINGS_FONT_MAP + 0xe1);
		cm.putMapping(0x201a,    WEBDINGS_FONT_MAP + 0xe2);
		cm.putMapping(0x201e,    WEBDINGS_FONT_MAP + 0xe3);
		cm.putMapping(0x2030,    WEBDINGS_FONT_MAP + 0xe4);
		cm.putMapping(0xc2,      WEBDINGS_FONT_MAP + 0xe5);
		cm.putMapping(0xca,      WEBDINGS_FONT_MAP + 0xe6);
		cm.putMapping(0xc1,      WEBDINGS_FONT_MAP + 0xe7);
		cm.putMapping(0xcb,      WEBDINGS_FONT_MAP + 0xe8);
		cm.putMapping(0xc8,      WEBDINGS_FONT_MAP + 0xe9);
		cm.putMapping(0xcd,      WEBDINGS_FONT_MAP + 0xea);
		cm.putMapping(0xce,      WEBDINGS_FONT_MAP + 0xeb);
		cm.putMapping(0xcf,      WEBDINGS_FONT_MAP + 0xec);
		cm.putMapping(0xcc,      WEBDINGS_FONT_MAP + 0xed);
		cm.putMapping(0xd3,      WEBDINGS_FONT_MAP + 0xee);
		cm.putMapping(0xd4,      WEBDINGS_FONT_MAP + 0xef);
		cm.putMapping(0xe01e,    WEBDINGS_FONT_MAP + 0xf0);
		cm.putMapping(0xd2,      WEBDINGS_FONT_MAP + 0xf1);
		cm.putMapping(0xda,      WEBDINGS_FONT_MAP + 0xf2);
		cm.putMapping(0xdb,      WEBDINGS_FONT_MAP + 0xf3);
		cm.putMapping(0xd9,      WEBDINGS_FONT_MAP + 0xf4);
		cm.putMapping(0x131,     WEBDINGS_FONT_MAP + 0xf5);
		cm.putMapping(0x2c6,     WEBDINGS_FONT_MAP + 0xf6);
		cm.putMapping(0x2dc,     WEBDINGS_FONT_MAP + 0xf7);
		cm.putMapping(0xaf,      WEBDINGS_FONT_MAP + 0xf8);
		cm.putMapping(0x2d8,     WEBDINGS_FONT_MAP + 0xf9);
		cm.putMapping(0x2d9,     WEBDINGS_FONT_MAP + 0xfa);
		cm.putMapping(0x2da,     WEBDINGS_FONT_MAP + 0xfb);
		cm.putMapping(0xb8,      WEBDINGS_FONT_MAP + 0xfc);
		cm.putMapping(0x2dd,     WEBDINGS_FONT_MAP + 0xfd);
		cm.putMapping(0x2db,     WEBDINGS_FONT_MAP + 0xfe);
		cm.putMapping(0x2c7,     WEBDINGS_FONT_MAP + 0xff);
		// getCharMap lowercases the PostScript name first, so only a font whose name lowercases to
		// exactly this key gets this table.
		fontsByName.put("webdings", cm);

		// wingdings: font code to unicode
		cm = new MappedCharMap(0);
		// Codes absent below, such as 0x40, 0x70 and 0x96 through 0x9D, fall to the default 0.
		cm.mapControlChars();
		cm.putMapping(0x21, 0x270f);
		cm.putMapping(0x22, 0x2702);
		cm.putMapping(0x23, 0x2701);
		// Targets above 0xFFFF do not fit one Java char; mapText and TrueTypeGlyph both expand
		// each mapped value with toUtf16Chars before layout.
		cm.putMapping(0x24, 0x1f453);
		cm.putMapping(0x25, 0x1f56d);
		cm.putMapping(0x26, 0x1f56e);
		cm.putMapping(0x27, 0x1f56f);
		cm.putMapping(0x28, 0x1f57f);
		cm.putMapping(0x29, 0x2706);
		cm.putMapping(0x2a, 0x1f582);
		cm.putMapping(0x2b, 0x1f583);
		cm.putMapping(0x2c, 0x1f4ea);
		cm.putMapping(0x2d, 0x1f4eb);
		cm.putMapping(0x2e, 0x1f4ec);
		cm.putMapping(0x2f, 0x1f4ed);
		cm.putMapping(0x30, 0x1f4c1);
		cm.putMapping(0x31, 0x1f4c2);
		cm.putMapping(0x32, 0x1f4c4);
		cm.putMapping(0x33, 0x1f5cf);
		cm.putMapping(0x34, 0x1f5d0);
		cm.putMapping(0x35, 0x1f5c4);
		cm.putMapping(0x36, 0x231b);
		cm.putMapping(0x37, 0x1f5ae);
		cm.putMapping(0x38, 0x1f5b0);
		cm.putMapping(0x39, 0x1f5b2);
		cm.putMapping(0x3a, 0x1f5b3);
		cm.putMapping(0x3b, 0x1f5b4);
		cm.putMapping(0x3c, 0x1f5ab);
		cm.putMapping(0x3d, 0x1f5ac);
		cm.putMapping(0x3e, 0x2707);
		cm.putMapping(0x3f, 0x270d);
		cm.putMapping(0x41, 0x270c);
		cm.putMapping(0x42, 0x1f44c);
		cm.putMapping(0x43, 0x1f44d);
		cm.putMapping(0x44, 0x1f44e);
		cm.putMapping(0x45, 0x261c);
		cm.putMapping(0x46, 0x261e);
		cm.putMapping(0x47, 0x261d);
		cm.putMapping(0x48, 0x261f);
		cm.putMapping(0x49, 0x270b);
		cm.putMapping(0x4a, 0x263a);
		cm.putMapping(0x4b, 0x1f610);
		cm.putMapping(0x4c, 0x2639);
		cm.putMapping(0x4d, 0x1f4a3);
		cm.putMapping(0x4e, 0x2620);
		cm.putMapping(0x4f, 0x2690);
		cm.putMapping(0x50, 0x1f3f1);
		cm.putMapping(0x51, 0x2708);
		cm.putMapping(0x52, 0x263c);
		cm.putMapping(0x53, 0x1f4a7);
		cm.putMapping(0x54, 0x2744);
		cm.putMapping(0x55, 0x1f546);
		cm.putMapping(0x56, 0x271e);
		cm.putMapping(0x57, 0x1f548);
		cm.putMapping(0x58, 0x2720);
		cm.putMapping(0x59, 0x2721);
		cm.putMapping(0x5a, 0x262a);
		cm.putMapping(0x5b, 0x262f);
		cm.putMapping(0x5c, 0x950);
		cm.putMapping(0x5d, 0x2638);
		cm.putMapping(0x5e, 0x2648);
		cm.putMapping(0x5f, 0x2649);
		cm.putMapping(0x60, 0x264a);
		cm.putMapping(0x61, 0x264b);
		cm.putMapping(0x62, 0x264c);
		cm.putMapping(0x63, 0x264d);
		cm.putMapping(0x64, 0x264e);
		cm.putMapping(0x65, 0x264f);
		cm.putMapping(0x66, 0x2650);
		cm.putMapping(0x67, 0x2651);
		cm.putMapping(0x68, 0x2652);
		cm.putMapping(0x69, 0x2653);
		cm.putMapping(0x6a, 0x26);
		cm.putMapping(0x6b, 0x26);
		cm.putMapping(0x6c, 0x25cf);
		cm.putMapping(0x6d, 0x274d);
		cm.putMapping(0x6e, 0x25a0);
		cm.putMapping(0x6f, 0x25a1);
		cm.putMapping(0x71, 0x2751);
		cm.putMapping(0x72, 0x2752);
		cm.putMapping(0x73, 0x2b27);
		cm.putMapping(0x74, 0x29eb);
		cm.putMapping(0x75, 0x25c6);
		cm.putMapping(0x76, 0x2756);
		cm.putMapping(0x77, 0x2b25);
		cm.putMapping(0x78, 0x2327);
		cm.putMapping(0x79, 0x2353);
		cm.putMapping(0x7a, 0x2318);
		cm.putMapping(0x7b, 0x2740);
		cm.putMapping(0x7c, 0x273f);
		cm.putMapping(0x7d, 0x275d);
		cm.putMapping(0x7e, 0x275e);
		cm.putMapping(0x7f, 0x25af);
		cm.putMapping(0x80, 0x24ea);
		cm.putMapping(0x81, 0x2460);
		cm.putMapping(0x82, 0x2461);
		cm.putMapping(0x83, 0x2462);
		cm.putMapping(0x84, 0x2463);
		cm.putMapping(0x85, 0x2464);
		cm.putMapping(0x86, 0x2465);
		cm.putMapping(0x87, 0x2466);
		cm.putMapping(0x88, 0x2467);
		cm.putMapping(0x89, 0x2468);
		cm.putMapping(0x8a, 0x2469);
		cm.putMapping(0x8b, 0x24ff);
		cm.putMapping(0x8c, 0x2776);
		cm.putMapping(0x8d, 0x2777);
		cm.putMapping(0x8e, 0x2778);
		cm.putMapping(0x8f, 0x2779);
		cm.putMapping(0x90, 0x277a);
		cm.putMapping(0x91, 0x277b);
		cm.putMapping(0x92, 0x277c);
		cm.putMapping(0x93, 0x277d);
		cm.putMapping(0x94, 0x277e);
		cm.putMapping(0x95, 0x277f);
		cm.putMapping(0x9e, 0xb7);
		cm.putMapping(0x9f, 0x2022);
		cm.putMapping(0xa0, 0x25aa);
		cm.putMapping(0xa1, 0x25cb);
		cm.putMapping(0xa2, 0x2b55);
		cm.putMapping(0xa4, 0x25c9);
		cm.putMapping(0xa5, 0x25ce);
		cm.putMapping(0xa7, 0x25aa);
		cm.putMapping(0xa8, 0x25fb);
		cm.putMapping(0xaa, 0x2726);
		cm.putMapping(0xab, 0x2605);
		cm.putMapping(0xac, 0x2736);
		cm.putMapping(0xad, 0x2734);
		cm.putMapping(0xae, 0x2739);
		cm.putMapping(0xaf, 0x2735);
		cm.putMapping(0xb1, 0x2316);
		cm.putMapping(0xb2, 0x27e1);
		cm.putMapping(0xb3, 0x2311);
		cm.putMapping(0xb5, 0x272a);
		cm.putMapping(0xb6, 0x2730);
		cm.putMapping(0xb7, 0x1f550);
		cm.putMapping(0xb8, 0x1f551);
		cm.putMapping(0xb9, 0x1f552);
		cm.putMapping(0xba, 0x1f553);
		cm.putMapping(0xbb, 0x1f554);
		cm.putMapping(0xbc, 0x1f555);
		cm.putMapping(0xbd, 0x1f556);
		cm.putMapping(0xbe, 0x1f557);
		cm.putMapping(0xbf, 0x1f558);
		cm.putMapping(0xc0, 0x1f559);
		cm.putMapping(0xc1, 0x1f55a);
		cm.putMapping(0xc2, 0x1f55b);
		cm.putMapping(0xd5, 0x232b);
		cm.putMapping(0xd6, 0x2326);
		cm.putMapping(0xd8, 0x27a2);
		cm.putMapping(0xdc, 0x27b2);
		cm.putMapping(0xe8, 0x2794);
		cm.putMapping(0xef, 0x21e6);
		cm.putMapping(0xf0, 0x21e8);
		cm.putMapping(0xf1, 0x21e7);
		cm.putMapping(0xf2, 0x21e9);
		cm.putMapping(0xf3, 0x2b04);
		cm.putMapping(0xf4, 0x21f3);
		cm.putMapping(0xf5, 0x2b00);
		cm.putMapping(0xf6, 0x2b01);
		cm.putMapping(0xf7, 0x2b03);
		cm.putMapping(0xf8, 0x2b02);
		cm.putMapping(0xf9, 0x25ad);
		cm.putMapping(0xfa, 0x25ab);
		cm.putMapping(0xfb, 0x2717);
		cm.putMapping(0xfc, 0x2713);
		cm.putMapping(0xfd, 0x2612);
		cm.putMapping(0xfe, 0x2611);

		// Registered like the first table; the constructor that takes no CharMap reaches it
		// through getCharMap.
		fontsByName.put("wingdings", cm);
	}

	/**
	 * Applied to every code point before layout, both in mapText and in TrueTypeGlyph, which reads
	 * this field directly.
	 */
	final CharMap charMap;
	private final String name;
	/**
	 * May be null; then descent and leading are approximated from AWT metrics and getDescription
	 * returns null.
	 */
	private final PhysicalTrueTypeFontInfo metrics;
	/**
	 * The caller's font derived at 18pt; geometry is measured at this size and divided by 18
	 * afterwards.
	 */
	final Font font;

	/**
	 * Multiplies every requested size; it is either a measured ratio between 0.9 and 1.7 or the
	 * fallback 1.2.
	 */
	private final double scale;
	/**
	 * Descender as a fraction of the ascender, times scale; getDescent and getCharSpacing multiply
	 * their input by it.
	 */
	private final double descent;
	private final double leading;
	/**
	 * Holds the constructor's hinted argument and is what isSubstitute returns.
	 */
	private final boolean substitute;

	public TrueTypeTextFont(final String name, final PhysicalTrueTypeFontInfo metrics, final Font font,
						final boolean hinted) {
		// Chooses the char map from the font's PostScript name, falling back to IDENTITY_MAP.
		this(getCharMap(font.getPSName()), name, metrics, font, hinted);
	}

	public TrueTypeTextFont(final CharMap charMap, final String name, final PhysicalTrueTypeFontInfo metrics, final Font font,
						final boolean hinted) {
		this.charMap = charMap;
		this.name = name;

		this.metrics = metrics;

		// deriveFont returns a new Font with the same family and style, so getAdjustment gives the
		// same answer for either font.
		this.font = font.deriveFont(18.0f);
		this.substitute = hinted;

		// height of the outline of 'H' at the base size
		double h = new TrueTypeGlyph(this, 72, 18.0).getShape(false).getBounds2D().getHeight();
		// A zero height, as when the glyph has no outline, leaves scale at 1.2.
		if (h > 0) {
			final double adj = getAdjustment(font, 1.0);
			// Ratio of the adjusted 18pt size to the measured outline height: an outline 12 units
			// high with adjustment 1.0 gives 18 / 12 = 1.5, which is kept; 9 units gives 2.0,
			// above 1.7, so 1.2 is used.
			h = this.font.getSize2D() * adj / h;
			scale = h < 0.9 || h > 1.7 ? 1.2 : h;
		} else {
			scale = 1.2;
		}

		if (metrics != null) {
			// Font-unit metrics become fractions of the ascender, then scaled; e.g. descender 410
			// against an ascender of 2048 at scale 1.2 gives about 0.24.
			descent = scale * metrics.getWinDescender() / metrics.getWinAscender();
			leading = scale * metrics.getTypographicLineGap() / metrics.getWinAscender();
		} else {
			// approximate
			FontMetrics fm = Settings.getMetrics(font.deriveFont(2048.0f));

			// Metrics taken at 2048pt keep the integer ascent, descent and leading precise; only
			// their ratios are used, so the size drops out.
			int a = fm.getAscent();
			int d = fm.getDescent();
			int l = fm.getLeading();

			// scale * d is computed first as a double, so nothing truncates: descent 400 and
			// ascent 1900 at scale 1.2 give about 0.253.
			descent = scale * d / a;
			leading = scale * l / a;
		}
	}

	public static CharMap getCharMap(final String psName) {
		// Keys in fontsByName are lowercase, so any case of the PostScript name matches.
		final CharMap cm = fontsByName.get(psName.toLowerCase());
		return cm == null ? IDENTITY_MAP : cm;
	}

	@Override
	public String getFontName() {
		return name;
	}

	@Override
	public String getDescription() {
		return metrics != null ? metrics.getLocation() : null;
	}

	@Override
	public Glyph getDefaultGlyph(final double size) {
		// Builds a new glyph for '?' on each call; nothing is cached.
		return getGlyph('?', size);
	}

	@Override
	public Glyph getGlyph(final int c, final double size) {
		// The size is multiplied by scale before TrueTypeGlyph divides by 18, so size 10 at scale
		// 1.2 gives height 12 and glyph scale 12 / 18, about 0.667.
		return new TrueTypeGlyph(this, c, size * scale);
	}

	@Override
	public Glyph getGlyphOrDefault(final int c, final double size, final Glyph def) {
		final Glyph glyph = getGlyph(c, size);
		return glyph != null ? glyph : def;
	}

	@Override
	public double getCharWidth(final double sourceValue) {
		// Widest character box of the 18pt font, brought to unit size by dividing by 18; a box 27
		// wide at scale 1.2 gives 1.8 times sourceValue.
		final Rectangle2D bounds = font.getMaxCharBounds(renderContext);
		return sourceValue * scale * bounds.getWidth() / 18.0;
	}

	@Override
	public double getAscent(final double sourceValue) {
		return -1.6666666666666667 * sourceValue;
	}

	@Override
	public double getDescent(final double sourceValue) {
		return sourceValue * descent;
	}

	@Override
	public double getLineSpacing(final double sourceValue) {
		return sourceValue;
	}

	@Override
	public double getCharSpacing(final double sourceValue) {
		return sourceValue * descent;
	}

	@Override
	public BoundingBoxImpl getTextPath(final String text, final double height, final double xscale,
										 final double yscale, final double LetterSpacing, final boolean isBackward) {
		// Wraps the box from getTextShape, so both report the same area.
		return new BoundingBoxImpl(getTextShape(text, height, xscale, yscale, LetterSpacing, isBackward));
	}

	@Override
	public BoundingBox2D getTextShape(final String text, final double height, final double xscale,
								   final double yscale, final double LetterSpacing, final boolean isBackward) {
		// Mapping comes first so symbol fonts lay out their table targets rather than the raw
		// codes.
		final String s = mapText(text);
		// Turns 18pt font units into the target height: height 18 at scale 1.2 gives a = 1.2.
		final double a = height * (scale / 18.0);

		final BoundingBox2D pp = new BoundingBox2D();

		// Gaps between characters, counted in UTF-16 chars of the mapped string: 3 chars give 2,
		// and an empty string gives 0 instead of -1.
		int letterCount = s.isEmpty() ? 0 : s.length() - 1;

		final GlyphVector gv = font.createGlyphVector(renderContext, s);
		// Outline bounds use the font's downward y, so negating maxY and minY gives a box with y
		// pointing up; with bounds x 0..100, y -13..3, a = 1.2, both scales 1, spacing 0.5 and 2
		// gaps, the box is x 0..121, y -3.6..15.6.
		Rectangle2D bnds = gv.getOutline().getBounds2D();
		// Strings with no outline, such as empty or all-space text, leave the box unextended.
		if (!bnds.isEmpty()) {
			pp.extend(a * bnds.getMinX(), -a * bnds.getMaxY());
			// Only the right edge takes xscale, yscale and the letter spacing; the left edge and
			// the vertical extent use a alone.
			pp.extend(a * bnds.getMaxX() * xscale * yscale + LetterSpacing * letterCount,
				 -a * bnds.getMinY());
		}

		return pp;
	}

	@Override
	public void draw(final BoundingBox result, final Transform3D transform, final String text,
						 final double height, final double xscale, final double yscale,
						 final double LetterSpacing, final boolean isBackward) {
		// Same mapping, factor and corner formulas as getTextShape, but the two corners go through
		// transform and are added to result; no glyph outline is drawn here.
		final String s = mapText(text);
		final double a = height * (scale / 18.0);
		int letterCount = s.isEmpty() ? 0 : s.length() - 1;

		final GlyphVector gv = font.createGlyphVector(renderContext, s);
		Rectangle2D bnds = gv.getOutline().getBounds2D();
		// Nothing is added when the outline bounds are empty.
		if (!bnds.isEmpty()) {
			result.add(transform.transform(new Point22(a * bnds.getMinX(), -a * bnds.getMaxY())));
			result.add(
				transform.transform(
					new Point22(a * bnds.getMaxX() * xscale * yscale + LetterSpacing * letterCount,
								-a * bnds.getMinY())
				)
			);

		}
	}

	@Override
	public ShapeData measureText(final String text, final double height, final double xscale,
			final double yscale, final double LetterSpacing, final boolean isBackward) {
		final String s = mapText(text);
		final double a = height * (scale / 18.0);
		final GlyphVector gv = font.createGlyphVector(renderContext, s);
		// Logical bounds follow the glyph advances, so spaces, which have no outline, still add
		// width here.
		Rectangle2D bnds = gv.getLogicalBounds();

		// Spacing is counted once per UTF-16 char of the mapped string: logical width 50, a = 1.2,
		// both scales 1, spacing 0.5 and three chars give 61.5.
		return new Position2(a * bnds.getWidth() * yscale * xscale + LetterSpacing * s.length(), 0.0);
	}

	@Override
	public Set<Integer> getDefinedCodes() {
		Debug.d("getCharSet() is not yet implemented for TrueTypeTextFont!");
		return Collections.emptySet();
	}

	@Override
	public boolean hasGlyph(final int c) {
		return font.canDisplay(c);
	}

	@Override
	public FontFlavor getType() {
		return FontFlavor.TTF;
	}

	@Override
	public boolean isSubstitute() {
		return substitute;
	}

	@Override
	public String toString() {
		return String.format("True Type Font %s (%s)", name, font);
	}

	/**
	 * Returns the same String object for IDENTITY_MAP; otherwise each code point is mapped and its
	 * UTF-16 chars appended, so with the first symbol table "A!" becomes the chars for 0xF041 and
	 * 0xF021.
	 */
	public String mapText(final String text) {
		if (charMap == IDENTITY_MAP) return text;

		final CodePointIterator it = new CodePointIterator(text);
		// The input length is only a starting capacity; mapped text may need more.
		final StringBuilder b = new StringBuilder(text.length());

		// The iterator signals the end with -1; codes missing from a symbol table come out as 0.
		for (int c = it.first(); c != -1; c = it.next()) {
			for (char c1 : AbstractGlyph.toUtf16Chars(charMap.mapChar(c))) {
				b.append(c1);
			}
		}
		return b.toString();
	}
}
