package ej.microui.display;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.microbsp.microui.natives.NSystemPump;

import ej.fp.Device;
import ej.fp.FrontPanel;
import ej.kf.DeadFeatureException;
import ej.kf.Feature;
import ej.kf.Kernel;
import ej.microui.MicroUI;
import ej.microui.SystemMicroUI;
import ej.microui.event.EventGenerator;
import ej.microui.event.EventGeneratorsPool;
import ej.microui.event.EventHandler;

/**
 * MicroUI shared by the kernel and features (the ej.kf stand-in plays the kernel), on a 40x30 front-panel display.
 */
class KFMicroUITest {

	/**
	 * The pump's watchdog delay property; only one test sets it, so reset clears it after every
	 * test.
	 */
	static final String WATCHDOG = "com.microej.library.microui.pump.watchdog.delay";
	static Display kernel;
	static KFDisplayPump pump;
	final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
	final Feature feature = new Feature();

	@BeforeAll
	static void start() throws Exception {
		// the feature's font list: the immutables the font generator writes at the top of the class path
		String classPath = Paths.get(KFMicroUITest.class.getResource("/").toURI()).toString();
		// Exit code 0 means every font of the list was written. The Immutables stub reads the
		// *.immutables.list files at this root once and caches them, so they must exist before
		// anything reads an immutable.
		assertEquals(0, fontGenerator.Main.run(new String[] { "examples/data", classPath,
				"examples/data/hello.fonts.list" }, System.err));
		System.setProperty("arch.endianness", "little");
		System.setProperty("frontpanel.fonts.internal.list", "hello.ejf_raw");
		FrontPanel.getFrontPanel().setDevice(new Device(new ej.fp.widget.Display("display", 40, 30)));
		MicroUI.start();
		kernel = Display.getDisplay();
		pump = (KFDisplayPump) kernel.getEventSerializer();
	}

	@AfterEach
	void reset() {
		// Tests route uncaught exceptions into the queue; without this reset, a later test would
		// still feed it.
		Thread.setDefaultUncaughtExceptionHandler(null);
		System.clearProperty(WATCHDOG);
	}

	/** A generator of the system, whose events the kernel gives to the display's pump when it has no other use. */
	static EventGenerator generator(boolean toPump) {
		EventGenerator generator = new EventGenerator();
		generator.addToSystemPool();
		// The handler set here is the one the generator falls back to when a feature's handler
		// goes. With null, the generator keeps the feature's handler after the feature stops.
		generator.setEventHandler(toPump ? pump : null);
		return generator;
	}

	static int event(EventGenerator generator, int data) {
		// The id is the generator's index in the system pool, put in the high 16 bits. Index 3
		// with data 2 gives the payload 0x00030002.
		int id = Arrays.asList(EventGeneratorsPool.SystemPool.get()).indexOf(generator);
		return SystemMicroUI.buildEvent(SystemMicroUI.EVENT_INPUT, id << 16 | data);
	}

	static int send(EventGenerator generator, int data) {
		NSystemPump.add(event(generator, data));
		// Returns the event the handler is expected to receive, for comparing with what arrives.
		return event(generator, data);
	}

	/** The feature's handler: it keeps the events, running as the feature's code (dead once the feature stops). */
	EventHandler featureHandler(int slowData) {
		return feature.own((EventHandler) event -> {
			// The low 16 bits run 0 to 0xFFFF, so a slowData of -1 never matches and no event is
			// slow.
			if ((event & 0xFFFF) == slowData) {
				try {
					// 600 ms is longer than the 200 ms watchdog of the watchdog test.
					Thread.sleep(600);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			Kernel.runUnderContext(feature, () -> got.add(event));
			return true;
		});
	}

	/** The feature starts, sets the handler of the generators and takes the display; returns its display. */
	Display featureTakesTheDisplay(EventHandler handler, EventGenerator... generators) {
		feature.start();
		Display[] display = new Display[1];
		// The display is created, owned and taken by the feature's code, not the kernel's.
		Kernel.runUnderContext(feature, () -> {
			assertFalse(Kernel.isInKernelMode());
			display[0] = feature.own(KFMicroUIFactory.createDisplay());
			for (EventGenerator generator : generators) {
				generator.setEventHandler(handler);
			}
			display[0].requestPhysicalDisplayAccess();
		});
		// Taking the display from the feature's context makes it current on the pump at once.
		assertTrue(pump.isCurrentDisplay(display[0]));
		return display[0];
	}

	@Test
	void aFeatureTakesTheDisplayOnThePumpThreadAndGetsItsEvents() throws InterruptedException {
		EventGenerator generator = generator(true), kernelSide = generator(false);
		assertSame(pump, generator.getDefaultEventHandler());
		// This event waits for the next flush while the kernel holds the display. The first poll
		// below shows it never reaches the feature.
		NSystemDisplay.addEndOfFlushEvent(event(generator, 1));
		Display display = featureTakesTheDisplay(featureHandler(-1), generator);
		assertNotSame(kernel, display);
		// Both displays draw on the same graphics context.
		assertSame(kernel.getGraphicsContext(), display.getGraphicsContext());
		// the switch dropped the end-of-flush event that was waiting for the next flush
		display.flush();
		int event = send(generator, 2);
		assertEquals(event, got.poll(5, TimeUnit.SECONDS));

		// on the pump's thread the kernel takes the display back at once; the feature's handler goes
		kernelSide.setEventHandler(e -> {
			kernel.requestPhysicalDisplayAccess();
			return got.add(e);
		});
		event = send(kernelSide, 3);
		assertEquals(event, got.poll(5, TimeUnit.SECONDS));
		assertTrue(pump.isCurrentDisplay(kernel));
		// The feature's handler is gone, and the generator is back on its default, the pump.
		assertSame(pump, generator.getEventHandler());
	}

	@Test
	void aStoppedFeatureLosesTheDisplayAndItsHandlersAndItsDeadCodeDoesNotStopThePump() throws InterruptedException {
		// The pump thread's uncaught exceptions land in the queue, so the dead handler's
		// DeadFeatureException is seen there.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> got.add(e));
		EventGenerator generator = generator(true), noDefault = generator(false);
		EventHandler handler = featureHandler(-1);
		featureTakesTheDisplay(handler, generator, noDefault);
		feature.stop();
		assertTrue(pump.isCurrentDisplay(kernel));
		assertSame(pump, generator.getEventHandler());
		// A generator with no default keeps the stopped feature's handler, and calling that
		// handler throws.
		assertSame(handler, noDefault.getEventHandler());
		send(noDefault, 1);
		assertTrue(got.poll(5, TimeUnit.SECONDS) instanceof DeadFeatureException);
		noDefault.setEventHandler(got::add);
		int event = send(noDefault, 2);
		// The pump still delivers after the exception, so dead code did not stop it.
		assertEquals(event, got.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void theWatchdogStopsAFeatureThatHandlesAnEventTooLong() throws InterruptedException {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> got.add(e));
		System.setProperty(WATCHDOG, "200");
		EventGenerator generator = generator(false);
		featureTakesTheDisplay(featureHandler(2), generator);
		int quick = send(generator, 1);
		assertEquals(quick, got.poll(5, TimeUnit.SECONDS));
		// Idle time does not count: 400 ms passes the 200 ms watchdog, yet the feature is still
		// started.
		Thread.sleep(400);
		assertEquals(Feature.State.STARTED, feature.getState());
		send(generator, 2);
		// The 600 ms event goes past the watchdog, which stops the feature and gives the display
		// back.
		assertTrue(got.poll(5, TimeUnit.SECONDS) instanceof DeadFeatureException);
		assertEquals(Feature.State.STOPPED, feature.getState());
		assertTrue(pump.isCurrentDisplay(kernel));
	}

	@Test
	void aFeatureGetsTheKernelFontsThenThoseOfTheImmutablesFontList() {
		// the kernel's list (the constant ej.microui.fonts.list) is empty
		feature.start();
		Font[][] fonts = new Font[1][];
		Kernel.runUnderContext(feature, () -> fonts[0] = Font.getAllFonts());
		assertEquals(1, fonts[0].length);
		assertEquals("hello", fonts[0][0].getDescriptor());
		// The feature's font is found by the path the immutables list records, with a leading "/".
		assertSame(fonts[0][0], Font.getFont("/hello.ejf_raw"));
	}
}
