/*
 * Shows three splash images in turn, then asks the app for screen 2; each image advances when its
 * timer runs out or when an action key is pressed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScene {
    
    /**
     * Starts at the lowest value, so the first update always advances to the first image.
     */
    private long nextFrameTime = Long.MIN_VALUE;
    
    private Image frame;
    private int bgColor;
    
    public final void unload() {
        super.unload();
        frame = null;
        releaseImages( 0, 2 );
        app.screens[1] = null;
        System.gc();
    }
    
    public final void update() {
        long now = System.currentTimeMillis();
        
        // The non-short-circuit | calls consumeAction on every update, so a press is used up even
        // when the timer has already fired.
        if( (now > nextFrameTime) | GameState.consumeAction() ) {
            
            switch( ++step ) {
                case 0:
                // splash screen 1
                    bgColor = 0xffffff;
                    frame = loadIcon( 0 );
                    drawFrame( 0 );
                    nextFrameTime = now + 2900L;
                    
                    if (GameState.sound != null) {
                        GameState.sound.play(0, 1);
                    }
                    
                    break;
                case 1:
                // splash screen 2
                    bgColor = 0xffffff;
                    frame = loadIcon( 1 );
                    drawFrame( 1 );
                    nextFrameTime = now + 2900L;
                    break;
                case 2:
                // splash screen 3
                    frame = loadIcon( 2 );
                    drawFrame( 2 );
                    nextFrameTime = now + 19000L;
                    break;
                case 3:
                // Hands over to the next screen without requesting a repaint.
                app.setRequestedScreen( 2 );
                return;     
            }
            

            app.needsRepaint = true;
        }
    }
    
    /**
     * Fills the 320 by 240 screen with the background colour and centres the image on it.
     */
    public final void paint( boolean full ) {
        if( frame != null ) {
                
            setGraphics( graphics );
            graphics.setColor( bgColor );
            graphics.fillRect( 0, 0, 320, 240 );
            graphics.drawImage( frame, 160, 120, Graphics.VCENTER | Graphics.HCENTER );
        }
    }

    public final void onEvent( Layer layer, int code ) {}
}
