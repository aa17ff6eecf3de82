/*
 * Wraps exactly one DXF group as a leaf of extended data. Each typed accessor first checks that
 * the requested group code matches the stored one, then turns a ClassCastException from the group
 * into a type-mismatch error. Writing and group collection yield the single group and never add
 * brackets. Deep clones of handle groups (code 1005) start empty, and a clone listener sets their
 * group later.
 */
package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

import java.util.Collection;

/**
 * Basic implementation of {@link ExtendedDataEntry}.
 * Holds only values - no further entity data entry lists
 */
public class SimpleExtendedDataEntry implements ExtendedDataEntry
{
    /**
     * Not final: on a copy made by getDeepClone, the clone listener replaces this field once the
     * referenced object's clone is known.
     */
    private DxfGroup group;
	/**
	 * Constructor
	 */
	public SimpleExtendedDataEntry(@NotNull DxfGroup group)
	{
		this.group = group;
	}
	
	@Override
	public ExtendedDataEntry[] getSubEntries()
	{
		// A leaf has no children and reports null rather than an empty array, so callers walking
		// entries must check for null.
		return null;
	}

	@SuppressWarnings("DeprecatedIsStillUsed")
	@Override
	@Deprecated
	public DxfGroup[] getGroups()
	{
		return getGroups(false);
	}

	@Override
	@NotNull
	public DxfGroup[] getGroups(boolean includeDxfNames)
	{
		// includeDxfNames is ignored, because a leaf never adds structure groups.
		return new DxfGroup[] { group };
	}
	
	@Override
	public void collectGroups(@NotNull Collection<DxfGroup> target, boolean includeDxfNames)
	{
		target.add(group);
	}
	
	@Override
	public ExtendedDataEntry compress()
	{
		return this;
	}
	
	@Override
	public void prepareWrite(@NotNull WritePreparator preparator)
	{
		/* nothing to do */
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException
	{
		group.write(writer);
	}

    @Override
	public double doubleValue(int code) throws AcException
    {
		checkCode(code);
		try {
			return group.doubleValue();
		} catch (ClassCastException e) {
			throw new AcException("err!eedTypeMismatch");
		}
    }
    
	private void checkCode(int code) throws AcException
    {
        // Example: stringValue(1000) on an entry holding group 1040 throws eedGroupMismatch with
        // 1000 and 1040, before any conversion is tried.
        if (group.getCode() != code) {
			throw new AcException("err!eedGroupMismatch", code, group.getCode());
		}
    }

	@Override
	public String stringValue(int code) throws AcException
    {
		checkCode(code);
		try {
			return group.stringValue();
		} catch (ClassCastException e) {
			throw new AcException("err!eedTypeMismatch");
		}
    }

	@Override
	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
	public short intValue(int code) throws AcException
    {
		// The deprecated accessors delegate, so they get the same code check and mismatch
		// handling.
		return int16Value(code);
    }

	@Override
	public short int16Value(int code) throws AcException
    {
		checkCode(code);
		try {
			return group.int16Value();
		} catch (ClassCastException e) {
			throw new AcException("err!eedTypeMismatch");
		}
    }

    @Override
	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
    public int longValue(int code) throws AcException
    {
		return int32Value(code);
    }

	@SuppressWarnings("RedundantThrows")
	@Override
	public int int32Value(int code) throws AcException
    {
		checkCode(code);
		try {
			return group.int32Value();
		} catch (ClassCastException e) {
			throw new AcException("err!eedTypeMismatch");
		}
    }

	@Override
	public byte[] byteArrayValue(int code) throws AcException
    {
		checkCode(code);
		try {
			return group.byteArrayValue();
		} catch (ClassCastException e) {
			throw new AcException("err!eedTypeMismatch");
		}
    }

	@Override
	@NotNull
    public SimpleExtendedDataEntry getClone()
	{
		// Returns the same instance rather than a copy, so the original and the "clone" share the
		// group.
		return this;
	}

	@Override
	@NotNull
	public SimpleExtendedDataEntry getDeepClone(@NotNull CloneContext context)
	{
		// Only handle groups with code 1005 are remapped; any other group returns the same
		// instance.
		if (group.getCode() == 1005) {
			try {
				// If the 1005 content is not an AcHandle, the cast throws and the catch falls
				// through to return this unchanged.
				final AcHandle handle = (AcHandle)group.getContent();
				if (handle == null) {
					return this;
				}

                // The copy starts with a null handle. The listener registered next replaces its
                // group with one that points to the clone target t once the context creates it, so
                // the result is incomplete until then.
                final SimpleExtendedDataEntry result = new SimpleExtendedDataEntry(new DxfHandleGroup((short)1005, (AcHandle)null));
				context.addCloneListener(handle, CloneContext.CloneCreation.SharedCreate, (s, t) -> result.group = new DxfHandleGroup((short)1005, t));
				return result;
			} catch (ClassCastException e) {
				// Ignore
			}
		}
		return this;
	}
}
