package ej.fp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the front panel's device (MicroEJ front-panel framework): its widgets and its event queue.
 */
public class Device {

	private final List<Widget> widgets;
	private final EventQueue eventQueue = new EventQueue();

	public Device(Widget... widgets) {
		this.widgets = new ArrayList<>(Arrays.asList(widgets));
	}

	/** The device of the front panel. */
	public static Device getDevice() {
		return FrontPanel.getFrontPanel().getDevice();
	}

	/** The first widget of the given type, or null. */
	public Widget getWidget(Class<?> type) {
		List<Widget> all = getWidgets(type);
		return all.isEmpty() ? null : all.get(0);
	}

	/** The widget of the given type and label, or null. */
	public Widget getWidget(Class<?> type, String label) {
		for (Widget w : getWidgets(type)) {
			if (label.equals(w.getLabel())) {
				return w;
			}
		}
		return null;
	}

	/** The widgets of the given type, in device order. */
	public List<Widget> getWidgets(Class<?> type) {
		List<Widget> found = new ArrayList<>();
		for (Widget w : widgets) {
			if (type.isInstance(w)) {
				found.add(w);
			}
		}
		return found;
	}

	public EventQueue getEventQueue() {
		return eventQueue;
	}
}
