/*
 * Lists the tracks returned by TrackMgr.getProducts in a RecyclerView through DownloadAdapter,
 * topped by a header image that opens YouZanActivity. onCreate registers for events, and
 * onActivityCreated builds the adapter and header, then loads by constructing an AsyncLoader
 * around callback. The callback's loadData reads the products, and its onLoaded sorts them into
 * the adapter. DataChangedEvent then drives updates: type 17 calls refreshTrack, type 2 reloads
 * the whole list, and type 18 calls refreshTrackItem.
 */
package com.velvabex.sleepjane.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.async.AsyncLoader;
import com.velvabex.sleepjane.async.LoadCallback;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.data.Track;
import com.velvabex.sleepjane.ui.activity.home.YouZanActivity;
import com.velvabex.sleepjane.ui.adapter.DownloadAdapter;
import com.velvabex.sleepjane.utils.CommonUtils;
import com.velvabex.sleepjane.utils.PreferenceUtils;
import com.velvabex.sleepjane.widget.DataChangedEvent;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class TrackFragment extends Fragment {
    private static final String TAG = TrackFragment.class.getSimpleName();
    @BindView(R.id.tack_recyclerView) RecyclerView tackRecyclerView;
    /**
     * Set in onActivityCreated and used only to choose the header image; the click listener reads
     * its own value from preferences.
     */
    String shopUrl;

    /**
     * Null until onActivityCreated; the event handler checks it for types 17 and 18.
     */
    private DownloadAdapter adapter;

    public static TrackFragment newInstance() {
        return new TrackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_track, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    /**
     * Subscribes in onCreate() and unsubscribes in onDestroy(), so events can arrive before the adapter exists;
     * the handler checks for that.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new DownloadAdapter(getActivity());
        tackRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tackRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tackRecyclerView.setAdapter(adapter);

        // 添加头部广告栏
        View header = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_header, tackRecyclerView, false);
        ImageView headerImg = (ImageView) header.findViewById(R.id.header_img);
        headerImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // This local shadows the field and is read at click time, so a shop_url saved
                // after setup still takes effect.
                String shopUrl = PreferenceUtils.getInstance().getString("shop_url","");
                startActivity(new Intent(getActivity(), YouZanActivity.class).putExtra("youzan_url",shopUrl));
            }
        });
        adapter.setHeaderView(header);
        String imgPath = PreferenceUtils.getInstance().getString("shop_img_url","");
        shopUrl = PreferenceUtils.getInstance().getString("shop_url","");
        // Only shop_url decides the source: if it is empty the bundled ad_yzsc image is shown,
        // otherwise imgPath is loaded, with ad_yzsc as both placeholder and error image.
        if (TextUtils.isEmpty(shopUrl)){
            Picasso.with(getContext()).load(R.mipmap.ad_yzsc).placeholder(R.mipmap.ad_yzsc)
                    .error(R.mipmap.ad_yzsc).into(headerImg);
        } else {
            Picasso.with(getContext()).load(imgPath).placeholder(R.mipmap.ad_yzsc)
                    .error(R.mipmap.ad_yzsc).into(headerImg);
        }
        new AsyncLoader<>(callback);
    }

    /**
     * Built when the fragment is constructed, long before the adapter exists. It reads adapter
     * only when results arrive, and the same instance serves every reload.
     */
    LoadCallback<List<Track>> callback = new LoadCallback<List<Track>>() {
        @Override public List<Track> loadData() {
            return loadTrackList();
        }

        @Override public void onLoaded(List<Track> tracks) {
            onTracksLoaded(tracks);
        }

        public void onTracksLoaded(List<Track> tracks) {
            // When CommonUtils.isEmpty reports no tracks, only a log line is written and the
            // adapter keeps its earlier items. Collections.sort reorders the returned list in
            // place using Track's natural order.
            if (!CommonUtils.isEmpty(tracks)) {
                Collections.sort(tracks);
                adapter.setItems(tracks);
                // Items are set regardless, but the notify is skipped when the bound view field is
                // null.
                if (tackRecyclerView != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                f.b(TAG, "=== 加载购买曲目失败, 数据为空 ===");
            }
        }

        public List<Track> loadTrackList() {
            return TrackMgr.getInstance().getProducts();
        }
    };

    @Override public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshProgress(DataChangedEvent event) {
        // Example: type 17 with data "abc" calls refreshTrack("abc"). The data is cast to String,
        // so it must be a String for types 17 and 18. Any type other than 17, 2 or 18 is ignored.
        if (event.type == 17) {
            if(adapter != null)
                adapter.refreshTrack((String) event.data);
        } else if (event.type == 2) {
            f.b(TAG, "=== 订单信息发生变化,重新加载曲目数据 ===");
            // A new AsyncLoader is built per event, and this one does not check adapter before its
            // results reach onTracksLoaded.
            new AsyncLoader<>(callback);
        } else if (event.type == 18 && adapter != null) {
            adapter.refreshTrackItem((String) event.data);
        }
    }
}
