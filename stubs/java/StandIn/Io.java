/*
 * Stand-in for the JNIOR device (not the device): the device's own inputs and outputs, in the
 * numbers of its model (JniorDevice.m_inputs, m_outputs).  Channels count from 1; in a bit map
 * bit 0 is channel 1.
 *
 * Commands (each needs a login):
 *   MONITOR [1|0]              -> nothing; 1 sends this session a monitor packet now and on every
 *                                 change after, 0 stops that, no word sends one packet now
 *   OUTPUT n OPEN|CLOSE|TOGGLE|CLEARUSAGE       -> nothing
 *   INPUT n RESETLATCH|CLEARCOUNTER|CLEARUSAGE  -> nothing
 *   BLOCKSET mask states       -> nothing; each output whose bit is set in mask takes its bit of
 *                                 states (1 closed, 0 open)
 *   BLOCKPULSE mask states ms  -> nothing; each output whose bit is set in mask takes its bit of
 *                                 states for ms milliseconds, then the other state (ms <= 0: no pulse)
 * Report, the monitor packet:
 *   0 MONITOR model inputs outputs closedInputs closedOutputs alarms1 alarms2 count1 ... count<inputs>
 *   model as $Model (e.g. 410), inputs and outputs their numbers, then bit maps in decimal: the
 *   closed inputs (a latched input is closed), the closed outputs, the inputs whose count reached
 *   IO/Inputs/din<n>/Count/Limit1 (Limit2) while Count/Alarm1 (Alarm2) is true; then each input's
 *   count of rising edges.
 * Standard input:  din n 1|0  closes or opens input n, as wiring would.
 * Registry: IO/Inputs/din<n>/$HourMeter and IO/Outputs/rout<n>/$HourMeter are the hours closed.
 * An input whose IO/Inputs/din<n>/Latching is true stays closed after it closed until RESETLATCH.
 */
package StandIn;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

class Io {

    private final JniorDevice m_device;
    private final Point[] m_in;
    private final Point[] m_out;
    private final boolean[] m_latched;
    private final long[] m_count;

    private Io(JniorDevice device) {
        m_device = device;
        m_in = new Point[device.m_inputs];
        m_out = new Point[device.m_outputs];
        m_latched = new boolean[m_in.length];
        m_count = new long[m_in.length];
        for (int i = 0; i < m_in.length; i++) {
            m_in[i] = new Point("IO/Inputs/din" + (i + 1));
        }
        for (int i = 0; i < m_out.length; i++) {
            m_out[i] = new Point("IO/Outputs/rout" + (i + 1));
        }
    }

    static void install(JniorDevice device) {
        Io io = new Io(device);
        device.handle("MONITOR", true, (s, a) -> {
            synchronized (io) {
                if (a.length > 0) {
                    s.m_monitor = a[0].equals("1");
                }
                if (a.length == 0 || s.m_monitor) {
                    io.report(other -> other == s);
                }
            }
            return JniorDevice.words();
        });
        device.handle("OUTPUT", true, (s, a) -> io.output(Integer.parseInt(a[0]), a[1]));
        device.handle("INPUT", true, (s, a) -> io.input(Integer.parseInt(a[0]), a[1]));
        device.handle("BLOCKSET", true, (s, a) -> {
            io.block(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
            return JniorDevice.words();
        });
        device.handle("BLOCKPULSE", true, (s, a) -> {
            int mask = Integer.parseInt(a[0]), states = Integer.parseInt(a[1]), millis = Integer.parseInt(a[2]);
            if (millis > 0) {
                io.block(mask, states);
                CompletableFuture.delayedExecutor(millis, TimeUnit.MILLISECONDS).execute(() -> io.block(mask, ~states));
            }
            return JniorDevice.words();
        });
        device.console("din", (s, a) -> {
            io.din(Integer.parseInt(a[0]), a[1].equals("1"));
            return JniorDevice.words();
        });
    }

    private synchronized String[] output(int n, String action) throws Exception {
        Point p = m_out[n - 1];
        switch (action) {
            case "OPEN": block(1 << (n - 1), 0); break;
            case "CLOSE": block(1 << (n - 1), -1); break;
            case "TOGGLE": block(1 << (n - 1), p.m_closed ? 0 : -1); break;
            case "CLEARUSAGE": p.clear(); break;
            default: throw new Exception("Unknown action " + action);
        }
        return JniorDevice.words();
    }

    private synchronized String[] input(int n, String action) throws Exception {
        switch (action) {
            case "RESETLATCH": m_latched[n - 1] = false; break;
            case "CLEARCOUNTER": m_count[n - 1] = 0; break;
            case "CLEARUSAGE": m_in[n - 1].clear(); break;
            default: throw new Exception("Unknown action " + action);
        }
        report(s -> s.m_monitor);
        return JniorDevice.words();
    }

    private synchronized void block(int mask, int states) {
        for (int i = 0; i < m_out.length; i++) {
            if ((mask >> i & 1) == 1) {
                m_out[i].set((states >> i & 1) == 1);
            }
        }
        report(s -> s.m_monitor);
    }

    private synchronized void din(int n, boolean closed) {
        if (!m_in[n - 1].set(closed)) {
            return;
        }
        if (closed) {
            m_count[n - 1]++;
            m_latched[n - 1] |= isTrue("IO/Inputs/din" + n + "/Latching");
        }
        report(s -> s.m_monitor);
    }

    private boolean isTrue(String key) {
        return Boolean.parseBoolean(m_device.get(key, "").trim());
    }

    private boolean alarm(int i, int k) {
        String count = "IO/Inputs/din" + (i + 1) + "/Count/";
        try {
            return isTrue(count + "Alarm" + k) && m_count[i] >= Long.parseLong(m_device.get(count + "Limit" + k, "").trim());
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /** sends the monitor packet to the sessions for which the filter holds (under the lock, so packets keep their order) */
    private synchronized void report(Predicate<JniorDevice.Session> to) {
        String[] words = new String[7 + m_in.length];
        int closedIn = 0, closedOut = 0, alarms1 = 0, alarms2 = 0;
        for (int i = 0; i < m_in.length; i++) {
            closedIn |= (m_in[i].m_closed || m_latched[i] ? 1 : 0) << i;
            alarms1 |= (alarm(i, 1) ? 1 : 0) << i;
            alarms2 |= (alarm(i, 2) ? 1 : 0) << i;
            words[7 + i] = Long.toString(m_count[i]);
        }
        for (int i = 0; i < m_out.length; i++) {
            closedOut |= (m_out[i].m_closed ? 1 : 0) << i;
        }
        int[] head = {m_in.length, m_out.length, closedIn, closedOut, alarms1, alarms2};
        words[0] = m_device.m_model;
        for (int i = 0; i < head.length; i++) {
            words[1 + i] = Integer.toString(head[i]);
        }
        m_device.report(to, "MONITOR", words);
    }

    /** an input's wiring or an output's relay, with its hour meter */
    private class Point {

        private final String m_key;
        boolean m_closed = false;
        private long m_since = System.currentTimeMillis();
        private long m_millis = 0;

        Point(String folder) {
            m_key = folder + "/$HourMeter";
            m_device.dynamic(m_key, this::hours);
        }

        /** sets the state; false when it was so already */
        boolean set(boolean closed) {
            if (closed == m_closed) {
                return false;
            }
            long now = System.currentTimeMillis();
            if (m_closed) {
                m_millis += now - m_since;
            }
            m_since = now;
            m_closed = closed;
            m_device.changed(m_key, hours());
            return true;
        }

        void clear() {
            m_millis = 0;
            m_since = System.currentTimeMillis();
            m_device.changed(m_key, hours());
        }

        String hours() {
            long millis = m_millis + (m_closed ? System.currentTimeMillis() - m_since : 0);
            return String.format(Locale.ROOT, "%.2f", millis / 3600000.0);
        }
    }
}
