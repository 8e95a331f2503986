package unnamed;

/**
 * Work an ActionWorker runs; perform returns true when nothing is left to retry.
 */
public interface Action {

    public boolean perform();
}
