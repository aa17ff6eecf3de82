package unnamed;

import static de.torrino.util.measure.PhysicalLength.inches;
import static de.torrino.util.measure.PhysicalLength.millimeters;

import de.torrino.util.measure.PhysicalLength;

/**
 * Tray paper size
 */
public enum PaperSize {
	/**
	 * Not set
	 */
	Undefined,
	/**
	 * 8.5x11"
	 */
	Letter(inches(8.5), inches(11)),
	/**
	 * 8.5x11"
	 */
	LetterSmall(inches(8.5), inches(11)),
	/**
	 * 11x17"
	 */
	Tabloid(inches(11), inches(17)),
	/**
	 * 17x11"
	 */
	Ledger(inches(17), inches(11)),
	/**
	 * 8.5x14"
	 */
	Legal(inches(8.5), inches(14)),
	/**
	 * 5.5x8.5"
	 */
	Statement(inches(5.5), inches(8.5)),
	/**
	 * 7.25x10.5"
	 */
	Executive(inches(7.25), inches(10.5)),
	/**
	 * A3 (297x420mm)
	 */
	A3(millimeters(297), millimeters(420)),
	/**
	 * A4 (210x297mm)
	 */
	A4(millimeters(210), millimeters(297)),
	/**
	 * A4 Small
	 */
	A4Small(millimeters(210), millimeters(297)),
	/**
	 * A5 (148x210mm)
	 */
	A5(millimeters(148), millimeters(210)),
	/**
	 * B4 (257×364mm)
	 */
	B4(millimeters(257), millimeters(364)),
	/**
	 * B5 (182x257mm)
	 */
	B5(millimeters(182), millimeters(257)),
	/**
	 * 8.5x13"
	 */
	Folio(inches(8.5), inches(13)),
	/**
	 * 215x275mm
	 */
	Quarto(millimeters(215), millimeters(275)),
	/**
	 * 10x14"
	 */
	Inch10X14(inches(10), inches(14)),
	/**
	 * 10x17"
	 */
	Inch11X17(inches(10), inches(17)),
	/**
	 * 8.5x11"
	 */
	Note(inches(8.5), inches(11)),
	/**
	 * #9 envelope
	 */
	Env9(inches(3.875), inches(8.875)),
	/**
	 * #10 envelope
	 */
	Env10(inches(4.125), inches(9.5)),
	/**
	 * #11 envelope
	 */
	Env11(inches(4.5), inches(10.375)),
	/**
	 * #12 envelope
	 */
	Env12(inches(4.75), inches(11)),
	/**
	 * #14 envelope
	 */
	Env14(inches(5), inches(11)),
	/**
	 * C sheet, 17x22"
	 */
	CSheet(inches(17), inches(22)),
	/**
	 * D sheet, 22x34"
	 */
	DSheet(inches(22), inches(34)),
	/**
	 * E sheet, 34x44"
	 */
	ESheet(inches(34), inches(44)),
	/**
	 * DL Envelope (110x220mm)
	 */
	EnvDL(millimeters(110), millimeters(220)),
	/**
	 * Envelope (162x229mm)
	 */
	EnvC5(millimeters(162), millimeters(229)),
	/**
	 * Envelope (324x458mm)
	 */
	EnvC3(millimeters(324), millimeters(458)),
	/**
	 * Envelope (229x324mm)
	 */
	EnvC4(millimeters(229), millimeters(324)),
	/**
	 * Envelope (114x162mm)
	 */
	EnvC6(millimeters(114), millimeters(162)),
	/**
	 * Envelope (114x229mm)
	 */
	EnvC65(millimeters(114), millimeters(229)),
	/**
	 * Envelope (250x353mm)
	 */
	EnvB4(millimeters(250), millimeters(353)),
	/**
	 * Envelope (176x250mm)
	 */
	EnvB5(millimeters(176), millimeters(250)),
	/**
	 * Envelope (176x125mm)
	 */
	EnvB6(millimeters(176), millimeters(125)),
	/**
	 * Envelope (110x230mm)
	 */
	EnvItaly(millimeters(110), millimeters(230)),
	/**
	 * Envelope Monarch (3.875x7.5")
	 */
	EnvMonarch(inches(3.875), inches(7.5)),
	/**
	 * 6.75 Envelope (3.625x6.5")
	 */
	EnvPersonal(inches(3.625), inches(6.5)),
	/**
	 * US Std Fanfold (14.875x11")
	 */
	FanFoldUS(inches(14.875), inches(11)),
	/**
	 * German Std Fanfold (8.5x12")
	 */
	FanFoldStandardGerman(inches(8.5), inches(12)),
	/**
	 * German Legal Fanfold (8.5x13")
	 */
	FanFoldLegalGerman(inches(8.5), inches(13)),
	/**
	 * B4 (ISO) (250x353mm)
	 */
	IsoB4(millimeters(250), millimeters(353)),
	/**
	 * Japanese Postcard (100x148mm)
	 */
	JapanesePostcard(millimeters(100), millimeters(148)),
	/**
	 * 9x11 "
	 */
	Inch9X11(inches(9), inches(11)),
	/**
	 * 10x11 "
	 */
	Inch10X11(inches(10), inches(11)),
	/**
	 * 15x11 "
	 */
	Inch15X11(inches(15), inches(11)),
	/**
	 * Envelope Invite
	 */
	EnvInvite(millimeters(220), millimeters(220)),
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved48,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved49,
	/**
	 * Letter Extra (9.5x12")
	 */
	LetterExtra(inches(9.5), inches(12)),
	/**
	 * Legal Extra (9.5x15")
	 */
	LegalExtra(inches(9.5), inches(15)),
	/**
	 * Tabloid Extra (11.69x18")
	 */
	TabloidExtra(inches(11.69), inches(18)),
	/**
	 * A4 Extra (9.27x12.69")
	 */
	A4Extra(inches(9.27), inches(12.69)),
	/**
	 * Letter Transverse (8.5x11")
	 */
	LetterTransverse(inches(8.5), inches(11)),
	/**
	 * A4 Transverse (210x297 mm)
	 */
	A4Transverse(millimeters(210), millimeters(297)),
	/**
	 * Letter Extra Transverse (9.5x12")
	 */
	LetterExtraTransverse(inches(9.5), inches(12)),
	/**
	 * SuperA/SuperA/A4 (227x356mm)
	 */
	APlus(millimeters(227), millimeters(356)),
	/**
	 * SuperB/SuperB/A3 (305x487mm)
	 */
	BPlus(millimeters(305), millimeters(487)),
	/**
	 * Letter Plus (8.5x12.69")
	 */
	LetterPlus(inches(8.5), inches(12.69)),
	/**
	 * A4 Plus (210x330mm)
	 */
	A4Plus(millimeters(210), millimeters(330)),
	/**
	 * A5 Transverse (148x210 mm)
	 */
	A5Transverse(millimeters(148), millimeters(210)),
	/**
	 * B5 (JIS) Transverse (182x257 mm)
	 */
	B5Transverse(millimeters(182), millimeters(257)),
	/**
	 * A3 Extra (322x445 mm)
	 */
	A3Extra(millimeters(322), millimeters(445)),
	/**
	 * A5 Extra (174x235 mm)
	 */
	A5Extra(millimeters(174), millimeters(235)),
	/**
	 * B5 (ISO) Extra (201x276 mm)
	 */
	B5Extra(millimeters(201), millimeters(276)),
	/**
	 * A2 (420x594 mm)
	 */
	A2(millimeters(420), millimeters(594)),
	/**
	 * A3 Transverse (297x420 mm)
	 */
	A3Transverse(millimeters(297), millimeters(420)),
	/**
	 * A3 Extra Transverse (322x445 mm)
	 */
	A3ExtraTransverse(millimeters(322), millimeters(445)),
	/**
	 * Japanese Double Postcard (200x148 mm)
	 */
	DoubleJapanesePostcard(millimeters(200), millimeters(148)),
	/**
	 * A6 (105x148 mm)
	 */
	A6(millimeters(105), millimeters(148)),
	/**
	 * Japanese Envelope Kaku #2
	 */
	JapaneseEnvKaku2(millimeters(240), millimeters(332)),
	/**
	 * Japanese Envelope Kaku #3
	 */
	JapaneseEnvKaku3(millimeters(216), millimeters(277)),
	/**
	 * Japanese Envelope Chou #3
	 */
	JapaneseEnvChou3(millimeters(120), millimeters(235)),
	/**
	 * Japanese Envelope Chou #4
	 */
	JapaneseEnvChou4(millimeters(90), millimeters(205)),
	/**
	 * Letter Rotated (11x8.5")
	 */
	LetterRotated(inches(11), inches(8.5)),
	/**
	 * A3 Rotated (420x297 mm)
	 */
	A3Rotated(millimeters(420), millimeters(297)),
	/**
	 * A4 Rotated (297x210 mm)
	 */
	A4Rotated(millimeters(297), millimeters(210)),
	/**
	 * A5 Rotated (210x148 mm)
	 */
	A5Rotated(millimeters(210), millimeters(148)),
	/**
	 * B4 (JIS) Rotated (364x257 mm)
	 */
	B4JisRotated(millimeters(364), millimeters(257)),
	/**
	 * B5 (JIS) Rotated (257x182 mm)
	 */
	B5JisRotated(millimeters(257), millimeters(182)),
	/**
	 * Japanese Postcard Rotated (148x100 mm)
	 */
	JapanesePostcardRotated(millimeters(148), millimeters(100)),
	/**
	 * Double Japanese Postcard Rotated (148x200 mm)
	 */
	DoubleJapanesePostcardRotated(millimeters(148), millimeters(200)),
	/**
	 * A6 Rotated (148x105 mm)
	 */
	A6Rotated(millimeters(148), millimeters(105)),
	/**
	 * Japanese Envelope Kaku #2 Rotated
	 */
	JapaneseEnvKaku2Rotated(millimeters(332), millimeters(240)),
	/**
	 * Japanese Envelope Kaku #3 Rotated
	 */
	JapaneseEnvKaku3Rotated(millimeters(277), millimeters(216)),
	/**
	 * Japanese Envelope Chou #3 Rotated
	 */
	JapaneseEnvChou3Rotated(millimeters(235), millimeters(120)),
	/**
	 * Japanese Envelope Chou #4 Rotated
	 */
	JapaneseEnvChou4Rotated(millimeters(205), millimeters(90)),
	/**
	 * B6 (JIS) (128x182 mm)
	 */
	B6Jis(millimeters(128), millimeters(182)),
	/**
	 * B6 (JIS) Rotated (182x128 mm)
	 */
	B6JisRotated(millimeters(182), millimeters(128)),
	/**
	 * 12x11 inches
	 */
	Inch12X11(inches(12), inches(11)),
	/**
	 * Japanese Envelope You #4
	 */
	JapaneseEnvYou4(millimeters(235), millimeters(105)),
	/**
	 * Japanese Envelope You #4 Rotated (105x235 mm)
	 */
	JapaneseEnvYou4Rotated(millimeters(105), millimeters(235)),
	/**
	 * PRC #16K (146x215 mm)
	 */
	Prc16K(millimeters(146), millimeters(215)),
	/**
	 * PRC #32K (97x151 mm)
	 */
	Prc32K(millimeters(97), millimeters(151)),
	/**
	 * PRC #32K Big (97x151 mm)
	 */
	Prc32KBig(millimeters(97), millimeters(151)),
	/**
	 * PRC #1 Envelope (102x165 mm)
	 */
	PrcEnv1(millimeters(102), millimeters(165)),
	/**
	 * PRC #2 Envelope (102x176 mm)
	 */
	PrcEnv2(millimeters(102), millimeters(176)),
	/**
	 * PRC #3 Envelope (125x176 mm)
	 */
	PrcEnv3(millimeters(125), millimeters(176)),
	/**
	 * PRC #4 Envelope (110x208 mm)
	 */
	PrcEnv4(millimeters(110), millimeters(208)),
	/**
	 * PRC #5 Envelope (110x220 mm)
	 */
	PrcEnv5(millimeters(110), millimeters(220)),
	/**
	 * PRC #6 Envelope (120x230 mm)
	 */
	PrcEnv6(millimeters(120), millimeters(230)),
	/**
	 * PRC #7 Envelope (160x230 mm)
	 */
	PrcEnv7(millimeters(160), millimeters(230)),
	/**
	 * PRC #8 Envelope (120x309 mm)
	 */
	PrcEnv8(millimeters(120), millimeters(309)),
	/**
	 * PRC #9 Envelope (229x324 mm)
	 */
	PrcEnv9(millimeters(229), millimeters(324)),
	/**
	 * PRC #10 Envelope (324x458 mm)
	 */
	PrcEnv10(millimeters(324), millimeters(458)),
	/**
	 * PRC 16K Rotated
	 */
	Prc16kRotated(millimeters(215), millimeters(146)),
	/**
	 * PRC 32K Rotated
	 */
	Prc32kRotated(millimeters(151), millimeters(97)),
	/**
	 * PRC 32K Big Rotated
	 */
	Prc32kBigRotated(millimeters(151), millimeters(97)),
	/**
	 * PRC #1 Rotated (165x102 mm)
	 */
	PrcEnv1Rotated(millimeters(165), millimeters(102)),
	/**
	 * PRC #2 Rotated (176x102 mm)
	 */
	PrcEnv2Rotated(millimeters(176), millimeters(102)),
	/**
	 * PRC #3 Rotated (176x125 mm)
	 */
	PrcEnv3Rotated(millimeters(176), millimeters(125)),
	/**
	 * PRC #4 Rotated (208x110 mm)
	 */
	PrcEnv4Rotated(millimeters(208), millimeters(110)),
	/**
	 * PRC #5 Rotated (220x110 mm)
	 */
	PrcEnv5Rotated(millimeters(220), millimeters(110)),
	/**
	 * PRC #6 Rotated (230x120 mm)
	 */
	PrcEnv6Rotated(millimeters(230), millimeters(120)),
	/**
	 * PRC #7 Rotated (230x160 mm)
	 */
	PrcEnv7Rotated(millimeters(230), millimeters(160)),
	/**
	 * PRC #8 Rotated (309x120 mm)
	 */
	PrcEnv8Rotated(millimeters(309), millimeters(120)),
	/**
	 * PRC #9 Rotated (324x229 mm)
	 */
	PrcEnv9Rotated(millimeters(324), millimeters(229)),
	/**
	 * PRC #10 Rotated (458x324 mm)
	 */
	PrcEnv10Rotated(millimeters(458), millimeters(324)),
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved119,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved120,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved121,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved122,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved123,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved124,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved125,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved126,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved127,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved128,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved129,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved130,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved131,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved132,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved133,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved134,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved135,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved136,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved137,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved138,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved139,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved140,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved141,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved142,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved143,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved144,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved145,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved146,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved147,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved148,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved149,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved150,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved151,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved152,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved153,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved154,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved155,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved156,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved157,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved158,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved159,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved160,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved161,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved162,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved163,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved164,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved165,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved166,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved167,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved168,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved169,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved170,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved171,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved172,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved173,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved174,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved175,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved176,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved177,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved178,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved179,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved180,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved181,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved182,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved183,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved184,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved185,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved186,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved187,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved188,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved189,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved190,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved191,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved192,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved193,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved194,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved195,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved196,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved197,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved198,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved199,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved200,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved201,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved202,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved203,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved204,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved205,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved206,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved207,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved208,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved209,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved210,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved211,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved212,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved213,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved214,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved215,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved216,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved217,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved218,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved219,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved220,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved221,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved222,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved223,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved224,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved225,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved226,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved227,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved228,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved229,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved230,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved231,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved232,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved233,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved234,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved235,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved236,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved237,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved238,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved239,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved240,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved241,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved242,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved243,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved244,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved245,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved246,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved247,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved248,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved249,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved250,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved251,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved252,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved253,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved254,
	/**
	 * RESERVED--DO NOT USE
	 */
	Reserved255,
	/**
	 * Not a standard paper size
	 */
	User;

	/**
	 * values() hands back a fresh copy on each call; this array is built once and serves every
	 * fromIndex lookup.
	 */
	private static final PaperSize[] constants = values();

	/**
	 * Null for Undefined, User and every Reserved constant, which carry no dimensions; code
	 * reading width or height has to allow for that.
	 */
	private final PhysicalLength width;
	/**
	 * Set from the second constructor argument, and null when the no-argument constructor is used,
	 * as with width.
	 */
	private final PhysicalLength height;

	/**
	 * Used by the constants without a fixed size: Undefined, the reserved slots and User.
	 */
	PaperSize() {
		this(null, null);
	}

	/**
	 * Width comes first and height second. Rotated constants pass the swapped pair: A4 is 210x297
	 * mm and A4Rotated is 297x210 mm, while the Transverse constants keep the same order as their
	 * base size.
	 */
	PaperSize(PhysicalLength aWidth, PhysicalLength aHeight) {
		width = aWidth;
		height = aHeight;
	}

	/**
	 * Lookup is by ordinal, so a constant's position is its stored index: Letter is 1, A4 is 9,
	 * Reserved48 is 48, Reserved119 is 119, Reserved255 is 255 and User is 256. The Reserved
	 * constants hold these positions, and inserting, removing or reordering any constant shifts
	 * every index after it. Undefined is the fallback handed to EnumUtils for an index with no
	 * constant.
	 */
	static PaperSize fromIndex(int index) {
		return EnumUtils.getByOrdinalOr(constants, index, Undefined);
	}

}
