/*
 * Registers a page module named "editor" that writes the script tags which load the editor script
 * from the servlet above and start it with page-supplied settings. init prints an opening init
 * call, runs the page's config code so its output fills the settings object, then closes the call.
 * getEditorScriptUrl builds the same script address for pages that write their own tags.
 */
package palio.modules;

import java.io.PrintWriter;

import palio.Instance;
import palio.ModuleManager;
import palio.PalioException;
import palio.compiler.PalioCode;
import palio.compiler.PalioCompiler;
import palio.modules.core.Module;

public class Editor extends Module
{
	static
	{
		// Runs when the class is loaded, so the module is only available under "editor" once
		// something loads this class.
		ModuleManager.registerModule("editor", Editor.class, 3);
	}
	
	public String getVersion()
	{
		return "2.0.2 (3.5.11)";
	}
	
	public Editor(Instance instance)
	{
		super(instance, null);
	}
 
	public final void init(PalioCode configCode) throws PalioException
	{
		PrintWriter out = Instance.getCurrent().getWriter();
		// Replaces only the first "html.run" in the current query URI with "html.editor", so the
		// script path points at the resource servlet.
		out.println("<script language=\"javascript\" type=\"text/javascript\" src=\"" + Instance.getCurrent().getQueryURI().replaceFirst("html.run", "html.editor") + "/tiny_mce.js\"></script>");
		out.println("<script language=\"javascript\" type=\"text/javascript\">");
		out.println("tinyMCE.init({");
		// The config code's output lands between the braces, so it must print valid object members
		// for the init call.
		PalioCompiler.execute(configCode.code);
		out.println("});");
		out.println("</script>");
	}
	
	public static String getEditorScriptUrl()
	{
		// Same address as the one written by init, built from the current request.
		return Instance.getCurrent().getQueryURI().replaceFirst("html.run", "html.editor") + "/tiny_mce.js";
	}
}
