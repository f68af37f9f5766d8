/*
 * Gives each string key one shared MutableLiveData, created on first request, so every getInstance
 * call with the same key returns the same object.
 */
package com.cyremex.education.service;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

public class LiveDataBus {
    private final Map<String, MutableLiveData<Object>> bus;

    /**
     * Class initialization builds the instance on first use and guarantees it is constructed once.
     */
    private static class InstanceHolde{
        static final LiveDataBus INSTANCE = new LiveDataBus();
    }
    public static MutableLiveData<Object> getInstance(String key){
        return ready().with(key);
    }
    private LiveDataBus() {
        bus = new HashMap<>();
    }

    private static LiveDataBus ready() {
        return InstanceHolde.INSTANCE;
    }

    private MutableLiveData<Object> with(String key) {
        if (!bus.containsKey(key)) {
            bus.put(key,new MutableLiveData<>());
        }
        return bus.get(key);
    }
}
