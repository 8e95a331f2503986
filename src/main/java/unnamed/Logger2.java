package unnamed;

import java.util.Vector;

/**
 * Example implementation of the application module.
 *
 */
public class Logger2
{
    /** Set by the NAS daemon at its start: the modules there run with plain output. */
    public static boolean simpleMode = false;

    /**
     * Init method is invoked after the module is registered to the local node.
     */
    public void init()
    {
        // Called once by ApplicationServiceContainer, right after the instance is created.
        System.out.println("%%% Application Service: init");
    }
 
    
  
    /**
     * Accepts the request from the caller component through ASM. 
     *
     * @param input Request parameters.
     * @param output Output parameters.
     */
    public void service(
            final Vector input, final Vector output, final ResponseList responseList)
    {
        System.out.println("%%% Application Service: service");
    }    
 
}
