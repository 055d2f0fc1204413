/*
 * Holds the int resource IDs of the app's XML resources, which calls such as Resources.getXml
 * take. They run consecutively from 2131820544, and each value is copied into its readers.
 */
package com.sellalia.hq;

public final class R$xml {
   public static final int config = 2131820544;
   public static final int keyboard_letter = 2131820545;
   public static final int keyboard_number = 2131820546;
   public static final int keyboard_numbers = 2131820547;
   public static final int keyboard_symbol = 2131820548;
   public static final int keyboard_word = 2131820549;
   public static final int network_security_config = 2131820550;
   public static final int provider_paths = 2131820551;
   public static final int util_code_provider_paths = 2131820552;
}
