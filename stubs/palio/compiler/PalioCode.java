// Stand-in for the host application server's class of the same name: a piece of page code.
package palio.compiler;

public class PalioCode
{
    public final String code;
    
    public PalioCode(String code)
    {
        this.code = code;
    }
}
