/* Stand-in for EasyBLE (README): the result of an MTU request. */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface MtuChangeCallback {
    void onMtuChanged(Request request, int mtu);

    void onRequestFailed(Request request, int status, int handleMethod, Object value);
}
