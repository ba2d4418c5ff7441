/* Stand-in for EasyBLE (README): the events EasyBLE hands its observers, on the main thread. */
package cn.wandersnail.ble;

import java.util.UUID;

public interface EventObserver {
    default void onConnectionStateChanged(Device device) {}

    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {}

    default void onCharacteristicRead(Request request, byte[] value) {}

    default void onCharacteristicWrite(Request request, byte[] value) {}

    default void onNotificationChanged(Request request, boolean isEnabled) {}
}
