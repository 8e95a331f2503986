/*
 * Adds nothing to ItemFactory and inherits its charset converter creation unchanged.
 */
package unnamed;

public class DefaultItemFactory extends ItemFactory
{
}
