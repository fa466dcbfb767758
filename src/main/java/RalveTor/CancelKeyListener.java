package RalveTor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 *  A KeyListener will monitor all keys pressed for the ESC key which will cancel 
 * the connection.
 */
class CancelKeyListener implements KeyListener
{
    /**
     * Must be set before any key event arrives; pressing ESC while this is null throws a
     * NullPointerException.
     */
    public Jr310Main main = null;

    /**
     * If the key is released this method will be executed.
     * 
     * @param e
     */
    @Override
    public void keyReleased( KeyEvent e )
    {
    } // keyReleased

    /**
     * Typed keys are ignored.
     * 
     * @param e
     */
    @Override
    public void keyTyped( KeyEvent e )
    {
    } // keyTyped

    /**
     * ESC key monitor.
     * 
     * @param e
     */
    @Override
    public void keyPressed( KeyEvent e )
    {
        if( e.getKeyCode( ) == KeyEvent.VK_ESCAPE )
        {
            // Set before close() so the cancel flag is already visible while the connection
            // closes.
            main.m_clientCancel = true;
            main.close( );
        } // if
    } // keyPressed
} // CancelKeyListener
