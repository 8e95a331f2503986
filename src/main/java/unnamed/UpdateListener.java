package unnamed;

/**
 * The context a routed message arrived with, handed on to whichever handler answers it.
 */
public interface UpdateListener
{
}
