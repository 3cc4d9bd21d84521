/*
 * Holds one plate's position, motion settings and image; the constructor fixes its sizes and
 * limits and starts speed at its maximum of 9.
 */
package pGame;

import javax.microedition.lcdui.Image;

class Plate
{
    public final int width;
    public final int columns;
    public final int maxSpeed;
    public int speed;
    public final int size;
    public final int rows;
    public final int lanes;
    public int count;
    public final int layer;
    public int phase;
    public int offset;
    public int posX;
    public int posY;
    public Image image;
    
    Plate() {
        this.width = 16;
        this.columns = 4;
        this.maxSpeed = 9;
        this.speed = 9;
        this.size = 8;
        this.rows = 5;
        this.lanes = 3;
        this.count = 5;
        this.layer = 1;
        this.phase = 0;
        this.offset = 0;
    }
    
    /**
     * If loading fails, image keeps its previous value (null on a fresh plate) and only a console
     * message with the exception is printed.
     */
    public void loadImage(final String filepath) {
        try {
            this.image = Image.createImage(filepath);
        }
        catch (Exception err) {
            System.out.println("plate\u5728\u8f7d\u5165\u56fe\u50cf\u65f6\u51fa\u9519" + err);
        }
    }
}
