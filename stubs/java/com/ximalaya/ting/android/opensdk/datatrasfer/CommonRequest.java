// Working replacement of the Ximalaya open SDK's request API (no registry serves it): answers from the
// catalogue data file xmly/catalogue.json on the class path, filtering, searching, sorting and paging it.
// Callbacks are posted to the main looper, as the SDK delivers them.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Answers category, album-list, album-search and track requests from a catalogue file that is read
 * once and cached for the process, then filtered, sorted and paged in memory. Each request runs on
 * the calling thread, and its result or error is posted to the main looper. As a paging example,
 * 45 items with count 20 give 3 pages, and page 3 holds items 40 to 44.
 */
public class CommonRequest {
    static final int ERR_PARAM = 1001, ERR_NOT_FOUND = 1002, ERR_DATA = 1003;
    private static final CommonRequest INSTANCE = new CommonRequest();
    private static Catalogue catalogue;
    private String appKey, packId, appSecret;
    private Context context;

    private static final class Catalogue {
        List<Category> categories = new ArrayList<>();
        List<Album> albums = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) { super(message); this.code = code; }
    }

    private interface Work<T> { T run() throws Failure; }

    public static CommonRequest getInstanse() { return INSTANCE; }

    /**
     * The key, pack id, secret and context are stored but never read. The real SDK signs requests
     * with them and calls the Ximalaya server; this class makes no network call and needs no init
     * before a request.
     */
    public void setAppkey(String appKey) { this.appKey = appKey; }

    public void setPackid(String packId) { this.packId = packId; }

    public void init(Context context, String appSecret) { this.context = context; this.appSecret = appSecret; }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        answer(callBack, () -> new CategoryList(new ArrayList<>(data().categories)));
    }

    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        answer(callBack, () -> {
            Category c = category(params, true);
            List<Album> all = new ArrayList<>();
            for (Album a : data().albums) if (a.getCategoryId() == c.getId()) all.add(a);
            int page = num(params, "page", 1), count = num(params, "count", 20);
            return new AlbumList(c.getId(), all.size(), pages(all.size(), count), page, slice(all, page, count));
        });
    }

    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        answer(callBack, () -> {
            String q = param(params, "q");
            if (q == null || q.isEmpty()) throw new Failure(ERR_PARAM, "缺少参数: q");
            Category c = category(params, false);
            List<Album> found = new ArrayList<>();
            for (Album a : data().albums)
                if ((c == null || a.getCategoryId() == c.getId()) && (has(a.getAlbumTitle(), q) || has(a.getAlbumIntro(), q))) found.add(a);
            int page = num(params, "page", 1), count = num(params, "count", 20);
            return new SearchAlbumList(found.size(), pages(found.size(), count), page, slice(found, page, count));
        });
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        answer(callBack, () -> {
            String id = param(params, "album_id");
            if (id == null || id.isEmpty()) throw new Failure(ERR_PARAM, "缺少参数: album_id");
            Album album = null;
            for (Album a : data().albums) if (String.valueOf(a.getId()).equals(id)) album = a;
            if (album == null) throw new Failure(ERR_NOT_FOUND, "专辑不存在: " + id);
            String sort = param(params, "sort");
            if (sort != null && !sort.isEmpty() && !sort.equals("asc") && !sort.equals("desc")) throw new Failure(ERR_PARAM, "参数错误: sort");
            List<Track> all = new ArrayList<>();
            for (Track t : data().tracks) if (t.getAlbumId() == album.getId()) all.add(t);
            all.sort(Comparator.comparingInt(Track::getOrderNum));
            if ("desc".equals(sort)) Collections.reverse(all);
            int page = num(params, "page", 1), count = num(params, "count", 20);
            return new TrackList(album.getId(), album.getAlbumTitle(), all.size(), pages(all.size(), count), page, slice(all, page, count));
        });
    }

    private static <T> void answer(IDataCallBack<T> callBack, Work<T> work) {
        Runnable r;
        try {
            T result = work.run();
            r = () -> callBack.onSuccess(result);
        } catch (Failure f) {
            r = () -> callBack.onError(f.code, f.getMessage());
        }
        if (callBack != null) new Handler(Looper.getMainLooper()).post(r);
    }

    private static synchronized Catalogue data() throws Failure {
        if (catalogue == null) {
            try (InputStream in = CommonRequest.class.getResourceAsStream("/xmly/catalogue.json")) {
                if (in == null) throw new Failure(ERR_DATA, "目录数据缺失");
                Catalogue c = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
                // A track with no play URL is given one on a host under the reserved .invalid
                // domain, which never resolves, so such tracks cannot play as they would from the
                // SDK.
                for (Track t : c.tracks) {
                    // Deterministic play URL per track id; the cover is the album's.
                    if (t.getPlayUrl32() == null) t.setPlayUrl32("https://audio.example.invalid/track/" + t.getId() + ".mp3");
                    for (Album a : c.albums)
                        if (a.getId() == t.getAlbumId() && t.getCoverUrlLarge() == null) t.setCoverUrlLarge(a.getCoverUrlMiddle());
                }
                catalogue = c;
            } catch (IOException | RuntimeException e) {
                throw new Failure(ERR_DATA, "目录数据读取失败: " + e.getMessage());
            }
        }
        return catalogue;
    }

    // Values are read as objects: callers on the Flutter side may send numbers.
    private static String param(Map<String, String> params, String key) {
        Object v = params == null ? null : ((Map<?, ?>) params).get(key);
        return v == null ? null : v.toString().trim();
    }

    private static Category category(Map<String, String> params, boolean required) throws Failure {
        String id = param(params, "category_id");
        if (id == null || id.isEmpty() || (!required && id.equals("0"))) {
            if (required) throw new Failure(ERR_PARAM, "缺少参数: category_id");
            return null;
        }
        for (Category c : data().categories) if (String.valueOf(c.getId()).equals(id)) return c;
        throw new Failure(ERR_NOT_FOUND, "分类不存在: " + id);
    }

    private static int num(Map<String, String> params, String key, int def) throws Failure {
        String v = param(params, key);
        if (v == null || v.isEmpty()) return def;
        try {
            int n = Integer.parseInt(v);
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) {
        }
        throw new Failure(ERR_PARAM, "参数错误: " + key);
    }

    private static boolean has(String text, String word) { return text != null && text.contains(word); }

    private static int pages(int total, int count) { return (total + count - 1) / count; }

    private static <T> List<T> slice(List<T> all, int page, int count) {
        long from = (long) (page - 1) * count;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + count)));
    }
}
