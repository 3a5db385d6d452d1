/*
 * Manages the product catalogue, the user's purchase records and downloaded track files through
 * three DAOs it owns. Network loads go through xUtils with HttpCallback subclasses whose
 * parseResult writes the response into ProductDao or PurchaseDao, and some post a DataChangedEvent
 * so listeners reload. Read methods then query those DAOs, keyed by the current username from
 * UserMgr. initDatabase copies the bundled product database and ensures the default download
 * record exists. removeTracks deletes download records, queued tasks and files together.
 */
package com.velvabex.sleepjane.api;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.Constants;
import com.velvabex.sleepjane.MyApp;
import com.velvabex.sleepjane.dao.DownloadTaskDao;
import com.velvabex.sleepjane.dao.ProductDao;
import com.velvabex.sleepjane.dao.PurchaseDao;
import com.velvabex.sleepjane.data.ApiRequests;
import com.velvabex.sleepjane.data.DownloadInfo;
import com.velvabex.sleepjane.data.PurchaseOrder;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.service.download.DownloadManager;
import com.velvabex.sleepjane.utils.CommonUtils;
import com.velvabex.sleepjane.widget.DataChangedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.x;

public class TrackMgr {
    public static TrackMgr instance;
    private ProductDao productDao = new ProductDao();
    private PurchaseDao purchaseDao = new PurchaseDao();
    private DownloadTaskDao downloadTaskDao = new DownloadTaskDao();


    private TrackMgr() {
    }

    public static TrackMgr getInstance() {
        if (instance == null) {
            // double lock
            synchronized (TrackMgr.class) {
                if (instance == null) {
                    instance = new TrackMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户已购产品
     */
    public void loadAuthorisedProducts(final HttpCallback.ResultCallback<List<Track>> callback) {
        f.f("TrackMgrImpl", "loadProductAuthorise");
        x.http().request(HttpMethod.GET
                , ApiRequests.getInstance().ownedProductsParams()
                , new HttpCallback<List<Track>>(callback, "loadProduct") {
                    @Override
                    protected List<Track> parseResult(String result) throws JSONException {
                        f.a("TrackMgrImpl", "loadProduct Result:%s", result);
                        // All items are parsed before the clear, so a malformed entry throws into
                        // onError and leaves the previous purchase records untouched.
                        JSONArray jsonArray = new JSONArray(result);
                        List<PurchaseOrder> orderList = new ArrayList<>();
                        String username = UserMgr.getInstance().getUsername();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                            orderList.add(PurchaseOrder.create(itemJsonObject.getString("id"), username, itemJsonObject.getString("name")));
                        }
                        // The table is replaced rather than merged, so orders missing from this
                        // response are dropped.
                        TrackMgr.getInstance().getPurchaseDao().clear();
                        TrackMgr.getInstance().getPurchaseDao().insertAll(orderList);
                        EventBus.getDefault().post(new DataChangedEvent(2));
                        // Returning null means a caller's callback gets a null list with code 0;
                        // the data is read back from PurchaseDao.
                        return null;
                    }
                });
    }

    public void restoreData(String productId, final HttpCallback.ResultCallback<Object> callback) {
        f.f("TrackMgrImpl", "restore");
        x.http().request(HttpMethod.POST
                , ApiRequests.getInstance().restoreParams(productId)
                , new HttpCallback<Object>(callback, "restore") {
                    @Override
                    protected Object parseResult(String result) {
                        f.a("TrackMgrImpl", "restore Result:%s", result);
                        // The raw response string is passed through unparsed.
                        return result;
                    }
                });
    }

    public boolean initDatabase(long startTime) {
        // If the asset copy fails, false comes back at once with no default-task check and no
        // delay.
        if (CommonUtils.copyAsset("ProductData.db", String.format("/data/data/%s/databases/%s", MyApp.getInstance().getPackageName(), "ProductData.db"))) {
            boolean result = true;
            try {
                List<DownloadInfo> downloadInfoList = DefaultTrackMgr.getInstance().getDownloadTaskDao().findByIds(Arrays.asList(Constants.TRACK_IDS));
                // Exactly one record must exist, matching the single default inserted by
                // DefaultTrackMgr; the loop turns flag false if any record's state isn't 5.
                if (downloadInfoList != null && downloadInfoList.size() == 1) {
                    boolean flag = true;
                    for (DownloadInfo downloadInfo : downloadInfoList) {
                        flag = downloadInfo.getState() == 5 ? flag : false;
                    }
                    result = flag;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
                f.a("TrackMgrImpl", "=== 数据库初始化失败 ===", e);
            }
            // A missing, surplus or not-ready record causes the default tasks to be inserted
            // again.
            if (!result) {
                DefaultTrackMgr.getInstance().initDefaultTasks();
            }
            // Pads the call to at least 3000 ms from startTime: if it started 1200 ms ago, it
            // sleeps 1800 ms, and past 3000 ms it doesn't sleep. This blocks the calling thread.
            long distance = (3000 - (System.currentTimeMillis() - startTime));
            if (distance > 0) {
                try {
                    Thread.sleep(distance);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Returns true once the copy succeeded, whatever the default-task check found.
            return true;
        }
        return false;
    }

    public boolean isPurchased(String productId) {
        boolean flag = false;
        try {
            // A free product counts as purchased without any order lookup.
            flag = productDao.findById(productId).isFree;
            if (!flag) {
                PurchaseOrder purchaseOrder = purchaseDao.findOrder(UserMgr.getInstance().getUsername(), productId);
                // Otherwise an order for the current username with state 200 is required; any
                // exception during the lookups is logged and leaves false.
                if (purchaseOrder != null && purchaseOrder.state == 200) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        } catch (Exception e) {
            f.b("TrackMgrImpl", "=== 查询购买失败 ===", e);
        }
        return flag;
    }

    public boolean checkAccess(String productId, String username) {
        return true;
    }

    public boolean removeTracks(List<String> ids) {
        if (CommonUtils.isEmpty(ids)) return false;
        // The first default track id is never removed. It is dropped from the caller's list in
        // place, so ids must be mutable and the caller sees the change.
        ids.remove(Constants.TRACK_IDS[0]);
        if (CommonUtils.isEmpty(ids)) return false;
        // Records are read before the delete so their file paths are still known for removing the
        // files afterwards.
        List<DownloadInfo> downloadInfoList = downloadTaskDao.findByIds(ids);
        if (CommonUtils.isEmpty(downloadInfoList)) {
            return false;
        }
        boolean result = downloadTaskDao.deleteByIds(ids);

        // Queued downloads and files are touched only when the database delete succeeded; a
        // missing file is just logged.
        if (result) {
            for (String id : ids) {
                DownloadManager.getInstance().removeTask(id);
            }
            for (DownloadInfo downloadInfo : downloadInfoList) {
                String filePath = downloadInfo.getFilePath();
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                } else {
                    f.a("TrackMgrImpl", "=== 曲目文件不存在 : %s ===", filePath);
                }
            }
            EventBus.getDefault().post(new DataChangedEvent(2));
        }
        return result;
    }

    public DownloadTaskDao getDownloadTaskDao() {
        return downloadTaskDao;
    }

    public List<Track> getProductsById(List<String> productIds) {
        List<Track> trackList = new ArrayList<>();
        // Ids with no product are skipped, so the result may be shorter than the input; null or
        // empty input gives an empty list.
        if (productIds != null && productIds.size() > 0) {
            for (int i = 0; i < productIds.size(); i++) {
                Track track = productDao.findById(productIds.get(i));
                if (track != null) {
                    trackList.add(track);
                }
            }
        }
        return trackList;
    }

    public void loadProductList(final HttpCallback.ResultCallback<List<Track>> callback) {
        f.f("TrackMgrImpl", "loadProductList");
        x.http().request(HttpMethod.GET
                , ApiRequests.getInstance().productListParams()
                , new HttpCallback<List<Track>>(callback, "loadProduct") {
                    @Override
                    protected List<Track> parseResult(String result) throws JSONException {
                        f.a("TrackMgrImpl", "loadProduct Result:%s", result);
                        JSONArray jsonArray = new JSONArray(result);
                        List<Track> trackList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Track track = Track.create(jsonArray.getJSONObject(i));
                            trackList.add(track);
                        }
                        // Parsed tracks are stored before being returned, so getProducts reflects
                        // the latest list once this succeeds.
                        TrackMgr.getInstance().getProductDao().insertAll(trackList);
                        return trackList;
                    }
                });
    }

    public PurchaseDao getPurchaseDao() {
        return purchaseDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public List<Track> getProducts() {
        return productDao.findAll();
    }

    public List<Track> getPurchasedProducts() {
        f.b("TrackMgrImpl", "=== 加载用户购买并下载完成的曲目 ===");
        String username = UserMgr.getInstance().getUsername();
        // With nobody logged in the username is null and is passed to the query as is.
        return productDao.findByUser(username, true);
    }
}
