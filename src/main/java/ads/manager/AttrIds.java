/*
 * Holds attrIds, a static array of two fixed int values.
 */
package ads.manager;

public final class AttrIds {
    public static final int[] attrIds = new int[]{2130903774, 2130903853};
}
