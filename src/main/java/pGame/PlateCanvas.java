/*
 * Draws two plates, each loaded from the same image file, onto an off-screen image sized to the
 * canvas. init loads both plates, places the upper at (20,30) and the lower at (20,80), and
 * creates the buffer. Each renderFrame then clears the buffer to white, draws both plates and
 * requests a repaint.
 */
package pGame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class PlateCanvas extends Canvas implements Runnable
{
    Plate upperPlate;
    Plate lowerPlate;
    private Image buffer;
    private Graphics bufferGraphics;
    
    public PlateCanvas() {
        this.init();
    }
    
    protected void paint(final Graphics g) {
    }
    
    public void fillBackground(final Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
    
    public void init() {
        this.upperPlate = new Plate();
        this.lowerPlate = new Plate();
        this.upperPlate.loadImage("/images/myPlate.png");
        this.lowerPlate.loadImage("/images/myPlate.png");
        this.upperPlate.posX = 20;
        this.upperPlate.posY = 30;
        this.lowerPlate.posX = 20;
        this.lowerPlate.posY = 80;
        this.buffer = Image.createImage(this.getWidth(), this.getHeight());
        this.bufferGraphics = this.buffer.getGraphics();
        this.fillBackground(this.bufferGraphics);
    }
    
    public void drawPlate(final Plate plate) {
        // anchor 20 = Graphics.TOP | Graphics.LEFT
        this.bufferGraphics.drawImage(plate.image, plate.posX, plate.posY, 20);
    }
    
    public void renderFrame() {
        // Clearing first erases the previous frame, so a plate that moves leaves no trail behind
        // it.
        this.fillBackground(this.bufferGraphics);
        this.drawPlate(this.upperPlate);
        this.drawPlate(this.lowerPlate);
        this.repaint();
    }
    
    public void run() {
    }
}
