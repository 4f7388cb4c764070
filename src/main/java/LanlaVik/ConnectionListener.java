package LanlaVik;

/**
 * Listener for the network being connected or disconnected.
 */
public interface ConnectionListener {
    public void onConnected();

    /**
     * Called when connectivity goes away; the counterpart of onConnected above.
     */
    public void onDisconnected();
}
