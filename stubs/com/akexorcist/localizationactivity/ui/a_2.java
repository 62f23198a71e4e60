// Stand-in for the localization library's LocalizationActivity under its obfuscated name
// (com.akexorcist.localizationactivity.ui.a_2); a(String) sets the language.
package com.akexorcist.localizationactivity.ui;

public class a_2 extends LocalizationActivity {
}
