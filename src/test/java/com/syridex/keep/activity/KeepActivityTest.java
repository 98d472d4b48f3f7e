/*
 * Robolectric tests that drive the plan map screen end to end against the test server reached
 * through Accounts. Each test signs up, claims a plan over the API and opens the map through the
 * plan list. It then acts on the map's step buttons, purchase dialogs or task list. The helpers
 * keep no state of their own: they read the server by calling API actions directly and read the
 * screen by view ids. tasks() and stepButton() rely on map() having waited for the steps to load,
 * and tests that move the server's date reset it in finally.
 */
package com.syridex.keep.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.HimiApplication;
import com.syridex.core.activity.DubbingActivity;
import com.syridex.core.bean.RawBook;
import com.syridex.core.activity.CommonKeepResultActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;
import com.syridex.keep.R;
import com.syridex.keep.bean.KeepCategoryData;
import com.syridex.keep.bean.KeepClaimResult;
import com.syridex.keep.bean.Plan;
import com.syridex.keep.ui.MagicHimiView;
import com.syridex.keep.ui.StepView;
import com.mellerix.reader.DisneyEpubDisplayActivity;
import com.mellerix.reader.LisbonLabsDisplayActivity;
import com.syridex.net.ApiConfig;
import com.syridex.picbook.activity.BookCompleteActivity;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.net.ApiRequest;
import com.syridex.wordcard.activity.WordCard_LearnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A claimed plan's map: its steps and days left, days and step time bought, a task opened and done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeepActivityTest {

    /** The map's endless animations drawn a frame per vsync, as on a phone (see KeepDetailActivityTest). */
    @Before
    public void framesAtVsync() {
        // While the choreographer is paused, Robolectric runs frame callbacks only as its clock
        // moves by a frame interval, not at once, so endless animations cannot spin the looper
        // forever.
        ShadowChoreographer.setPaused(true);
    }

    /** Claims the plan for the signed-in user; gives its user_plan_id. */
    private static int claim(int planId) {
        // A TYPE_2 request with action receive_plan, parsed into KeepClaimResult through the
        // TypeToken.
        KeepClaimResult claim = Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.HIMI_URL),
                new TypeToken<KeepClaimResult>() {}.getType(), "action", "receive_plan", "plan_id", String.valueOf(planId));
        // The readAlong test passes this id as user_plan_id to done_task, which ties the tasks it
        // marks to this claim.
        return claim.getUser_plan_id();
    }

    /** Main screen, Plans, the age group, the running plan's card: its map, once its steps and the open step's popup show. */
    private static KeepActivity map(String plan, int age) {
        // Host.follow takes the plan list that just started the map and yields the KeepActivity it
        // opened.
        KeepActivity map = Host.follow(mapAsked(plan, age), KeepActivity.class);
        // Step buttons are added to rl_button only after the map data arrives, so an empty group
        // means the map is not loaded yet; the assertion fails if runUntil reports false.
        assertTrue(Host.runUntil(() -> ((ViewGroup) map.findViewById(R.id.rl_button)).getChildCount() > 0, 10000));
        // The StepView tagged "step" is the open step's popup; tasks() finds it by this tag and
        // would throw on null if it had not appeared.
        assertTrue(Host.runUntil(() -> map.findViewById(R.id.rl_bg).findViewWithTag("step") != null, 10000));
        return map;
    }

    /** The plan list that has just asked for the plan's map. */
    private static KeepMainActivity mapAsked(String plan, int age) {
        KeepMainActivity plans = Plans.open(Host.main());
        // The swap control shows the age list; the clicked position is used as the age group, and
        // these tests pass 0 or 2.
        plans.findViewById(R.id.age_selector_swap).performClick();
        ((ListView) plans.findViewById(R.id.age_selector)).performItemClick(null, age, age);
        // The plan card is looked up by name in the first grid of the list.
        Plans.tap(Plans.grid(plans, 0), plan);
        return plans;
    }

    /** The open step's task list, as the map shows it after loading. */
    private static ViewGroup tasks(KeepActivity map) {
        // The cast assumes the map still shows the step popup that map() waited for.
        ViewGroup tasks = ((StepView) map.findViewById(R.id.rl_bg).findViewWithTag("step")).findViewById(R.id.task_list);
        // tap() skips children whose tag is not a Task, so the wait is for more than one child
        // rather than for any child.
        assertTrue(Host.runUntil(() -> tasks.getChildCount() > 1, 10000));
        return tasks;
    }

    /**
     * Scans in child order and clicks the first task whose desc matches exactly; a missing task
     * fails the test with an AssertionError that names it.
     */
    private static void tap(ViewGroup tasks, String desc) {
        for (int i = 0; i < tasks.getChildCount(); i++) {
            if (tasks.getChildAt(i).getTag() instanceof Plan.PlanDetail.Step.Task
                    && desc.equals(((Plan.PlanDetail.Step.Task) tasks.getChildAt(i).getTag()).desc)) {
                tasks.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(desc + " not listed");
    }

    /** The task's status on the server's map of the plan (1 done). */
    private static int serverTask(int planId, int step, int task) {
        // A TYPE_1 plan_map request keyed by plan_id, not the user_plan_id from claim().
        Plan plan = Accounts.call(ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.HIMI_URL), new TypeToken<Plan>() {}.getType(),
                "action", "plan_map", "plan_id", String.valueOf(planId));
        // step and task are zero-based indexes into all_steps and that step's tasks; an index past
        // the end throws and fails the test.
        return plan.plan_detail.all_steps.get(step).tasks.get(task).status;
    }

    private static View stepButton(KeepActivity map, int index) {
        // ViewGroup.getChildAt gives null for an index outside the children, so a missing step
        // shows up as a NullPointerException at the click.
        return ((ViewGroup) map.findViewById(R.id.rl_button)).getChildAt(index);
    }

    private static String daysLeft(KeepActivity map) {
        // tv_time is looked up inside rl_time, because the same id may be used elsewhere in the
        // layout.
        return ((TextView) map.findViewById(R.id.rl_time).findViewById(R.id.tv_time)).getText().toString();
    }

    @Test
    public void mapShowsStepsAndDaysLeftAndBuysDaysWithDiamonds() {
        Accounts.signUp();
        // "First Words" is free: the new member keeps 5 diamonds, and 3 more days cost 2.
        claim(5);
        KeepActivity map = map("First Words", 0);
        // "First Words" has a single step, so the map adds one button.
        assertEquals(1, ((ViewGroup) map.findViewById(R.id.rl_button)).getChildCount());
        assertTrue(Host.runUntil(() -> "剩余3天".equals(daysLeft(map)), 10000));
        map.findViewById(R.id.iv_purchase_keep_time).performClick();
        Dialog days = Host.latestDialog();
        // tv_3 holds the diamond price of the 3-day option.
        assertEquals("2", ((TextView) days.findViewById(R.id.tv_3)).getText().toString());
        days.findViewById(R.id.rl_btn_3_day).performClick();
        assertTrue(Host.runUntil(() -> "剩余6天".equals(daysLeft(map)), 10000));
        // 5 diamonds less the 2-diamond price leaves 3.
        assertEquals(3, Accounts.profile().getDiamonds());

        // 7 more days cost 4: too few, so the member is sent to buy diamonds.
        map.findViewById(R.id.iv_purchase_keep_time).performClick();
        // The 7-day option costs 4, above the 3 left, so no days are bought and the products
        // screen is started instead.
        Host.latestDialog().findViewById(R.id.rl_btn_7_day).performClick();
        assertEquals(ProductsActivity.class.getName(),
                Shadows.shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // After the wait the label and the balance must still read 6 days and 3 diamonds, which
        // shows nothing was charged in the background.
        Host.settle(300);
        assertEquals("剩余6天", daysLeft(map));
        assertEquals(3, Accounts.profile().getDiamonds());
    }

    @Test
    public void expiredStepTimeBoughtWithDiamondsThenRefusedWithTooFew() {
        Accounts.signUp();
        // "Story Time" costs 10 stars; its first step lasts a day.
        claim(2);
        try {
            // With the server's date two days ahead, the one-day first step has run out when the
            // map loads.
            Accounts.server().today = LocalDate.now().plusDays(2);
            KeepActivity map = map("Story Time", 2);
            // "Story Time" has two steps, so two buttons are added.
            assertEquals(2, ((ViewGroup) map.findViewById(R.id.rl_button)).getChildCount());
            stepButton(map, 0).performClick();
            Dialog buy = Host.latestDialog();
            // Extending the expired step costs 3 diamonds, which the 5 a new member holds can
            // cover, since the plan itself was paid in stars.
            assertEquals("3", ((TextView) buy.findViewById(R.id.tv_diamond)).getText().toString());
            buy.findViewById(R.id.rl_btn).performClick();
            // The app's cached profile is awaited first, and then the server's balance is checked
            // too: 5 minus 3 leaves 2.
            assertTrue(Host.runUntil(() -> HimiApplication.selfInfo.getDiamonds() == 2, 10000));
            assertEquals(2, Accounts.profile().getDiamonds());

            // Two days on the step is over again, and its time now costs more diamonds than are left.
            Accounts.server().today = LocalDate.now().plusDays(4);
            // A fresh activity built from the same intent loads the map again under the later
            // date; the first activity would still show the old state.
            KeepActivity again = Robolectric.buildActivity(KeepActivity.class, map.getIntent()).setup().get();
            assertTrue(Host.runUntil(() -> ((ViewGroup) again.findViewById(R.id.rl_button)).getChildCount() > 0, 10000));
            stepButton(again, 0).performClick();
            Host.latestDialog().findViewById(R.id.rl_btn).performClick();
            // The extension now costs more than 2 diamonds, so the purchase is refused with a
            // toast.
            assertTrue(Host.runUntil(() -> "钻石不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Because the refusal happens before any charge, the balance is unchanged.
            assertEquals(2, Accounts.profile().getDiamonds());
        } finally {
            // This reset runs even when an assertion fails, so later tests see today's date on the
            // server.
            Accounts.server().today = LocalDate.now();
        }
    }

    @Test
    public void mapLeftWithinASecondOfItsSceneStartsNoStarsOnTheSceneLeftBehind() {
        Accounts.signUp();
        // "Story Time" opens on the magic castle, whose planets start their stars a second after they are made.
        claim(2);
        // The map is built from the intent the plan list started, through a controller, so that
        // the test can drive its lifecycle directly.
        ActivityController<KeepActivity> controller = Robolectric.buildActivity(KeepActivity.class,
                Shadows.shadowOf(mapAsked("Story Time", 2)).getNextStartedActivity()).setup();
        View root = controller.get().getWindow().getDecorView();
        assertTrue(Host.runUntil(() -> Screen.find(root, v -> v instanceof MagicHimiView) != null, 10000));
        ViewGroup planet = (ViewGroup) Screen.find(root, v -> v instanceof MagicHimiView);
        // The planet's child count before leaving is the baseline; stars would be added to it as
        // children.
        int parts = planet.getChildCount();
        controller.pause().stop().destroy();
        // 1500 ms is past the one-second delay, so any star start still scheduled by the destroyed
        // scene would have run by now.
        Host.settle(1500);
        assertEquals(parts, planet.getChildCount());
    }

    @Test
    public void wordBookChapterTaskComesBackDoneAndItsLastTaskFinishesThePlan() {
        Accounts.signUp();
        claim(5);
        KeepActivity map = map("First Words", 0);
        tap(tasks(map), "Learn Pets");

        WordCard_LearnActivity learn = Host.follow(map, WordCard_LearnActivity.class);
        ViewGroup options = learn.findViewById(com.syridex.wordcard.R.id.ll_options);
        // Two words are learned; each round waits for the options, then clicks the one whose text
        // matches the shown meaning.
        for (int word = 0; word < 2; word++) {
            assertTrue(Host.runUntil(() -> options.getVisibility() == View.VISIBLE, 15000));
            String meaning = ((TextView) learn.findViewById(com.syridex.wordcard.R.id.tv_word_cn)).getText().toString();
            Screen.item(options, meaning).performClick();
            Host.settle(1000);
        }
        View achievement = learn.findViewById(com.syridex.wordcard.R.id.ll_achievement);
        assertTrue(Host.runUntil(() -> achievement.getVisibility() == View.VISIBLE, 10000));
        // btn_keep on the achievement panel reports the chapter and returns to the plan.
        learn.findViewById(com.syridex.wordcard.R.id.btn_keep).performClick();

        // The map closes itself once the plan's last task is done and opens the plan result
        // screen.
        assertTrue(Host.runUntil(map::isFinishing, 10000));
        Host.follow(map, KeepResultActivity.class);
        // The finished-plans list comes from the server, so this checks the completion was
        // recorded there and not only on screen.
        KeepCategoryData finished = Accounts.call(ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.HIMI_URL),
                new TypeToken<KeepCategoryData>() {}.getType(), "action", "user_complete_plan");
        assertEquals("First Words", finished.getPlan_list().get(0).getName());
        // Status 2 is recorded for the finished plan.
        assertEquals(2, finished.getPlan_list().get(0).getStatus());
    }

    @Test
    public void guidedReadingDisneyAndImagePageBookTasksComeBackDone() {
        Accounts.signUp();
        claim(1);
        KeepActivity map = map("Fruit Reader", 0);
        ViewGroup tasks = tasks(map);

        // A guided-reading book read to its end (auto-read turns the pages with their audio).
        tap(tasks, "Read My Fruit");
        BookDetailActivity book = Host.follow(map, BookDetailActivity.class);
        book.findViewById(com.syridex.picbook.R.id.rl_auto_read).performClick();
        // Auto-read turns pages until the book ends and opens the completion screen, so the wait
        // is for that start.
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(book).peekNextStartedActivity() != null, 10000));
        BookCompleteActivity complete = Host.follow(book, BookCompleteActivity.class);
        complete.findViewById(com.syridex.picbook.R.id.next).performClick();
        // Task 0 of step 0 on the server flips to 1 once the completion screen's next is pressed.
        assertTrue(Host.runUntil(() -> serverTask(1, 0, 0) == 1, 10000));

        // A Disney book, downloaded and unzipped first, read to its end.
        tap(tasks, "Read Hello Mickey");
        // Downloading and unzipping come before the reader starts, hence the wait.
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(map).peekNextStartedActivity() != null, 10000));
        DisneyEpubDisplayActivity reader = Host.follow(map, DisneyEpubDisplayActivity.class);
        assertEquals("Hello Mickey", ((TextView) reader.findViewById(com.mellerix.reader.R.id.title)).getText().toString());
        // The reader finishes by itself at the book's end, which is why no page is tapped.
        assertTrue(Host.runUntil(reader::isFinishing, 20000));
        CommonKeepResultActivity done = Host.follow(reader, CommonKeepResultActivity.class);
        done.findViewById(com.syridex.core.R.id.iv_play).performClick();
        assertTrue(Host.runUntil(() -> serverTask(1, 0, 1) == 1, 10000));

        // The first step done, the second opens on the map: an image-page book, its pages turned by their audio.
        assertTrue(Host.runUntil(() -> {
            View first = tasks.getChildAt(0);
            return first != null && first.getTag() instanceof Plan.PlanDetail.Step.Task
                    && "Look at Apple Day".equals(((Plan.PlanDetail.Step.Task) first.getTag()).desc);
        }, 10000));
        tap(tasks, "Look at Apple Day");
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(map).peekNextStartedActivity() != null, 10000));
        LisbonLabsDisplayActivity pages = Host.follow(map, LisbonLabsDisplayActivity.class);
        assertTrue(Host.runUntil(pages::isFinishing, 20000));
        Host.follow(pages, CommonKeepResultActivity.class).findViewById(com.syridex.core.R.id.iv_play).performClick();
        // Task 0 of step 1 marks the second step's first task as done.
        assertTrue(Host.runUntil(() -> serverTask(1, 1, 0) == 1, 10000));
    }

    @Test
    public void readAlongTaskOpensTheDubbingOfItsDownloadedBook() {
        Accounts.signUp();
        int userPlan = claim(1);
        // Marking the first step's two tasks done on the server means the map opens with the
        // read-along task listed.
        for (String task : new String[]{"111", "112"}) {
            Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.PLAN_URL), new TypeToken<Object>() {}.getType(),
                    "action", "done_task", "step_id", "11", "task_id", task, "user_plan_id", String.valueOf(userPlan));
        }
        KeepActivity map = map("Fruit Reader", 0);
        tap(tasks(map), "Read along with Mickey");
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(map).peekNextStartedActivity() != null, 10000));
        Intent dub = Shadows.shadowOf(map).getNextStartedActivity();
        assertEquals(DubbingActivity.class.getName(), dub.getComponent().getClassName());
        // The dubbing screen gets the task id, the parsed book with its quiz items and the
        // unzipped folder.
        assertEquals(122, dub.getIntExtra("task_id", 0));
        assertEquals(2, ((RawBook) dub.getParcelableExtra("rawbook")).quiz_data.size());
        // A page file in the folder shows the book was downloaded and unzipped before the dubbing
        // screen was opened.
        assertTrue(new File(dub.getStringExtra("folder_path"), "OEBPS/p1.xhtml").isFile());

        // Back before the task has passed asks whether to stay, and the screen stays.
        DubbingActivity dubbing = Robolectric.buildActivity(DubbingActivity.class, dub).setup().get();
        // Back is pressed before the task has passed, so a stay dialog is shown and the screen
        // does not finish.
        dubbing.onBackPressed();
        assertFalse(dubbing.isFinishing());
        assertTrue(Host.latestDialog().isShowing());
    }
}
