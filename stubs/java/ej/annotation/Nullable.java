package ej.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for the null analysis annotation (MicroEJ ej.annotation): the element may be null.
 */
@Target(ElementType.PARAMETER)
public @interface Nullable {
}
