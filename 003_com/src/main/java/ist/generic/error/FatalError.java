package ist.generic.error;

/**
 * A state that the tool does not handle: a bug or a limit of the tool, not an error of its input.
 */
public class FatalError extends Error
{
}
