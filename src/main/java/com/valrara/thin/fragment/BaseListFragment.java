/*
 * Binds a cursor-backed adapter to a pull-to-refresh list and decides, per loader, whether to
 * fetch again from the network or reuse cached rows, using request times and page numbers stored
 * in preferences under keys suffixed with the loader id. onCreate reads the arguments set by
 * newInstance, onCreateView wires the list and empty view, and onActivityCreated creates the
 * adapter and starts the loader. onResume and the pull listeners go through loadData; the
 * subclass's requestData fetches, and onDataLoaded passes the JSON to handleResponse and saves the
 * time and page on success. onCursorLoaded swaps in new rows and drives the footer and empty state
 * from the shared loading and initialized flags. An optional banner header is filled by
 * BannerLoadTask from the content provider and downloaded image files.
 */
package com.valrara.thin.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.adapter.BaseItemAdapter;
import com.valrara.thin.adapter.GridCursorAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.model.Banner;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.HttpUtils;
import com.valrara.thin.util.NetworkUtils;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.util.os.AsyncTask;
import com.valrara.thin.widget.EmptyView;
import com.valrara.thin.widget.EmptyView.State;
import com.valrara.thin.widget.MyImageSwitcher;
import com.valrara.thin.widget.XListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply the views, the adapter, the request and the response parsing; this class owns
 * paging, staleness checks and list indicator state.
 */
public abstract class BaseListFragment extends LoaderListFragment {

  static final String TAG = "TH.Fragment";

  protected XListView listView;

  protected CursorAdapter adapter;

  protected ImageLoader adapterHelper;

  protected MyImageSwitcher bannerSwitcher; // banner

  protected LinearLayout bannerDots;

  protected View topView;

  protected EmptyView emptyView;

  /**
   * Copied from the arguments in onCreate and then assigned to the inherited loaderId, which keys
   * the preference entries and the main loader.
   */
  protected int loaderId2;

  /**
   * Set to 1 on refresh and incremented on load-more before the request. When no request is needed
   * it is restored from preferences, and onDataLoaded saves it after handleResponse succeeds.
   */
  protected int pageNo = 1;

  protected int firstPage = 1;

  protected String tagId;

  /**
   * Read from preferences on each loadBanners call, defaulting to "0".
   */
  private String bannerUpdateTime;

  protected boolean showTopView = false;

  /**
   * Index-aligned with the images given to the switcher, so the click handler can map a switcher
   * position to a banner.
   */
  protected ArrayList<Banner> banners;

  /**
   * True from requestData until onDataLoaded or showToast. onCursorLoaded uses it to tell an empty
   * result from a load still in progress.
   */
  protected boolean loading;

  /**
   * Set by the first loadData call; before that, an empty cursor shows the loading state instead
   * of calling onNoData.
   */
  protected boolean initialized;

  /**
   * Passed to every banner request in loadBanners.
   */
  private JsonCallback configCallback = new BannerResponseHandler(this);

  /**
   * Fills the fragment's arguments and returns that same fragment; a null fragment is returned
   * unchanged with no arguments set.
   */
  public static BaseListFragment newInstance(int loaderId, String tagId,
                                             int layoutId, BaseListFragment fragment) {
    if (fragment != null) {
      // These keys must match the ones read back in onCreate().
      Bundle args = new Bundle(3);
      args.putString("tagId", tagId);
      args.putInt("loaderId", loaderId);
      args.putInt("layoutResId", layoutId);

      fragment.setArguments(args);
    }

    return fragment;
  }

  @Override
  protected void resetData() {
    // Detaches the cursor from the adapter but keeps the adapter itself.
    if (adapter != null) {
      adapter.swapCursor(null);
    }
  }

  /**
   * The adapter is created only once and reused when the view is rebuilt. Its image loader is
   * taken from either known adapter type so onPause and onResume can pause and resume image work.
   * This needs listView to be set, so it runs after onCreateView.
   */
  protected void setupAdapter() {
    // The ListAdapter will be empty initially, they will then be
    // updated when the cursor loader creates the first query
    if (adapter == null) {
      adapter = createAdapter(loaderId);
      if (adapter instanceof BaseItemAdapter) {
        adapterHelper = ((BaseItemAdapter) adapter).getImageLoader();
      } else if (adapter instanceof GridCursorAdapter) {
        adapterHelper = ((GridCursorAdapter) adapter).getLoader();
      }
      if (adapterHelper != null) {
        adapterHelper.setExitTasksEarly(false);
      }
    }
    listView.setAdapter(adapter);

    initLoader();
  }

  /** Load more data of cloud for cursor. */
  protected void loadMore() {
    this.loadData(false, true);
  }

  /** Refresh topics of cloud for cursor. */
  protected void refresh() {
    this.loadData(true, false);
  }

  protected abstract void initViews2(LayoutInflater inflater, View view);

  protected abstract void bindData(int position, Cursor cursor);

  protected abstract void onNoData();

  protected abstract boolean handleResponse(JSONObject jo);

  protected abstract void requestData();

  protected abstract CursorAdapter createAdapter(int loaderId);

  /**
   * 更新 ListView底部控件.
   *
   */
  protected void updateFooter() {
    // For a grid adapter the inner adapter's count is used instead of the outer one.
    int count = adapter.getCount();
    if (adapter instanceof GridCursorAdapter) {
      GridCursorAdapter innerAdapterc = (GridCursorAdapter) adapter;
      count = innerAdapterc.getInnerAdapter().getCount();
    }
    // Load-more is enabled only when the count is a nonzero multiple of 20 and canLoadMore()
    // agrees. For example, 40 items enable it, while 35 or 0 disable it.
    if (count == 0 || (count % 20) != 0) {
      listView.setPullLoadEnable(false);
    } else {
      listView.setPullLoadEnable(canLoadMore());
    }
    Log.i(TAG, "Footer visible: " + listView.isLoadMore()
        + ", mPageNo:" + pageNo + ", size:" + adapter.getCount()
        + ",canLoadMore:" + canLoadMore());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Expects the arguments set by newInstance; getArguments() is dereferenced directly here.
    loaderId2 = getArguments().getInt("loaderId");
    layoutResId = getArguments().getInt("layoutResId");
    tagId = getArguments().getString("tagId");
    loaderId = loaderId2;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView, so listView is already assigned when setupAdapter calls setAdapter.
    setupAdapter();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Stops the banner rotation while the fragment is hidden and restarts it when the fragment is
    // shown again.
    if (bannerSwitcher != null) {
      if (hidden) {
        bannerSwitcher.dispatchOnPause();
      } else {
        bannerSwitcher.dispatchOnResume();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (listView != null) {
      // The adapter outlives the view; only its cursor is released here, and setupAdapter
      // reattaches it.
      listView.setAdapter(null);
    }
    if (adapter != null) {
      adapter.swapCursor(null);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adapterHelper != null) {
      // Image work and banner rotation are paused here, and onResume() resumes both.
      adapterHelper.setPauseWork(true);
    }
    if (bannerSwitcher != null) {
      bannerSwitcher.dispatchOnPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Passes neither flag, so a request is sent only if needsRequest finds the cached data missing
    // or stale.
    loadData(false, false);
    if (adapterHelper != null) {
      adapterHelper.setPauseWork(false);
    }
    if (bannerSwitcher != null) {
      bannerSwitcher.dispatchOnResume();
    }
  }

  protected void setShowTopView(boolean showView) {
    showTopView = showView;
  }

  protected void showEmptyView(String loading) {
    // An empty message falls back to the default no-data text.
    if (TextUtils.isEmpty(loading)) {
      loading = "这里什么都没有";
    }
    if (emptyView != null) {
      // Removes the retry click listener so the no-data state does not start a new load when
      // tapped.
      emptyView.setOnClickListener(null);
      emptyView.setState(State.NO_DATA, loading);
    }
  }

  protected void loadBanners(String key, boolean forceUpdate) {
    bannerUpdateTime = PrefsHelper.getString(activity, "prefs_main_banner_image_update_time", "0");
    // Sends no request for an empty place key. When forceUpdate is set, last_update is sent as "0"
    // instead of the stored time.
    if (!TextUtils.isEmpty(key)) {
      Map<String, String> params = new HashMap<>();
      params.put("key", "banners");
      params.put("place", key);
      params.put("last_update", !forceUpdate ? bannerUpdateTime : "0");
      params.put("platform", "2");
      RequestHelper.requestJson(activity,
          "http://api.example/app/api/v1/system/query_global_config.json",
          params, configCallback, false);
    }
  }

  /**
   * Handle error response. Sometimes, you need cancel or stop refresh data.
   * Do it like this:
   * <pre class="prettyprint">
   * this.loading = false;
   * if (listView.isRefresh()) {
   *   listView.stopRefresh();
   * }
   * if (listView.isLoadMore()) {
   *   listView.stopLoadMore();
   * }
   * showEmptyState(State.NETWORK_ERROR, false);
   * </pre>
   *
   */
  @Override
  protected void showToast(String msg) {
    // Besides showing the message, this ends the current load: it clears the loading flag, stops
    // both list indicators and shows the network-error state.
    super.showToast(msg);
    this.loading = false;
    if (listView.isRefresh()) {
      listView.stopRefresh();
    }
    if (listView.isLoadMore()) {
      listView.stopLoadMore();
    }

    showEmptyState(State.NETWORK_ERROR, false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View inflate = super.onCreateView(inflater, container, savedInstanceState);
    // When the superclass inflates no layout, none of the listeners are attached.
    if (inflate == null) {
      return null;
    }
    listView = (XListView) inflate.findViewById(R.id.my_list);
    topView = inflate.findViewById(R.id.top_view);
    if (topView != null) {
      topView.setOnClickListener((v) -> {
        if (listView != null) {
          listView.smoothScrollToPosition(0);
        }
      });
    }

    emptyView = (EmptyView) inflate.findViewById(R.id.empty_view);

    if (emptyView != null) {
      emptyView.setOnClickListener((view) -> {
        // Taps are ignored while the empty view is already loading. A retry starts only when a
        // network is available.
        if (emptyView != null && emptyView.getState() == State.LOADING) {
          return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
          showEmptyState(State.LOADING, true);
          loadData(false, false);
        }
      });
    }
    listView.setEmptyView(emptyView);
    listView.setOnScrollListener(new ScrollListener());
    listView.setOnItemClickListener((parent, view, position, id) -> {
      // The list position includes header views, so the header count is subtracted to get the
      // cursor row. With one banner header, position 3 maps to row 2, and a tap on the header
      // itself is ignored.
      if (!moveCursorToItem(cursor, position, listView.getHeaderViewsCount())) {
        return;
      }
      bindData(position, cursor);
    });
    listView.setXListViewListener(new RefreshListenerAdapter(this));
    initViews2(inflater, inflate);
    return inflate;
  }

  @Override
  protected void onDataLoaded(JSONObject jo) {
    // The indicators are stopped before the activity check, so they end even if the response
    // arrives after the fragment detaches.
    if (listView != null) {
      if (listView.isRefresh()) {
        listView.stopRefresh();
      }
      if (listView.isLoadMore()) {
        listView.stopLoadMore();
      }
    }
    this.loading = false;
    if (activity == null) {
      return;
    }

    // handleResponse returns true on success. Only then are the request time and page saved, which
    // needsRequest and loadData read back to skip refetching.
    boolean done = handleResponse(jo);
    if (done) {
      // Save the last request time and current page.
      SharedPreferences.Editor editor = PrefsHelper
          .getRequestPrefs(activity).edit();
      editor.putLong("prefs_topic_list_last_request_" + loaderId,
          System.currentTimeMillis());
      editor.putInt("prefs_topic_list_current_page_" + loaderId,
          pageNo);
      editor.commit();
    }
  }

  protected void showEmptyState(State state, boolean delay) {
    // When the empty view does not exist yet, the call is retried once after 2000 ms with delay
    // off, so it is not rescheduled again.
    if (emptyView == null && delay) {
      // 如果还没创建, 延迟一下
      Handler h = new Handler();
      h.postDelayed(() -> showEmptyState(state, false), 2000);
      return;
    }

    // Updates only a visible empty view. A no-data result while offline is shown as a network
    // error instead.
    if (emptyView != null && emptyView.isShown()) {
      if (State.NO_DATA == state && !NetworkUtils.isNetworkAvailable(getActivity())) {
        emptyView.setState(State.NETWORK_ERROR, null);
      } else {
        emptyView.setState(state, null);
      }
    }
  }

  /** Load data of cloud for cursor. */
  protected void loadData(boolean refresh, boolean loadMore) {
    // The page is adjusted before needsRequest runs, and either flag forces a request.
    if (refresh) {
      pageNo = 1;
    }
    if (loadMore) {
      pageNo++;
    }
    if (PathConfig.enabled) {
      Log.d(TAG, "refresh:" + refresh + ",loadMore:" + loadMore + "mLoaderId:" + loaderId);
    }

    // Return data from cache if don't need to reload.
    boolean needRequest = needsRequest(refresh, loadMore, 0);
    if (needRequest) {
      // 请求数据
      loading = true;
      requestData();
    }
    initialized = true;

    // Cached rows are used, so the saved page is restored to keep later load-more calls in step.
    // An existing but empty cursor means there is nothing to show.
    if (!needRequest) {
      // 已经从加载缓存, 此时设下页号
      pageNo = PrefsHelper
          .getRequestPrefs(activity)
          .getInt("prefs_topic_list_current_page_" + loaderId, 1);
      if (refresh) {
        pageNo = 1;
      }
      if (cursor != null && cursor.getCount() == 0) {
        // 加载不到有效数据
        onNoData();
      }
    } else {
      // 转圈, 等待数据加载完成
      showEmptyState(State.LOADING, false);
    }
  }

  @Override
  protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
    // A null cursor is ignored. Rows from the main loader go to the adapter, and rows from any
    // other loader go to onOtherCursorLoaded.
    if (data == null) {
      return;
    }

    if (loader.getId() == loaderId) {
      adapter.swapCursor(data);
    } else {
      onOtherCursorLoaded(loader, data);
    }
    int count = data.getCount();
    if (count == 0) {
      if (PathConfig.enabled) {
        Log.d(TAG, "loadFinish count is 0, mLoading:"
            + loading + ",mInitialize:" + initialized);
      }
      // An empty cursor counts as "no data" only after the first loadData has run and no request
      // is pending. Otherwise an empty cache that arrives before the response shows the loading
      // spinner.
      if (!loading && initialized) {
        // 有数据回调, 但是结果为0, 且不是在加载状态
        onNoData();
      } else {
        // 转圈, 等待数据加载完成
        showEmptyState(State.LOADING, false);
      }
      // With no empty view attached, the footer is updated so load-more is disabled for the empty
      // list.
      if (listView.getEmptyView() == null) {
        updateFooter();
      }
    } else {
      updateFooter();
    }

    if (listView == null) {
      return;
    }
    if (listView.isRefresh()) {
      listView.stopRefresh();
    }
    if (listView.isLoadMore()) {
      listView.stopLoadMore();
    }
    // The refresh-time label shows the saved time of the last successful request, or the current
    // time if none has been stored.
    long lastTime = PrefsHelper.getRequestTime(activity,
        "prefs_topic_list_last_request_" + loaderId, 0);
    if (lastTime == 0) {
      lastTime = System.currentTimeMillis();
    }
    listView.setRefreshTime(CommonUtils.formatDate(lastTime, "yyyy-MM-dd HH:mm"));

    if (PathConfig.enabled) {
      Log.d(TAG, "loadFinish mLoadId:" + loaderId + ",mInitialize:" + initialized + ",count:" + count);
    }
  }

  protected void onOtherCursorLoaded(Loader<Cursor> loader, Cursor data) {

  }

  /**
   * Move the cursor to item at index position.
   *
   * @param position
   *            the index of item clicked.
   * @param headerCount
   *            the count of header in listView
   */
  protected boolean moveCursorToItem(Cursor cursor, int position, int headerCount) {
    // A negative offset means a header was tapped, and a failed move means the row is out of
    // range; both return false.
    int offset = position - headerCount;
    if (offset > -1 && cursor != null && cursor.moveToPosition(offset)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A timeout of 0 selects a default from the connection type: 1 hour on Wi-Fi and 12 hours
   * otherwise. For example, a request made 2 hours ago is refetched on Wi-Fi (2h > 1h) but not on
   * mobile data. No stored time also forces a request, and abs treats a clock moved backward as
   * elapsed time.
   */
  protected boolean needsRequest(boolean refresh, boolean loadMore, long timeout) {
    // 刷新, 前方加载, 后方加载时都需要重新拉取
    boolean needRequest = refresh || loadMore;
    if (!needRequest) {
      // 上次的更新时间, 而且请求也成功
      long lastRequestTime = PrefsHelper.getRequestTime(activity,
              "prefs_topic_list_last_request_" + loaderId, 0);
      if (timeout == 0) {
        if (NetworkUtils.isWifiConnected(activity)) {
          timeout = DateUtils.HOUR_IN_MILLIS;
        } else {
          timeout = 12 * DateUtils.HOUR_IN_MILLIS;
        }
      }
      needRequest = (lastRequestTime == 0)
              || (Math.abs(System.currentTimeMillis() - lastRequestTime) > timeout);
    }

    return needRequest;
  }

  /**
   * Needs listView to be set because the view is added as a header or footer. The switcher stays
   * hidden until BannerLoadTask supplies images, and the banners list is reset here.
   */
  protected View createBannerView(LayoutInflater inflater, int res, boolean isFooter) {
    View v = inflater.inflate(res, null);

    bannerSwitcher = (MyImageSwitcher) v.findViewById(R.id.banner_image); // banner
    bannerDots = (LinearLayout) v.findViewById(R.id.banner_dot);
    bannerSwitcher.setImageCache(((ThinApp) getActivity().getApplicationContext()).getCache());
    bannerSwitcher.setVisibility(View.GONE);
    // Positions outside the current banners list are ignored.
    bannerSwitcher.setOnClickListener((v1) -> {
      try {
        int positon = bannerSwitcher.getPosition();

        if (positon >= 0 && positon < banners.size()) {
          Banner banner = banners.get(positon);
          Banner.doAction(activity, banner);
        }
      } catch (NullPointerException e) {
      }
    });
    bannerSwitcher.setInterceptTouchEvent(false);
    bannerSwitcher.setAnimations(R.anim.anim_in_alpha, R.anim.anim_out_alpha);

    bannerSwitcher.setPadding(0, 0, 0, 0);

    if (isFooter) {
      listView.addFooterView(v);
    } else {
      listView.addHeaderView(v);
    }

    banners = new ArrayList<>();

    return v;
  }

  /**
   * Allows load-more by default; updateFooter combines this with the item count.
   */
  protected boolean canLoadMore() {
    return true;
  }

  /**
   * Holds the fragment and place only through weak references, and keeps the banners whose image
   * files are available, in the same order as the returned URIs.
   */
  final class BannerLoadTask extends
      AsyncTask<Void, Void, List<Uri>> {

    private final WeakReference<BaseListFragment> fragmentRef;

    private final WeakReference<String> placeRef;

    private final ArrayList<Banner> loaded = new ArrayList<>();

    public BannerLoadTask(BaseListFragment fragment, String place) {
      fragmentRef = new WeakReference<>(fragment);
      placeRef = new WeakReference<>(place);
    }

    /**
     * Reads every banner row stored for the place into Banner objects. It returns null when there
     * are no rows or the query throws, and the cursor is closed on every path.
     */
    private ArrayList<Banner> queryBanners() {
      Cursor cursor = null;
      try {
        cursor = this.fragmentRef.get().activity.getContentResolver()
            .query(ThinContract.Banner2.contentUri, null,
                "place=?",
                new String[]{placeRef.get()}, null);

        if (cursor != null && cursor.getCount() > 0) {
          final ArrayList<Banner> banners = new ArrayList<>();
          while (cursor.moveToNext()) {
            Banner item = new Banner();
            item.imageUrl = cursor.getString(cursor
                .getColumnIndex("image"));
            item.title = cursor.getString(cursor
                .getColumnIndex("title"));
            item.url = cursor.getString(cursor
                .getColumnIndex("url"));
            item.topicId = cursor.getString(cursor
                .getColumnIndex("topic_id"));
            item.article_id = cursor.getString(cursor
                .getColumnIndex("article_id"));
            item.topicCompetitionId = cursor.getString(cursor
                .getColumnIndex("topic_competition_id"));
            item.channel = cursor.getString(cursor
                .getColumnIndex("data"));
            item.other = cursor.getString(cursor
                .getColumnIndex("other"));
            banners.add(item);
          }
          return banners;
        } else {
          return null;
        }
      } catch (Exception ignored) {

      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return null;
    }

    @Override
    protected List<Uri> doInBackground(Void... params) {
      // A fragment that is already gone yields null, and onPostExecute then does nothing.
      if (fragmentRef != null && fragmentRef.get() != null) {
        try {
          // The task's list is cleared and refilled only with banners whose image is on disk, so
          // the banner index matches the index of the URI given to the switcher. The click handler
          // relies on this when it maps the switcher position to a banner.
          loaded.clear();
          final ArrayList<Banner> banners = queryBanners();

          final int size = ((banners == null) ? 0 : banners.size());
          if (size > 0) {
            final List<Uri> draws = new ArrayList<>();

            // Each image goes to the picture directory under a name taken from its URL. An
            // existing file is reused, otherwise it is downloaded, and a banner whose download
            // fails is dropped.
            for (Banner banner : banners) {
              final String outputFile = PathConfig.picDir
                  + CommonUtils.getFileName(banner.imageUrl);
              final File image = new File(outputFile);
              if (image.exists()
                  || HttpUtils.downloadFile(fragmentRef.get().activity,
                  banner.imageUrl, outputFile)) {
                draws.add(Uri.parse("file://" + outputFile));
                loaded.add(banner);
              }
            }
            return draws;
          }
        } catch (NullPointerException e) {

        }
      }
      return null;

    }

    @Override
    protected void onPostExecute(List<Uri> draws) {
      // The fragment's banners are replaced even when nothing loaded. With no images, the switcher
      // is hidden and the dots are left as they were.
      if (!isCancelled() && fragmentRef.get() != null) {

        try {
          fragmentRef.get().banners.clear();
          fragmentRef.get().banners.addAll(loaded);
          if (draws == null || draws.size() == 0) {
            fragmentRef.get().bannerSwitcher.setVisibility(View.GONE);
            return;
          }
          Log.d("dev", "switcher.address:"
              + fragmentRef.get().bannerSwitcher.toString() + ",draws:" + draws.size());
          fragmentRef.get().bannerSwitcher.setImages(draws);
          fragmentRef.get().bannerSwitcher.setVisibility(View.VISIBLE);
          fragmentRef.get().bannerSwitcher.refresh();

          fragmentRef.get().bannerDots.removeAllViews();
          int size = draws.size();
          // Dots are drawn only for two or more images. The first dot starts enabled, and each dot
          // is tagged with its index.
          if (size > 1) {
            for (int i = 0; i < size; i++) {
              View view = new View(
                  fragmentRef.get().activity);
              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
              layoutParams.gravity = 5;
              layoutParams.rightMargin = 10;
              view.setLayoutParams(layoutParams);
              view.setBackgroundResource(R.drawable.dote_bg);
              view.setEnabled(i == 0);
              fragmentRef.get().bannerDots.addView(view);
              view.setTag(i);
            }
          }
        } catch (NullPointerException e) {
        }
      }
    }
  }

  /**
   * Shows the scroll-to-top view once the first visible item index is past 1, and only when
   * showTopView is set and a top view exists.
   */
  public class ScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
      if (showTopView && topView != null) {
        if (firstVisibleItem > 1 && totalItemCount > 0) {
          topView.setVisibility(View.VISIBLE);
        } else {
          topView.setVisibility(View.GONE);
        }
      }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

  }
}
