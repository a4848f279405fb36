// Stand-in for the host application server's class of the same name: messages go on to
// java.util.logging.
package palio;

import java.util.logging.Level;

public class Logger
{
    private final java.util.logging.Logger logger;
    
    private Logger(String name)
    {
        this.logger = java.util.logging.Logger.getLogger(name);
    }
    
    public static Logger getLogger(String name)
    {
        return new Logger(name);
    }
    
    public static void debug(String message)
    {
        java.util.logging.Logger.getLogger("palio").fine(message);
    }
    
    public void error(String message, Throwable ex)
    {
        logger.log(Level.SEVERE, message, ex);
    }
}
