// Stand-in for the host application server's class of the same name: keeps each module class under
// its name and creates a module for an Instance through the module's (Instance) constructor.
package palio;

import java.util.HashMap;
import java.util.Map;

import palio.modules.core.Module;

public class ModuleManager
{
    private static final Map<String, Class<? extends Module>> modules = new HashMap<String, Class<? extends Module>>();
    
    public static synchronized void registerModule(String name, Class<? extends Module> moduleClass, int version)
    {
        modules.put(name, moduleClass);
    }
    
    public static synchronized Module getModule(String name, Instance instance) throws ReflectiveOperationException
    {
        Class<? extends Module> moduleClass = modules.get(name);
        if (moduleClass == null)
        {
            throw new ClassNotFoundException("module " + name + " is not registered");
        }
        return moduleClass.getConstructor(Instance.class).newInstance(instance);
    }
}
