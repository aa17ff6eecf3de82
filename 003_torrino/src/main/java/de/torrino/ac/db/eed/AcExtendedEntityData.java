package de.torrino.ac.db.eed;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcAppId;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Extended entity data, consisting of root entries per application id.
 */
public class AcExtendedEntityData implements DxfIOInterface
{
    /**
     * The start key for the temporary stack data. The actual key is build from this constant and
     * the hash code of this object.
     */
    private static final String KEY_EED_STACK = "EED_STACK_";
    /**
     * An empty root extended data entry array for returning the whole set 
     */
    private static final RootExtendedDataEntry[] EMPTY_ROOT_EXTENDED_DATA_ENTRY_ARRAY = new RootExtendedDataEntry[0];
    /**
     * The root data entries
     */
    private List<RootExtendedDataEntry> rootEntries = new LinkedList<RootExtendedDataEntry>();

    /**
     * Creates a new, empty, extended entity data object
     */
    public AcExtendedEntityData()
    {
    }

    /**
     * Copies the whole entity data block
     *
     * @param other the other data block
     */
    public AcExtendedEntityData(@NotNull AcExtendedEntityData other)
    {
        // Each root entry is copied through its copy constructor rather than shared with the other
        // object.
        for (RootExtendedDataEntry rootEntry: other.rootEntries)
        {
            addRootEntry(new RootExtendedDataEntry(rootEntry));
        }
    }

    /**
     * Copies the whole entity data block
     *
     * @param other the other data block
     * @param context the context for cloning
     */
    public AcExtendedEntityData(@NotNull AcExtendedEntityData other, @NotNull CloneContext context)
    {
        for (RootExtendedDataEntry rootEntry: other.rootEntries)
        {
            addRootEntry(new RootExtendedDataEntry(rootEntry, context));
        }
    }

    /**
     * Add a DXF group to the opened entry stack. If no group is opened, nothing is done.
     *
     * @param group the DXF group to add
     * @param listStack the stack
     */
    private static void addGroup(@NotNull DxfGroup group, @NotNull Stack<ExtendedDataEntryList> listStack)
    {
        addEntry(new SimpleExtendedDataEntry(group), listStack);
    }

    /**
     * Add an entry to the opened entry stack. If no group es opened, nothing is done.
     *
     * @param entry the entry to add
     * @param listStack the stack
     */
    private static void addEntry(@NotNull ExtendedDataEntry entry, @NotNull Stack<ExtendedDataEntryList> listStack)
    {
        // Groups that arrive before any 1001 application id have no open list; they are dropped
        // with a warning.
        if (!listStack.empty())
        {
            ExtendedDataEntryList list = listStack.peek();
            list.addSubEntry(entry);
        }
        else
        {
            Debug.warn("No open group to add entry!");
        }
    }

    private String getStackKey()
    {
        // The object's hash code is part of the key, so several EED objects read through the same
        // state keep separate stacks.
        return KEY_EED_STACK + hashCode();
    }

    /**
     * Provides the stack for the temporary data
     * 
     * @param state the current read state 
     * @return the entry list stack
     */
    @SuppressWarnings("unchecked")
    private Stack<ExtendedDataEntryList> provideListStack(@NotNull DxfReadState state)
    {
        String key = getStackKey();
        // The stack lives in the read state rather than in a field, and finishRead removes it
        // again.
        Stack<ExtendedDataEntryList> stack = (Stack<ExtendedDataEntryList>) state.getTemporaryData(key);
        if (stack == null)
        {
            // The stack is created lazily on the first group, so reads that never send a group
            // leave no entry behind.
            stack = new Stack<ExtendedDataEntryList>();
            state.setTemporaryData(key, stack);
        }
        return stack;
    }

    @Override
    public boolean setGroup(short groupCode, double v1, @NotNull DxfReadState state)
    {
        addGroup(new DxfFloatGroup(groupCode, v1), provideListStack(state));
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, short v1, @NotNull DxfReadState state)
    {
        addGroup(DxfGroup.makeGroup(groupCode, v1), provideListStack(state));
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, int v1, @NotNull DxfReadState state)
    {
        addGroup(new DxfInt32Group(groupCode, v1), provideListStack(state));
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, long v1, @NotNull DxfReadState state)
    {
        addGroup(new DxfInt64Group(groupCode, v1), provideListStack(state));
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String v1, @NotNull DxfReadState state)
    {
        Stack<ExtendedDataEntryList> data = provideListStack(state);

        switch (groupCode)
        {
            case 1001:
                // More than the root still open means some "{" was never closed; those open lists
                // are discarded by the clear below.
                if (data.size() > 1)
                {
                    Debug.warn("EED stack still open new APPID entry!");
                }
                data.clear();
                // Each 1001 group starts a new root, which becomes the bottom of the stack. A
                // repeated application id adds a second root rather than merging.
                RootExtendedDataEntry entry = new RootExtendedDataEntry(v1);
                addRootEntry(entry);
                data.push(entry);
                break;
            case 1002:
                // Trimmed so that a brace with surrounding spaces still counts as a brace.
                String value = v1.trim();
                if ("{".equals(value))
                {
                    // The nested list is added to the current top first and then pushed, so the
                    // groups that follow land inside it.
                    ExtendedEntityDataEntryList df = new ExtendedEntityDataEntryList();
                    addEntry(df, data);
                    data.push(df);
                    break;
                }
                else if ("}".equals(value))
                {
                    // The root is never popped, so a surplus "}" only produces a warning and later
                    // groups still reach the root.
                    if (data.size() == 1)
                    {
                        Debug.warn("Last EED group closed!");
                    }
                    else
                    {
                        data.pop();
                    }
                    break;
                }
                // No break here (need fall through)
            default:
                // Also reached by 1002 values other than braces, which are kept as plain string
                // groups.
                addGroup(new DxfStringGroup(groupCode, v1), data);
                break;
        }
        return true;
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] v1, @NotNull DxfReadState state)
    {
        addGroup(new DxfByteArrayGroup(groupCode, v1), provideListStack(state));
        return true;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state)
    {
        // Clear temp data
        Stack d = (Stack<ExtendedDataEntryList>) state.removeTemporaryData(getStackKey());
        // Exactly one entry, the root, should remain. A null stack means no group was read at all,
        // and size 0 cannot occur once a 1001 group arrived.
        if (d != null && d.size() != 1)
        {
            Debug.warn("EED stack still open on finishRead()!");
        }
        // The entry list now may have a single root list -> compact that
        List<RootExtendedDataEntry> comp = new ArrayList<RootExtendedDataEntry>(rootEntries.size());
        for (RootExtendedDataEntry entry: rootEntries)
        {
            // The cast relies on compress of a root entry returning a root entry again.
            comp.add((RootExtendedDataEntry) entry.compress());
        }
        // The list is replaced, and entries added later go into this array list.
        rootEntries = comp;
        return true;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator w)
    {
        for (RootExtendedDataEntry rootEntry: rootEntries)
        {
            rootEntry.prepareWrite(w);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException
    {
        for (RootExtendedDataEntry rootEntry: rootEntries)
        {
            rootEntry.write(writer);
        }
    }

    /**
     * Returns all root entries
     *
     * @return all root entries
     */
    public RootExtendedDataEntry[] getRootEntries()
    {
        // The zero-length array only fixes the element type. Changing the returned array does not
        // change this object.
        return rootEntries.toArray(EMPTY_ROOT_EXTENDED_DATA_ENTRY_ARRAY);
    }

    /**
     * Returns the root entry with the given application id of <code>null</code>
     *
     * @param appid the application id
     * @return the root entry or <code>null</code>
     */
    @Nullable
    public RootExtendedDataEntry getRootEntry(@NotNull String appid)
    {
        for (RootExtendedDataEntry rootEntry: rootEntries)
        {
            // Only the first match is returned. Duplicates can exist because addRootEntry does not
            // check application ids.
            if (rootEntry.getApplicationID().equals(appid))
            {
                return rootEntry;
            }
        }
        return null;
    }

    /**
     * Returns the root entry with the given application id of <code>null</code>
     *
     * @param appid the application id
     * @return the root entry or <code>null</code>
     */
    @Nullable
    public RootExtendedDataEntry getRootEntry(@NotNull AcAppId appid)
    {
        return getRootEntry(appid.getName());
    }

    /**
     * Add a new root entry
     *
     * @param rootExtendedDataEntry the root entry to add
     */
    public void addRootEntry(@Nullable RootExtendedDataEntry rootExtendedDataEntry)
    {
        // A null entry is silently ignored.
        if (rootExtendedDataEntry != null)
        {
            rootEntries.add(rootExtendedDataEntry);
        }
    }

    /**
     * Sets (overwrites) a root entry. If a group with the same appid already exists its overwritten
     *
     * @param rootExtendedDataEntry the root entry
     */
    public void setRootEntry(@NotNull RootExtendedDataEntry rootExtendedDataEntry)
    {
        boolean set = false;
        String appid = rootExtendedDataEntry.getApplicationID();
        // The first match is replaced in place, keeping its position, and later duplicates are
        // removed. The entry is appended only if no entry has this id.
        for (ListIterator<RootExtendedDataEntry> i = rootEntries.listIterator(); i.hasNext(); )
        {
            RootExtendedDataEntry entry = i.next();
            if (appid.equals(entry.getApplicationID()))
            {
                if (!set)
                {
                    i.set(rootExtendedDataEntry);
                    set = true;
                }
                else
                {
                    i.remove();
                }
            }
        }
        if (!set)
        {
            rootEntries.add(rootExtendedDataEntry);
        }
    }

    /**
     * Delete all entries with the given application id 
     *
     * @param appid the application id to delete
     */
    public void clearAppid(@NotNull String appid)
    {
        for (ListIterator<RootExtendedDataEntry> i = rootEntries.listIterator(); i.hasNext(); )
        {
            RootExtendedDataEntry entry = i.next();
            // Every entry with this id is removed, not just the first.
            if (appid.equals(entry.getApplicationID())) i.remove();
        }
    }

    /**
     * Delete all entries with the given application id
     *
     * @param appid the application id to delete
     */
    public void clearAppid(@NotNull AcAppId appid)
    {
        clearAppid(appid.getName());
    }
    
}
