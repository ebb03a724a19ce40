package ist.generic.error;

/**
 * Thrown by code that the program's logic never reaches.
 */
public class UnreachableError extends FatalError
{
}
