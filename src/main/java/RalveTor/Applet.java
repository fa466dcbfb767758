package RalveTor;

import JalvoVo.Helpers.Debug.Debug;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 *  This file runs the Jr310Main program as an applet
 */
public class Applet extends JApplet
{
    /**
     * Constructor for an Applet.
     */
    public Applet( )
    {
    } // Applet

    /**
     * Initialization method that will be called after the applet is loaded into
     * the browser.
     */
    public void init( )
    {
        Debug.log( "APPLET INITED" );
        initComponents( );
        // Setup the main JNIOR Protocol configuration panel
        JFrame frame = new JFrame( );
        Container contentPane = frame.getContentPane( );
        add( contentPane, BorderLayout.CENTER );
        contentPane.setLayout( new BorderLayout( ) );
        contentPane.add( m_main, BorderLayout.CENTER );
    } // init

    /**
     * Method will be called each time the applet is "shown" by the browser, after
     * <code>init()</code> for the first time.
     */
    public void start( )
    {
        Debug.log( "APPLET STARTED" );
        try
        {
            EventQueue.invokeLater( new Runnable( )
            {
                public void run( )
                {
                    // Get connection information
                    URL parentURL = getDocumentBase( );
                    String parentURLString = parentURL.getHost( );
                    int port = 0;
                    if( getParameter( "port" ) != null )
                    {
                        port = Integer.parseInt( getParameter( "port" ) );
                    } // if
                    Debug.log( "Port: " + port );

                    String codeBase = getParameter( "codeBase" );
                    if( codeBase == null )
                    {
                        codeBase = getCodeBase( ).toString( );
                    }
                    Debug.log( "CodeBase: " + codeBase );
                    // Check for demo mode
                    if( getParameter( "demo" ) != null )
                    {
                        m_main.m_demo = true;
                    }
                    // Display the Jr310Main applet
                    m_main.setConnection( parentURLString, port );

                    m_main.setCodebase( codeBase );
                    m_main.startConnection( );
                } // run
            } );
        } // try
        catch( Exception ex )
        {
            ex.printStackTrace( );
        } // catch
    } // start

    /**
     * <code>stop</code> method will be called by the browser at the end of the user session
     * for our applet. 
     */
    public void stop( )
    {
        Debug.log( "APPLET STOPED" );
        m_main.close( );
    } // stop
    
    /**
     * <code>destroy</code> method is called at the end of the applets life. 
     */
    public void destroy( )
    {
        Debug.log( "APPLET DESTROYED" );
    } // destroy

    /**
     * During resize of the window we need to be able to tell the subordinate 
     * panels about the new sizes.
     * 
     * @param width   The new width of the applet
     * @param height  The new height of the applet
     */
    public void setSize( int width, int height )
    {
        Debug.log( "New size [" + width + "," + height + "]" );
        super.setSize( width, height );
        repaint( );
        validate( );
    } // setSize

    private Jr310Main m_main = new Jr310Main( );

    /**
     * NetBeans visual GUI code creation.  DO NOT EDIT!
     * 
     */
    private void initComponents( )
    {
    } // initComponents
} // Applet
