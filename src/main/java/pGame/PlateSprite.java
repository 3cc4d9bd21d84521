/*
 * Holds a sprite's image, position and per-axis speeds, with fixed speed and life limits set in
 * the constructor; loadImage reads the image from a resource path.
 */
package pGame;

import javax.microedition.lcdui.Image;

class PlateSprite
{
    public final int speedLimit;
    public int x;
    public int speedX;
    public int y;
    public int speedY;
    public Image image;
    public final int lifeLimit;
    
    PlateSprite() {
        this.speedLimit = 7;
        this.lifeLimit = 10;
    }
    
    public void loadImage(final String filepath) {
        try {
            this.image = Image.createImage(filepath);
        }
        catch (Exception err) {
            System.out.println("plate\u5728\u8f7d\u5165\u56fe\u50cf\u65f6\u51fa\u9519" + err);
        }
    }
}
