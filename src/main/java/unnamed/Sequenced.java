/*
 * Lets sequenced items be ordered against one another through compareTo.
 */
package unnamed;

public interface Sequenced {

    public int compareTo(Sequenced ds);
}
