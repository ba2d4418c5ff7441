/* Stand-in for EasyBLE (README): the builders of each kind of Request. */
package cn.wandersnail.ble;

import java.util.UUID;

public class RequestBuilderFactory {
    public RequestBuilder getChangeMtuBuilder(int mtu) {
        return new RequestBuilder(new Request(Request.Type.MTU, null, null, null, false, mtu));
    }

    public WriteCharacteristicBuilder getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        return new WriteCharacteristicBuilder(new Request(Request.Type.WRITE, service, characteristic, value, false, 0));
    }

    public RequestBuilder getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        return new RequestBuilder(new Request(Request.Type.NOTIFY, service, characteristic, null, enable, 0));
    }

    public RequestBuilder getReadCharacteristicBuilder(UUID service, UUID characteristic) {
        return new RequestBuilder(new Request(Request.Type.READ, service, characteristic, null, false, 0));
    }
}
