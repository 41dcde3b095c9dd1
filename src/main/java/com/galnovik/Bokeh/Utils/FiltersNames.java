package com.galnovik.Bokeh.Utils;

import com.galnovik.Bokeh.R;

import java.util.Arrays;

public class FiltersNames {
    // position 0 is the picture without a filter; 1..82 blend a bokeh texture over it
    public static final String[] Names = new String[83];
    // the thumbnails of the filter list, one for each name
    public static final int[] Imgs = new int[Names.length];
    // the blend textures of filters 1..82, read from the end: Textures[Textures.length - N]
    public static final int[] Textures = new int[Names.length - 1];

    static {
        Names[0] = "Normal";
        for (int x = 1; x < Names.length; x++) {
            Names[x] = "Bokeh " + x;
        }
        Arrays.fill(Imgs, R.drawable.filter_thumb);
        Arrays.fill(Textures, R.drawable.filter_texture);
    }
}
