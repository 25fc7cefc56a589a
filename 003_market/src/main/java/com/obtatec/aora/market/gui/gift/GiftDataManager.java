/*
 * Keeps one process-wide map of claimed gifts keyed by gift id, filled by addGiftInfo, emptied by
 * clearGiftInfos, and handed to readers as a copy.
 */
package com.obtatec.aora.market.gui.gift;

import com.obtatec.aora.market.module.GiftInfo;

import java.util.Hashtable;
import java.util.Map;

public class GiftDataManager {

    /**
     * Volatile so the double-checked locking in getInstace publishes a fully built instance to
     * other threads.
     */
    private static volatile GiftDataManager instace;
    private Map<Integer , GiftInfo>  hadGiftInfos;
    
    public GiftDataManager(){
        hadGiftInfos = new Hashtable<Integer , GiftInfo>();
    }
    
    public static GiftDataManager getInstace () {
        if (instace == null) {
            synchronized (GiftDataManager.class) {
                if (instace == null) {
                    instace = new GiftDataManager();
                }
            }
        }
        return instace;
    }
    
    public void addGiftInfo(GiftInfo info){
        hadGiftInfos.put(info.getId() , info);
    }

    public void clearGiftInfos(){
        hadGiftInfos.clear();
    }
    
    /**
     * Returns a shallow clone: callers may change the map freely, but the GiftInfo objects stay
     * shared.
     */
    public Map<Integer, GiftInfo> getHadGiftInfos() {
        return hadGiftInfos != null ? ((Hashtable<Integer, GiftInfo>) ((Hashtable<Integer, GiftInfo>) hadGiftInfos)
                .clone()) : null;
    }
}
