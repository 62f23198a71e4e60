package com.qualaro.widget.gridview;

/**
 * Sizes shared by the product grids. SplashScreenActivity sets columnWidth to half the screen
 * width, the width of one cell in a two-column grid.
 */
public class GridSizing {
    /**
     * While this is 0, grids leave the product image height as the layout sets it.
     */
    public static int columnWidth;
}
