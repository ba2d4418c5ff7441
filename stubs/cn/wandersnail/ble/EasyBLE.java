/* Stand-in for EasyBLE (README): one Connection per device address, and the observers. */
package cn.wandersnail.ble;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import cn.wandersnail.commons.util.ToastUtils;

public class EasyBLE {
    private static final EasyBLE instance = new EasyBLE();
    private final CopyOnWriteArrayList<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private Application application;

    public static EasyBLE getInstance() {
        return instance;
    }

    public void initialize(Application application) {
        this.application = application;
        ToastUtils.init(application);
    }

    public void registerObserver(EventObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    void notifyObservers(Consumer<EventObserver> event) {
        observers.forEach(event);
    }

    public Connection connect(Device device) {
        return connections.computeIfAbsent(device.getAddress(), address -> new Connection(application, device));
    }

    public Connection getConnection(Device device) {
        return connections.get(device.getAddress());
    }

    public void disconnectAllConnections() {
        connections.values().forEach(Connection::disconnect);
        connections.clear();
    }
}
