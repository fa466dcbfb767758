/*
 * Stand-in for the JNIOR device (not the device): the expansion (1-Wire) modules, one of each
 * kind the monitor shows and one of a family it does not know, with plain starting values.
 * A module's address is 64 bits, written as 16 upper-case hex digits; its low byte is the
 * 1-Wire family code (10 temperature, F9 dimmer, FA control panel, FB 4 relays, FC 4 RTD
 * channels, FD 10 V analog, FE 4-20 mA analog).
 *
 * Protocol (the form of the lines is at the top of JniorDevice.java):
 *   ENUMERATE                      -> the addresses of the modules
 *   MODULESUBSCRIBE address...     -> nothing; the session gets the state reports of the
 *                                     modules, their current state at once
 *   MODULEUNSUBSCRIBE address...   -> nothing; the reports stop
 *   MODULEWRITE address value...   -> nothing; sets the outputs, one value each: counts of
 *                                     0..65520 (F9, FD, FE), 0 open or 1 closed (FB), or for
 *                                     a pulse state:millis (FB)                         (login)
 *   report  0 MODULE address value...  the inputs, then the outputs: degrees Celsius (the
 *                                     temperature, the RTD channels, 65535 for a channel
 *                                     without a sensor), counts, relay states
 */
package StandIn;

import java.util.LinkedHashMap;
import java.util.Map;

class Modules {

    /** one module: its values, inputs first, outputs from m_outputs on */
    private static class Module {
        final String m_address;
        final int m_outputs;
        final double[] m_values;

        Module(String address, int outputs, double... values) {
            m_address = address;
            m_outputs = outputs;
            m_values = values;
        }

        synchronized String[] words() {
            String[] words = new String[m_values.length + 1];
            words[0] = m_address;
            for (int i = 0; i < m_values.length; i++) {
                double v = m_values[i];
                words[i + 1] = v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
            }
            return words;
        }
    }

    private final JniorDevice m_device;
    private final Map<String, Module> m_modules = new LinkedHashMap<>();

    static void install(JniorDevice device) {
        new Modules(device);
    }

    private Modules(JniorDevice device) {
        m_device = device;
        add(new Module("7E0000012345A110", 1, 22.5));
        add(new Module("2C000000A1B2C3F9", 0, 0, 0, 0));
        add(new Module("D5000000A1B2C4FA", 0));
        add(new Module("91000000A1B2C5FB", 0, 0, 0, 0, 0));
        add(new Module("48000000A1B2C6FC", 4, 21.25, 23.5, 65535, 65535));
        add(new Module("B3000000A1B2C7FD", 4, 32760, 49140, 16380, 65520, 0, 0));
        add(new Module("0F000000A1B2C8FE", 4, 0, 16380, 32760, 65520, 0, 0));
        add(new Module("6A0000000F12341D", 0));
        device.handle("ENUMERATE", false, (s, a) -> m_modules.keySet().toArray(new String[0]));
        device.handle("MODULESUBSCRIBE", false, (s, a) -> {
            for (String address : a) {
                Module module = module(address);
                s.m_subscribed.add(key(module));
                device.report(x -> x == s, "MODULE", module.words());
            }
            return JniorDevice.words();
        });
        device.handle("MODULEUNSUBSCRIBE", false, (s, a) -> {
            for (String address : a) {
                s.m_subscribed.remove(key(module(address)));
            }
            return JniorDevice.words();
        });
        device.handle("MODULEWRITE", true, (s, a) -> {
            write(module(a[0]), a);
            return JniorDevice.words();
        });
    }

    private void add(Module module) {
        m_modules.put(module.m_address, module);
    }

    private Module module(String address) throws Exception {
        Module module = m_modules.get(address.toUpperCase());
        if (module == null) {
            throw new Exception("No module " + address);
        }
        return module;
    }

    /** the entry of a module in the subscriptions of a session */
    private static String key(Module module) {
        return "module:" + module.m_address;
    }

    /** sets the outputs from the words after the address; a pulse goes back after its time */
    private void write(Module module, String[] a) throws Exception {
        int outputs = module.m_values.length - module.m_outputs;
        if (a.length - 1 != outputs) {
            throw new Exception("The module takes " + outputs + " output values");
        }
        synchronized (module) {
            for (int i = 0; i < outputs; i++) {
                int index = module.m_outputs + i;
                String[] pulse = a[i + 1].split(":");
                double before = module.m_values[index];
                module.m_values[index] = Double.parseDouble(pulse[0]);
                if (pulse.length > 1) {
                    long millis = Long.parseLong(pulse[1]);
                    new Thread(() -> {
                        JniorDevice.sleep(millis);
                        synchronized (module) {
                            module.m_values[index] = before;
                        }
                        reportState(module);
                    }).start();
                }
            }
        }
        reportState(module);
    }

    private void reportState(Module module) {
        m_device.report(s -> s.m_subscribed.contains(key(module)), "MODULE", module.words());
    }
}
