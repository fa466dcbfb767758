/*
 * Callbacks that tell a listener configuration changes were made or undone.
 */
package RalveTor.Configure;

public interface ConfigListener
{
    public void onChangeMade(java.util.EventObject evt);
    public void onChangesUndone(java.util.EventObject evt);
}
