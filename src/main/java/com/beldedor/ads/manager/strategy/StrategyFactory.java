/*
 * Caches one RequestStrategy per ad type and placement id, creating it with the matching adapter
 * factory on first use and pushing the latest ConfigItem into it on every lookup.
 */
package com.beldedor.ads.manager.strategy;

import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.manager.config.ConfigItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StrategyFactory {
    
    public enum StrategyType {
        Parallel,
    }
    
    /**
     * Keyed by buildKey's result and shared across the process; entries are never removed here.
     */
    public static Map<String, RequestStrategy> strategies = new ConcurrentHashMap<>();
    
    public static RequestStrategy getStrategy(final ConfigItem item) {
        String shortKey = buildKey(item);
        if (!strategies.containsKey(shortKey)) {
            RequestStrategy strategy = createStrategy(item.getStrategyType());
            strategy.setFactory(AdAdapterFactory.forType(item.getAdType()));
            strategies.put(shortKey, strategy);
        }
        RequestStrategy strategy = strategies.get(shortKey);
        // Runs on every lookup, but the strategy only rebuilds its queues when the item is a
        // different instance.
        strategy.setConfigItem(item);
        return strategy;
    }
    
    private static RequestStrategy createStrategy(StrategyType type) {
        // Only Parallel maps to an implementation; any other value yields null.
        return (type == StrategyType.Parallel) ? new ParallelRequestStrategy() : null;
    }
    
    private static String buildKey(ConfigItem item) {
        return item.getAdType() +"_"+ item.getPlacementId();
    }
    
    
}
