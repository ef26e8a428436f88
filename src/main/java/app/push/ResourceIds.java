package app.push;

/**
 * Public arrays are mutable, so a caller writing an element changes it for all. Some values repeat
 * across arrays, such as the last entry of KTViewNavigation and KTViewSettings.
 */
public final class ResourceIds {
    public static final int[] KTViewScroll = {2130903695};
    public static final int[] KTViewNavigation = {2130903367, 2130903478, 2130903524, 2130903629, 2130903630, 2130903809, 2130903810, 2130903985};
    public static final int[] attrsFirst = {2130903171, 2130903498, 2130903553};
    public static final int[] attrsFourth = {2130903434};
    public static final int[] KTViewSettings = {2130903040, 2130903347, 2130903985};
    public static final int[] KTViewFlowLayout = {2130903496, 2130903697, 2130904040};
    public static final int[] attrsSeventh = {2130903185, 2130903388, 2130903565, 2130903732, 2130903743};
    public static final int[] KTViewDeleteAll = {2130903260};
    public static final int[] KTViewRateLayout = {2130904063, 2130904064};
    public static final int[] DragGridView = {2130903102, 2130903185, 2130903388};
}
