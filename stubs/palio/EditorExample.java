// Example of the host's part, not a host class: runs the "editor" module for a page whose query URI
// is the system property palio.queryURI (default /html.run), with the program's argument as config
// code, and prints the page to System.out.
package palio;

import java.io.PrintWriter;

import palio.compiler.PalioCode;
import palio.modules.Editor;

public class EditorExample
{
    public static void main(String[] args) throws Exception
    {
        PrintWriter out = new PrintWriter(System.out);
        Instance.setCurrent(new Instance(System.getProperty("palio.queryURI", "/html.run"), out));
        Class.forName("palio.modules.Editor");
        Editor editor = (Editor) ModuleManager.getModule("editor", Instance.getCurrent());
        editor.init(new PalioCode(args[0]));
        out.flush();
    }
}
