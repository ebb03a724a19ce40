package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.natives.NSystemPump;

import ej.fp.Device;
import ej.fp.FrontPanel;
import ej.fp.widget.LED;
import ej.microui.display.BufferedImage;
import ej.microui.display.Display;
import ej.microui.display.DisplayPump;
import ej.microui.display.Font;
import ej.microui.display.FontPermission;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;
import ej.microui.display.ImagePermission;
import ej.microui.display.MutableImageGraphicsContext;
import ej.microui.display.Painter;
import ej.microui.display.RenderableChar;
import ej.microui.display.RenderableString;
import ej.microui.event.EventGenerator;
import ej.microui.led.Leds;

/**
 * MicroUI as an application uses it, on a 100x80 front-panel display with 2 LEDs, the raw font that the font
 * generator makes of examples/data/hello.ejf and the raw image examples/data/microui/checker.raw.
 */
class MicroUITest {

	/**
	 * COLOR carries no alpha; pixels read back carry 0xFF000000 as well.
	 */
	static final int W = 100, H = 80, COLOR = 0xFFC000;
	static final ej.fp.widget.Display SCREEN = new ej.fp.widget.Display("display", W, H);
	static GraphicsContext gc;

	@BeforeAll
	static void start() throws Exception {
		Path classPath = Paths.get(MicroUITest.class.getResource("/").toURI());
		// The font is generated into the test class path; 0 means success.
		assertEquals(0, fontGenerator.Main.run(new String[] { "examples/data", classPath.toString(),
				"examples/data/hello.fonts.list" }, System.err));
		// The generator's data file declares the font list, and its value is passed on as a system
		// property below.
		Matcher list = Pattern.compile("id=\"ej.microui.fonts.list\".*value=\"([^\"]*)\"")
				.matcher(new String(Files.readAllBytes(classPath.resolve("font_immutables_list.data"))));
		assertTrue(list.find());
		Files.copy(Paths.get("examples/data/microui/checker.raw"), classPath.resolve("checker.raw"),
				StandardCopyOption.REPLACE_EXISTING);
		// These properties must be set before MicroUI.start reads them.
		System.setProperty("arch.endianness", "little");
		System.setProperty("frontpanel.fonts.internal.list", "hello.ejf_raw");
		System.setProperty("ej.microui.fonts.list", list.group(1));
		FrontPanel.getFrontPanel().setDevice(new Device(SCREEN, new LED("0"), new LED("1")));
		// Before start there is no display.
		assertThrows(MicroUIException.class, Display::getDisplay);
		MicroUI.start();
		gc = Display.getDisplay().getGraphicsContext();
	}

	@BeforeEach
	void clear() {
		// This undoes the translation, clip and color a previous test may have left.
		gc.resetContext();
		gc.resetDrawingParameters();
		Painter.fillGraphicsContext(gc);
		gc.setColor(COLOR);
	}

	/** Clears, draws, and checks that the drawing painted pixels (not black), only in the box; returns how many. */
	static int painted(Runnable drawing, int x, int y, int width, int height) {
		clearKeepingContext();
		drawing.run();
		int[] all = new int[W * H];
		// Coordinates are relative to the translation, so minus the translation reads the whole
		// display from its top left.
		gc.readPixels(all, 0, W, -gc.getTranslateX(), -gc.getTranslateY(), W, H);
		int inside = 0, total = 0;
		for (int i = 0; i < all.length; i++) {
			// Alpha is ignored; any RGB other than black counts as painted.
			if ((all[i] & 0xFFFFFF) != 0) {
				total++;
				int px = i % W, py = i / W;
				inside += px >= x && py >= y && px < x + width && py < y + height ? 1 : 0;
			}
		}
		assertTrue(inside > 0);
		assertEquals(total, inside);
		return inside;
	}

	static void clearKeepingContext() {
		gc.setColor(0);
		Painter.fillGraphicsContext(gc);
		gc.setColor(COLOR);
	}

	@Test
	void startGivesTheDisplayWhoseFlushShowsTheBackBuffer() {
		assertEquals(W, gc.getWidth());
		assertEquals(H, gc.getHeight());
		Painter.fillRectangle(gc, 10, 10, 5, 5);
		// Drawing goes to the back buffer; the screen shows it only after flush, and x 15 is just
		// past the rectangle at 10 to 14.
		assertEquals(0xFF000000, SCREEN.getScreen().readPixel(12, 12));
		Display.getDisplay().flush();
		assertEquals(0xFF000000 | COLOR, SCREEN.getScreen().readPixel(12, 12));
		assertEquals(0xFF000000, SCREEN.getScreen().readPixel(15, 12));
	}

	@Test
	void clipTranslationAndPixelReadsAreBounded() {
		gc.setColor(0x80123456);
		// getColor drops the alpha: 0x80123456 gives 0x123456.
		assertEquals(0x123456, gc.getColor());
		gc.translate(10, 20);
		gc.translate(1, 1);
		// Translations add up: 10 + 1 and 20 + 1.
		assertEquals(11, gc.getTranslateX());
		assertEquals(21, gc.getTranslateY());
		gc.setClip(-5, 0, 200, 5);
		// The clip is cut at the display edge: x -5 is 6 absolute, so the width becomes W - 6.
		assertArrayEquals(new int[] { -5, 0, W - 6, 5 },
				new int[] { gc.getClipX(), gc.getClipY(), gc.getClipWidth(), gc.getClipHeight() });
		gc.setClip(2, 2, 10, 10);
		// A new clip is intersected with the old one: y 2 to 12 against 0 to 5 leaves a height of
		// 3.
		assertArrayEquals(new int[] { 2, 2, 10, 3 },
				new int[] { gc.getClipX(), gc.getClipY(), gc.getClipWidth(), gc.getClipHeight() });
		gc.resetClip();
		// The reset clip is the whole display, expressed in translated coordinates.
		assertArrayEquals(new int[] { -11, -21, W, H },
				new int[] { gc.getClipX(), gc.getClipY(), gc.getClipWidth(), gc.getClipHeight() });
		assertThrows(IllegalArgumentException.class, () -> gc.setEllipsisWidth(0));

		gc.setColor(COLOR);
		Painter.drawPixel(gc, 1, 1);
		assertEquals(0xFF000000 | COLOR, gc.readPixel(1, 1));
		// With a translation of 11, x -12 is left of the display.
		assertThrows(IllegalArgumentException.class, () -> gc.readPixel(-12, 0));
		int[] four = new int[5];
		gc.readPixels(four, 1, 2, 0, 0, 2, 2);
		// With offset 1 and scan length 2, pixel (1,1) lands at index 1 + 1*2 + 1 = 4, and index 0
		// is never written.
		assertArrayEquals(new int[] { 0, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000 | COLOR }, four);
		gc.readPixels(four, 0, 2, -11, -21, 2, 2);
		// Offset 2 plus 2 rows of 2 needs 6 entries, but the array has 5.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> gc.readPixels(four, 2, 2, 0, 0, 2, 2));
		// The scan length may not be smaller than the width.
		assertThrows(IllegalArgumentException.class, () -> gc.readPixels(four, 0, 1, 0, 0, 2, 2));
		// W - 12 is W - 1 absolute, so a width of 2 runs past the right edge.
		assertThrows(IllegalArgumentException.class, () -> gc.readPixels(four, 0, 2, W - 12, 0, 2, 1));
	}

	@Test
	void shapesAreDrawnTranslatedAndClipped() {
		gc.translate(20, 10);
		// The boxes are absolute: the translation (20,10) plus (2,3) gives (22,13).
		assertEquals(1, painted(() -> Painter.drawPixel(gc, 2, 3), 22, 13, 1, 1));
		assertEquals(10, painted(() -> Painter.drawHorizontalLine(gc, 0, 0, 10), 20, 10, 10, 1));
		assertEquals(10, painted(() -> Painter.drawVerticalLine(gc, 0, 0, 10), 20, 10, 1, 10));
		assertEquals(5, painted(() -> Painter.drawLine(gc, 0, 0, 4, 4), 20, 10, 5, 5));
		// The outline is 2*8 + 2*(7-2) = 26 pixels; the fill is 8*7 = 56.
		assertEquals(26, painted(() -> Painter.drawRectangle(gc, 0, 0, 8, 7), 20, 10, 8, 7));
		assertEquals(56, painted(() -> Painter.fillRectangle(gc, 0, 0, 8, 7), 20, 10, 8, 7));
		// Filling the context covers the whole display despite the translation.
		assertEquals(W * H, painted(() -> Painter.fillGraphicsContext(gc), 0, 0, W, H));
		int drawn = painted(() -> Painter.drawRoundRectangle(gc, 0, 0, 30, 20, 10, 10), 20, 10, 30, 20);
		assertTrue(painted(() -> Painter.fillRoundRectangle(gc, 0, 0, 30, 20, 10, 10), 20, 10, 30, 20) > drawn);
		// the engine's circles and ellipses end one pixel past their diameter
		drawn = painted(() -> Painter.drawCircle(gc, 0, 0, 20), 20, 10, 21, 21);
		assertTrue(painted(() -> Painter.fillCircle(gc, 0, 0, 20), 20, 10, 21, 21) > drawn);
		drawn = painted(() -> Painter.drawEllipse(gc, 0, 0, 30, 20), 20, 10, 31, 21);
		assertTrue(painted(() -> Painter.fillEllipse(gc, 0, 0, 30, 20), 20, 10, 31, 21) > drawn);
		// arcs from 0 to 90 degrees: the upper right quarter
		drawn = painted(() -> Painter.drawCircleArc(gc, 0, 0, 20, 0, 90), 30, 10, 11, 11);
		assertTrue(painted(() -> Painter.fillCircleArc(gc, 0, 0, 20, 0, 90), 30, 10, 11, 11) > drawn);
		drawn = painted(() -> Painter.drawEllipseArc(gc, 0, 0, 30, 20, 0, 90), 35, 10, 16, 11);
		assertTrue(painted(() -> Painter.fillEllipseArc(gc, 0, 0, 30, 20, 0, 90), 35, 10, 16, 11) > drawn);

		assertEquals(40, painted(() -> {
			gc.setClip(5, 5, 10, 4);
			// The clip (5,5,10,4) is at (25,15) absolute, so only 10*4 = 40 pixels are filled.
			Painter.fillRectangle(gc, 0, 0, 50, 50);
		}, 25, 15, 10, 4));
	}

	@Test
	void fontsOfTheListMeasureAndDrawText() {
		Font[] all = Font.getAllFonts();
		assertEquals(1, all.length);
		Font font = Font.getDefaultFont();
		assertSame(font, all[0]);
		assertSame(font, Font.getFont("/hello.ejf_raw"));
		assertThrows(MicroUIException.class, () -> Font.getFont("/other.ejf_raw"));
		assertEquals("hello", font.getDescriptor());
		assertArrayEquals(new int[] { Font.LATIN }, font.getIdentifiers());
		// Text boxes below use this height of 7.
		assertEquals(7, font.getHeight());
		assertTrue(font.getBaselinePosition() > 0 && font.getBaselinePosition() <= 7);
		int width = font.stringWidth("HELLO");
		assertEquals(width, font.charWidth('H') + font.charWidth('E') + 2 * font.charWidth('L') + font.charWidth('O'));
		assertEquals(font.stringWidth("LL"), font.substringWidth("HELLO", 2, 2));
		assertEquals(width, new RenderableString("HELLO", font).getWidth());
		assertEquals(font.charWidth('H'), new RenderableChar(font, 'H').getWidth());

		int text = painted(() -> Painter.drawString(gc, font, "HELLO", 3, 2), 3, 2, width, 7);
		// Offset 1 and length 5 of xHELLO give HELLO, so the pixel count must be the same.
		assertEquals(text, painted(() -> Painter.drawChars(gc, font, "xHELLO".toCharArray(), 1, 5, 3, 2), 3, 2, width, 7));
		assertEquals(text, painted(() -> Painter.drawRenderableString(gc, new RenderableString("HELLO", font), 3, 2), 3, 2, width, 7));
		assertEquals(text, painted(() -> Painter.drawSubstring(gc, font, "OHELLO", 1, 5, 3, 2), 3, 2, width, 7));
		int h = painted(() -> Painter.drawChar(gc, font, 'H', 3, 2), 3, 2, font.charWidth('H'), 7);
		assertEquals(h, painted(() -> Painter.drawRenderableChar(gc, new RenderableChar(font, 'H'), 3, 2), 3, 2, font.charWidth('H'), 7));
		// A scale of 2 doubles the box in both directions.
		assertTrue(painted(() -> Painter.drawChar(gc, font, 'H', 3, 2, 2f, 2f), 3, 2, 2 * font.charWidth('H'), 14) > h);
		// Offset 1 plus length 2 runs past a 2-char array.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> Painter.drawChars(gc, font, new char[2], 1, 2, 0, 0));
	}

	@Test
	void rawImagesAreLoadedReadAndDrawn() {
		assertTrue(Image.canGetImage("/checker.raw"));
		assertFalse(Image.canGetImage("/none.raw"));
		assertThrows(MicroUIException.class, () -> Image.getImage("/none.raw"));
		// Without a leading / the name is not found.
		assertThrows(MicroUIException.class, () -> Image.getImage("checker.raw"));
		Image image = Image.getImage("/checker.raw");
		assertEquals(16, image.getWidth());
		assertEquals(0xFFFFD000, image.readPixel(0, 0));
		assertEquals(0xFFE02020, image.readPixel(4, 0));
		// A 16 by 16 image with no black pixel paints all 256 pixels.
		assertEquals(256, painted(() -> Painter.drawImage(gc, image, 10, 20), 10, 20, 16, 16));
		assertEquals(0xFFE02020, gc.readPixel(14, 20));
		clearKeepingContext();
		Painter.drawImageRegion(gc, image, 4, 0, 4, 4, 50, 50);
		assertEquals(0xFFE02020, gc.readPixel(50, 50));
		// The copied region is 4 wide, so x 54 stays black.
		assertEquals(0xFF000000, gc.readPixel(54, 50));
		Painter.drawDisplayRegion(gc, 50, 50, 4, 4, 0, 0);
		// This copies the display at (50,50) back to (0,0).
		assertEquals(0xFFE02020, gc.readPixel(3, 3));
	}

	@Test
	void bufferedImagesAreDrawnOffScreenThenOnTheDisplay() {
		BufferedImage image = new BufferedImage(8, 6);
		MutableImageGraphicsContext offScreen = image.getGraphicsContext();
		assertEquals(8, offScreen.getWidth());
		offScreen.setColor(COLOR);
		Painter.fillRectangle(offScreen, 2, 2, 3, 3);
		assertEquals(0xFF000000 | COLOR, image.readPixel(2, 2));
		// Only the 3 by 3 rectangle paints, at (2,2) plus the draw position (10,10); the rest of
		// the image paints nothing.
		assertEquals(9, painted(() -> Painter.drawImage(gc, image, 10, 10), 12, 12, 3, 3));
		image.close();
	}

	@Test
	void anEventOfTheQueueReachesTheHandlerOfItsGenerator() throws InterruptedException {
		ArrayBlockingQueue<Integer> received = new ArrayBlockingQueue<>(2);
		EventGenerator other = new EventGenerator();
		other.addToSystemPool();
		other.setEventHandler(received::add);
		EventGenerator generator = new EventGenerator();
		int id = generator.addToSystemPool();
		generator.setEventHandler(received::add);
		// The generator id goes in the upper 16 bits and 42 in the lower ones.
		int event = SystemMicroUI.buildEvent(SystemMicroUI.EVENT_INPUT, id << 16 | 42);
		NSystemPump.add(event);
		assertEquals(event, received.poll(5, TimeUnit.SECONDS));
		generator.setEventHandler(null);
		NSystemPump.add(event);
		// Without a handler the first event is dropped, so the next one polled is the event for
		// generator 0.
		NSystemPump.add(SystemMicroUI.buildEvent(SystemMicroUI.EVENT_INPUT, 0 << 16 | 7));
		assertEquals(SystemMicroUI.buildEvent(SystemMicroUI.EVENT_INPUT, 7), received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void theDisplayPumpAsAHandlerDoesNotSendTheEventBackToItsGenerator() throws InterruptedException {
		DisplayPump pump = Display.getDisplay().getEventSerializer();
		AtomicInteger calls = new AtomicInteger();
		ArrayBlockingQueue<Integer> received = new ArrayBlockingQueue<>(1);
		EventGenerator forwarding = new EventGenerator(), last = new EventGenerator();
		int id = forwarding.addToSystemPool(), lastId = last.addToSystemPool();
		// calls stays at 1 only if the pump does not hand the event back to forwarding; the event
		// for last shows the queue moved past it.
		forwarding.setEventHandler(event -> calls.incrementAndGet() > 0 && pump.handleEvent(event));
		last.setEventHandler(received::add);
		NSystemPump.add(SystemMicroUI.buildEvent(SystemMicroUI.EVENT_INPUT, id << 16));
		NSystemPump.add(SystemMicroUI.buildEvent(SystemMicroUI.EVENT_INPUT, lastId << 16));
		assertNotNull(received.poll(5, TimeUnit.SECONDS));
		assertEquals(1, calls.get());
	}

	@Test
	void stopEndsThePumpAndStartStartsMicroUIAgain() throws InterruptedException {
		// The thread is taken before stop, so it can be joined once stop has run.
		Thread pump = Display.getDisplay().getEventSerializer().getThread();
		MicroUI.stop();
		pump.join(5000);
		assertFalse(pump.isAlive());
		assertFalse(MicroUI.isStarted());
		MicroUI.start();
		assertTrue(Display.getDisplay().getEventSerializer().getThread().isAlive());
		assertEquals(9, painted(() -> Painter.fillRectangle(Display.getDisplay().getGraphicsContext(), 1, 1, 3, 3), 1, 1, 3, 3));
	}

	@Test
	void ledsAreCountedAndTheirIntensityClamped() {
		assertEquals(2, Leds.getNumberOfLeds());
		Leds.setLedIntensity(1, 300);
		// Intensity is clamped to 0 to 255.
		assertEquals(255, Leds.getLedIntensity(1));
		Leds.setLedIntensity(1, -3);
		assertEquals(0, Leds.getLedIntensity(1));
		Leds.setLedOn(0);
		assertEquals(Leds.MAX_INTENSITY, Leds.getLedIntensity(0));
		Leds.setLedOff(0);
		assertEquals(Leds.MIN_INTENSITY, Leds.getLedIntensity(0));
		Leds.setLedIntensity(2, 100);
		// There is no LED 2, so the set is ignored and the intensity reads 0.
		assertEquals(0, Leds.getLedIntensity(2));
	}

	@SuppressWarnings("removal")
	@Test
	void permissionsImplyOnlyThemselvesAndAreCheckedWhenTheSecurityManagerIsOn() {
		FontPermission font = new FontPermission();
		assertTrue(font.implies(font));
		// A permission implies only the same instance, not an equal new one.
		assertFalse(font.implies(new FontPermission()));
		assertFalse(new ImagePermission().implies(font));
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
				if (permission instanceof ImagePermission) {
					throw new SecurityException();
				}
			}
		});
		try {
			// Until the property is set, the security manager is not consulted, so the image still
			// loads.
			assertNotNull(Image.getImage("/checker.raw"));
			System.setProperty("com.microej.library.edc.securitymanager.enabled", "true");
			assertThrows(SecurityException.class, () -> Image.getImage("/checker.raw"));
			assertThrows(SecurityException.class, () -> new BufferedImage(2, 2));
		} finally {
			// Both are restored so the permission checks do not reach other tests.
			System.clearProperty("com.microej.library.edc.securitymanager.enabled");
			System.setSecurityManager(null);
		}
	}
}
