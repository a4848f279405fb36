// Stand-in for the host application server's class of the same name: the configured charset is
// the system property palio.charset, UTF-8 when unset.
package palio.config;

public class PalioConfig
{
    public static String getCharset()
    {
        return System.getProperty("palio.charset", "UTF-8");
    }
}
