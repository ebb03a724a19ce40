package examples;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ej.fp.Device;
import ej.fp.FrontPanel;
import ej.fp.widget.LED;
import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.microui.display.Font;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;
import ej.microui.display.Painter;
import ej.microui.led.Leds;

/**
 * Example of MicroUI (002) on the display engine (001), playing the host's part: sets the properties the engine
 * reads (device byte order, the raw font of the font generator), sets up a front panel with a 160x120 display and
 * an LED, starts MicroUI, then runs a small application that draws shapes, text and the raw image
 * /microui/checker.raw, lights the LED and flushes; the display widget's screen is written to a PNG file (the first
 * argument, microui.png by default).
 */
public class MicroUIExample
{
    public static void main(String[] args) throws IOException
    {
        System.setProperty("arch.endianness", "little");
        System.setProperty("frontpanel.fonts.internal.list", "hello.ejf_raw");
        System.setProperty("ej.microui.fonts.list", "/hello.ejf_raw");
        ej.fp.widget.Display screen = new ej.fp.widget.Display("display", 160, 120);
        FrontPanel.getFrontPanel().setDevice(new Device(screen, new LED("0")));
        MicroUI.start();
        application();

        File out = new File(args.length > 0 ? args[0] : "microui.png");
        writePng(screen.getScreen(), out);
        System.out.println("LED 0 intensity " + Leds.getLedIntensity(0) + ", screen written to " + out);
    }

    /** The application: draws with MicroUI, lights the LED, flushes. */
    static void application()
    {
        Display display = Display.getDisplay();
        GraphicsContext gc = display.getGraphicsContext();
        gc.setColor(0x203050);
        Painter.fillGraphicsContext(gc);
        gc.setColor(0xFFFFFF);
        Painter.drawRectangle(gc, 2, 2, 156, 116);
        gc.setColor(0x40C040);
        Painter.fillCircle(gc, 10, 40, 40);
        gc.setColor(0xFFC000);
        Painter.drawEllipseArc(gc, 60, 40, 50, 30, 0, 270);
        Painter.fillRoundRectangle(gc, 60, 80, 40, 24, 10, 10);
        Font font = Font.getDefaultFont();
        gc.setColor(0xFFFFFF);
        Painter.drawString(gc, font, "HELLO!", 10, 10);
        System.out.println("font " + font.getDescriptor() + ", height " + font.getHeight() + ", \"HELLO!\" is "
                + font.stringWidth("HELLO!") + " pixels wide");
        Painter.drawImage(gc, Image.getImage("/microui/checker.raw"), 130, 90);
        Leds.setLedOn(0);
        display.flush();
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
