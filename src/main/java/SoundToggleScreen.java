/*
 * Shows a "Sound on?" prompt with Yes and No boxes centered on a 320 by 240 screen. load measures
 * the fonts to size and stack the title and both boxes, and update flips the choice on up or down
 * and moves to the next screen on fire or a soft key. paint redraws only when the layer changed,
 * and unload applies the choice to the sound player.
 */
import javax.microedition.lcdui.Font;

public final class SoundToggleScreen extends BaseScene
{
    private String[] labels = {
        "Sound on?", "Yes", "No"
    };
    
    private Font[] fonts =
        new Font[] {
            Font.getFont(
                Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM),
            Font.getFont(
                Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL)
        };
    
    private int[] optionY = new int[3];
    /**
     * Highlight fills, index 0 for Yes and 1 for No.
     */
    private int[] optionColors = {0xD0F8DE, 0xF9E1CD};
    private int optionX, optionWidth, optionHeight;
    /**
     * 0 means Yes and 1 means No, matching labels[i] for i - 1.
     */
    private int selectedIndex = 0;
    
    public final void load()
    {
        super.load();
        
        // Box width is the wider answer plus 12 pixels; height is the font plus 3 pixels above and
        // below.
        optionWidth = Math.max(fonts[1].stringWidth(labels[1]),
                               fonts[1].stringWidth(labels[2]))
                    + 12;
        optionHeight = fonts[1].getHeight() + 3 + 3;
        // 160 is the horizontal middle of the 320-pixel screen.
        optionX = 160 - (optionWidth >> 1);
        
        int gap = 7;
        int totalH = fonts[0].getHeight() + gap
                   + optionHeight + optionHeight;
        
        // Centers the block on row 120: title 20 and box 18 give totalH 63, so rows 89, 116 and
        // 134.
        optionY[0] = 120 - (totalH >> 1);
        optionY[1] = optionY[0] + fonts[0].getHeight() + gap;
        optionY[2] = optionY[1] + optionHeight;
        
        app.needsRepaint = true;
    }
    
    public final void unload()
    {
        super.unload();
        
        // Libera resources
        app.screens[0] = null;
        ((GameHud)app.screens[2]).savedLevel = selectedIndex;
        
        if (GameState.sound != null)
        {
            // toggleEnabled flips the state, so it is called only when the choice differs.
            boolean newSound = (selectedIndex == 0);
            if (newSound != GameState.sound.enabled)
                GameState.sound.toggleEnabled();
        }
        
        System.gc();
    }
    
    public final void onEvent(Layer caller, int param) {}
    
    public final void update()
    {
        if (GameState.keyFire
            || GameState.keySoftRight
            || GameState.keySoftLeft)
        {
            // Clears the keys so the same press is not handled again.
            GameState.keySoftLeft = GameState.keySoftRight =
                GameState.keyFire = false;
            app.setRequestedScreen(app.currentScreen.index + 1);
        }
        else if (GameState.keyUp || GameState.keyDown)
        {
            GameState.keyUp = GameState.keyDown = false;
            // With two options any up or down press flips between them.
            selectedIndex = (selectedIndex == 1) ? 0 : 1;
            app.needsRepaint = true;
        }
    }
    
    public final void paint(boolean layerChanged)
    {
        // Nothing is drawn unless the layer changed, so update sets needsRepaint after each flip.
        if (!layerChanged) return;
        
        setGraphics(graphics);
        
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 320, 240);
        
        graphics.setFont(fonts[0]);
        graphics.setColor(0x000000);
        graphics.drawString(labels[0], 160, optionY[0],
            graphics.HCENTER | graphics.TOP);
        
        graphics.setFont(fonts[1]);
        for (int i = 1; i <= 2; i++)
        {
            if (i - 1 == selectedIndex)
            {
                graphics.setColor(optionColors[i - 1]);
                graphics.fillRect(optionX, optionY[i], optionWidth, optionHeight);
                graphics.setColor(0x000000);
                graphics.drawRect(optionX, optionY[i],
                    optionWidth - 1, optionHeight - 1);
            }
            // Offset by the 3-pixel top padding so the text sits inside its box.
            graphics.drawString(labels[i], 160, optionY[i] + 3,
                graphics.HCENTER | graphics.TOP);
        }
    }
}
