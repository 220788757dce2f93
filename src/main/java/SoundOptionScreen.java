/*
 * Yes/no sound prompt drawn straight to the screen. onEnter measures the fonts to centre a title
 * and two option boxes, update toggles between the options on up or down and moves to the next
 * screen index on confirm, and onLeave stores the choice in the settings screen and switches the
 * device sound to match.
 */
import javax.microedition.lcdui.Font;

public final class SoundOptionScreen
extends BaseScreen {
    private String[] labels = new String[]{"Sound on?", "Yes", "No"};
    private Font[] fonts = new Font[]{Font.getFont(0, 1, 0), Font.getFont(0, 1, 8)};
    private int[] rowY = new int[3];
    private int[] highlightColors = new int[]{13695198, 16376269};
    private int boxX;
    private int boxWidth;
    private int rowHeight;
    private int selectedOption = 0;

    public final void onEnter() {
        super.onEnter();
        // Example with a title font 12 high and an option font 10 high: rows are 12 high, the
        // block is 39 high, and the rows start at y 61, 76 and 88, centred on y 80; the box is
        // centred on x 64.
        this.boxWidth = Math.max(this.fonts[1].stringWidth(this.labels[1]), this.fonts[1].stringWidth(this.labels[2])) + 6;
        this.rowHeight = 1 + this.fonts[1].getHeight() + 1;
        this.boxX = 64 - (this.boxWidth >> 1);
        int n = this.fonts[0].getHeight() + 3 + this.rowHeight + this.rowHeight;
        this.rowY[0] = 80 - (n >> 1);
        this.rowY[1] = this.rowY[0] + this.fonts[0].getHeight() + 3;
        this.rowY[2] = this.rowY[1] + this.rowHeight;
        BaseScreen.model.repaint = true;
    }

    public final void onLeave() {
        super.onLeave();
        BaseScreen.model.screens[0] = null;
        ((SettingsScreen)BaseScreen.model.screens[2]).soundSetting = this.selectedOption;
        // Option 0 means Yes; toggle runs only when the sound state differs, since it flips that
        // state.
        if (Device.sound != null) {
            boolean soundOn = this.selectedOption == 0;
            if (Device.sound.enabled != soundOn) {
                Device.sound.toggle();
            }
        }
        System.gc();
    }

    public final void update() {
        if (Device.firePressed || Device.selectPressed || Device.softPressed) {
            // The flags are cleared so that one press is not handled again on the next update.
            Device.softPressed = false;
            Device.selectPressed = false;
            Device.firePressed = false;
            BaseScreen.model.showScreen(BaseScreen.model.currentScreen.stateIndex + 1);
            return;
        }
        if (Device.upPressed || Device.downPressed) {
            Device.downPressed = false;
            Device.upPressed = false;
            this.selectedOption ^= 1;
            BaseScreen.model.repaint = true;
        }
    }

    public final void refresh(boolean forceAll) {
        if (forceAll) {
            resetClip(screenGraphics);
            screenGraphics.setColor(16777215);
            screenGraphics.fillRect(0, 0, 128, 160);
            screenGraphics.setFont(this.fonts[0]);
            screenGraphics.setColor(0);
            screenGraphics.drawString(this.labels[0], 64, this.rowY[0], 17);
            screenGraphics.setFont(this.fonts[1]);
            for (int i = 1; i <= 2; ++i) {
                if (i - 1 == this.selectedOption) {
                    screenGraphics.setColor(this.highlightColors[i - 1]);
                    screenGraphics.fillRect(this.boxX, this.rowY[i], this.boxWidth, this.rowHeight);
                    screenGraphics.setColor(0);
                    // The outline is one pixel smaller so it stays inside the filled box, and the
                    // option text sits one pixel below the box top.
                    screenGraphics.drawRect(this.boxX, this.rowY[i], this.boxWidth - 1, this.rowHeight - 1);
                }
                screenGraphics.drawString(this.labels[i], 64, this.rowY[i] + 1, 17);
            }
        }
    }

    public final void handleItem(ScreenItem item, int action) {
    }
}
