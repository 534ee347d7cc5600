// Stand-in for com.t_arn.lib's taLocalResource: texts from the class-path file
// <name, dots as slashes>_<lang>.properties (UTF-8); the chosen language is kept in the registry.
package com.t_arn.lib.io;

import com.t_arn.lib.sys.taRegistry;
import com.t_arn.lib.ui.taItemChooser;

import eve.ui.data.Editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class taLocalResource {
  private final String name;
  private final Properties texts = new Properties();

  public static String getVersion() { return "1.0"; }

  public taLocalResource(String name) { this(name, language(name)); }

  public taLocalResource(String name, String lang) {
    this.name = name;
    InputStream in = taLocalResource.class.getClassLoader().getResourceAsStream(file(name, lang));
    if (in != null) {
      try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
        texts.load(r);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  private static String file(String name, String lang) { return name.replace('.', '/') + "_" + lang + ".properties"; }

  private static String language(String name) {
    String lang = taRegistry.getProgramValue("t_arn.com", "taLocalResource", name);
    return lang.isEmpty() ? "en" : lang;
  }

  /** The text for the key; the key itself when the file lacks it. */
  public String get(String key) { return texts.getProperty(key, key); }

  public String getCurrentLanguage() { return language(name); }

  /** Lists the languages that have a file for name; the choice, or the current language on cancel. */
  public static String chooseLanguage(String name, String title, String program, Editor frame) {
    List<String> langs = new ArrayList<>();
    List<String> shown = new ArrayList<>();
    for (String lang : Locale.getISOLanguages()) {
      if (taLocalResource.class.getClassLoader().getResource(file(name, lang)) == null) continue;
      langs.add(lang);
      shown.add(new Locale(lang).getDisplayLanguage(new Locale(lang)));
    }
    int i = taItemChooser.choose(frame, program, title, shown.toArray(new String[0]));
    return i < 0 ? language(name) : langs.get(i);
  }

  public static void saveLanguage(String name, String lang) {
    taRegistry.setProgramValue("t_arn.com", "taLocalResource", name, lang);
  }
}
