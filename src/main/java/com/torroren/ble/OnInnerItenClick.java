/*
 * Callback passing a clicked characteristic, an enabled flag, and its service and characteristic
 * UUIDs.
 */
package com.torroren.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

//订阅通知和发送
public interface OnInnerItenClick {
    void onInnerItemClick(BluetoothGattCharacteristic gattCharacteristic, boolean enabled, UUID serviceUUID, UUID characteristicUUID);
}
