package de.torrino.autocad;

import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.ac.AcSettings.ReadMode;
import de.torrino.ac.database.CodePage;
import de.torrino.ac.database.PropertyProvider;
import de.torrino.ac.fonts.FontConfig;

import unnamed.EnumFlags;
import unnamed.ReferenceStrength;
import unnamed.ResourceFactory;
import unnamed.TaskPriority;

/**
 * The settings a drawing is loaded with: besides the font settings of {@link FontConfig}, the
 * read mode, the code page, the priorities of the load tasks and the handling of referenced
 * drawings.
 * <p>
 * {@link DefaultOptions} is the implementation.
 */
public interface LoadContext extends FontConfig {
	ResourceFactory DEFAULT_LOCATOR = defaultLocator;
	/** Priority of loading drawings. */
	TaskPriority DEFAULT_DRAWING_LOAD_PRIORITY = TaskPriority.High;
	/** Priority of preparing images. */
	TaskPriority DEFAULT_IMAGE_PREPARE_PRIORITY = TaskPriority.High;
	/** Priority of loading fonts, below the other two. */
	TaskPriority DEFAULT_FONT_LOAD_PRIORITY = TaskPriority.High.lower();

	ReadMode getReadMode();

	CodePage getCodePage();

	/**
	 * How strongly objects refer back to their drawing.
	 */
	ReferenceStrength getBackReferenceStrength();

	MetricEnvironment getUnits();

	EnumFlags<LoadFlag> getLoadFlags();

	/**
	 * The constants above hold High for drawings and images; these getters give the priorities one
	 * particular context uses.
	 */
	TaskPriority getDrawingLoadPriority();

	TaskPriority getImagePreparePriority();

	FontResolver getFontResolver();

	/**
	 * The repairs run on a drawing after loading.
	 */
	EnumFlags<NestingMode> getNestingModes();

	PropertyProvider getPropertyProvider();
}
