/*
 * Represents a drawing colour as a pair: a ColorValue that says how the RGB is found, and a flags
 * word whose top byte picks where transparency comes from (0 means by block, 0x02 means explicit
 * alpha in the low byte, anything else means by layer). Most factories lead into create, which
 * hands out shared instances from per-kind caches. The class converts colours to and from raw
 * encoded ints, text style fields and ColorSource properties. It also resolves a colour to a
 * 32-bit value through an IndexMapper.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.AcIndexedColors;
import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;
import unnamed.SoftValueMap;

/** Representation of an AutoCad colour. */
public final class Colour
{

	public static final DrawingVersion version = DrawingVersion.R2004;

	/**
	 * One stateless value for each special kind is shared by every Colour of that kind.
	 */
	private static ColorValue noColorImpl = new NoColor();
	private static final ColorValue byBlockImpl = new ByBlockColor();
	private static final ColorValue byLayerImpl = new ByLayerColor();
	private static final ColorValue byEntityImpl = new ByEntityColor();

	private static final ColorValue[] indexedImpls;
	/**
	 * Holds 256 indexed values, each with 258 flag slots chosen by cacheIndex: slots 0..255 for
	 * explicit alpha, 256 for by-block transparency and 257 for by-layer transparency.
	 */
	private static final Colour[][] indexedCache;
	/**
	 * These use the same slot layout as the inner arrays of indexedCache.
	 */
	private static final Colour[] byBlockCache;
	private static final Colour[] byLayerCache;
	private static final Colour[] byEntityCache;
	/**
	 * True colours and colour book colours use keyed maps, because their key spaces are too large
	 * for arrays.
	 */
	private static final SoftValueMap<Long,Colour> trueColorCache;
	private static final SoftValueMap<String,Colour> colorBookCache;

	public static final Colour byEntity;
	public static final Colour white;
	public static final Colour byBlock;
	public static final Colour byLayer;
	public static final Colour byEntityIndex;

	static
	{
		indexedImpls = new ColorValue[256];
		indexedCache = new Colour[256][258];
		for (int index = 0; index < indexedImpls.length; ++index)
		{
			indexedImpls[index] = new ColorByIndex(index);
			// Pre-fills slot 257, which indexed() uses: 1<<24 equals the 0x01000000 flags it
			// passes, and cacheIndex maps that value to 257.
			indexedCache[index][257] = new Colour(indexedImpls[index], 1<<24);
		}
		byBlockCache = new Colour[258];
		byLayerCache = new Colour[258];
		byEntityCache = new Colour[258];
		trueColorCache = new SoftValueMap<>();
		colorBookCache = new SoftValueMap<>();
		// Immutable constants
		byEntity = new Colour(noColorImpl, 0x02000000);
		// These constants must stay after the cache allocations above, because create reads those
		// caches. Index 7 lands in the indexed cache, while 0, 256 and 257 land in the by-block,
		// by-layer and by-entity caches.
		white = indexed((short)7);
		byBlock = indexed((short)0);
		byLayer = indexed((short)256);
		byEntityIndex = indexed((short)257);
	}

	private final ColorValue impl;
	private final int flags;

	protected Colour(ColorValue impl, int flags)
	{
		this.impl = impl;
		this.flags = flags;
	}

	public ColorType getKind()
	{
		return impl.getColorType();
	}

	public boolean isSpecialKind()
	{
		return impl.getColorType().special;
	}

	public int getColorIndex()
	{
		return impl.getValue();
	}

	public short getShortIndex()
	{
		return impl.getShortValue();
	}

	public int getEncodedValue()
	{
		return impl.getEncodedValue();
	}

	public int getFlags()
	{
		return flags;
	}

	public String getName()
	{
		return impl.getLabel();
	}

	public int resolveRgb(IndexMapper map, int layerRgb, int blockRgb)
	{
		// The remapped colour supplies only the low 24 RGB bits; the flags pick the source of the
		// top byte. Example: flags 0x02000080 with RGB 0x336699 give 0x80336699, while flags 0
		// copy the top byte of blockRgb.
		int contents = resolveWith(map, layerRgb, blockRgb) & 0x00ffffff;
		switch (flags & 0xff000000)
		{
		case 0:
			return (blockRgb & 0xff000000) | contents;
		case 0x02000000:
			return (flags << 24) | contents;
		default:
			return (layerRgb & 0xff000000) | contents;
		}
	}

	public int resolve(IndexMapper map)
	{
		// The mapper's value for index 7 is used as both the layer and the block colour, so
		// by-layer and by-block colours resolve to that value.
		int layerRgb = map.map(7);
		int blockRgb = layerRgb;
		return resolveRgb(map, layerRgb, blockRgb);
	}

	protected int resolveWith(IndexMapper map, int layerRgb, int blockRgb)
	{
		return impl.remap(map, layerRgb, blockRgb);
	}

	public Colour withFlags(int flags)
	{
		// When the flags change, the new instance bypasses the caches, so it must be compared with
		// equals rather than by identity.
		if (flags == this.flags)
			return this;
		else
			return new Colour(impl, flags);
	}

	static
	Colour read(TextStyleSettings tss)
	{
		// Text style settings reuse their flags, height, oblique and name fields to hold index,
		// true colour, flags and book name, in the layout that write produces.
		return create(tss.getFlags(), tss.getHeight(), tss.getOblique(), tss.getName());
	}

	static
	void write(TextStyleSettings tss, Colour colour)
	{
		// Height Integer.MIN_VALUE marks the absence of a true colour, which makes create skip the
		// RGB path when the style is read back. An unknown kind only logs a warning and leaves the
		// fields unchanged.
		switch (colour.getKind())
		{
		case IndexedColor:
			tss.setFlags((short)colour.getColorIndex());
			tss.setHeight(Integer.MIN_VALUE);
			tss.setName(null);
			tss.setOblique(colour.getFlags());
			break;

		case TrueColor:
			tss.setFlags((short)256);
			tss.setHeight(colour.getColorIndex() & 0x00ffffff);
			tss.setName(null);
			tss.setOblique(colour.getFlags());
			break;

		case ColorBookColor:
			tss.setFlags((short)256);
			tss.setHeight(colour.getColorIndex() & 0x00ffffff);
			tss.setName(colour.getName());
			tss.setOblique(colour.getFlags());
			break;

		case ByBlock:
			tss.setFlags((short)0);
			tss.setHeight(Integer.MIN_VALUE);
			tss.setName(null);
			tss.setOblique(colour.getFlags());
			break;

		case ByLayer:
			tss.setFlags((short)256);
			tss.setHeight(Integer.MIN_VALUE);
			tss.setName(null);
			tss.setOblique(colour.getFlags());
			break;

		case ByEntity:
			tss.setFlags((short)257);
			tss.setHeight(Integer.MIN_VALUE);
			tss.setName(null);
			tss.setOblique(colour.getFlags());
			break;

		default:
			Debug.warn("Unexpandable color: %0", colour);
		}
	}

	public
	static Colour indexed(short index)
	{
		// Integer.MIN_VALUE means no RGB, and 0x01000000 maps to slot 257, so indexes 1..255
		// return the instances the static block pre-filled.
		return create(index, Integer.MIN_VALUE, 0x01000000, null);
	}

	public
	static Colour indexedAlt(short index)
	{
		return create(index, Integer.MIN_VALUE, 0x01000000, null);
	}

	public
	static Colour trueColorRaw(int rgb32)
	{
		// Splits an ARGB value: the low 24 bits become the RGB and the top byte becomes the alpha
		// in the flags. Example: 0x80336699 gives RGB 0x336699 and flags 0x02000080. Index 7 is in
		// range, so it is kept.
		return create((short)7, 0x00ffffff & rgb32,
				0x02000000 | ((rgb32 >> 24) & 0xff), null);
	}

	/** Creates a colour with the given RGB value. */
	public
	static Colour trueColor(int rgb24)
	{
		// Forces full alpha: trueColor(0x336699) passes 0xFF336699, so the flags become
		// 0x020000FF.
		return trueColorRaw(0xff000000 | rgb24);
	}

	public
	static Colour colorBook(String colorBook, int rgb24)
	{
		// A 24-bit value has a zero top byte, so the flags normally come out as 0x02000000.
		return create((short)7, 0x00ffffff & rgb24,
				0x02000000 | ((rgb24 >> 24) & 0xff),
				colorBook);
	}

	public
	static Colour create(short index, int rgb, int flags, String colorBook)
	{
		// A book name takes priority over the RGB and the index; the cache key is the name
		// followed by the flags in decimal.
		if (colorBook != null)
		{
			String key = colorBook + flags;
			// Lookup and insert happen under one lock, so concurrent callers asking for the same
			// key receive the same instance.
			synchronized (colorBookCache)
			{
				Colour cached = colorBookCache.get(key);
				if (cached == null)
				{
					cached = new Colour(new NamedColor(rgb, colorBook), flags);
					colorBookCache.put(key, cached);
				}
				return cached;
			}
		}

		// Any RGB other than Integer.MIN_VALUE makes a true colour. An index outside 0..255, such
		// as the 256 that applyTo stores, is replaced by the closest classic index.
		if (rgb != Integer.MIN_VALUE)
		{
			short short256 = index;
			if ((short256 < 0) || (short256 >= 256))
				short256 = AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(rgb);
			// Packs the flags into the high 32 bits, the index from bit 24 and the RGB below it.
			// Example: flags 0x020000FF, index 7 and RGB 0x112233 give 0x020000FF07112233.
			Long key = (((long)flags) << 32) | (((long)short256) << 24) | (0x00ffffffL & rgb);
			synchronized (trueColorCache)
			{
				Colour cached = trueColorCache.get(key);
				if (cached == null)
				{
					cached = new Colour(new RgbColor(rgb, short256), flags);
					trueColorCache.put(key, cached);
				}
				return cached;
			}
		}

		// With neither RGB nor name, the index alone picks the kind: 256 is by layer, 0 is by
		// block, 257 is by entity, and any other value is an indexed colour.
		int flagIndex = cacheIndex(flags);
		if (index == 256)
		{
			synchronized (byLayerCache)
			{
				return getOrCreate(byLayerCache, byLayerImpl, flags, flagIndex);
			}
		}

		if (index == 0)
		{
			synchronized (byBlockCache)
			{
				return getOrCreate(byBlockCache, byBlockImpl, flags, flagIndex);
			}
		}

		if (index == 257)
		{
			synchronized (byEntityCache)
			{
				return getOrCreate(byEntityCache, byEntityImpl, flags, flagIndex);
			}
		}

		// The mask keeps the array index in range, so for example 300 becomes 44 and -1 becomes
		// 255.
		int indexIndex = index & 0xff;
		synchronized (indexedCache)
		{
			Colour cached = indexedCache[indexIndex][flagIndex];
			if (cached == null)
			{
				cached = new Colour(indexedImpls[indexIndex], flags);
				indexedCache[indexIndex][flagIndex] = cached;
			}
			return cached;
		}
	}

	private static Colour getOrCreate(Colour[] cache, ColorValue value, int flags, int flagIndex)
	{
		// The caller holds the lock on cache; the instance for a flag slot is created on its first
		// request.
		Colour cached = cache[flagIndex];
		if (cached == null)
		{
			cached = new Colour(value, flags);
			cache[flagIndex] = cached;
		}
		return cached;
	}

	/** Maps the flags to a slot in the per-flag caches. */
	private static int cacheIndex(int flags)
	{
		// Example: 0x02000080 maps to slot 128, 0 maps to slot 256 and 0x01000000 maps to slot
		// 257.
		switch (flags & 0xff000000)
		{
		case 0:
			return 256;

		case 0x02000000:
			return (flags & 0xff);

		default:
			return 257;
		}
	}

	/**
	 * The colour described by the colour properties of an object.
	 */
	public static Colour of(ColorSource source)
	{
		// Mirrors applyTo: inside create, a name wins over a true colour, and a true colour wins
		// over the index.
		return create(source.getColorIndex(), source.getTrueColor(), source.getTransparency(), source.getColorName());
	}

	/**
	 * Sets the colour properties of an object so that {@link #of(ColorSource)} gives the colour
	 * back: index 256 with a true colour means true colour, a name makes it a colour book colour,
	 * indexes 256, 0 and 257 without a true colour mean by layer, by block and by entity.
	 */
	public static void applyTo(ColorSource target, Colour colour)
	{
		switch (colour.getKind())
		{
		case IndexedColor:
			target.setColorIndex((short) colour.getColorIndex());
			target.setTrueColor(Integer.MIN_VALUE);
			target.setColorName(null);
			break;
		case TrueColor:
			target.setColorIndex((short) 256);
			target.setTrueColor(colour.getColorIndex() & 0x00ffffff);
			target.setColorName(null);
			break;
		case ColorBookColor:
			target.setColorIndex((short) 256);
			target.setTrueColor(colour.getColorIndex() & 0x00ffffff);
			target.setColorName(colour.getName());
			break;
		case ByLayer:
			target.setColorIndex((short) 256);
			target.setTrueColor(Integer.MIN_VALUE);
			target.setColorName(null);
			break;
		case ByBlock:
			target.setColorIndex((short) 0);
			target.setTrueColor(Integer.MIN_VALUE);
			target.setColorName(null);
			break;
		case ByEntity:
			target.setColorIndex((short) 257);
			target.setTrueColor(Integer.MIN_VALUE);
			target.setColorName(null);
			break;
		default:
			// Returning here also skips the transparency, so the target is left entirely
			// unchanged.
			Debug.warn("Unexpandable color: %0", colour);
			return;
		}
		// The whole flags word is stored, so that of() restores the same cache slot.
		target.setTransparency(colour.getFlags());
	}

	public static Colour fromOrDefault(int rawInt, Colour deflt)
	{
		Colour rc = fromRaw(rawInt);
		if (rc == null) rc = deflt;
		return rc;
	}

	/**
	 * Creates a color from a colour shortcut, such as {@link ColorType#TrueColor}.
	 * @param rawInt The raw colour
	 * @return The object representing the colour, or {@code null} in case of
	 * an invalid colour encoding.
	 */
	public static Colour fromRaw(int rawInt)
	{
		// Only the top byte is compared, against each type code in turn.
		int type = rawInt & 0xff000000;
		if (type == ColorType.ByEntity.code)
		{
			return byEntity;
		}
		if (type == ColorType.TrueColor.code)
		{
			// The encoded top byte is replaced by 0xff, so the flags become 0x020000FF.
			return trueColorRaw(0xff000000 | rawInt);
		}
		if (type == ColorType.IndexedColor.code)
		{
			// Indexed encodings keep the index in the low 16 bits.
			return indexed((short)(rawInt & 0x0000ffff));
		}
		if (type == ColorType.ByBlock.code)
		{
			return byBlock;
		}
		if (type == ColorType.ByLayer.code)
		{
			return byLayer;
		}

		// Top bytes 0 and 0xff are accepted as plain RGB with a warning. Any other unmatched byte
		// yields null, which fromOrDefault replaces with its default.
		if ((type == 0) || (type == 0xff000000))
		{
			Debug.warn("Cannot resolve color shortcut from %0, assuming true color",
					String.format("0x%08x", rawInt));
			return trueColorRaw(0xff000000 | rawInt);
		}

		Debug.error("Cannot resolve color shortcut: %0", Integer.toHexString(rawInt));
		return null;
	}

	/** Extracts the flags byte (highest byte) from an encoded colour. */
	public static
	int getFlagsByte(int eedColour)
	{
		// Example: 0x80336699 gives flags 0x80, red 0x33, green 0x66 and blue 0x99.
		return (eedColour >> 24) & 0xff;
	}

	public static
	int getRed(int eedColour)
	{
		return (eedColour >> 16) & 0xff;
	}

	public static
	int getGreen(int eedColour)
	{
		return (eedColour >> 8) & 0xff;
	}

	public static
	int getBlue(int eedColour)
	{
		return (eedColour >> 0) & 0xff;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof Colour))
		{
			return false;
		}

		Colour col2 = (Colour)obj;

		// Compares the same parts that hashCode combines (flags, kind, index or RGB, and name), so
		// an uncached instance from withFlags equals its cached counterpart.
		if (flags != col2.flags)
		{
			return false;
		}

		if (getKind() != col2.getKind())
		{
			return false;
		}

		if (getColorIndex() != col2.getColorIndex())
		{
			return false;
		}

		String n1 = getName();
		String n2 = col2.getName();
		return (n1 == null) ? (n2 == null) : n1.equals(n2);
	}

	@Override
	public int hashCode()
	{
		int rc = 47 * (47 * flags + getKind().hashCode()) + getColorIndex();
		String name = getName();
		if (name != null)
			rc = 47 * rc + name.hashCode();
		return rc;
	}

	@Override
	public String toString()
	{
		String fs;
		// Uses the same three-way split of the top byte as cacheIndex, and shows the alpha in hex
		// when the alpha is explicit.
		switch (flags & 0xff000000)
		{
		case 0:
			fs = "BYBLOCK";
			break;
		
		case 0x02000000:
			fs = String.format("%02X", flags & 0xff);
			break;
		
		default:
			fs = "BYLAYER";
		}

		return impl.toString() + " [" + fs + "]";
	}
}
