/*
 * Declares only an empty nested FilterAdjuster type with no members.
 */
package com.galnovik.Bokeh.Utils;

public class GPUImageFiltersTools {

    public static class FilterAdjuster {
    }
}
