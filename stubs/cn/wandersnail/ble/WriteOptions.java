/* Stand-in for EasyBLE (README): how a write request is split and paced. */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class WriteOptions {
    int packageSize = 20;
    int packageWriteDelayMillis;
    int requestWriteDelayMillis;
    boolean waitWriteResult = true;
    int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

    public static class Builder {
        private final WriteOptions options = new WriteOptions();

        public Builder setPackageSize(int packageSize) {
            options.packageSize = packageSize;
            return this;
        }

        public Builder setPackageWriteDelayMillis(int millis) {
            options.packageWriteDelayMillis = millis;
            return this;
        }

        public Builder setRequestWriteDelayMillis(int millis) {
            options.requestWriteDelayMillis = millis;
            return this;
        }

        public Builder setWaitWriteResult(boolean waitWriteResult) {
            options.waitWriteResult = waitWriteResult;
            return this;
        }

        public Builder setWriteType(int writeType) {
            options.writeType = writeType;
            return this;
        }

        public WriteOptions build() {
            return options;
        }
    }
}
