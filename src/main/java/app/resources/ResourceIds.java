/*
 * Holds three integer resource identifiers as constants assigned once in a static initializer.
 */
package app.resources;

public final class ResourceIds {
    public static final int firstResourceId;
    public static final int secondResourceId;
    public static final int thirdResourceId;

    static {
        firstResourceId = 2131230953;
        secondResourceId = 2131230955;
        thirdResourceId = 2131230957;
    }
}
