package unnamed;

import java.util.Vector;

/**
 * This container holds the applications that are registered to the local node.
 *
 * @see Logger2
 *
 */
public class ApplicationServiceContainer
{
    /**
     * Holds at most one instance per class name; lookups compare exact class names.
     */
    private Vector services = null;

    public ApplicationServiceContainer()
    {
        services = new Vector(10, 5);
    }
 
    
    
    /**
     * Register a service to the Application Service Manager.
     *
     * @param serviceClassName The absolute class name of the service.
     */
    public synchronized void registerService(final String serviceClassName) throws Exception
    {
        // if the service has not been registered before
        if ( !hasService(serviceClassName))
        {
            Logger2 service = null;
            service = (Logger2) Class.forName(serviceClassName).newInstance();

            if ( service == null )
            {
                throw new Exception("Error in registering Application Service.");
            }

             // init() runs before the service is added, so if init() throws, the service is not
             // registered.
             service.init();
            
            services.addElement(service);
        }
    }

 
    
    /**
     * Unregisters the local application service
     *
     * @param serviceClassName Service's absolute class name.
     */
    public synchronized void unregisterService( final String serviceClassName )
        throws Exception
    {
        for( int i = 0; i < services.size(); i++ )
        {
            if ( serviceClassName.equals(services.elementAt(i).getClass().getName()))
            {
                services.removeElementAt(i);
                break;
            }
        }
    }


 
    /**
     * Returns true if the service has been registered before, false otherwise.
     *
     * @param serviceClassName The name of the class that provides the service.
     * @return True if the service is registered, false otherwise.
     */
    private boolean hasService(final String serviceClassName)
    {
        for( int i = 0; i < services.size(); i++ )
        {
            if ( serviceClassName.equals(services.elementAt(i).getClass().getName()))
            {
                return true;
            }
        }

        return false;
    }

    
    
    /**
     * Returns an instance provided by the service's class.
     *
     * @param serviceClassName The name of the class that provides the service.
     */
    public synchronized Logger2 getService( final String serviceClassName)
            throws Exception
    {
        Logger2 service = null;

        for( int i = 0; i < services.size(); i++ )
        {
            service = (Logger2) services.elementAt(i);
            
            if ( serviceClassName.equals(service.getClass().getName()))
            {
                return service;
            }
        }

        // register the service then tranfer the call request again
        registerService(serviceClassName);
        
        return getService(serviceClassName);
    }
  
    
    /**
     * Not synchronized, unlike the other methods, so it can interleave with register or unregister
     * calls.
     */
    public void printServices()
    {
        for( int i = 0; i < services.size(); i++ )
        {
            Class c = services.elementAt(i).getClass();                     
            System.out.println("ASM :: " + c.getName());
        }
        System.out.println("ASM :: ---");
    }
    
    
    public static void main(String[] args) 
    {
        ApplicationServiceContainer asm = new ApplicationServiceContainer();
        
        try                      
        {                                
            asm.getService("lorlelin.communication.asm.ApplicationServiceModuleTest");
            asm.printServices();
            asm.unregisterService("lorlelin.communication.asm.ApplicationServiceModuleTest");             
            asm.printServices();            
        }        
        catch(Exception e)        
        {                
            System.out.println("Error Hello: " + e);        
        }
    }
    
  
}
