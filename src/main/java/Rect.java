/*
 * Holds an axis-aligned rectangle as four edges, grows it to cover or shrinks it to the overlap of
 * another box, and installs it as a Graphics clip.
 */
import javax.microedition.lcdui.Graphics;

public final class Rect
{
    public int left, top, right, bottom;
    
    public Rect() {}
    
    public Rect (int l, int t, int r, int b)
    {
        set(l, t, r, b);
    }
    
    public final void set(int l, int t, int r, int b)
    {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }
    
    public final void expand(int l, int t, int r, int b)
    {
        // expand gives the bounding box of both; intersect below gives the overlap, which leaves
        // right below left when the boxes do not meet.
        if (l < left)   left = l;
        if (t < top)    top = t;
        if (r > right)  right = r;
        if (b > bottom) bottom = b;
    }
    
    public final void intersect(int l, int t, int r, int b)
    {
        if (l > left)   left = l;
        if (t > top)    top = t;
        if (r < right)  right = r;
        if (b < bottom) bottom = b;
    }
    
    public final void intersectWith(Rect o)
    {
        intersect(o.left, o.top, o.right, o.bottom);
    }
    
    public final void applyClip(Graphics g)
    {
        // Width is right minus left, so right and bottom are exclusive: edges 10 and 30 clip 20
        // pixels.
        g.setClip(left, top, right - left, bottom - top);
    }
}
