/*
 * Rotates banners inside a container view, one per location: incoming banner data is grouped by
 * location into pools, and each free location takes its next banner from its pool. Banners move
 * between pools (data not yet shown), activeBanners (handles placed in the container) and
 * suspendedBanners (set aside to resume later). updateBanners feeds the pools, attach, pause and
 * detach drive the lifecycle, and spawnBanners refills free locations. A new rotator starts
 * paused, so nothing spawns until attach. Most banner callbacks post runnables to a shared handler
 * instead of changing views directly.
 */
package net.norvetro;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class BannerRotator implements Stoppable, BannerEventListener {

    /**
     * Parent view for banner views; it is null after pause or detach, which isAttached reports.
     */
    ViewGroup container;
    /**
     * Handles of the banners currently placed in the container.
     */
    List activeBanners;
    /**
     * Banners set aside by pause or by spawnBanners to be turned back into views later; the loops
     * that read this list skip null entries.
     */
    List suspendedBanners;
    /**
     * Time the rotator was paused, or null while it is running; attach uses it to decide whether
     * the suspended banners are still resumed.
     */
    private Date pausedAt;
    /**
     * One BannerPool per distinct location, built and pruned by updateBanners.
     */
    private List pools;
    private BannerController controller;
    public Chapter chapter;

    BannerRotator() {
    }

    /** Creates new banner rotator for an app. */

    public BannerRotator(Chapter chapter, BannerController controller) {
        activeBanners = new ArrayList();
        suspendedBanners = new ArrayList();
        // Starting with a pause time means nothing can spawn until attach clears it.
        pausedAt = new Date();
        pools = new ArrayList();
        this.chapter = chapter;
        this.controller = controller;
    }

    /**
     * Rotator is paused when this.pausedAt is not null.
     * Any rotation activity is not allowed when paused.
     */

    public final boolean isPaused() {
        return pausedAt != null;
    }

    /**
     * Returns the file's text, or null when the file does not exist (silently) or reading fails
     * (logged).
     */
    private static String readFile(Context context, String file) {
        String r = null;
        try {
            InputStream is = context.openFileInput(file);
            r = BannerController.readStream(is);
        }
        catch (FileNotFoundException ex) {
        }
        catch (Exception ex) {
            Log.e("Apricot_LegacyStatStorage", "Reading existing file failed", ex);
        }
        return r;
    }

    /**
     * Parses a JSON object keyed by stat name, each value holding val and ticks, so
     * {"a":{"val":"x","ticks":5}} gives one PhoneStatEntry(a, x, 5). It returns null when the file
     * is absent or any entry fails, so callers get all entries or none; an empty object gives an
     * empty list.
     */
    public static List loadPhoneState(Context context) {
        List r = null;
        String json = readFile(context, "_apricot_phone_state");
        if (json != null) {
            try {
                List phoneStats = new ArrayList();
                JSONObject phoneState = new JSONObject(json);
                for (Iterator i = phoneState.keys(); i.hasNext(); ) {
                    String key = i.next().toString();
                    JSONObject jstat = phoneState.getJSONObject(key);
                    String val = jstat.getString("val");
                    long ticks = jstat.getLong("ticks");
                    PhoneStatEntry se = new PhoneStatEntry(key, val, ticks);
                    phoneStats.add(se);
                }
                r = phoneStats;
            }
            catch (Exception ex) {
                Log.e("Apricot_LegacyStatStorage", "Error loading phone data", ex);
            }
        }
        return r;
    }

    /** Suspends all active banners, returning visible ones to their pools, and clears both banner lists. */

    private final void suspendAll() {
        // A visible banner's data goes back to the first pool whose location matches, so it can be
        // offered again; a hidden banner is only suspended.
        for (Iterator it = activeBanners.iterator(); it.hasNext(); ) {
            BannerHandle active = (BannerHandle)it.next();
            if (active.isVisible()) {
                for (Iterator bit = pools.iterator(); bit.hasNext(); ) {
                    BannerPool pool = (BannerPool)bit.next();
                    if (pool.referenceLocation.isSameAs(active.getBannerData().type)) {
                        pool.pushBanner(active.getBannerData(), true);
                        break;
                    }
                }
            }
            // A failing suspend is logged and skipped, so the remaining banners are still
            // processed.
            try {
                active.suspend(true);
            }
            catch (Throwable cause) {
                Log.w("Apricot_BannerRotator", "Suspending banner failed", cause);
            }
        }
        activeBanners.clear();
        // Suspended banners are dropped here without going back to any pool.
        suspendedBanners.clear();
    }

    /**
     * Searches for ready-to-show banners which don't overlap with existing active ones and starts them.
     */

    final void spawnBanners() {
        // spawnBanners logs and does nothing while paused.
        if (isPaused()) {
            Log.e("Apricot_BannerRotator", "Attempt to spawn banners in paused rotator");
            return;
        }
        // Holds the WaitingBanners created for locations that currently have no active or
        // suspended banner.
        List pendingBanners = new ArrayList();
        for (Iterator bannerIterator = pools.iterator(); bannerIterator.hasNext(); ) {
            BannerPool pool = (BannerPool)bannerIterator.next();
            // Skip pools whose location is already taken by an active or suspended banner
            boolean found = false;
            for (Iterator ait = activeBanners.iterator(); ait.hasNext(); ) {
                BannerHandle active = (BannerHandle)ait.next();
                if (active.getBannerData().type.isSameAs(pool.referenceLocation)) {
                    found = true;
                }
            }
            for (Iterator sit = suspendedBanners.iterator(); sit.hasNext(); ) {
                SuspendedBanner suspended = (SuspendedBanner)sit.next();
                if (suspended != null && suspended.getBannerData().type.isSameAs(pool.referenceLocation)) {
                    found = true;
                }
            }
            if (!found) {
                // A pool with nothing ready returns null, and its location stays empty this round.
                BannerData data = pool.nextBanner();
                if (data != null) {
                    WaitingBanner pending = new WaitingBanner(container, data, this);
                    pendingBanners.add(pending);
                }
            }
        }

        // An active banner whose location type is active and which is not interactive blocks all
        // new banners.
        BannerHandle removeOverlapping = null;
        for (Iterator ait = activeBanners.iterator(); ait.hasNext(); ) {
            BannerHandle active = (BannerHandle)ait.next();
            if (active.getBannerData().type.isActive() && !active.isInteractive()) {
                removeOverlapping = active;
                break;
            }
        }
        // Failing that, the first non-persistent suspended banner with an active location type is
        // resumed on its own.
        SuspendedBanner removeSuspended = null;
        for (Iterator sit = suspendedBanners.iterator(); sit.hasNext(); ) {
            SuspendedBanner suspended = (SuspendedBanner)sit.next();
            if (suspended != null && suspended.getBannerData().type.isActive() && !suspended.isPersistent()) {
                removeSuspended = suspended;
                break;
            }
        }

        // Blocking case: every new pending banner is suspended for later, and nothing is shown or
        // resumed.
        if (removeOverlapping != null) {
            for (Iterator bit = pendingBanners.iterator(); bit.hasNext(); ) {
                WaitingBanner pending = (WaitingBanner)bit.next();
                try {
                    SuspendedBanner suspended = pending.suspend(false);
                    suspendedBanners.add(suspended);
                }
                catch (Throwable cause) {
                    Log.w("Apricot_BannerRotator", "Couldn't suspend banner", cause);
                }
            }
            return;
        }

        if (removeSuspended != null) {
            for (Iterator bit = pendingBanners.iterator(); bit.hasNext(); ) {
                WaitingBanner pending = (WaitingBanner)bit.next();
                try {
                    SuspendedBanner suspended = pending.suspend(false);
                    suspendedBanners.add(suspended);
                }
                catch (Throwable cause) {
                    Log.w("Apricot_BannerRotator", "Couldn't suspend banner", cause);
                }
            }
            // The chosen banner leaves the suspended list before its view is created, so if
            // createView throws it is dropped rather than kept suspended.
            suspendedBanners.remove(removeSuspended);
            try {
                BannerHandle handle = removeSuspended.createView(container);
                activeBanners.add(handle);
            }
            catch (Throwable cause) {
                Log.e("Apricot_BannerRotator", "Couldn't resume suspended blocking banner", cause);
            }
            return;
        }

        // Normal case: every suspended banner is recreated in the container, then the new ones
        // start.
        for (Iterator sit = suspendedBanners.iterator(); sit.hasNext(); ) {
            SuspendedBanner suspended = (SuspendedBanner)sit.next();
            if (suspended != null) {
                try {
                    BannerHandle handle = suspended.createView(container);
                    activeBanners.add(handle);
                }
                catch (Throwable cause) {
                    Log.e("Apricot_BannerRotator", "Couldn't resume banner", cause);
                }
            }
        }
        // The list is cleared in every case, so a banner whose view could not be recreated is
        // lost.
        suspendedBanners.clear();
        for (Iterator bit = pendingBanners.iterator(); bit.hasNext(); ) {
            WaitingBanner pending = (WaitingBanner)bit.next();
            try {
                // Only banners that start without throwing join activeBanners.
                pending.start();
                activeBanners.add(pending);
            }
            catch (Throwable cause) {
                Log.e("Apricot_BannerRotator", "Couldn't start banner", cause);
            }
        }
    }

    public final ViewGroup getContainer() {
        return container;
    }

    public final void attach(ViewGroup container) {
        this.container = container;
        // A pause longer than 15 seconds discards what was set aside: paused at 0 and attached at
        // 20000 ms gives 20000 > 15000, so suspendAll runs, while an attach at 10000 ms keeps the
        // suspended banners for spawnBanners to resume.
        if (isPaused() && ((new Date()).getTime() - pausedAt.getTime()) > 15000) {
            suspendAll();
        }
        // pausedAt must be cleared before spawnBanners, which refuses to run while paused.
        pausedAt = null;
        spawnBanners();
    }

    /**
     * Collects all campaigns' banner data into appropriate banner pools.
     * @param ads Collection of banner data
     */

    public final void updateBanners(Iterable ads) {
        // Group banners by location
        List sortedBanners = new ArrayList();
        for (Iterator bit = ads.iterator(); bit.hasNext(); ) {
            BannerData data = (BannerData)bit.next();
            boolean found = false;
            for (Iterator sit = sortedBanners.iterator(); sit.hasNext(); ) {
                Pair pair = (Pair)sit.next();
                // Grouping uses isSameAs rather than equals; ads A(top), B(bottom), C(top) give
                // groups top:[A, C] and bottom:[B], in first-seen order.
                if (((LocationData)pair.first).isSameAs(data.type)) {
                    found = true;
                    ((List)pair.second).add(data);
                }
            }
            if (!found) {
                Pair pair = new Pair(data.type, new ArrayList());
                sortedBanners.add(pair);
                ((List)pair.second).add(data);
            }
        }

        // Set updated list of banners to each existing bannerPool, or create a new pool
        for (Iterator sit = sortedBanners.iterator(); sit.hasNext(); ) {
            Pair pair = (Pair)sit.next();
            boolean found = false;
            for (Iterator bit = pools.iterator(); bit.hasNext(); ) {
                BannerPool pool = (BannerPool)bit.next();
                if (pool.referenceLocation.isSameAs((LocationData)pair.first)) {
                    found = true;
                    // An existing pool for the location gets the new list, and a newly created
                    // pool also gets this rotator as its listener.
                    pool.setBanners((Iterable)pair.second);
                }
            }
            if (!found) {
                BannerPool pool = new BannerPool((LocationData)pair.first);
                pool.setBanners((Iterable)pair.second);
                pool.setListener(this);
                pools.add(pool);
            }
        }

        // Collect list of removable banner pools and remove it from the pools collection
        List removablePools = new ArrayList();
        for (Iterator bit = pools.iterator(); bit.hasNext(); ) {
            BannerPool pool = (BannerPool)bit.next();
            if (pool.isEmpty()) {
                removablePools.add(pool);
            }
        }
        // Removal happens in a second pass so that pools is not modified while it is being
        // iterated.
        for (Iterator it = removablePools.iterator(); it.hasNext(); ) {
            BannerPool pool = (BannerPool)it.next();
            pools.remove(pool);
        }

        // Start banner rotations
        if (!isPaused()) {
            // While paused, the updated pools wait for attach to spawn from them.
            spawnBanners();
        }
    }

    public final boolean isAttached() {
        // pause also clears container, so a paused rotator reports not attached.
        return container != null;
    }

    public final void pause() {
        // A second pause only logs a warning and keeps the first pause time.
        if (isPaused()) {
            Log.w("Apricot_BannerRotator", "Attempt to pause rotator which is already paused");
        } else {
            pausedAt = new Date();
            for (Iterator it = activeBanners.iterator(); it.hasNext(); ) {
                BannerHandle active = (BannerHandle)it.next();
                // Unlike suspendAll, nothing goes back to the pools; each active banner moves to
                // suspendedBanners for spawnBanners to resume after attach.
                suspendedBanners.add(active.suspend(true));
            }
            activeBanners.clear();
            container = null;
        }
    }

    public final void detach() {
        suspendAll();
        container = null;
    }

    @Override
    public final void stop() {
        // Stopping only asks the controller to schedule an update; no banners are touched here.
        controller.scheduleUpdate();
    }

    @Override
    public final void onBannerFailed(BannerHandle handle) {
        // Callbacks that change views post a runnable to the shared handler, so the change runs
        // later on that handler's thread rather than inside the callback.
        Apricot.getHandler().post(new HideBannerRunnable(this, handle));
    }

    @Override
    public final void onBannerLoaded(WaitingBanner waiting) {
        Apricot.getHandler().post(new BannerStarter(this, waiting));
    }

    @Override
    public final void onBannerShown(BannerHandle handle) {
        // Fullscreen banners report a fullscreen tap, and banners at any other location report a
        // banner show.
        if (handle.getBannerData().type instanceof FullscreenLocation) {
            Apricot.getStatSender().sendFullscreenTap(handle.getBannerData());
        } else {
            Apricot.getStatSender().sendBannerShow(handle.getBannerData());
        }
    }

    @Override
    public final void onBannerExpanded(BannerHandle handle) {
        BannerData bdata = handle.getBannerData();
        // The replacement banner reuses the key, chapter and url and shows the fullscreen content, but has
        // fixed display and wait times, count 1, blocking set, a FullscreenLocation location and
        // no fullscreen content.
        BannerData nbdata = new BannerData(bdata.key, bdata.chapter, bdata.url, 60000000, 1000, 1, true, new FullscreenLocation(), bdata.fullscreenContent, null);
        // The replacement is built against the current container and swapped in through a posted
        // runnable.
        WaitingBanner nd = new WaitingBanner(container, nbdata, this);
        Apricot.getHandler().post(new SwapBannerRunnable(this, handle, nd));
    }

    @Override
    public final void onBannerSuspended(BannerHandle handle) {
        Apricot.getHandler().post(new HideBannerRunnable(this, handle));
    }

    @Override
    public final void onBannerClosed(BannerHandle handle) {
        Apricot.getHandler().post(new RemoveBannerRunnable(this, handle));
    }

    @Override
    public final void onOrientationChanged(boolean isLandscape) {
        Apricot.getStatSender().sendOrientation(isLandscape);
    }

    @Override
    public final void onBannerOpened(BannerHandle handle) {
        Apricot.getStatSender().sendStoreTap(handle.getBannerData());
        // The store tap is sent at once, while opening the URL is posted to the handler.
        Apricot.getHandler().post(new OpenUrlRunnable(this, handle));
    }
}
