/*
 * The API server stand-in's learning-plan actions (see StubServer): the plan board by category and
 * age group, a plan's detail, claiming it (its cost taken from the user's diamonds or stars), the
 * chosen scene, the plan map with its steps and tasks, tasks done, plan days and step time bought
 * with diamonds, rewards and recommendations. The plans come from data.json's "plans"; what a
 * user does with them is kept in the user's progress ("plans", by plan id), and the running plans'
 * ids in the user's "plans" list (which plan_status counts).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static stubserver.ContentActions.find;
import static stubserver.ContentActions.obj;
import static stubserver.ContentActions.objects;

class PlanActions {
    private static final long DAY = 86400;

    private final Actions actions;
    private final JsonObject plans;
    private int nextUserPlanId = 1;

    PlanActions(Actions actions) {
        this.actions = actions;
        this.plans = actions.content.getAsJsonObject("plans");
        registerBoard();
        registerMap();
    }

    /** The server's clock in seconds, moved with Actions.today when a test moves the server's date. */
    long now() {
        return System.currentTimeMillis() / 1000 + ChronoUnit.DAYS.between(LocalDate.now(), actions.today) * DAY;
    }

    private List<JsonObject> all() {
        return objects(plans.getAsJsonArray("list"));
    }

    private JsonObject plan(Actions.Call call) {
        return find(all(), "id", call.required("plan_id"));
    }

    /** The user's state of a plan, or null before it is claimed (or without a session). */
    private static JsonObject state(Actions.Call call, JsonObject plan) {
        JsonObject mine = ContentActions.progress(call, "plans");
        return mine.has(ContentActions.id(plan)) ? mine.getAsJsonObject(ContentActions.id(plan)) : null;
    }

    private static List<JsonObject> steps(JsonObject plan) {
        return objects(plan.getAsJsonArray("steps"));
    }

    private static boolean done(JsonObject state, JsonObject task) {
        return state != null && state.getAsJsonArray("done").contains(task.get("id"));
    }

    private static boolean stepDone(JsonObject state, JsonObject step) {
        for (JsonObject task : objects(step.getAsJsonArray("tasks"))) {
            if (!done(state, task)) {
                return false;
            }
        }
        return true;
    }

    private static int finishedSteps(JsonObject state, JsonObject plan) {
        int n = 0;
        for (JsonObject step : steps(plan)) {
            n += stepDone(state, step) ? 1 : 0;
        }
        return n;
    }

    /** 0 unclaimed, 1 running, 2 done (rewards to take), 3 expired, 5 done and rewarded (KeepMenu's codes). */
    private int status(JsonObject state, JsonObject plan) {
        if (state == null) {
            return 0;
        }
        if (state.get("rewarded").getAsBoolean()) {
            return 5;
        }
        if (finishedSteps(state, plan) == steps(plan).size()) {
            return 2;
        }
        return end(state) != 0 && end(state) < now() ? 3 : 1;
    }

    private static long end(JsonObject state) {
        return state.get("end").getAsLong();
    }

    /** The plan as KeepMenu reads it, with the user's status and steps finished. */
    private JsonObject menu(Actions.Call call, JsonObject plan) {
        JsonObject state = state(call, plan);
        JsonObject menu = ContentActions.copy(plan, "id", "name", "desc", "pic", "icon", "time_limit", "limit_type",
                "star_reward", "diamond_reward", "goods_reward", "goods_reward_name");
        return ContentActions.merge(menu, obj("status", status(state, plan), "all_step_count", steps(plan).size(),
                "finish_step_count", finishedSteps(state, plan), "scene_island", scene(state, plan)));
    }

    private static int scene(JsonObject state, JsonObject plan) {
        return state != null && state.has("scene") ? state.get("scene").getAsInt()
                : plan.getAsJsonArray("open_scene").get(0).getAsInt();
    }

    private JsonObject board(Actions.Call call, List<JsonObject> listed, JsonObject recommendation) {
        JsonArray categories = new JsonArray();
        categories.add(obj("id", 0, "name", "全部"));
        plans.getAsJsonArray("categories").forEach(categories::add);
        JsonArray list = new JsonArray();
        listed.forEach(plan -> list.add(menu(call, plan)));
        JsonObject board = obj("category_list", categories, "plan_list", list);
        if (recommendation != null) {
            board.add("recommendation", menu(call, recommendation));
        }
        return board;
    }

    private void registerBoard() {
        // Category 0 is every category; a plan shows for the age groups (0-6) it lists. The first
        // unclaimed plan marked "recommend" is answered as the recommendation instead of in the list.
        actions.on("/app/himi", "plan_board", call -> {
            String category = call.required("category_id");
            JsonPrimitive age = new JsonPrimitive(call.intParam("query_age_id", 0));
            List<JsonObject> listed = new ArrayList<>();
            JsonObject recommendation = null;
            for (JsonObject plan : all()) {
                if (("0".equals(category) || category.equals(plan.get("category").getAsString()))
                        && plan.getAsJsonArray("ages").contains(age)) {
                    if (recommendation == null && plan.get("recommend").getAsBoolean() && state(call, plan) == null) {
                        recommendation = plan;
                    } else {
                        listed.add(plan);
                    }
                }
            }
            return board(call, listed, recommendation);
        });
        actions.on("/app/himi", "user_complete_plan", call -> {
            actions.user(call);
            List<JsonObject> finished = new ArrayList<>();
            for (JsonObject plan : all()) {
                int status = status(state(call, plan), plan);
                if (status == 2 || status == 5) {
                    finished.add(plan);
                }
            }
            return board(call, finished, null);
        });
        actions.on("/app/himi", "plan_detail", call -> {
            JsonObject plan = plan(call);
            JsonArray allSteps = new JsonArray();
            for (JsonObject step : steps(plan)) {
                JsonArray tasks = new JsonArray();
                objects(step.getAsJsonArray("tasks")).forEach(task -> tasks.add(task.get("desc")));
                allSteps.add(obj("name", step.get("name"), "tasks", tasks));
            }
            // An ability's "user" level: what the user's finished plans trained of it.
            JsonArray abilities = new JsonArray();
            for (JsonObject ability : objects(plan.getAsJsonArray("abilitys"))) {
                int user = 0;
                for (JsonObject other : all()) {
                    if (status(state(call, other), other) >= 2 && status(state(call, other), other) != 3) {
                        for (JsonObject trained : objects(other.getAsJsonArray("abilitys"))) {
                            user += trained.get("name").equals(ability.get("name")) ? trained.get("plan").getAsInt() : 0;
                        }
                    }
                }
                abilities.add(obj("name", ability.get("name"), "user", user, "plan", ability.get("plan"), "max", ability.get("max")));
            }
            JsonObject detail = ContentActions.copy(plan, "desc", "star_reward", "diamond_reward", "diamond_cost",
                    "star_cost", "trial", "share_url", "task_desc");
            return obj("plan_detail", ContentActions.merge(detail, obj("all_steps", allSteps, "abilitys", abilities,
                    "goods_reward", obj("image", plan.get("goods_reward"), "name", plan.get("goods_reward_name")),
                    "status", status(state(call, plan), plan))));
        });
        // Claiming takes the plan's cost; a running plan can't be claimed again, a finished or
        // expired one starts over.
        actions.on("/app/himi", "receive_plan", call -> {
            JsonObject user = actions.user(call);
            JsonObject plan = plan(call);
            if (status(state(call, plan), plan) == 1) {
                throw new Actions.ApiError(1, "计划正在进行中");
            }
            int diamonds = plan.get("diamond_cost").getAsInt();
            int stars = plan.get("star_cost").getAsInt();
            if (user.get("diamonds").getAsInt() < diamonds) {
                throw new Actions.ApiError(1, "钻石不足");
            }
            if (user.get("stars").getAsInt() < stars) {
                throw new Actions.ApiError(1, "星星不足");
            }
            Actions.add(user, "diamonds", -diamonds);
            Actions.add(user, "stars", -stars);
            int userPlanId;
            synchronized (this) {
                userPlanId = nextUserPlanId++;
            }
            int days = plan.get("time_limit").getAsInt();
            JsonObject state = obj("user_plan_id", userPlanId, "claimed", now(), "end", days == 0 ? 0 : now() + days * DAY,
                    "step_extra", 0, "done", new JsonArray(), "rewarded", false);
            ContentActions.progress(call, "plans").add(ContentActions.id(plan), state);
            if (!user.has("plans")) {
                user.add("plans", new JsonArray());
            }
            user.getAsJsonArray("plans").add(plan.get("id"));
            return obj("left_stars", user.get("stars"), "left_diamonds", user.get("diamonds"), "user_plan_id", userPlanId,
                    "open_scene", plan.get("open_scene"));
        });
        actions.on("/app/plan", "change_plan_scene", call -> {
            actions.user(call);
            JsonObject plan = plan(call);
            JsonObject state = state(call, plan);
            JsonPrimitive island = new JsonPrimitive(call.intParam("island", 0));
            if (state == null || !plan.getAsJsonArray("open_scene").contains(island)) {
                throw new Actions.ApiError(1, "不能选择这个场景");
            }
            state.add("scene", island);
            return null;
        });
        // A finished plan's rewards, once: stars and diamonds added, its goods among the user's rewards.
        actions.on("/app/plan", "rewards", call -> {
            JsonObject user = actions.user(call);
            JsonObject plan = plan(call);
            JsonObject state = state(call, plan);
            if (status(state, plan) != 2) {
                throw new Actions.ApiError(1, status(state, plan) == 5 ? "奖励已领取" : "计划还没有完成");
            }
            state.addProperty("rewarded", true);
            Actions.add(user, "stars", plan.get("star_reward").getAsInt());
            Actions.add(user, "diamonds", plan.get("diamond_reward").getAsInt());
            JsonArray rewards = user.getAsJsonArray("rewards");
            rewards.add(obj("id", rewards.size() + 1, "reward_id", plan.get("id"), "name", plan.get("goods_reward_name"),
                    "image", plan.get("goods_reward"), "desc", "完成学习计划 " + plan.get("name").getAsString()));
            return obj("plan_id", plan.get("id"), "plan_name", plan.get("name"), "goods_rewards", plan.get("goods_reward"),
                    "user_star", user.get("stars"), "user_diamond", user.get("diamonds"),
                    "plan_star", plan.get("star_reward"), "plan_diamond", plan.get("diamond_reward"));
        });
        // Plans not yet claimed, the finished plan's category first.
        actions.on("/app/plan", "plan_recommend", call -> {
            JsonObject finished = plan(call);
            JsonArray same = new JsonArray();
            JsonArray others = new JsonArray();
            for (JsonObject plan : all()) {
                if (plan != finished && state(call, plan) == null) {
                    (plan.get("category").equals(finished.get("category")) ? same : others).add(menu(call, plan));
                }
            }
            same.addAll(others);
            return obj("recommend", same);
        });
    }

    /** Plan-wide steps share the plan's end; a per-step plan (limit_type 2) gives each step "days" more from the claim, plus the step time bought. */
    private long stepEnd(JsonObject state, JsonObject plan, int index) {
        if (plan.get("limit_type").getAsInt() != 2) {
            return end(state);
        }
        long days = 0;
        for (int i = 0; i <= index; i++) {
            days += steps(plan).get(i).get("days").getAsLong();
        }
        return state.get("claimed").getAsLong() + days * DAY + state.get("step_extra").getAsLong();
    }

    /** The first step not finished, or -1. */
    private static int current(JsonObject state, JsonObject plan) {
        for (int i = 0; i < steps(plan).size(); i++) {
            if (!stepDone(state, steps(plan).get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** 1 done, 0 open, 2 its time over, 3 locked (after the open one). */
    private int stepStatus(JsonObject state, JsonObject plan, int index) {
        int current = current(state, plan);
        if (stepDone(state, steps(plan).get(index))) {
            return 1;
        }
        if (index > current) {
            return 3;
        }
        return state != null && stepEnd(state, plan, index) != 0 && stepEnd(state, plan, index) < now() ? 2 : 0;
    }

    private JsonObject running(Actions.Call call, JsonObject plan) {
        JsonObject state = state(call, plan);
        if (status(state, plan) != 1) {
            throw new Actions.ApiError(1, "计划不在进行中");
        }
        return state;
    }

    private int stepCost(JsonObject state, JsonObject plan) {
        int expired = 0;
        for (int i = 0; i < steps(plan).size(); i++) {
            expired += stepStatus(state, plan, i) == 2 ? 1 : 0;
        }
        return Math.max(1, expired) * plans.get("step_extend_diamonds").getAsInt();
    }

    /** Whole days until end, a part day counted as one; 0 once it is past. */
    private int daysLeft(long end) {
        return (int) Math.max(0, (end - now() + DAY - 1) / DAY);
    }

    private JsonObject timeLeft(JsonObject user, long end) {
        return obj("time_expired", daysLeft(end), "time_expired_ts", end, "left_diamond", user.get("diamonds"));
    }

    private static void pay(JsonObject user, int diamonds) {
        if (user.get("diamonds").getAsInt() < diamonds) {
            throw new Actions.ApiError(1, "钻石不足");
        }
        Actions.add(user, "diamonds", -diamonds);
    }

    private JsonObject content(String list, String field, String value) {
        return find(objects(actions.content.getAsJsonArray(list)), field, value);
    }

    /** What a task opens, by its island: a Disney book's zip (2) or an image-page book's (9: pages, audio and subtitle images), a video (3 cartoon, 4 song), a game (6), a phonics group (8), a read-along (10). */
    private JsonObject taskData(Actions.Call call, JsonObject task) {
        String id = task.get("resource_id").getAsString();
        switch (task.get("island_id").getAsInt()) {
            case 10:
                // A Disney book's read-along, answered as the Disney island's own begin_disney_quiz.
                java.util.Map<String, String> params = new java.util.HashMap<>();
                params.put("action", "begin_disney_quiz");
                params.put("id", id);
                return actions.handle(new Actions.Call("/app/api", params, call.cookie, call.userAgent)).getAsJsonObject();
            case 2:
            case 9:
                JsonObject book = task.get("island_id").getAsInt() == 2 ? content("disney_books", "id", id)
                        : find(objects(plans.getAsJsonArray("image_books")), "id", id);
                return obj("book_id", book.get("id"), "book_name", book.get("title"), "download_url", book.get("zip"),
                        "file_md5", actions.books.md5(book.get("zip")));
            case 3:
            case 4:
                for (JsonObject video : objects(actions.content.getAsJsonArray("videos"))) {
                    if (ContentActions.id(video).equals(id) && video.get("type").equals(task.get("island_id"))) {
                        return obj("id", video.get("id"), "name", video.get("name"), "play", video.get("player"),
                                "play_url", video.get("file"));
                    }
                }
                throw new Actions.ApiError(1, "没有这个视频");
            case 6:
                for (JsonObject gameBook : objects(actions.content.getAsJsonArray("game_books"))) {
                    for (JsonObject game : objects(gameBook.getAsJsonArray("games"))) {
                        if (ContentActions.id(game).equals(id)) {
                            JsonObject copy = game.deepCopy();
                            if (copy.has("words")) {
                                for (JsonObject entry : objects(copy.getAsJsonArray("words"))) {
                                    entry.add("res", ContentActions.copy(actions.content.getAsJsonObject("words")
                                            .getAsJsonObject(entry.get("word").getAsString()), "image", "audio"));
                                }
                            }
                            return ContentActions.merge(copy, obj("book_id", gameBook.get("id")));
                        }
                    }
                }
                throw new Actions.ApiError(1, "没有这个游戏");
            case 8:
                return ContentActions.copy(find(objects(actions.content.getAsJsonObject("phonics").getAsJsonArray("groups")),
                        "id", id), "id", "name", "image", "down_url");
            default:
                throw new Actions.ApiError(1, "这个任务没有数据");
        }
    }

    private void registerMap() {
        actions.on("/app/plan", "task_data", call -> {
            for (JsonObject plan : all()) {
                for (JsonObject step : steps(plan)) {
                    for (JsonObject task : objects(step.getAsJsonArray("tasks"))) {
                        if (ContentActions.id(task).equals(call.required("task_id"))) {
                            return taskData(call, task);
                        }
                    }
                }
            }
            throw new Actions.ApiError(1, "没有这个任务");
        });
        // A trial plan's map shows without a session (nothing kept); other plans are the user's.
        actions.on("/app/himi", "plan_map", call -> {
            JsonObject plan = plan(call);
            JsonObject state = state(call, plan);
            if (state == null && !(call.user == null && plan.get("trial").getAsBoolean())) {
                throw new Actions.ApiError(1, "还没有领取这个计划");
            }
            JsonArray allSteps = new JsonArray();
            for (int i = 0; i < steps(plan).size(); i++) {
                JsonObject step = steps(plan).get(i);
                JsonArray tasks = new JsonArray();
                for (JsonObject task : objects(step.getAsJsonArray("tasks"))) {
                    tasks.add(ContentActions.merge(task.deepCopy(), obj("status", done(state, task) ? 1 : 0)));
                }
                allSteps.add(obj("id", step.get("id"), "name", step.get("name"), "status", stepStatus(state, plan, i),
                        "time_start_ts", state == null ? 0 : state.get("claimed").getAsLong(),
                        "time_expired_ts", state == null ? 0 : stepEnd(state, plan, i), "tasks", tasks));
            }
            long end = state == null ? 0 : end(state);
            JsonObject detail = obj("time_expired", end == 0 ? 0 : daysLeft(end),
                    "time_expired_ts", end, "user_plan_id", state == null ? 0 : state.get("user_plan_id").getAsInt(),
                    "type", plan.get("limit_type"), "current_step_index", Math.max(0, current(state, plan)),
                    "scene_island", scene(state, plan), "all_steps", allSteps);
            return obj("plan_detail", detail, "plan_extend_cost", plans.get("plan_extend_cost"),
                    "step_extend_cost", obj("total_diamonds", state == null ? 0 : stepCost(state, plan),
                            "diamonds", plans.get("step_extend_diamonds")));
        });
        // A task of the open step done; the step done with its last task, the plan with its last step.
        actions.on("/app/plan", "done_task", call -> {
            JsonObject user = actions.user(call);
            for (JsonObject plan : all()) {
                JsonObject state = state(call, plan);
                if (state == null || !call.required("user_plan_id").equals(state.get("user_plan_id").getAsString())) {
                    continue;
                }
                running(call, plan);
                int index = current(state, plan);
                JsonObject step = steps(plan).get(index);
                JsonObject task = find(objects(step.getAsJsonArray("tasks")), "id", call.required("task_id"));
                if (!step.get("id").getAsString().equals(call.required("step_id")) || stepStatus(state, plan, index) == 2) {
                    throw new Actions.ApiError(1, "这一步现在不能做");
                }
                if (!done(state, task)) {
                    state.getAsJsonArray("done").add(task.get("id"));
                }
                boolean finished = current(state, plan) == -1;
                if (finished) {
                    user.getAsJsonArray("plans").remove(plan.get("id"));
                }
                int next = stepDone(state, step) && !finished ? steps(plan).get(index + 1).get("id").getAsInt() : 0;
                JsonArray tasks = new JsonArray();
                tasks.add(ContentActions.merge(task.deepCopy(), obj("status", 1)));
                return obj("task", tasks, "step", obj("id", step.get("id"), "status", stepStatus(state, plan, index)),
                        "plan", ContentActions.merge(ContentActions.copy(plan, "id", "name", "star_reward", "diamond_reward",
                                "goods_reward"), obj("current_step_id", step.get("id"), "next_step_id", next, "status", finished)));
            }
            throw new Actions.ApiError(1, "没有这个计划");
        });
        // More plan days, at the price data.json gives for that many days.
        actions.on("/app/plan", "extend_plan_time", call -> {
            JsonObject user = actions.user(call);
            JsonObject plan = plan(call);
            JsonObject state = state(call, plan);
            if (state == null || end(state) == 0 || status(state, plan) == 2 || status(state, plan) == 5) {
                throw new Actions.ApiError(1, "这个计划不能延期");
            }
            JsonObject cost = find(objects(plans.getAsJsonArray("plan_extend_cost")), "days", call.required("extend_days"));
            pay(user, cost.get("diamonds").getAsInt());
            state.addProperty("end", Math.max(end(state), now()) + cost.get("days").getAsLong() * DAY);
            return timeLeft(user, end(state));
        });
        // The open step's time, bought again: it ends a step's length from now.
        actions.on("/app/plan", "extend_plan_step_time", call -> {
            JsonObject user = actions.user(call);
            JsonObject plan = plan(call);
            JsonObject state = running(call, plan);
            int index = current(state, plan);
            pay(user, stepCost(state, plan));
            long target = now() + steps(plan).get(index).get("days").getAsLong() * DAY;
            state.addProperty("step_extra", state.get("step_extra").getAsLong() + target - stepEnd(state, plan, index));
            return timeLeft(user, stepEnd(state, plan, index));
        });
    }
}
