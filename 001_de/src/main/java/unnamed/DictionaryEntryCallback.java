/*
 * Stores the object behind a resolved handle in a dictionary under the key read just before that
 * reference.
 */
package unnamed;

class DictionaryEntryCallback implements ObjectResolver
{
	final de.torrino.ac.database.Dictionary dictionary;
	final String key;
	final DictionaryReader owner;

	DictionaryEntryCallback( DictionaryReader owner, de.torrino.ac.database.Dictionary dictionary, String key )
	{
		this.owner = owner;
		this.dictionary = dictionary;
		this.key = key;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle handle )
	{
		dictionary.putEntry( key, handle.getObject() );
	}
}
