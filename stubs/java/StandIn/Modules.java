/*
 * Stand-in for the JNIOR device (not the device): the expansion (1-Wire) modules.
 */
package StandIn;

class Modules {

    static void install(JniorDevice device) {
    }
}
