/*
 * Fixed image formats, each with full and small pixel sizes, a JPEG quality and a width-to-height
 * ratio derived once in the constructor.
 */
package tv.tz.catalog.content.model;

public enum ImageTypeEnum {
    COVER(130, 195, 78, 91, 0.75F),
    GS_COVER(240, 325, 130, 195, 0.75F),
    SCREEN_SHOOT(641, 368, 91, 91, 0.75F),
    SLIDE(1280, 520, 1280, 520, 0.75F),
    CATEGORY_COVER(531, 300, 531, 300, 0.75F);
    
    private final int width;
    private final int height;
    private final int smallWidth;
    private final int smallHeight;
    private final float jpgQuality;
    private final float ratioNormal;
    
    /**
     * @return width
     */
    public int getWidth() {
        return width;
    }
    
    /**
     * @return height
     */
    public int getHeight() {
        return height;
    }
    
    /**
     * @return smallWidth
     */
    public int getSmallWidth() {
        return smallWidth;
    }
    
    /**
     * @return smallHeight
     */
    public int getSmallHeight() {
        return smallHeight;
    }
    
    /**
     * @return jpgQuality
     */
    public float getJpgQuality() {
        return jpgQuality;
    }

    public float getRatioNormal() {
        return ratioNormal;
    }

    private ImageTypeEnum(int width, int height, int smallWidth, int smallHeight, float jpgQuality) {
        this.width = width;
        this.height = height;
        this.smallWidth = smallWidth;
        this.smallHeight = smallHeight;
        this.jpgQuality = jpgQuality;
        // Casting width to float first avoids integer division, which would give 0 for COVER; here
        // COVER yields 130/195 ≈ 0.667 and SLIDE 1280/520 ≈ 2.46. The ratio uses the full size
        // only, not the small size.
        this.ratioNormal = ((float) width) / height;
    }
}
