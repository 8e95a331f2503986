package unnamed;

import java.util.Vector;

/**
 * Example implementation of the application module.
 *
 */
public class Logger2
{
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
