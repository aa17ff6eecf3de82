/*
 * Checks I18n text lookup over bundles registered in a static block, notification of Localizable
 * objects on locale changes, and the messages of the localized exception types. The nested
 * ListResourceBundle classes serve as base, German and extra bundles. The default locale is saved
 * when the class loads and restored after each test, so no test leaks its locale into another.
 */
package de.torrino.i18n;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class I18nTest {

  /**
   * Base bundle, used for English and as fallback when a key is missing from a locale bundle; %0
   * is replaced by the first format argument.
   */
  public static class Texts extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
      return new Object[][] { { "greeting", "Hello %0!" }, { "only.english", "English only" } };
    }
  }

  /**
   * ResourceBundle finds this German variant by the _de suffix on the base name; it has no
   * only.english, so that key falls back to Texts.
   */
  public static class Texts_de extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
      return new Object[][] { { "greeting", "Hallo %0!" } };
    }
  }

  /**
   * Registered through Bundle rather than I18n, so the err!test lookups show that I18n also
   * searches bundles added there.
   */
  public static class MoreTexts extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
      return new Object[][] { { "err!test", "Error in line %0" } };
    }
  }

  /**
   * Captured when the class loads, before any test changes the locale.
   */
  private static final Locale SAVED = I18n.getDefaultLocale();

  static {
    // Nested classes need the $ binary name for ResourceBundle to load them.
    I18n.addAppResourceBase(I18nTest.class.getName() + "$Texts");
    Bundle.addResourceBundle(I18nTest.class.getName() + "$MoreTexts");
  }

  @AfterEach
  void restoreLocale() {
    I18n.setDefaultLocale(SAVED);
  }

  @Test
  void textsComeFromAllRegisteredBundlesInTheCurrentLocale() {
    // The JVM default is set to German so that an English lookup, which has no Texts_en, would
    // wrongly land on Texts_de if the JVM default were used as fallback.
    final Locale jvmDefault = Locale.getDefault();
    try {
      // English must not fall back to the JVM's default locale
      Locale.setDefault(Locale.GERMANY);
      I18n.setDefaultLocale(Locale.US);
      assertEquals("Hello World!", I18n.format("greeting", "World"));
      I18n.setDefaultLocale(Locale.GERMANY);
      assertEquals("Hallo Welt!", I18n.format("greeting", "Welt"));
      // German falls back to the base bundle
      assertEquals("English only", I18n.getString("only.english"));
      // An explicit locale is used in place of the default one.
      assertEquals("Error in line 7", I18n.format(Locale.ENGLISH, "err!test", 7));
    } finally {
      Locale.setDefault(jvmDefault);
    }
    // A key found in no bundle throws, and the exception names that key.
    final MissingResourceException e = assertThrows(MissingResourceException.class, () -> I18n.getString("no.such.key"));
    assertEquals("no.such.key", e.getKey());
  }

  @Test
  void localizablesFollowLocaleChangesUntilRemoved() {
    final Locale[] seen = new Locale[1];
    final Localizable localizable = new Localizable() {
      @Override
      public void setLocale(Locale locale) {
        seen[0] = locale;
      }

      @Override
      public Locale getLocale() {
        return seen[0];
      }
    };
    // The listener wraps the localizable and hands each new default locale to its setLocale.
    I18n.addListener(new LocalizableListener(localizable));
    I18n.setDefaultLocale(Locale.GERMAN);
    assertEquals(Locale.GERMAN, seen[0]);
    // removing the localizable itself also removes the listener wrapping it
    I18n.removeListener(localizable);
    // Reset so that any notification after removal would show up as a non-null value.
    seen[0] = null;
    I18n.setDefaultLocale(Locale.ENGLISH);
    assertNull(seen[0]);
  }

  @Test
  void exceptionMessagesUseKeyOrPlainText() {
    I18n.setDefaultLocale(Locale.ENGLISH);
    // Messages use the default locale, here English, or a locale passed in; text that is not a key
    // is used as the pattern itself, and an exception without a message is described by its class
    // name.
    assertEquals("Error in line 3", new ResourcedException("err!test", 3).getMessage());
    assertEquals("Hallo Ann!", new LocalizableException("greeting", "Ann").getMessage(Locale.GERMAN));
    assertEquals("Unexpected number: 5", new ResourcedRuntimeException("Unexpected number: %0", 5).getMessage());
    assertEquals("java.lang.IllegalStateException", ErrorMessages.describe(new IllegalStateException()));
  }
}
