/* Stand-in for EasyBLE (README): one GATT operation, queued on a Connection. */
package cn.wandersnail.ble;

import java.util.UUID;

import cn.wandersnail.ble.callback.MtuChangeCallback;

public class Request {
    enum Type { MTU, WRITE, NOTIFY, READ }

    final Type type;
    final UUID service;
    final UUID characteristic;
    final byte[] value;
    final boolean enable;
    final int mtu;
    MtuChangeCallback callback;
    WriteOptions writeOptions = new WriteOptions();
    String tag;

    Request(Type type, UUID service, UUID characteristic, byte[] value, boolean enable, int mtu) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
        this.enable = enable;
        this.mtu = mtu;
    }

    public UUID getCharacteristic() {
        return characteristic;
    }

    public void execute(Connection connection) {
        connection.execute(this);
    }
}
