/* Stand-in for EasyBLE (README): the states a Connection goes through. */
package cn.wandersnail.ble;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, SERVICE_DISCOVERED
}
