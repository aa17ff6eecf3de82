/*
 * Reads the seven fixed values of a mapper command in stream order for dumping. The values are not
 * passed to visitors.
 */
package unnamed;

import java.io.PrintStream;

public class MapperProxy extends DumpableRecord
	{
	private final int unknown1;
	private final int unknown2;
	private final int projection;
	private final int uTiling;
	private final int vTiling;
	private final boolean autoTransform;
	private final int unknown3;

	MapperProxy(final ProxyReader reader)
		{
		super();
		this.unknown1 = reader.readInt();
		this.unknown2 = reader.readInt();
		this.projection = reader.readInt();
		this.uTiling = reader.readInt();
		this.vTiling = reader.readInt();
		// readBoolean still consumes a full 4-byte int, so this payload is 28 bytes in all.
		this.autoTransform = reader.readBoolean();
		this.unknown3 = reader.readInt();
		}

	@Override
	public int getTypeCode()
		{
		// Same value as the 0x23 key in ProxyReader's factory table.
		return 35;
		}

	@Override
	public String getName()
		{
		return "Mapper";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		out.printf("%s%20s: %s\n", indent, "unknown 1", this.unknown1);
		out.printf("%s%20s: %s\n", indent, "unknown 2", this.unknown2);
		out.printf("%s%20s: %s\n", indent, "projection", this.projection);
		out.printf("%s%20s: %s\n", indent, "u tiling", this.uTiling);
		out.printf("%s%20s: %s\n", indent, "v tiling", this.vTiling);
		out.printf("%s%20s: %s\n", indent, "auto transform", this.autoTransform);
		out.printf("%s%20s: %s\n", indent, "unknown 3", this.unknown3);
		}
	}
