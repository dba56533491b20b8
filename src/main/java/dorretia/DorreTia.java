/*
 * Checks for exactly one argument, a property-name prefix, refuses the bare "jQuery." prefix, and
 * passes the prefix to JSONParser.versionEvolution.
 */
package dorretia;

public class DorreTia {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("e.g. dorreTia jQuery.expr");
            return;
        }
        if (args[0].equals("jQuery.")) {
            System.out.println("Program will not display all of jQuery");
            return;
        }
        JSONParser.versionEvolution(args[0]);
    }

}
