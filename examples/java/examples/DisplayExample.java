package examples;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.drawing.LLDWPainter;
import ej.fp.Device;
import ej.fp.FrontPanel;
import ej.fp.widget.Display;
import ej.fp.widget.LED;
import ej.microui.display.LLUIPainter;

/**
 * Example of the display engine (001) as the simulator hosts it: sets the properties the engine reads, sets up a
 * front panel with a 120x80 display and an LED, starts the display through its natives, draws with the software
 * drawer, flushes, and writes the screen to a PNG file (the first argument, display.png by default).
 */
public class DisplayExample
{
    public static void main(String[] args) throws IOException
    {
        System.setProperty("arch.endianness", "little");
        Display display = new Display("display", 120, 80);
        FrontPanel.getFrontPanel().setDevice(new Device(display, new LED("0")));

        byte[] gc = new byte[32];
        System.out.println("start: " + NSystemDisplay.initAndGetNextGraphicsContextId(gc, gc.length));
        ByteBuffer fields = ByteBuffer.wrap(gc).order(ByteOrder.LITTLE_ENDIAN);
        fields.putInt(12, 0x2060C0); // the drawing colour, as MicroUI sets it
        LLUIPainter.fillRectangle(gc, 0, 0, 120, 80);
        fields.putInt(12, 0xFFFFFF);
        LLUIPainter.drawRectangle(gc, 4, 4, 112, 72);
        LLUIPainter.drawCircle(gc, 10, 10, 40);
        LLUIPainter.drawLine(gc, 60, 10, 110, 70);
        fields.putInt(12, 0xFFC000);
        LLDWPainter.drawThickFadedLine(gc, 60, 70, 110, 10, 4, 2, 1, 1);
        NSystemDisplay.flushScreen(gc, true);

        File out = new File(args.length > 0 ? args[0] : "display.png");
        writePng(display.getScreen(), out);
        System.out.println("screen written to " + out);
    }

    /** Writes the front panel's screen image to a PNG file. */
    static void writePng(ej.fp.Image screen, File out) throws IOException
    {
        BufferedImage png = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < screen.getHeight(); y++)
            for (int x = 0; x < screen.getWidth(); x++)
                png.setRGB(x, y, screen.readPixel(x, y));
        ImageIO.write(png, "png", out);
    }
}
