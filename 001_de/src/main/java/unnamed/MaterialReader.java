/*
 * Resolver for a layer record's material handle: if the handle points to a Material, that material
 * is set on the layer record.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Material;
import de.torrino.ac.io.dwg.DwgFormatReader;

class MaterialReader implements ObjectResolver {
    final DwgFormatReader         reader;
    final LayerRecord       table;
    final LayerReader owner;

    MaterialReader( final LayerReader owner, final DwgFormatReader reader, final LayerRecord table ) {
        super();
        this.owner = owner;
        this.reader = reader;
        this.table = table;
    }

    @Override
    public void resolve( final Handle handle ) {
        final Material material = handle.getObject( Material.class );
        // Any other target is reported through warnOnce with the label MATERIAL, and the layer's
        // material keeps its previous value.
        if ( material == null ) {
            this.reader.warnOnce( handle, "MATERIAL" );
            return;
        }
        this.table.setMaterial( material );
    }
}
