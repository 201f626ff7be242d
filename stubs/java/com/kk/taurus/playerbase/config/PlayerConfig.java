// Stand-in for the playerbase video player library (not served by the registry): the player settings: the decoder plans
// and the default one (none until one is made default), play records, and the network state producer of the video
// view.
package com.kk.taurus.playerbase.config;

import com.kk.taurus.playerbase.entity.DecoderPlan;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerConfig {

    private static final Map<Integer, DecoderPlan> plans = new LinkedHashMap<>();
    private static Integer defaultPlanId;
    private static boolean useDefaultNetworkEventProducer;
    private static boolean playRecord;

    public static synchronized void addDecoderPlan(DecoderPlan plan) {
        plans.put(plan.getIdNumber(), plan);
    }

    /**
     * An id with no plan added is ignored.
     */
    public static synchronized void setDefaultPlanId(int planId) {
        if (plans.containsKey(planId)) {
            defaultPlanId = planId;
        }
    }

    public static synchronized DecoderPlan getDefaultPlan() {
        return plans.get(defaultPlanId);
    }

    /**
     * When on, each video view puts the network state into its receiver group's value "network_state".
     */
    public static void setUseDefaultNetworkEventProducer(boolean use) {
        useDefaultNetworkEventProducer = use;
    }

    public static boolean isUseDefaultNetworkEventProducer() {
        return useDefaultNetworkEventProducer;
    }

    /**
     * When on, a video view remembers where each data source stopped and starts it there again.
     */
    public static void playRecord(boolean open) {
        playRecord = open;
    }

    public static boolean isPlayRecordOpen() {
        return playRecord;
    }
}
