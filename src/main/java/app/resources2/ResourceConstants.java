/*
 * Holds one int value, assigned in a static initializer.
 */
package app.resources2;

public final class ResourceConstants {

   /** Android resource id. */
   public static final int resourceId;

   static {
      // Assigned here, not inline, so it isn't a compile-time constant.
      resourceId = 2131230848;
   }
}
