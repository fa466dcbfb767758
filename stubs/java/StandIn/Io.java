/*
 * Stand-in for the JNIOR device (not the device): the device's own inputs and outputs.
 */
package StandIn;

class Io {

    static void install(JniorDevice device) {
    }
}
