package ej.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the resource manager (MicroEJ ej.lang): keeps the resources created and not yet reclaimed.
 */
public class ResourceManager {

	private static final ResourceManager INSTANCE = new ResourceManager();

	private final List<Resource> resources = new ArrayList<>();

	public static ResourceManager getResourceManager() {
		return INSTANCE;
	}

	public synchronized void resourceCreated(Resource resource) {
		resources.add(resource);
	}

	public synchronized void resourceReclaimed(Resource resource) {
		resources.remove(resource);
	}
}
