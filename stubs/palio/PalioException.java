// Stand-in for the host application server's class of the same name: the checked exception that
// page code declares.
package palio;

public class PalioException extends Exception
{
}
