/*
 * The API server stand-in's content actions (see StubServer), standing in for the app's server
 * where the learning modules get their content: games, Disney EPUB books and their dubbing
 * quizzes, guided-reading books, story episodes, word books, phonics units and videos (with the
 * video player SDK's play-info service, which answers plain JSON at PLAY_INFO_PATH). What they
 * list comes from data.json; what a user does (games played, books read, quiz scores, word-book
 * chapters) is kept in the user's "progress" and read back by the calls that show it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

class ContentActions {
    /** Where BaseFlow.playInfoUrl points: the stand-in's origin + this path. */
    static final String PLAY_INFO_PATH = "/aliyun/playinfo";
    /** Items per page of the paged lists, as a real list page; the lists that screens page hold more. */
    private static final int PAGE = 12;

    private final Actions actions;
    private final JsonObject content;
    /** play_auth handed out by video_play_info -> the video it lets play. */
    private final Map<String, JsonObject> playAuths = new ConcurrentHashMap<>();

    ContentActions(Actions actions) {
        this.actions = actions;
        this.content = actions.content;
        registerGames();
        registerBooks();
        registerWords();
        registerMedia();
    }

    /** A JSON object of key, value pairs (a value is a JsonElement, String, Number or Boolean). */
    static JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            object.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof String ? new JsonPrimitive((String) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive((Boolean) v));
        }
        return object;
    }

    static JsonObject copy(JsonObject from, String... fields) {
        JsonObject to = new JsonObject();
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
        return to;
    }

    private List<JsonObject> list(String name) {
        return objects(content.getAsJsonArray(name));
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    static JsonObject find(List<JsonObject> items, String field, String value) {
        for (JsonObject item : items) {
            if (item.get(field).getAsString().equals(value)) {
                return item;
            }
        }
        throw new Actions.ApiError(1, "没有找到 " + field + "=" + value);
    }

    static String id(JsonObject item) {
        return item.get("id").getAsString();
    }

    /** One part of the user's progress (empty and kept nowhere for a call without a session). */
    static JsonObject progress(Actions.Call call, String part) {
        if (call.user == null) {
            return new JsonObject();
        }
        if (!call.user.has("progress")) {
            call.user.add("progress", new JsonObject());
        }
        JsonObject progress = call.user.getAsJsonObject("progress");
        if (!progress.has(part)) {
            progress.add(part, new JsonObject());
        }
        return progress.getAsJsonObject(part);
    }

    static int count(JsonObject state, String key) {
        return state != null && state.has(key) ? state.get(key).getAsInt() : 0;
    }

    /** {p: the next page to ask for, has_more, books} of page `page` (the first page is `first`). */
    static JsonObject page(List<JsonObject> all, int page, int first, Function<JsonObject, JsonObject> view) {
        int from = (page - first) * PAGE;
        JsonArray books = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(all.size(), from + PAGE); i++) {
            books.add(view.apply(all.get(i)));
        }
        return obj("p", page + 1, "has_more", from + PAGE < all.size(), "books", books);
    }

    /** The md5 of a served file, as the app compares it with its download. */
    String md5(JsonElement url) {
        try {
            byte[] file = Files.readAllBytes(actions.server.file(url.getAsString()).toPath());
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject word(String name) {
        return content.getAsJsonObject("words").getAsJsonObject(name);
    }

    // Games: books of games (memory, mole, quiz); end_game counts a user's plays of a game.
    private void registerGames() {
        actions.on("", "game_book_index", call -> page(list("game_books"), call.intParam("p", 0), 0, book -> {
            boolean complete = true;
            for (JsonObject game : objects(book.getAsJsonArray("games"))) {
                complete &= count(progress(call, "games"), id(game)) > 0;
            }
            return obj("id", book.get("id"), "name", book.get("name"), "complete", complete);
        }));
        actions.on("", "game_list", call -> {
            JsonArray games = new JsonArray();
            for (JsonObject e : objects(find(list("game_books"), "id", call.required("id")).getAsJsonArray("games"))) {
                JsonObject game = e.deepCopy();
                game.addProperty("play_times", count(progress(call, "games"), id(game)));
                if (game.has("words")) {
                    for (JsonObject entry : objects(game.getAsJsonArray("words"))) {
                        entry.add("res", copy(word(entry.get("word").getAsString()), "image", "audio"));
                    }
                }
                games.add(game);
            }
            return obj("game", games);
        });
        actions.on("", "begin_game", call -> {
            actions.user(call);
            game(call);
            return null;
        });
        actions.on("", "end_game", call -> {
            actions.user(call);
            String gameId = id(game(call));
            progress(call, "games").addProperty(gameId, count(progress(call, "games"), gameId) + 1);
            return null;
        });
    }

    /** Where a Disney book's zip is downloaded from, and its md5. */
    JsonObject disneyDownload(String id) {
        JsonObject book = find(list("disney_books"), "id", id);
        return obj("id", book.get("id"), "download_url", book.get("zip"), "file_md5", md5(book.get("zip")));
    }

    private JsonObject game(Actions.Call call) {
        JsonObject book = find(list("game_books"), "id", call.required("book"));
        return find(objects(book.getAsJsonArray("games")), "id", call.required("game_id"));
    }

    // Picture books: the Disney shelf (EPUB zips) and its dubbing quizzes, guided reading
    // (get_book, read_done), quiz scores (update_quiz_result), story episodes.
    private void registerBooks() {
        actions.on("/app/api", "disney_book_list", call -> {
            String category = call.required("category_id");
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject book : list("disney_books")) {
                if ("0".equals(category) || category.equals(book.get("category").getAsString())) {
                    books.add(book);
                }
            }
            return page(books, call.intParam("p", 1), 1, book -> obj("id", book.get("id"), "title", book.get("title"),
                    "pic", book.get("pic"), "down_url", book.get("zip"), "file_md5", md5(book.get("zip"))));
        });
        actions.on("/app/api", "download_disney_book", call -> disneyDownload(call.required("id")));
        // Spine item j (1-based) shows on pager page j / 2: the quiz's page_num.
        actions.on("/app/api", "begin_disney_quiz", call -> {
            JsonObject book = find(list("disney_books"), "id", call.required("id"));
            List<JsonObject> pages = objects(book.getAsJsonArray("pages"));
            JsonArray quizData = new JsonArray();
            for (int j = 1; j <= pages.size(); j++) {
                if (j % 2 == 0 || j == 1) {
                    quizData.add(obj("page_num", j / 2, "page_quiz", new JsonArray()));
                }
                JsonObject page = pages.get(j - 1);
                quizData.get(quizData.size() - 1).getAsJsonObject().getAsJsonArray("page_quiz")
                        .add(pageQuiz(call, page, page.get("en")));
            }
            return obj("quiz_type", 2, "quiz_data", quizData, "disney_down_url", book.get("zip"),
                    "file_md5", md5(book.get("zip")));
        });
        actions.on("/app/api", "app_index", call -> {
            JsonArray books = new JsonArray();
            for (JsonObject book : list("jz_books")) {
                if (book.get("level").getAsString().equals(call.required("level"))
                        && book.getAsJsonArray("cat").contains(new JsonPrimitive(call.intParam("cat", 1)))) {
                    boolean hasQuiz = false;
                    boolean quizDone = false;
                    for (JsonObject page : objects(book.getAsJsonArray("pages"))) {
                        hasQuiz |= page.has("quiz_id");
                        quizDone |= page.has("quiz_id") && progress(call, "quiz").has(page.get("quiz_id").getAsString());
                    }
                    JsonObject view = copy(book, "id", "title", "author", "cover", "cat");
                    books.add(merge(view, obj("enable_read", true, "enable_quiz", hasQuiz,
                            "read", progress(call, "read").has(id(book)), "quiz", quizDone)));
                }
            }
            return obj("books", books);
        });
        actions.on("/app/book", "get_book", call -> {
            JsonObject book = find(list("jz_books"), "id", call.required("book"));
            JsonArray pages = new JsonArray();
            JsonArray quizData = new JsonArray();
            List<JsonObject> bookPages = objects(book.getAsJsonArray("pages"));
            for (int i = 0; i < bookPages.size(); i++) {
                JsonObject page = bookPages.get(i);
                JsonObject word = word(page.get("word").getAsString());
                JsonArray sections = new JsonArray();
                sections.add(obj("section_audio", word.get("audio"), "text", page.get("word")));
                pages.add(obj("page_number", i + 1, "page_image", word.get("image"), "sections", sections));
                if (page.has("quiz_id")) {
                    JsonArray pageQuiz = new JsonArray();
                    pageQuiz.add(pageQuiz(call, page, page.get("word")));
                    quizData.add(obj("audio_url", word.get("audio"), "file_md5", md5(word.get("audio")), "page_num", i + 1,
                            "page_quiz", pageQuiz));
                }
            }
            JsonObject decoded = merge(copy(book, "title", "author", "cover", "level"),
                    obj("book_uid", book.get("id"), "total_pages", pages.size(), "pages", pages));
            String nonce = UUID.randomUUID().toString().replace("-", "");
            return obj("nonce", nonce, "book_encoded", encode(decoded, nonce), "quiz_type", 1, "quiz_data", quizData);
        });
        actions.on("/app/api", "read_done", call -> {
            JsonObject user = actions.user(call);
            JsonObject book = find(list("jz_books"), "id", call.required("book"));
            JsonObject read = progress(call, "read");
            int stars = read.has(id(book)) ? 0 : book.get("stars").getAsInt();
            read.addProperty(id(book), true);
            Actions.add(user, "stars", stars);
            return obj("stars", stars);
        });
        actions.on("", "update_quiz_result", call -> {
            actions.user(call);
            String id = call.required("id");
            if (!quizIds().contains(new JsonPrimitive(Integer.parseInt(id)))) {
                throw new Actions.ApiError(1, "没有这道题");
            }
            progress(call, "quiz").addProperty(id, call.intParam("score", 0));
            return null;
        });
        actions.on("/app/himi", "story_list", call -> {
            JsonArray stories = new JsonArray();
            for (JsonObject story : list("stories")) {
                stories.add(merge(copy(story, "id", "type", "name", "pic", "desc", "serialize"),
                        obj("play_pic", story.get("pic"), "episode_count", story.getAsJsonArray("episodes").size())));
            }
            return obj("story", stories);
        });
        actions.on("/app/himi", "story_all_episodes", call -> {
            JsonArray episodes = new JsonArray();
            for (JsonObject story : list("stories")) {
                objects(story.getAsJsonArray("episodes")).forEach(e -> episodes.add(copy(e, "id", "name")));
            }
            return obj("episodes", episodes);
        });
        actions.on("/app/himi", "story_episode_detail", call -> {
            for (JsonObject story : list("stories")) {
                for (JsonObject e : objects(story.getAsJsonArray("episodes"))) {
                    if (id(e).equals(call.required("id"))) {
                        return obj("episode", merge(copy(e, "id", "name", "play_url"),
                                obj("type", story.get("type"), "play_pic", story.get("pic"), "md5", md5(e.get("play_url")))));
                    }
                }
            }
            throw new Actions.ApiError(1, "没有这一集");
        });
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    /** One dubbing sentence of a page, with the user's last score for it. */
    private JsonObject pageQuiz(Actions.Call call, JsonObject page, JsonElement en) {
        JsonArray clip = page.getAsJsonArray("clip");
        return obj("id", page.get("quiz_id"), "score", count(progress(call, "quiz"), page.get("quiz_id").getAsString()), "en", en,
                "cn", page.has("cn") ? page.get("cn") : word(en.getAsString()).get("cn"),
                "audio", obj("begin", clip.get(0), "end", clip.get(1)));
    }

    private JsonArray quizIds() {
        JsonArray ids = new JsonArray();
        for (String books : new String[]{"disney_books", "jz_books"}) {
            for (JsonObject book : list(books)) {
                objects(book.getAsJsonArray("pages")).stream().filter(p -> p.has("quiz_id"))
                        .forEach(p -> ids.add(p.get("quiz_id")));
            }
        }
        return ids;
    }

    /**
     * The guided-reading book's data format: the book JSON in ASCII (other characters as \\uXXXX),
     * each byte plus the nonce's char at (3i+2) % length, in Base64.
     */
    private static String encode(JsonObject book, String nonce) {
        StringBuilder ascii = new StringBuilder();
        for (char c : book.toString().toCharArray()) {
            ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] bytes = ascii.toString().getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] + nonce.charAt((3 * i + 2) % nonce.length()));
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    // Word cards (a user's word book moves on a chapter per finish_word_book_chapter, then is
    // reviewed chapter by chapter) and phonics (units, letter groups with their zips, words).
    private void registerWords() {
        actions.on("/app/himi", "word_index", call -> page(list("word_books"), call.intParam("p", 1), 1, this::wordBook));
        actions.on("/app/himi", "word_book_index",
                call -> wordBookState(call, find(list("word_books"), "id", call.required("id"))));
        actions.on("/app/himi", "learn_word_book_chapter", call -> {
            JsonObject book = find(list("word_books"), "id", call.required("id"));
            JsonObject state = progress(call, "word_books").getAsJsonObject(id(book));
            JsonArray chapters = book.getAsJsonArray("chapters");
            int learned = count(state, "chapter");
            int chapter = learned < chapters.size() ? learned : count(state, "review") % chapters.size();
            JsonArray names = chapters.get(chapter).getAsJsonArray();
            JsonArray words = new JsonArray();
            for (JsonElement name : names) {
                JsonObject word = word(name.getAsString());
                JsonArray options = new JsonArray();
                for (JsonElement other : names) {
                    options.add(obj("text", word(other.getAsString()).get("cn"), "is_answer", other.equals(name)));
                }
                words.add(merge(copy(word, "id", "audio", "image"), obj("name_en", name, "name_cn", word.get("cn"),
                        "book_id", id(book), "chapter_id", String.valueOf(chapter + 1),
                        "quiz", obj("question_img", word.get("image"), "question_word", name, "options", options))));
            }
            return obj("words", words);
        });
        actions.on("/app/himi", "finish_word_book_chapter", call -> {
            actions.user(call);
            JsonObject book = find(list("word_books"), "id", call.required("id"));
            JsonObject books = progress(call, "word_books");
            if (!books.has(id(book))) {
                books.add(id(book), new JsonObject());
            }
            JsonObject state = books.getAsJsonObject(id(book));
            String key = count(state, "chapter") < book.getAsJsonArray("chapters").size() ? "chapter" : "review";
            state.addProperty(key, count(state, key) + 1);
            return wordBookState(call, book);
        });
        JsonObject phonics = content.getAsJsonObject("phonics");
        actions.on("/app/api", "spelling_index", call -> {
            JsonArray units = new JsonArray();
            objects(phonics.getAsJsonArray("units")).forEach(u -> units.add(copy(u, "id", "name", "image")));
            return obj("units", units);
        });
        actions.on("/app/api", "spelling_unit_index", call -> {
            JsonArray abcs = new JsonArray();
            JsonObject unit = find(objects(phonics.getAsJsonArray("units")), "id", call.required("id"));
            for (JsonElement id : unit.getAsJsonArray("groups")) {
                JsonObject group = find(objects(phonics.getAsJsonArray("groups")), "id", id.getAsString());
                abcs.add(copy(group, "id", "name", "image", "down_url"));
            }
            return obj("abcs", abcs);
        });
        actions.on("/app/api", "spelling_words", call -> {
            JsonObject group = find(objects(phonics.getAsJsonArray("groups")), "id", call.required("id"));
            JsonArray words = new JsonArray();
            JsonArray letters = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : group.getAsJsonObject("words").entrySet()) {
                words.add(merge(copy(word(entry.getKey()), "id", "image", "audio"),
                        obj("name", entry.getKey(), "abcs", entry.getValue())));
                for (JsonElement id : entry.getValue().getAsJsonArray()) {
                    JsonObject letter = find(objects(phonics.getAsJsonArray("letters")), "id", id.getAsString());
                    if (!letters.contains(letter)) {
                        letters.add(letter);
                    }
                }
            }
            return obj("words", words, "abcs", letters);
        });
    }

    private JsonObject wordBook(JsonObject book) {
        int words = 0;
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            words += chapter.getAsJsonArray().size();
        }
        return merge(copy(book, "id", "name", "image"), obj("word_count", words));
    }

    /** learning_type 1 (study) with the words of the chapters learned, or 2 (review) with the words reviewed. */
    private JsonObject wordBookState(Actions.Call call, JsonObject book) {
        JsonObject state = progress(call, "word_books").getAsJsonObject(id(book));
        JsonArray chapters = book.getAsJsonArray("chapters");
        boolean study = count(state, "chapter") < chapters.size();
        int words = 0;
        for (int i = 0; i < count(state, study ? "chapter" : "review"); i++) {
            words += chapters.get(i % chapters.size()).getAsJsonArray().size();
        }
        return obj("book", wordBook(book), "learning_count", words, "learning_type", study ? 1 : 2);
    }

    // Videos (cartoons type 3, songs type 4): played from play_url, or by the video player SDK
    // with video_id and play_auth, whose play info the SDK asks at PLAY_INFO_PATH.
    private void registerMedia() {
        actions.on("/app/himi", "video_play_info", call -> {
            for (JsonObject video : list("videos")) {
                if (id(video).equals(call.required("id")) && video.get("type").getAsString().equals(call.required("type"))) {
                    String playAuth = UUID.randomUUID().toString();
                    // A play_auth handed out here never expires, and all of them stay valid
                    // together for as long as the server runs, whereas the real video service's
                    // play credentials are only valid for a limited time.
                    playAuths.put(playAuth, video);
                    return obj("id", video.get("id"), "videoType", video.get("type"), "play_url", video.get("file"),
                            "video_id", videoId(video), "play_auth", playAuth);
                }
            }
            throw new Actions.ApiError(1, "没有这个视频");
        });
        actions.server.plain(PLAY_INFO_PATH, params -> {
            JsonObject video = playAuths.get(String.valueOf(params.get("PlayAuth")));
            // Only Action, PlayAuth and VideoId are checked here, and every refusal is the same
            // 403 InvalidAuthInfo; the real play-info service also checks the request's signature
            // and credentials and answers different errors for different failures.
            if (!"GetPlayInfo".equals(params.get("Action")) || video == null || !videoId(video).equals(params.get("VideoId"))) {
                throw new Actions.ApiError(403, "InvalidAuthInfo");
            }
            JsonArray infos = new JsonArray();
            // One original-definition mp4 stream is always listed, whatever definitions or formats
            // the request asks for; the real play-info service lists the video's transcoded
            // streams and filters them by the request.
            infos.add(obj("Url", video.get("file"), "definition", "OD", "format", "mp4", "duration", video.get("seconds")));
            return obj("RequestId", UUID.randomUUID().toString(),
                    "VideoBase", obj("Title", video.get("name"), "Duration", video.get("seconds").getAsString()),
                    "PlayInfoList", obj("PlayInfo", infos));
        });
    }

    private static String videoId(JsonObject video) {
        return "v" + video.get("type").getAsString() + "-" + id(video);
    }
}
