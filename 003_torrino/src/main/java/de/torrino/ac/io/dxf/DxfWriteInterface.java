package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.annotation.NotNull;

/**
 * Writing side of a DXF object. prepareWrite is called with a WritePreparator before write.
 */
public interface DxfWriteInterface {
	/** i18n error message (Format: type) */
	String I18N_ERR_WRITE_FORMAT = "err!ioWrite";
	/** i18n error message (Group code out of sequence) */
	String I18N_ERR_GROUP_CODE_MISMATCH = "err!GroupCode";

	/**
	 * Prepares this object for writing with the supplied preparator.
	 * @param preparator object to check settings with 
	 */
	void prepareWrite(@NotNull WritePreparator preparator);

	/**
	 * Write this object's data out.
	 * @param writer output file
	 * @throws AcException if any error occurs
	 */
	void write(@NotNull ExtendedDxfWriter writer) throws AcException;
}
