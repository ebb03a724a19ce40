package ist.generic.error;

/**
 * Ends a task that cannot go on, once the reason has been reported.
 */
public class AbortException extends RuntimeException
{
}
