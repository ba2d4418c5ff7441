package com.torroren.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

//发送数据
public interface OnSendCallBack {
    /**
     * enabled true selects the UUID pair as write target, and false clears it.
     */
    void onSend(BluetoothGattCharacteristic gattCharacteristic, boolean enabled,UUID serviceUUID,UUID characteristicUUID);
}
