/*
 * Looks up localized strings from the messages bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.rational.clearcase.utm;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.ibm.rational.clearcase.utm.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {}
  
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key gives the key between exclamation marks, so "abc" yields "!abc!".
      return '!' + key + '!';
    }
  }
}
