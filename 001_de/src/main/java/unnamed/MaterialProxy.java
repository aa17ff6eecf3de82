/*
 * Reads an 8-byte object id, resolves it through the document's handles to a Material, and hands
 * that Material to visitors.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;

public class MaterialProxy extends DumpableRecord
	{
	private final Material material;

	MaterialProxy(final ProxyReader reader)
		{
		final long materialID = reader.readLong();
		final Handle handle = reader.getHeader().getObject(materialID);
		// A missing handle, or one that is not a Material, leaves material null and logs an error,
		// which makes accept a no-op.
		if (handle != null)
			{
			material = handle.getObject(Material.class);
			if (material==null)
				Debug.error("Not a material: %0!", handle.describe());
			}
		else
			{
			material = null;
			Debug.error("No handle with value %0!", Handle.format(materialID));
			}
		}

	@Override
	public int getTypeCode()
		{
		// Same value as the 0x22 key in ProxyReader's factory table.
		return 34;
		}

	@Override
	public String getName()
		{
		return "Material";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		if (material != null)
			visitor.visit(material);
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		out.printf("%s%20s: %s\n", indent, "material", this.material);
		}
	}
