// Stand-in for the host application server's class of the same name: the base of every module,
// created for the Instance that uses it.
package palio.modules.core;

import palio.Instance;

public abstract class Module
{
    protected Module(Instance instance, Object parameters)
    {
    }
}
