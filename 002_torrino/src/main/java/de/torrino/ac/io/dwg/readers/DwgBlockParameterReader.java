/*
 * Shared base for block parameter readers. After the element base reads its part, it reads two
 * flags, showing properties and chaining actions, and subclass fields follow them.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

abstract class DwgBlockParameterReader<T extends AcBlockParameter<T>> extends DwgBlockElementReader<T> {

	@Override
	protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final T obj) throws IOException {
		super.readObjectData(reader, info, obj);

		obj.setShowingProperties(reader.readBool());
		obj.setChainingActions(reader.readBool());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockParameter";
	}

}
