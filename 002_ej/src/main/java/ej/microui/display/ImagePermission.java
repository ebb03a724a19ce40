package ej.microui.display;

import java.security.Permission;

/**
 * Permission class required when creating a {@link Image}. More precisely, allocating a new
 * {@link Image} needs the permission {@link ImagePermission}.
 */
public class ImagePermission extends Permission {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a instance of {@link ImagePermission} with no parameters.
	 */
	public ImagePermission() {
		super(null);
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this;
	}

	@Override
	public String getActions() {
		return null;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public boolean implies(Permission permission) {
		return this.equals(permission);
	}
}
