package ej.microui.display;

import ej.annotation.Nullable;

import java.security.Permission;

/**
 * Permission class required when creating a {@link Font}. More precisely, allocating a new
 * {@link Font} needs the permission {@link FontPermission}.
 */
public class FontPermission extends Permission {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a instance of {@link FontPermission} with no parameters.
	 */
	public FontPermission() {
		super(null);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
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
