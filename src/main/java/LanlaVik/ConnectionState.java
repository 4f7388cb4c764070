package LanlaVik;

/**
 * Enum for whether the network has connection, lost connection (disconnection),
 * or whether the network changed.
 */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    /**
     * A network that changed but did not appear or disappear.
     */
    NETWORK_CHANGE
}
