/* Stand-in for EasyBLE (README): a GATT connection; requests run one at a time, each after the previous one's callback. */
package cn.wandersnail.ble;

import static android.bluetooth.BluetoothGatt.GATT_SUCCESS;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

public class Connection extends BluetoothGattCallback {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<Request> queue = new ArrayDeque<>();
    private final Device device;
    private final BluetoothGatt gatt;
    private Request current;
    private int offset;
    private int mtu = 23;

    Connection(Context context, Device device) {
        this.device = device;
        setState(ConnectionState.CONNECTING);
        gatt = device.originDevice.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK, handler);
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public int getMtu() {
        return mtu;
    }

    public boolean hasProperty(UUID service, UUID characteristic, int property) {
        BluetoothGattCharacteristic c = find(service, characteristic);
        return c != null && (c.getProperties() & property) != 0;
    }

    public void execute(Request request) {
        queue.add(request);
        next();
    }

    void disconnect() {
        gatt.disconnect();
        gatt.close();
        setState(ConnectionState.DISCONNECTED);
    }

    private BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        BluetoothGattService s = service == null ? null : gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private void setState(ConnectionState state) {
        if (device.connectionState != state) {
            device.connectionState = state;
            EasyBLE.getInstance().notifyObservers(o -> o.onConnectionStateChanged(device));
        }
    }

    private void next() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        Request r = current = queue.poll();
        BluetoothGattCharacteristic c = find(r.service, r.characteristic);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
        boolean started = false;
        if (r.type == Request.Type.MTU) {
            started = gatt.requestMtu(r.mtu);
        } else if (c != null && r.type == Request.Type.READ) {
            started = gatt.readCharacteristic(c);
        } else if (c != null && r.type == Request.Type.WRITE) {
            offset = 0;
            started = writePacket(r, c);
        } else if (d != null && gatt.setCharacteristicNotification(c, r.enable)) {
            boolean notify = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            d.setValue(!r.enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE : notify
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            started = gatt.writeDescriptor(d);
        }
        if (!started && finish(r.type) != null && r.type == Request.Type.MTU) {
            r.callback.onRequestFailed(r, BluetoothGatt.GATT_FAILURE, 0, r.mtu);
        }
    }

    /** Ends the current request if it is of this type, returns it and starts the next. */
    private Request finish(Request.Type type) {
        Request r = current;
        if (r == null || r.type != type) {
            return null;
        }
        current = null;
        handler.postDelayed(this::next, r.writeOptions.requestWriteDelayMillis);
        return r;
    }

    private boolean writePacket(Request r, BluetoothGattCharacteristic c) {
        int end = Math.min(offset + r.writeOptions.packageSize, r.value.length);
        c.setWriteType(r.writeOptions.writeType);
        c.setValue(Arrays.copyOfRange(r.value, offset, end));
        offset = end;
        if (!gatt.writeCharacteristic(c)) {
            return false;
        }
        if (!r.writeOptions.waitWriteResult) {
            packetWritten(r, c);
        }
        return true;
    }

    private void packetWritten(Request r, BluetoothGattCharacteristic c) {
        if (offset < r.value.length) {
            handler.postDelayed(() -> {
                if (current == r && !writePacket(r, c)) {
                    finish(r.type);
                }
            }, r.writeOptions.packageWriteDelayMillis);
        } else if (finish(r.type) != null) {
            EasyBLE.getInstance().notifyObservers(o -> o.onCharacteristicWrite(r, r.value));
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            setState(ConnectionState.CONNECTED);
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            queue.clear();
            current = null;
            setState(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        if (status == GATT_SUCCESS) {
            setState(ConnectionState.SERVICE_DISCOVERED);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
        Request r = finish(Request.Type.MTU);
        mtu = status == GATT_SUCCESS ? newMtu : mtu;
        if (r != null && status == GATT_SUCCESS) {
            r.callback.onMtuChanged(r, newMtu);
        } else if (r != null) {
            r.callback.onRequestFailed(r, status, 0, r.mtu);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        Request r = current;
        if (r != null && r.type == Request.Type.WRITE && r.writeOptions.waitWriteResult && status == GATT_SUCCESS) {
            packetWritten(r, c);
        } else if (r != null && r.writeOptions.waitWriteResult) {
            finish(Request.Type.WRITE);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        Request r = finish(Request.Type.NOTIFY);
        if (r != null && status == GATT_SUCCESS) {
            EasyBLE.getInstance().notifyObservers(o -> o.onNotificationChanged(r, r.enable));
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        Request r = finish(Request.Type.READ);
        if (r != null && status == GATT_SUCCESS) {
            EasyBLE.getInstance().notifyObservers(o -> {
                o.onCharacteristicRead(r, c.getValue());
                o.onCharacteristicChanged(device, r.service, r.characteristic, c.getValue());
            });
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
        EasyBLE.getInstance().notifyObservers(o -> o.onCharacteristicChanged(device, c.getService().getUuid(), c.getUuid(), c.getValue()));
    }
}
