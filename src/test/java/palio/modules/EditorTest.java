/*
 * Sets a current Instance whose writer collects the page, gets the "editor" module through
 * ModuleManager, and runs init with one line of config code. The module and its static script URL
 * are checked only after init.
 */
package palio.modules;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import palio.Instance;
import palio.ModuleManager;
import palio.compiler.PalioCode;

/**
 * The module as the host joins it: loaded, got by name and initialised for the current page.
 */
public class EditorTest
{
    @Test
    public void initWritesTheScriptTagsAroundTheConfig() throws Exception
    {
        StringWriter page = new StringWriter();
        // The query URI /app/html.run should give the script URL /app/html.editor/tiny_mce.js:
        // html.run is replaced by html.editor/tiny_mce.js.
        Instance.setCurrent(new Instance("/app/html.run", new PrintWriter(page)));
        // Class.forName loads and initialises Editor, running its static initialisers, before the
        // lookup by name.
        Class.forName("palio.modules.Editor");

        Editor editor = (Editor) ModuleManager.getModule("editor", Instance.getCurrent());
        editor.init(new PalioCode("mode : \"textareas\"\n"));

        String url = "/app/html.editor/tiny_mce.js";
        assertEquals(url, Editor.getEditorScriptUrl());
        // The script tags end with the platform's line separator, while the config text keeps its
        // own "\n" because it is written unchanged.
        String n = System.lineSeparator();
        assertEquals("<script language=\"javascript\" type=\"text/javascript\" src=\"" + url + "\"></script>" + n
                + "<script language=\"javascript\" type=\"text/javascript\">" + n
                + "tinyMCE.init({" + n
                + "mode : \"textareas\"\n"
                + "});" + n
                + "</script>" + n, page.toString());
    }
}
