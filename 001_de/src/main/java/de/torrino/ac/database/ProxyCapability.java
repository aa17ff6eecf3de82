package de.torrino.ac.database;

import de.torrino.i18n.I18n;
import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * The capabilities of a proxy.
 */
public enum ProxyCapability implements BitSetOperations
{
	/**
	 * The masks below treat these values as bit positions. 0x03ff is bits 0-9, Erase through
	 * PlotStyle. 895 (0x37F) is 0x03ff minus 0x80, which drops Cloning at bit 7.
	 */
	Erase(0, "valCLASScapErase"),
	Transform(1, "valCLASScapTransform"),
	Color(2, "valCLASScapColor"),
	Layer(3, "valCLASScapLayer"),
	LineType(4, "valCLASScapLtype"),
	LineTypeScale(5, "valCLASScapLtypeScale"),
	Visibility(6, "valCLASScapVisibility"),
	Cloning(7, "valCLASScapCloning"),
	LineWeight(8, "valCLASScapLineweight"),
	PlotStyle(9, "valCLASScapPlotStyle"),
	DisableProxyWarning(10, "valCLASScapNoDialog"),
	/**
	 * R13FormatProxy sits at bit 15, outside both 0x03ff and 0x0fff (bits 0-11).
	 */
	R13FormatProxy(15, "valCLASScapR13Proxy")
	;

	/** An EnumFlags wrapper of the enum type */
	public static final EnumFlags<ProxyCapability> VALUES_TYPED
		= EnumFlags.fromShort(0, ProxyCapability.class);
	/** The set of the 10 first flags */
	public static final EnumFlags<ProxyCapability> ALL_FLAGS
		= EnumFlags.fromShort(0x03ff, ProxyCapability.class);
	/** The set of the 10 first flags without the cloning flag */
	public static final EnumFlags<ProxyCapability> NO_FLAGS_MASK
		= EnumFlags.fromShort(895, ProxyCapability.class);
	/** The set of the proxy warning flag */
	public static final EnumFlags<ProxyCapability> PROXY_WARNING_FLAGS
		= EnumFlags.ofElementsInterned16(new ProxyCapability[]{DisableProxyWarning});
	/** The set of the proxy format flag */
	public static final EnumFlags<ProxyCapability> PROXY_FORMAT_FLAGS
		= EnumFlags.ofElementsInterned16(new ProxyCapability[]{R13FormatProxy});
	/** The set of the proxy erase, clone, and warning flags */
	public static final EnumFlags<ProxyCapability> ERASE_CLONE_WARN_FLAGS
		= EnumFlags.ofElements16(new ProxyCapability[]{Erase, Cloning, DisableProxyWarning});
	/** The set of the proxy clone and warning flags */
	public static final EnumFlags<ProxyCapability> CLONE_WARN_FLAGS
		= EnumFlags.ofElements16(new ProxyCapability[]{Cloning, DisableProxyWarning});
	/** The set of the proxy erase and warning flags */
	public static final EnumFlags<ProxyCapability> ERASE_WARN_FLAGS
		= EnumFlags.ofElements16(new ProxyCapability[]{Erase, DisableProxyWarning});
	/** The set of the 12 first flags */
	public static final EnumFlags<ProxyCapability> ALL_EXTENDED_FLAGS
		= EnumFlags.fromShort(0x0fff, ProxyCapability.class);
	/** The bit set code for this enum value */
	private final BitSetOperations code;
	/** The display name key for this enum value */
	private final String key;

	/**
	 * The display key is stored raw; getKey localizes it on each call.
	 */
	ProxyCapability(final int value, final String key)
	{
		this.code = CodecRegistry.of(value);
		this.key = key;
	}

	/**
	 * Gives the localized display name for this proxy capability.
	 * @return the localized display name
	 */
	public String getKey()
	{
		// Localized through I18n at call time rather than stored.
		return I18n.getString(this.key);
	}

	@Override
	public boolean isSubsetOf(final BitField other)
	{
		return code.isSubsetOf(other);
	}

	@Override
	public BitField and(final BitField other)
	{
		return code.and(other);
	}

	@Override
	public BitField or(final BitField other)
	{
		return code.or(other);
	}

	/**
	 * Decodes a 16-bit capability word, e.g. 0x0081 gives Erase (bit 0) and Cloning (bit 7).
	 */
	public static EnumFlags<ProxyCapability> ofCode(final int bits)
	{
		return EnumFlags.fromShort(bits, ProxyCapability.class);
	}
}
