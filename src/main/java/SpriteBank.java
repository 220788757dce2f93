import javax.microedition.lcdui.Image;

/**
 * The stadium renderer's bank: the sheets, the components (0 Layout, 1 ImageSheet, 2 Projector,
 * 3 Shade), the component order of each slot, and one Layout per mesh. build() bakes the ground
 * image (component 1) into each slot that ends with it and hands each mesh layout its light filter.
 */
public final class SpriteBank {
   Layout[] teamLayouts = new Layout[14];
   private Sheet[] sheets;
   private Object[] components = new Object[4];
   private int componentCount;
   private byte[][] order;

   SpriteBank(Sheet[] sheets, int slots) {
      this.sheets = sheets;
      for(int i = 0; i < this.teamLayouts.length; ++i) {
         this.teamLayouts[i] = new Layout();
      }
   }

   final void addComponent(Object component) {
      this.components[this.componentCount++] = component;
   }

   final Object getComponent(int index) {
      return this.components[index];
   }

   final void setComponentOrder(byte[][] order) {
      this.order = order;
   }

   final void build() {
      ImageSheet ground = (ImageSheet)this.components[1];
      Shade shade = (Shade)this.components[3];
      Layout layout = (Layout)this.components[0];
      for(int slot = 0; slot < this.sheets.length && slot < this.order.length; ++slot) {
         byte[] steps = this.order[slot];
         if(steps != null && steps[steps.length - 1] == 1 && this.sheets[slot] instanceof TileSheet) {
            Sheet sheet = this.sheets[slot];
            Image baked = Image.createImage(sheet.width, sheet.height);
            for(int y = 0; y < sheet.height; y += ground.height) {
               for(int x = 0; x < sheet.width; x += ground.image.getWidth()) {
                  baked.getGraphics().drawImage(ground.image, x, y, 20);
               }
            }
            sheet.image = baked;
         }
      }
      for(int i = 0; i < this.teamLayouts.length; ++i) {
         this.teamLayouts[i].indices = layout.indices;
         this.teamLayouts[i].filter = shade.filters[i];
      }
   }
}
