/**
 * Holds a slide target and starts an Animator tween of 13 towards it.
 */
public final class Slider extends Drawable {

    // Target Y used by the default slide direction
    static float groundY = 240f;

    boolean active;
    boolean done;

    boolean paused;

    Animator tween;

    // Position the slide moves towards
    float targetX, targetY;

    private float width, height;
    float leftMargin, bottomMargin;

    public Slider(float width, float height, float leftMargin, float bottomMargin) {
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.bottomMargin = bottomMargin;
    }

    // Sets the target for the given direction and starts the animation
    public final void setPosition(int slideType) {
        switch (slideType) {
            case 0:
                // Type 0 goes off the left margin, type 1 to x 320, type 2 below the bottom
                // margin, and anything else to the shared groundY.
                targetX = -leftMargin;
                targetY = height;
                break;
            case 1:
                targetX = 320f;
                targetY = height;
                break;
            case 2:
                targetX = width;
                targetY = 0 - bottomMargin;
                break;
            default:
                targetX = width;
                targetY = groundY;
                break;
        }
        // The tween starts from the stored width and height, not from the target just computed.
        tween = new Animator(this, width, height, 13);
        paused = false;
        active = true;
    }

    /**
     * Like setPosition but picks the start point from fromSide and leaves active and the slide
     * target as they were.
     */
    public final void slideFrom(int slideType, int fromSide) {
        float startX, startY;
        switch (fromSide) {
            case 0:
                startX = -leftMargin;
                startY = height;
                break;
            case 1:
                startX = 320f;
                startY = height;
                break;
            case 2:
                startX = width;
                startY = 0 - bottomMargin;
                break;
            default:
                startX = width;
                startY = groundY;
                break;
        }
        tween = new Animator(this, startX, startY, 13);
        paused = false;
    }
}
