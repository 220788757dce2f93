/** A dotted line drawn either vertically or horizontally. */
public final class LineTrail extends Actor {
    private float startX;
    private float startY;
    
    private float x;
    private float y;
    
    private float targetX;
    private float targetY;
    
    private float sinAngle;
    private float cosAngle;
    private float length;
    
    /**
     * When this is true and the game is not paused, a vertical line leaves
     * a gap from endX up to endY.
     */
    private boolean aimed;
    
    private int endX;
    private int endY;
    
    public LineTrail(GameCanvas owner) {
	super(owner);
    }
    
    /**
     * Passes its first two arguments to setOrigin and keeps the last two in the fields x and y,
     * which draw reads as the far end of the line: this.y for a vertical line, this.x for a
     * horizontal one.
     */
    public final void setPosition(float x, float y, float z, float depth) {
	setOrigin(x, y);
	this.x = z;
	this.y = depth;
    }
    
    /** Sets up the line from its start position toward the point (x2, y2). */
    public final void setTrajectory(int index, float x1, float y1, float x2, float y2, float z1) {
        // The start point is copied from the fields x and y that this call has just set from y1
        // and z1, while targetX and targetY keep the raw (x2, y2).
        setPosition(index, x1, y1, z1);
	
        startX = x;
	startY = y;
	targetX = x2;
	targetY = y2;
        
        // From here x2 and y2 hold the offset from the start, so length is the distance to the
        // target: an offset of (30, 40) gives 50.
        x2 -= startX;
        y2 -= startY;
        length = (float)Math.sqrt(x2 * x2 + y2 * y2);
        
        // Degrees to radians.
        float angle = angle(x2, y2) * 0.017453292F;
        
        sinAngle = (float)Math.sin(angle);
        cosAngle = (float)Math.cos(angle);
    }
    
    public final void setEnd(float x, float y) {
	endX = (int)x;
	endY = (int)y;
	aimed = true;
    }	
    
    public final void clearEnd() {
	aimed = false;
    }
	
    public final void update() {
	super.update();
	// Extend the line along its direction by the time step.
	
	x = startX + length * cosAngle * owner.timeStep;
	// The end is recomputed from the start each frame rather than moved step by step, so length 50
	// at angle 0 with timeStep 0.5 puts it 25 units past startX. The sine term is subtracted, so a
	// positive sine lowers y.
	y = startY - length * sinAngle * owner.timeStep;
    }
	
    public final void draw() {
	// Alpha grows with depth: depth 200 gives 150 - 60 = 90, so the pixel is 0x5AFFFFFF. Depth 80
	// or less would give 0 or below and is raised to 8.
	int color = (int)(depth * 0.75f) - 60;
        
        if (color < 8)
            color = 8;
        
        color <<= 24;
        color |= 0xffffff;
        
        // The single static pixel is shared by every trail, so it is refilled with this trail's
        // colour before each draw.
        for (int i = pixelBuffer.length - 1; i >= 0; --i) {
            pixelBuffer[i] = color;
        }
        
	// drawRGB takes the screen x before the screen y, so in the vertical branch y0 is the fixed
	// column and x walks down the rows. The horizontal branch swaps the roles.
	int x, y0, y1;
        
        if (vertical) {
            if ((y0 = (int)baseY) < 6 || y0 >= 121)
                return;
            
            x = (int)baseX;
            
            // Rows above 28 are skipped by the smallest even step, which keeps the dot parity:
            // baseX 23 gives ((5 + 1) / 2) << 1 = 6, so drawing starts at row 29.
            if (x < 28)
                x += (((28 - (int)baseX) + 2 - 1) / 2) << 1;
            
            // Past row 149 the end is pulled back to the last row at or before 149 with the same
            // parity as baseX: baseX 30 gives 30 + ((119 / 2) << 1) = 148.
            if (this.y > 149) {
                y1 = (int)baseX;
                y1 += (((149 - (int)baseX)) / 2) << 1;
            } else
                y1 = (int)this.y;
            
            // Draw every second pixel of the line.
            if (owner.paused || !aimed) {
                for (; x < y1; x += 2)
                    graphics.drawRGB(pixelBuffer, 0, 1, y0, x, 1, 1, true);
            } else {
                // Dots run from the start up to endX, then resume at the first row at or after
                // endY with the same parity. Start 30, endX 50 and endY 71 draw rows 30 to 48,
                // then 72 onward until y1.
                int x1 = x;
                int x2 = endX;
                int x3 = x;
                
                for (; x1 < x2; x1 += 2)
                    graphics.drawRGB(pixelBuffer, 0, 1, y0, x1, 1, 1, true);
                
                x2 = y1;
                x3 += ((endY - x3 + 2 - 1) / 2) << 1;
                
                for (; x3 < x2; x3 += 2)
                    graphics.drawRGB(pixelBuffer, 0, 1, y0, x3, 1, 1, true);
            }
        } else {
            int x0, y, x1;
            
            // A horizontal line needs its row in 28 to 148, and its columns are clipped to 6 and
            // 121 the same way as in the vertical case, keeping the parity of baseY.
            if ((x0 = (int)baseX) < 28 || x0 >= 149)
                return;
            
            y = (int)baseY;
            
            if (y < 6)
                y += (((6 - (int)baseY) + 2 - 1) / 2) << 1;
            
            if (this.x > 121) {
                x1 = (int)baseY;
                x1 += (((121 - (int)baseY)) / 2) << 1;
            } else
                x1 = (int)this.x;
            
            // Draw every second pixel of the line.
            for (; y < x1; y += 2)
                graphics.drawRGB(pixelBuffer, 0, 1, y, x0, 1, 1, true);
        }
    }
    
    private static int[] pixelBuffer = new int[1];
    /**
     * Chooses which branch of draw runs; the aimed gap is only drawn for vertical lines.
     */
    public boolean vertical;
}
