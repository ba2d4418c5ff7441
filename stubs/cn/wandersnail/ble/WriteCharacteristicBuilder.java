/* Stand-in for EasyBLE (README): builds a write Request. */
package cn.wandersnail.ble;

public class WriteCharacteristicBuilder extends RequestBuilder {
    WriteCharacteristicBuilder(Request request) {
        super(request);
    }

    public WriteCharacteristicBuilder setWriteOptions(WriteOptions options) {
        request.writeOptions = options;
        return this;
    }
}
