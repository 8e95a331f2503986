package unnamed;

/**
 * Callback receiving a session event.
 */
public interface EventListener3
{
  void onEvent (Session2 sessionSpec);
}
