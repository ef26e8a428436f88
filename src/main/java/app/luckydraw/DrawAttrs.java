/*
 * Holds a one-element attribute id array as a shared constant.
 */
package app.luckydraw;

public final class DrawAttrs {
    public static final int[] attrIds = {2130904051};
}
