/*
 * Stand-in for the JNIOR device (not the device): the command line on port 23 (telnet).
 */
package StandIn;

class CommandLine {

    static void install(JniorDevice device) {
    }
}
