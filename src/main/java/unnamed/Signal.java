package unnamed;

/**
 * The wake-up that worker threads sleep on (see ChangeListener2); it can be registered with an
 * ObserverList, as DiskData does for its requests.
 */
public class Signal extends ChangeListener2 {
}
