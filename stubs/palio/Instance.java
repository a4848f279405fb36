// Stand-in for the host application server's class of the same name: the page being run, with its
// query URI and the writer its output goes to, current per thread.
package palio;

import java.io.PrintWriter;

public class Instance
{
    private static final ThreadLocal<Instance> current = new ThreadLocal<Instance>();
    
    private final String      queryURI;
    private final PrintWriter writer;
    
    public Instance(String queryURI, PrintWriter writer)
    {
        this.queryURI = queryURI;
        this.writer = writer;
    }
    
    public static Instance getCurrent()
    {
        return current.get();
    }
    
    public static void setCurrent(Instance instance)
    {
        current.set(instance);
    }
    
    public String getQueryURI()
    {
        return queryURI;
    }
    
    public PrintWriter getWriter()
    {
        return writer;
    }
}
