/*
 * The API server stand-in's media actions (see StubServer), standing in for the app's server where
 * the dubbing, cartoon and song modules get their content: dubbing albums and their videos (with
 * the course video, audio and subtitle the dubbing screen downloads, and their md5s), a user's
 * published dubbing (and the storage token its upload asks first), and cartoons and songs whose
 * videos are data.json's "videos" (the ones video_play_info answers for). What a user does
 * (dubbings watched, dubbings published) is kept in the user's "progress" and read back by
 * dubbing_detail, album_index and the album lists.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import static stubserver.ContentActions.copy;
import static stubserver.ContentActions.count;
import static stubserver.ContentActions.find;
import static stubserver.ContentActions.id;
import static stubserver.ContentActions.merge;
import static stubserver.ContentActions.obj;
import static stubserver.ContentActions.objects;

class MediaActions {
    /** The OSS bucket the dubbing screen uploads a user's dubbing to (served at StubServer.OSS_PATH). */
    private static final String BUCKET = "user-dubbing";

    private final Actions actions;
    private final JsonObject content;

    MediaActions(Actions actions) {
        this.actions = actions;
        this.content = actions.content;
        registerDubbing();
        registerVideos();
    }

    private List<JsonObject> list(String name) {
        return objects(content.getAsJsonArray(name));
    }

    /** Page p of all (the first page is `first`) as {p: the next page, has_more, key: items}. */
    private static JsonObject page(List<JsonObject> all, Actions.Call call, int first, String key,
                                   Function<JsonObject, JsonObject> view) {
        JsonObject page = ContentActions.page(all, call.intParam("p", first), first, view);
        page.add(key, page.remove("books"));
        return page;
    }

    // Dubbing: albums of dubbing videos; a dubbing's views are its detail views by users, its
    // shows and users the users who published a dubbing of it (publish_user_dubbing).
    private void registerDubbing() {
        Function<Actions.Call, JsonElement> albums = call -> {
            JsonObject page = page(list("dubbing_albums"), call, 1, "album",
                    album -> copy(albumView(album), "id", "title", "pic", "views", "video_count"));
            page.add("next", page.remove("p"));
            return page;
        };
        actions.on("/app/api", "dubbing_index", albums);
        actions.on("/app/api", "show_albums", albums);
        actions.on("/app/api", "album_index", call -> {
            JsonObject album = find(list("dubbing_albums"), "id", call.required("id"));
            JsonArray videos = new JsonArray();
            objects(album.getAsJsonArray("dubbings")).forEach(d -> videos.add(dubbingView(d, null)));
            return obj("album", albumView(album), "video", videos);
        });
        actions.on("/app/himi", "dubbing_detail", call -> {
            JsonObject dubbing = dubbing(call.required("id"));
            JsonObject mine = state(call, id(dubbing));
            boolean own = "user_dubbing".equals(call.param("from"));
            if (own && !mine.has("ts")) {
                throw new Actions.ApiError(1, "还没有配音");
            }
            if (!own) {
                mine.addProperty("views", count(mine, "views") + 1);
            }
            JsonArray users = new JsonArray();
            JsonObject view = dubbingView(dubbing, users);
            for (String file : new String[]{"video", "audio", "subtitle"}) {
                view.addProperty(file + "_md5", actions.books.md5(dubbing.get(file)));
            }
            String userVideo = userVideoUrl(mine);
            JsonObject detail = obj("dubbing", view, "users", users,
                    "share_info", obj("url", dubbing.get("video"), "title", dubbing.get("title"), "desc", dubbing.get("desc"),
                            "publish_url", userVideo.isEmpty() ? dubbing.get("video").getAsString() : userVideo,
                            "publish_title", "我的配音：" + dubbing.get("title").getAsString(),
                            "publish_desc", "我的配音得了 " + count(mine, "score") + " 分"),
                    "upload_info", obj("bucket", BUCKET, "object_name", "dubbing" + id(dubbing) + "_"
                            + (call.user == null ? "guest" : call.user.get("user_id").getAsString())));
            if (mine.has("ts")) {
                detail.add("user_dubbing", obj("total_score", mine.get("score"), "user_video_url", userVideo, "ts", mine.get("ts")));
            }
            return detail;
        });
        actions.on("/app/himi", "publish_user_dubbing", call -> {
            actions.user(call);
            JsonObject mine = state(call, id(dubbing(call.required("id"))));
            mine.addProperty("score", call.intParam("score", 0));
            mine.addProperty("video_url", call.param("video_url") == null ? "" : call.param("video_url"));
            mine.addProperty("ts", System.currentTimeMillis() / 1000);
            return null;
        });
        // The storage token service the dubbing screen asks before its upload (OssManager.STS_URL,
        // at /sts): fresh temporary credentials for the OSS SDK's stand-in, valid for `duration` s.
        actions.on("/sts", "get_token", call -> {
            long now = System.currentTimeMillis() / 1000;
            int duration = call.intParam("duration", 3600);
            return obj("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""),
                    "AccessKeySecret", UUID.randomUUID().toString().replace("-", ""),
                    "SecurityToken", UUID.randomUUID().toString(),
                    "Expiration", now + duration, "Duration", duration, "CurrentTs", now);
        });
    }

    private JsonObject dubbing(String id) {
        for (JsonObject album : list("dubbing_albums")) {
            for (JsonObject dubbing : objects(album.getAsJsonArray("dubbings"))) {
                if (id(dubbing).equals(id)) {
                    return dubbing;
                }
            }
        }
        throw new Actions.ApiError(1, "没有这个配音");
    }

    /** The signed-in user's state of one dubbing (views, and score, video_url, ts once published). */
    private static JsonObject state(Actions.Call call, String id) {
        JsonObject states = ContentActions.progress(call, "dubbing");
        if (!states.has(id)) {
            states.add(id, new JsonObject());
        }
        return states.getAsJsonObject(id);
    }

    private String userVideoUrl(JsonObject state) {
        String name = state.has("video_url") ? state.get("video_url").getAsString() : "";
        return name.isEmpty() ? "" : actions.server.origin() + StubServer.OSS_PATH + BUCKET + "/" + name;
    }

    /** The dubbing with the views and shows of all users; adds the photos of the users who published one to users. */
    private JsonObject dubbingView(JsonObject dubbing, JsonArray users) {
        int views = 0;
        int shows = 0;
        for (JsonObject user : actions.users.values()) {
            JsonObject progress = user.getAsJsonObject("progress");
            JsonObject states = progress == null ? null : progress.getAsJsonObject("dubbing");
            JsonObject state = states == null ? null : states.getAsJsonObject(id(dubbing));
            views += count(state, "views");
            if (state != null && state.has("ts")) {
                shows++;
                if (users != null) {
                    users.add(obj("photo", user.get("photo")));
                }
            }
        }
        return merge(copy(dubbing, "id", "title", "desc", "pic", "difficulty", "video", "audio", "subtitle"),
                obj("views", views, "shows", shows));
    }

    private JsonObject albumView(JsonObject album) {
        int views = 0;
        for (JsonObject dubbing : objects(album.getAsJsonArray("dubbings"))) {
            views += dubbingView(dubbing, null).get("views").getAsInt();
        }
        return merge(copy(album, "id", "title", "pic", "desc"),
                obj("views", views, "video_count", album.getAsJsonArray("dubbings").size()));
    }

    // Cartoons (type 3, under APP_URL) and songs (type 4, under BASE_URL): lists and their videos,
    // each with the player that plays it (data.json's "player"), paged from p=0.
    private void registerVideos() {
        actions.on("/app", "cartoon_list", call -> page(list("cartoons"), call, 0, "cartoons",
                c -> merge(copy(c, "id", "name", "pic"), obj("video_count", c.getAsJsonArray("videos").size()))));
        actions.on("/app", "cartoon_detail", call -> {
            JsonObject cartoon = find(list("cartoons"), "id", call.required("id"));
            return page(videos(cartoon, 3), call, 0, "video", v -> merge(copy(v, "id", "name"),
                    obj("pic", cartoon.get("pic"), "play", v.get("player"), "play_url", v.get("file"))));
        });
        actions.on("", "song_list", call -> page(list("songs"), call, 0, "songs",
                s -> merge(copy(s, "id", "name", "pic"), obj("video_count", s.getAsJsonArray("videos").size(),
                        "play_url", videos(s, 4).get(0).get("file")))));
        actions.on("", "song_detail", call -> {
            JsonObject song = find(list("songs"), "id", call.required("id"));
            return page(videos(song, 4), call, 0, "video", v -> merge(copy(v, "id", "name"),
                    obj("play_pic", song.get("pic"), "play", v.get("player"), "play_url", v.get("file"))));
        });
    }

    /** The entries of data.json's "videos" of this type that a cartoon or song lists. */
    private List<JsonObject> videos(JsonObject owner, int type) {
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement id : owner.getAsJsonArray("videos")) {
            for (JsonObject video : list("videos")) {
                if (video.get("type").getAsInt() == type && id(video).equals(id.getAsString())) {
                    videos.add(video);
                }
            }
        }
        return videos;
    }
}
