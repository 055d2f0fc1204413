/*
 * Static facade in which every method passes its arguments unchanged to the method with the same
 * name and parameter types on RangesKt___RangesKt and returns that result, so all range behavior
 * lives there.
 */
package kotlin.ranges;

public final class RangesKt extends RangesKt___RangesKt {
   public static IntRange d(int start, int end) {
      return RangesKt___RangesKt.d(start, end);
   }

   public static IntProgression c(int start, int end) {
      return RangesKt___RangesKt.c(start, end);
   }

   public static double a(double value, double limit) {
      return RangesKt___RangesKt.a(value, limit);
   }

   public static int a(int value, int limit) {
      return RangesKt___RangesKt.a(value, limit);
   }

   public static double b(double value, double limit) {
      return RangesKt___RangesKt.b(value, limit);
   }

   public static int b(int value, int limit) {
      return RangesKt___RangesKt.b(value, limit);
   }

   /**
    * This three-int overload is separate from the two-int a and also forwards without checking its
    * arguments here.
    */
   public static int a(int value, int min, int max) {
      return RangesKt___RangesKt.a(value, min, max);
   }
}
