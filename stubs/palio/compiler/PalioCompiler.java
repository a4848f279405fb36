// Stand-in for the host application server's class of the same name. The host's script language is
// not rebuilt: the code's text is written unchanged to the current Instance's writer.
package palio.compiler;

import palio.Instance;

public class PalioCompiler
{
    public static void execute(String code)
    {
        Instance.getCurrent().getWriter().print(code);
    }
}
