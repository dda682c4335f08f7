/*
 * An input method service that lets the framework handle each subtype change, then logs the new
 * subtype's locale and extra value.
 */
package com.rendalia.ime.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputMethodSubtype;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The keyboard's input method service (subtypes in res/xml/method.xml). LanguageManager tells it
 * when a language switch changes the subtype.
 */
public class LatinIME extends InputMethodService {
    private static final Logger logger = LoggerFactory.getLogger("LatinIME");

    /**
     * Public, so LanguageManager (another package) can report its switches.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        logger.info("subtype: " + newSubtype.getLocale() + " " + newSubtype.getExtraValue());
    }
}
