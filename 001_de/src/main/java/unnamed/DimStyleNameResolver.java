/*
 * Deferred task that looks up to three arrow blocks by name in the reader's document and assigns
 * them to a dimension style writer as its arrow block, first arrow block and second arrow block.
 * The dimension style record reader builds it and passes it to the reader's deferTask, so the
 * lookups happen when the reader runs its deferred tasks and not while the record is being read.
 */
package unnamed;

import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.io.dwg.DwgFormatReader;

class DimStyleNameResolver implements Runnable {
    final String            blockName;
    final DimStyleWriter dimStyle;
    final DwgFormatReader         reader;
    final String            firstArrowName;
    final String            secondArrowName;
    final DimStyleRecordReader owner;

    DimStyleNameResolver( final DimStyleRecordReader owner, final String blockName, final DimStyleWriter dimStyle, final DwgFormatReader reader,
            final String firstArrowName, final String secondArrowName ) {
        super();
        this.owner = owner;
        this.blockName = blockName;
        this.dimStyle = dimStyle;
        this.reader = reader;
        this.firstArrowName = firstArrowName;
        this.secondArrowName = secondArrowName;
    }

    @Override
    public void run() {
        // An empty name means no block was given, so getBlock is not called and that arrow setting
        // is left untouched.
        if ( !this.blockName.isEmpty() ) {
            this.dimStyle.setArrowBlock( this.reader.getDocument().getBlock( this.blockName ) );
        }
        if ( !this.firstArrowName.isEmpty() ) {
            this.dimStyle.setArrowBlock1( this.reader.getDocument().getBlock( this.firstArrowName ) );
        }
        if ( !this.secondArrowName.isEmpty() ) {
            this.dimStyle.setArrowBlock2( this.reader.getDocument().getBlock( this.secondArrowName ) );
        }
    }
}
