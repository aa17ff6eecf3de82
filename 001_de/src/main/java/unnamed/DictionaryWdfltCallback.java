/*
 * Sets a dictionary-with-default's default entry to the resolved handle itself rather than the
 * object behind it.
 */
package unnamed;

class DictionaryWdfltCallback implements ObjectResolver
{
	final de.torrino.ac.database.DictionaryWithDefault dictionary;
	final DictionaryWdfltReader owner;

	DictionaryWdfltCallback(
			DictionaryWdfltReader owner,
			de.torrino.ac.database.DictionaryWithDefault dictionary)
	{
		this.owner = owner;
		this.dictionary = dictionary;
	}

	@Override
	public void resolve(de.torrino.ac.database.Handle handle)
	{
        dictionary.setDefaultEntry(handle);
	}
}
