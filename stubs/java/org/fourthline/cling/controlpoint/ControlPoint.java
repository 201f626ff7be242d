// Stand-in for the cling UPnP library (not served by the registry): searches the network for devices and runs
// action and subscription callbacks. The network is the stand-in one: StandInRenderer.network().
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.StandInRenderer;
import org.fourthline.cling.registry.Registry;

public class ControlPoint {

    private final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public Registry getRegistry() {
        return registry;
    }

    public void search() {
        search(3);
    }

    /**
     * Every reachable device on the network answers, and the registry learns it (listeners hear of new ones).
     */
    public void search(int mxSeconds) {
        for (StandInRenderer renderer : StandInRenderer.network()) {
            if (renderer.isReachable()) {
                registry.addDevice(renderer.getDevice());
            }
        }
    }

    /**
     * Runs the action now, on the calling thread.
     */
    public void execute(ActionCallback callback) {
        callback.setControlPoint(this);
        callback.run();
    }

    /**
     * Subscribes now, on the calling thread; later events arrive on the main thread.
     */
    public void execute(SubscriptionCallback callback) {
        callback.setControlPoint(this);
        callback.run();
    }
}
