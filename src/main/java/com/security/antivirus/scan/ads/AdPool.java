/*
 * Keeps a pool of Facebook NativeAd entries in a concurrent map keyed by id, with each id also
 * tracked in one of four state queues. Callers look ads up by placement and type, acquire one
 * (marking it used and moving its id to the tail of the active queue), then recycle or release it
 * by id. Expired or exhausted entries are pruned lazily during acquire and recycle. Size and
 * timing limits come from ServerConfigManager and are refreshed on each ServerConfigChangedEvent,
 * which the singleton receives because its constructor registers with EventBus.
 */
package com.security.antivirus.scan.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.ServerConfigChangedEvent;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.StringUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class AdPool {

    /**
     * Resolved once when the class loads, so ApplicationEx must already have an instance before
     * AdPool is first touched.
     */
    private static final Context appContext = ApplicationEx.getInstance().getApplicationContext();

    private static volatile AdPool instance = null;

    /**
     * An id is expected to sit in at most one of these queues; removeEntry clears it only from the
     * first queue where it finds it.
     */
    private ConcurrentLinkedQueue<Long> activeIds = new ConcurrentLinkedQueue<Long>();
    private ConcurrentLinkedQueue<Long> idleIds = new ConcurrentLinkedQueue<Long>();
    private ConcurrentLinkedQueue<Long> expiredIds = new ConcurrentLinkedQueue<Long>();
    private ConcurrentLinkedQueue<Long> pausedIds = new ConcurrentLinkedQueue<Long>();

    private ConcurrentHashMap<Long, Entry> entries = new ConcurrentHashMap<Long, Entry>();

    private AtomicInteger maxEntries = new AtomicInteger(ServerConfigManager.getValue("", Integer.class));
    /**
     * A config value of 2 gives 5,760,000 ms here, while the event handler multiplies by
     * 3,600,000, giving 7,200,000 ms for the same value.
     */
    private AtomicLong expireMillis = new AtomicLong(ServerConfigManager.getValue("", Integer.class) * 2880000L);
    private AtomicLong reloadMillis = new AtomicLong(ServerConfigManager.getValue("", Integer.class) * 2880000L);

    /**
     * Runs on an EventBus background thread, which is why the limits are held in atomics.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ServerConfigChangedEvent info) {
        maxEntries.set(ServerConfigManager.getValue("", Integer.class));
        expireMillis.set(ServerConfigManager.getValue("", Integer.class) * 360L * 10000L);
        reloadMillis.set(ServerConfigManager.getValue("", Integer.class) * 360L * 10000L);
    }

    public boolean hasEntry(String placement, String adType){
        // A null or empty placement ignores adType and just reports whether any entry exists.
        synchronized (entries){
            boolean hasEntry = false;
            if(!StringUtils.isNullOrEmpty(placement)){
                for (Entry e: entries.values()){
                    if(e.placement.equals(placement) && e.adType.equals(adType)) {
                        hasEntry = true;
                        break;
                    }
                }
            } else {
                return entries.size() > 0;
            }
            return hasEntry;
        }
    }

    /**
     * Matches by reference rather than equals, and only among entries whose adType is
     * AdConfig.homeKey; returns -1 when none match.
     */
    public long findEntryId(NativeAd ad){
        for (Entry e: entries.values()){
            if(e.matchesType() && ad == e.ad){
                return e.entryId;
            }
        }
        return -1;
    }

    public void release(long id){
        removeEntry(id);
    }

    /**
     * Clears the used flag so the ad can be handed out again, unless it has expired or reached
     * maxShows. For example, an entry with maxShows 3 that is recycled after its third show is
     * removed.
     */
    public void recycle(long id){
        if(entries.containsKey(id)){
            Entry e = entries.get(id);
            e.used = false;
            if(activeIds.contains(id)) {
                e.ad.unregisterView();
            }
            if(e.isExpired() || e.isExhausted()){
                removeEntry(id);
            }
        }
    }

    public void removeEntry(long id){
        if(activeIds.contains(id)){
            activeIds.remove(id);
        } else if (idleIds.contains(id)){
            idleIds.remove(id);
        } else if (expiredIds.contains(id)){
            expiredIds.remove(id);
        } else if (pausedIds.contains(id)){
            pausedIds.remove(id);
        }

        Entry entry = entries.remove(id);
    }

    /**
     * Acquire an ad from the ready pool. This will mark it used, so that no other instance can use it.
     */
    public NativeAd acquireFirstAd(){
        NativeAd ad = null;
        Entry e = null;
        // Walks active ids in queue order; since markUsed moves a taken id to the tail, repeated
        // calls rotate through the fresh entries.
        Iterator<Long> adIterator = activeIds.iterator();
        while(adIterator.hasNext()){
            long id = adIterator.next();
            e = entries.get(id);
            if(e.used){
                // Cleared so that a used entry at the end of the queue is not returned.
                e = null;
                continue;
            }
            if(!e.isExpired() && !e.isExhausted()){
                break;
            } else {
                adIterator.remove();
                entries.remove(id);
                e = null;
            }
        }

        if (e != null){
            ad = e.ad;
            e.markUsed(activeIds);
        }

        return ad;
    }

    /**
     * With an empty placement and releaseLoadedAd set, this defers to acquireFirstAd. Otherwise
     * only entries with an equal placement are considered. When hasAvailableAd is false, the ad is
     * returned without being marked used or counting a show.
     */
    public NativeAd acquireAd(String placement, boolean releaseLoadedAd, boolean hasAvailableAd){
        NativeAd ad = null;
        /* This isn't using a placement, so take the first available ad instead. */
        if(StringUtils.isNullOrEmpty(placement) && releaseLoadedAd){
            return acquireFirstAd();
        } else {
            Iterator<Long> adIterator = activeIds.iterator();
            while(adIterator.hasNext()){
                long id = adIterator.next();
                Entry e = entries.get(id);
                if(e.placement.equals(placement)) {
                    if(e.used){
                        continue;
                    }
                    if(!e.isExpired() && !e.isExhausted()){
                        ad = e.ad;
                        if(hasAvailableAd) {
                            e.markUsed(activeIds);
                        }
                        break;
                    } else {
                        adIterator.remove();
                        entries.remove(id);
                    }
                }
            }
        }
        return ad;
    }

    private AdPool(){
        EventBus.getDefault().register(this);
    }

    public static AdPool getInstance(){
        if(instance == null){
            synchronized (AdPool.class) {
                if(instance == null){
                    instance = new AdPool();
                }
            }
        }
        return instance;
    }

    private static class Entry {
        protected NativeAd ad;
        protected long entryId;
        protected String placement;
        protected String adType;
        protected long createdTime;
        protected long ttlMillis;
        protected boolean used;
        protected int maxShows;
        protected int showCount;

        public Entry(){}

        public boolean matchesType(){
            return AdConfig.homeKey.equals(adType);
        }

        /**
         * Example: an entry created at 1,000 with ttl 500 counts as expired from 1,500 on.
         */
        public boolean isExpired(){
            return System.currentTimeMillis() - createdTime >= ttlMillis;
        }

        public boolean isExhausted(){
            return showCount >= maxShows;
        }

        /**
         * Moving the id to the tail of the queue puts it behind every other candidate for the next
         * acquire.
         */
        public void markUsed(ConcurrentLinkedQueue<Long> queue){
            used = true;
            showCount++;
            queue.remove(entryId);
            queue.add(entryId);
        }
    }

    public static class CallbackEntry extends Entry{

        private AdCallback listener;

        public void setListener(AdCallback listener){
            this.listener = listener;
        }
    }

    public static class PooledEntry extends CallbackEntry{

        
    }

    public interface AdCallback {

    }

}
