/*
 * Callback for an image entity's reactor handle: when the handle resolves to an ImageDefReactor,
 * it is stored on the image, and any other object is logged and ignored.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ImageBase;
import de.torrino.ac.database.ImageDefReactor;
import de.torrino.util.debug.Debug;

class ImageDefReactorAssigner implements ObjectResolver {

    final AbstractImageReader owner;
    final ImageBase dictionary;

    ImageDefReactorAssigner(AbstractImageReader owner, ImageBase entity) {
        this.owner = owner;
        this.dictionary = entity;
    }

    @Override
    public void resolve(Handle object) {
        final ImageDefReactor idr = object.getObject(ImageDefReactor.class);
        // A handle that leads to another kind of object leaves the image without a reactor;
        // nothing is thrown.
        if (idr == null) {
            Debug.d("Not an IMAGEDEF_REACTOR: %0!", object.describe());
            return;
        }
        dictionary.setImageDefReactor(idr);
    }

}
