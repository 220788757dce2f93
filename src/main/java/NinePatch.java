/**
 * Renders a framed panel with a two-colour background and an optional centred heading and rule,
 * either into one sprite the size of the panel or into up to four sprites that tile the panel
 * around a rectangular hole. Each constructor works out every section's offset and size, creates a
 * blank sprite for it, and calls drawPanel with the whole panel shifted by minus that offset, so
 * each sprite receives only its own slice of the same full-size drawing.
 */
public final class NinePatch extends Drawable {
    int originX;
    int originY;
    int width;
    int height;
    int sectionCount;
    ImageBuilder[] sprites = new ImageBuilder[4];
    int[] offsetX = new int[4];
    int[] offsetY = new int[4];
    private int[] sectionWidths = new int[4];
    private int[] sectionHeights = new int[4];

    /**
     * The target is passed unchanged to drawBackground, drawLarge and drawDivider; left and top
     * may be negative so that only part of the panel lands on the target.
     */
    public static void drawPanel(int left, int top, int totalWidth, int totalHeight, byte[] headingData, int ruleWidth, int topColor, int bottomColor, Object target) {
        // The heading, if present, is centred 6 below the top with a rule of length ruleWidth at
        // 26.
        drawBackground(target, left, top, totalWidth, totalHeight, new int[]{topColor, bottomColor}, new int[]{1, 1}, new int[]{600, 1024}, true);
        if (headingData != null) {
            int centerX = left + (totalWidth >> 1);
            GlyphRenderer.drawLarge(headingData, centerX, top + 6, 17, false, target, 0);
            // With centerX 60 and ruleWidth 40 the rule starts at x 40, which centres it under the
            // heading.
            drawDivider(target, centerX - (ruleWidth >> 1), top + 26, ruleWidth, 1);
        }
    }

    public NinePatch(int totalWidth, int totalHeight, byte[] headingData, int ruleWidth, int topColor, int bottomColor) {
        this.sectionCount = 1;
        this.originX = 0;
        this.originY = 0;
        this.offsetX[0] = 0;
        this.offsetY[0] = 0;
        this.sectionWidths[0] = this.width = totalWidth;
        this.sectionHeights[0] = this.height = totalHeight;
        this.sprites[0] = ImageBuilder.create(this.width, this.height, 0);
        drawPanel(0, 0, this.width, this.height, headingData, ruleWidth, topColor, bottomColor, this.sprites[0].getPainter());
    }

    /**
     * Sections are a full-width band above the hole, a full-width band below it, and strips left
     * and right of it with the hole's height; a section whose size is zero or less is skipped, so
     * sectionCount ends between 0 and 4 and unused sprite slots stay null.
     */
    public NinePatch(int x, int y, int width, int height, byte[] headingData, int ruleWidth, int topColor, int bottomColor, int holeX, int holeY, int holeWidth, int holeHeight) {
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        this.sectionCount = 0;
        // For a 200 by 100 panel with an 80 by 40 hole at (50, 20): holeBottom 60, bottomHeight
        // 40, holeRight 130 and rightWidth 70, giving sections 200x20 at (0,0), 200x40 at (0,60),
        // 50x40 at (0,20) and 70x40 at (130,20).
        int holeBottom = holeY + holeHeight;
        int bottomHeight = height - holeBottom;
        int holeRight = holeX + holeWidth;
        int rightWidth = width - holeRight;
        if (holeY > 0) {
            this.offsetX[this.sectionCount] = 0;
            this.offsetY[this.sectionCount] = 0;
            this.sectionWidths[this.sectionCount] = width;
            this.sectionHeights[this.sectionCount++] = holeY;
        }

        if (bottomHeight > 0) {
            this.offsetX[this.sectionCount] = 0;
            this.offsetY[this.sectionCount] = holeBottom;
            this.sectionWidths[this.sectionCount] = width;
            this.sectionHeights[this.sectionCount++] = bottomHeight;
        }

        if (holeX > 0) {
            this.offsetX[this.sectionCount] = 0;
            this.offsetY[this.sectionCount] = holeY;
            this.sectionWidths[this.sectionCount] = holeX;
            this.sectionHeights[this.sectionCount++] = holeHeight;
        }

        if (rightWidth > 0) {
            this.offsetX[this.sectionCount] = holeRight;
            this.offsetY[this.sectionCount] = holeY;
            this.sectionWidths[this.sectionCount] = rightWidth;
            this.sectionHeights[this.sectionCount++] = holeHeight;
        }

        for (int section = 0; section < this.sectionCount; ++section) {
            this.sprites[section] = ImageBuilder.create(this.sectionWidths[section], this.sectionHeights[section], 0);
            // Drawing the full panel at minus the section offset, such as (-130, -20) for the
            // right strip above, puts that strip's part of the panel at the sprite's origin.
            drawPanel(-this.offsetX[section], -this.offsetY[section], this.width, this.height, headingData, ruleWidth, topColor, bottomColor, this.sprites[section].getPainter());
        }

    }
}
