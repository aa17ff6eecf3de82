package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;

/**
 * Resolves a text style from a handle and assigns it to a text element.
 */
class ModelListener implements ObjectResolver {

	/**
	 * A target text element for the resolved font settings.
	 */
	final TextElement target;

	/** A context kept with this resolver. */
	final MLeaderContextData context;

	/**
	 * Creates the resolver.
	 * @param target a text element that is the receiver of the loaded data.
	 * @param context a context kept with this resolver.
	 */
	ModelListener(final TextElement target, final MLeaderContextData context) {
		// The target is changed in place when resolve runs, not when this resolver is created.
		this.target = target;
		this.context = context;
	}

	/**
	 * {@inheritDoc}
	 */
	public void resolve(final Handle handle) {
		// If the handle yields no TextStyle, the target keeps its previous style.
		final TextStyle settings = handle.getObject(TextStyle.class);
		if(settings != null) {
			this.target.style = settings;
		}
	}
}
