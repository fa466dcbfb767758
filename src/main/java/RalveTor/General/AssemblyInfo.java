package RalveTor.General;

/**
 * The {@code AssemblyInfo} class will provide basic information about the current version of the application
 * 
 * 
 *
 */
public class AssemblyInfo {
	
    private static final String VERSION = "4." + "/*++*/" + "10." + "/****/" + "811." + "/*//*/" + "1305";
    public static final int MAJOR = 4;
    public static final int MINOR = 10;
    public static final int BUILD = 811;
    public static final int REVISION = 1305;
    
    /**
     * Built from the four int constants, so it returns "4.10.811.1305"; change those constants to
     * change it.
     */
    public static String getVersion() { 
    	String ver = VERSION;
    	ver = MAJOR + "." + MINOR + "." + BUILD + "." + REVISION;
    	
    	return (ver);
    }
}
