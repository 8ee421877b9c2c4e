/*
 * Looks up localized text by key in a resource bundle loaded once when the class initializes,
 * through the static getString only.
 */
package com.ibm.rational.clearcase.ucleardiffmerge;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.rational.clearcase.ucleardiffmerge.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields, for example, "!title!" instead of an exception.
            return '!' + key + '!';
        }
    }
}
