/*
 * Shows a read-only table of IP settings read from the session's registry. getConfig builds one
 * RegistryRequest for ten IpConfig keys on a background thread and registers this panel as its
 * listener. onRegistryKeyReceived then routes each key it receives into the Value column of a
 * fixed row. The row order in the table model and the row indexes in that routing must stay in
 * step. Nothing can be edited here, so saving and cancelling do nothing.
 */
package RalveTor.Configure;

import JalvoVo.Exceptions.CommandTimeoutException;
import JalvoVo.Exceptions.NotYetConnectedException;
import JalvoVo.Listeners.RegistryListener;
import JalvoVo.Registry.Registry;
import JalvoVo.Registry.RegistryKey;
import JalvoVo.Registry.RegistryRequest;

import RalveTor.Configure.Table.JNIORTable;
import RalveTor.Jr310Main;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Acts both as a configuration tab and as the registry listener for its own requests.
 */
public class ConfigIp extends RalveTor.Configure.ConfigBase implements RegistryListener
{
    /** Creates new form ConfigIp */
    public ConfigIp(Jr310Main main)
    {
       super(main);
       initComponents();
       // Runs after initComponents, so this gray background replaces the beige one set there.
       table_config_ip.setOpaque(true);
       table_config_ip.setBackground(Color.GRAY);
    }

    private void initComponents()
    {
        panel_config_ip = new JPanel();
        scroll_table_ip = new JScrollPane();
        table_config_ip = new JNIORTable();
        jTextArea1 = new javax.swing.JTextArea();

        setLayout(new java.awt.BorderLayout());

        panel_config_ip.setLayout(new java.awt.BorderLayout());

        scroll_table_ip.setBorder(null);
        scroll_table_ip.setPreferredSize(new java.awt.Dimension(454, 200));
        scroll_table_ip.setRequestFocusEnabled(false);
        table_config_ip.setBackground(new java.awt.Color(236, 233, 216));
        table_config_ip.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        table_config_ip.setForeground(new java.awt.Color(153, 153, 153));
        // Rows sit at indexes 0 to 9 in this order, and onRegistryKeyReceived writes to them by
        // those indexes, so adding or reordering rows means changing both places.
        table_config_ip.setModel(new javax.swing.table.DefaultTableModel(
          new Object [][]
          {
              {"Saved Static IPv4 address", null},
              {"Subnet Mask", null},
              {"Gateway IP addr", null},
              {"Primary DNS", null},
              {"Secondary DNS", null},
              {"Hostname", null},
              {"Domain", null},
              {"Mailhost", null},
              {"DNS Timeout", null},
              {"NTP Server", null}
          },
          new String []
          {
              "Title", "Value"
          }
        )
        {
            Class[] types = new Class []
            {
              java.lang.String.class, java.lang.Object.class
            };
            // The model allows edits in the Value column, but the table is disabled below, so no
            // cell can actually be changed.
            boolean[] canEdit = new boolean []
            {
              false, true
            };

            @Override
            public Class getColumnClass(int columnIndex)
            {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return canEdit [columnIndex];
            }
        });
        table_config_ip.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Disabling the table keeps the view read-only, matching the note text added below.
        table_config_ip.setEnabled(false);
        table_config_ip.setRowSelectionAllowed(false);
        table_config_ip.getTableHeader().setReorderingAllowed(false);
        scroll_table_ip.setViewportView(table_config_ip);

        panel_config_ip.add(scroll_table_ip, java.awt.BorderLayout.NORTH);

        jTextArea1.setEditable(false);
        jTextArea1.setFont(new java.awt.Font("MonoSpaced", 1, 12));
        jTextArea1.setLineWrap(true);
        jTextArea1.setText("** NOTE **\nThis tab is for viewing only.  To make changes please use the Command Line tab.  Please refer to the documentation for assistance.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(null);
        jTextArea1.setOpaque(false);
        panel_config_ip.add(jTextArea1, java.awt.BorderLayout.CENTER);

        add(panel_config_ip, java.awt.BorderLayout.CENTER);
    }

    /**
     * Returns at once when isInvalidConfig() is false; otherwise it calls validateConfig() and
     * starts the read. The status text is shown only for a foreground load.
     */
    public void getConfig(boolean background)
    {
        if(!isInvalidConfig())
            return;

        validateConfig();

        if(!background)
            m_main.m_details.setStatusText("Retrieving IP Configuration");

        // The registry read runs off the calling thread, and its results come back through
        // onRegistryKeyReceived rather than as a return value.
        new Thread(new Runnable()
        {
            public void run()
            {
                Registry registry = m_main.m_session.getRegistryInstance();
                try
                {
                    RegistryRequest request = new RegistryRequest();
                    request.addKey(registry.getRegKey("IpConfig/IPAddress"));
                    request.addKey(registry.getRegKey("IpConfig/SubnetMask"));
                    request.addKey(registry.getRegKey("IpConfig/GatewayIP"));
                    request.addKey(registry.getRegKey("IpConfig/PrimaryDNS"));
                    request.addKey(registry.getRegKey("IpConfig/SecondaryDNS"));
                    request.addKey(registry.getRegKey("IpConfig/HostName"));
                    request.addKey(registry.getRegKey("IpConfig/Domain"));
                    request.addKey(registry.getRegKey("IpConfig/MailHost"));
                    request.addKey(registry.getRegKey("IpConfig/DNSTimeout"));
                    request.addKey(registry.getRegKey("IpConfig/NTPServer"));
                    // Registering this panel is what routes each returned key back into the table.
                    request.addRegistryListener(ConfigIp.this);

                    registry.readRegistry(request, false, true);
                }
                catch(NotYetConnectedException ex)
                {
                    // A read made before the session is connected is only printed, and the table
                    // keeps whatever values it already had.
                    ex.printStackTrace();
                }
                catch(CommandTimeoutException ex)
                {
                    // A timeout is handled the same way: printed, with the table left unchanged.
                    ex.printStackTrace();
                }

                // This line follows both catch blocks, so it runs whether the read succeeded or
                // one of those two exceptions was caught.
                m_main.m_blur.setVisibleWithLock(false, ConfigIp.this);
           }
        }).start();
    }

    public void unloadConfig()
    {

    }

    /**
     * Nothing in this tab can be edited, so there is nothing to write back and success is always
     * reported.
     */
    public boolean saveChanges()
    {
        return true;
    }

    public void cancelChanges()
    {

    }

    /**
     * Matches a name anywhere in the key path instead of testing for equality. For example,
     * IpConfig/HostName contains "HostName" and fills row 5. A key that matches none of the names
     * is ignored, and only column 1 is ever written.
     */
    public void onRegistryKeyReceived(java.util.EventObject evt, RegistryKey regKey)
    {
        if(regKey.getKey().indexOf("IPAddress") >= 0)
        {
            setTableData(table_config_ip, 0, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("SubnetMask") >= 0)
        {
            setTableData(table_config_ip, 1, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("GatewayIP") >= 0)
        {
            setTableData(table_config_ip, 2, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("PrimaryDNS") >= 0)
        {
            setTableData(table_config_ip, 3, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("SecondaryDNS") >= 0)
        {
            setTableData(table_config_ip, 4, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("HostName") >= 0)
        {
            setTableData(table_config_ip, 5, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("Domain") >= 0)
        {
            setTableData(table_config_ip, 6, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("MailHost") >= 0)
        {
            setTableData(table_config_ip, 7, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("DNSTimeout") >= 0)
        {
            setTableData(table_config_ip, 8, 1, regKey.getValue());
        }
        else if(regKey.getKey().indexOf("NTPServer") >= 0)
        {
            setTableData(table_config_ip, 9, 1, regKey.getValue());
        }
    }

    /**
     * List results are not used by this panel.
     */
    public void onRegistryListReceived(java.util.EventObject evt, String parent, String[] nodes)
    {

    }

    private javax.swing.JPanel panel_config_ip;
    private javax.swing.JScrollPane scroll_table_ip;
    private javax.swing.JTextArea jTextArea1;
    private JNIORTable table_config_ip;
}
