/*
 * Static facade that forwards each call unchanged to StringsKt__StringsKt, not to its superclass
 * StringsKt___StringsKt, and returns that result, with mask and marker passed through as given.
 */
package kotlin.text;

import java.util.List;

public final class StringsKt extends StringsKt___StringsKt {
   public static List a(
      CharSequence text,
      String[] delimiters,
      boolean ignoreCase,
      int limit,
      int mask,
      Object marker
   ) {
      return StringsKt__StringsKt.a(text, delimiters, ignoreCase, limit, mask, marker);
   }

   public static CharSequence b(CharSequence text) {
      return StringsKt__StringsKt.b(text);
   }

   public static boolean a(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
      return StringsKt__StringsKt.a(text, other, ignoreCase, mask, marker);
   }
}
