// Replacement of the JalvoVo library (not the original): debug log to the console.
package JalvoVo.Helpers.Debug;

public class Debug {

    public static void log(String s) {
        System.out.println(s);
    }
}
