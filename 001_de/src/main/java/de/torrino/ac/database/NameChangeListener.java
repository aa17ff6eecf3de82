/*
 * Moves a renamed record between the keys of its owning table's name index. On a name change
 * event, it removes the event source from the old name's list, matching it by identity. It drops
 * that list once it is empty, then appends the record to the new name's list, creating that list
 * if it is missing. Nothing changes if the old name has no list or the source is not in it.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

class NameChangeListener implements PropertyChangeListener
{
	final SymbolTable<?> owner;

	
	NameChangeListener(SymbolTable<?> owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		@SuppressWarnings({"unchecked", "rawtypes"})
		SelectionSet<List<Object>> names = (SelectionSet) owner.entriesByName;
		List<Object> list = names.get((String) evt.getOldValue());
		if (list != null)
		{
			ListIterator<Object> iter = list.listIterator();
			Object entry = null;
			
			while (iter.hasNext())
			{
				// compare by identity with the event source
				Object testEntry = iter.next();
				if (testEntry == evt.getSource())
				{
					iter.remove();
					entry = testEntry;
					break;
				}
			}
			if (entry != null)
			{
				if (list.isEmpty())
				{
					names.remove((String) evt.getOldValue());
				}
				list = names.get((String) evt.getNewValue());
				if (list == null)
				{
					list = new LinkedList<Object>();
					names.put((String) evt.getNewValue(), list);
				}
				
				list.add(entry);
			}
		}
	}
}
