/*
 * Drives the app's notice, reminder, article, follow-up and instruction screens under Robolectric
 * against the test server, and checks what they list, count, open and send. Each test starts
 * screens, then reads list rows through the adapter, clicks rows or views and inspects the Intent
 * each click started, or waits for a toast. The @Before method logs in and records every media
 * source the shadow player is handed, so playing() can check the most recent one. Several tests
 * change server state along the way: they toggle collections, submit a questionnaire, or stop and
 * restart the server. Their assertions therefore depend on the order of steps within each test.
 */
package com.oblania.speedDocUserApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.speedDocUserApp.activity.AppointmentRemindersActivity;
import com.oblania.speedDocUserApp.activity.BookingDetailsActivity;
import com.oblania.speedDocUserApp.activity.DoctorNoticeActivity;
import com.oblania.speedDocUserApp.activity.FollowUpMessageActivity;
import com.oblania.speedDocUserApp.activity.FollowUpQuestionnaireActivity;
import com.oblania.speedDocUserApp.activity.LatestNewsListActivity;
import com.oblania.speedDocUserApp.activity.MainActivity;
import com.oblania.speedDocUserApp.activity.MineFollowUpActivity;
import com.oblania.speedDocUserApp.activity.OperatingInstructionsActivity;
import com.oblania.speedDocUserApp.activity.OtherMesageActivity;
import com.oblania.speedDocUserApp.activity.PaymentReminderActivity;
import com.oblania.speedDocUserApp.activity.ReferralDetailsActivity;
import com.oblania.speedDocUserApp.activity.SetActivity;
import com.oblania.speedDocUserApp.activity.WzCollectionActivity;
import com.oblania.speedDocUserApp.activity.WzDetailsActivity;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.widget.ItemView;
import com.oblania.speedDocUserApp.widget.TextSwitcherView;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 25-35, 37 and 55: news, notices, reminders, articles, follow-ups and operating instructions. */
public class NoticeJobsTest extends AppTest {

    /**
     * Every DataSource the shadow media player was asked about, in call order. JUnit builds a new
     * test instance for each test, so the list starts empty per test, and playing() reads only its
     * last entry.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void loginAndPlayer() {
        // Runs before the player hook so that every screen a test starts already has a logged-in
        // user.
        loggedIn();
        // Robolectric's shadow player needs media info for each source it is given. This provider
        // records the source and answers with a 1000 ms duration and no preparation delay, so play
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The text of one view in each data row of a list (headers and footers left out). */
    private static List<String> rows(ListView list, int textId) {
        // Collects one string per data row. The loop skips headers at the front and footers at the
        // end: with 1 header, 10 rows and 1 footer the count is 12 and i runs from 1 to 10.
        List<String> texts = new ArrayList<>();
        // Passing null as the convert view asks the adapter for a new row view, so reading texts
        // never reuses the list's own on-screen rows.
        Adapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++)
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Waits for a list's first rows and gives their texts. */
    private static List<String> loaded(ListView list, int textId) {
        // The condition holds only once the adapter counts at least one row beyond headers and
        // footers, so a list that loads empty never satisfies this wait.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return rows(list, textId);
    }

    private static Intent clickRow(Activity activity, ListView list, int index) {
        // The index counts data rows only, while performItemClick positions include headers, so
        // the header count is added: with one header, index 5 becomes position 6.
        int position = index + list.getHeaderViewsCount();
        // The id argument is always 0, so a click listener can only tell the rows apart by
        // position or by the row's data.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Gives the Intent the activity started in answer to the click, so callers can check its
        // target class and extras.
        return startedBy(activity);
    }

    private static XListView list(Activity activity) {
        // Every screen handed to this helper uses the same view id for its list.
        return activity.findViewById(R.id.XlistView);
    }

    /** A pull down from the top of the list, far enough to refresh it. */
    private static void pull(XListView list) {
        // Each pair is {action, y}: down at y 0, move to y 300, up at y 300, always at x 10 with
        // down and event times 0. This is a 300-pixel drag from the top.
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
    }

    private static void search(Activity activity, String text) {
        EditText box = activity.findViewById(R.id.search_content);
        // The text is set before the editor action, so the search listener reads the new query.
        box.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH invokes the field's editor action listener
        // as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String badge(Activity activity, int row) {
        // Each box in the notice centre is an ItemView whose right-hand text shows that box's
        // unread count.
        View text = ((ItemView) activity.findViewById(row)).findViewById(R.id.item_view_right_text);
        // A hidden badge reads as the empty string, which the tests use to mean "no unread notices
        // in this box".
        return text.getVisibility() == View.VISIBLE ? ((TextView) text).getText().toString() : "";
    }

    private static Intent notice(int id) {
        // Builds the extras a notice detail screen is opened with. intentType 63 is the same value
        // the lists put on the notice intents they start, as the guidance and follow-up tests
        // assert.
        return new Intent().putExtra("intentId", id).putExtra("intentType", 63);
    }

    /** Whether the play button's animation runs for the server's file, the last one the player was given. */
    private boolean playing(View play, String file) {
        // Waits for the play button's background animation to run. The cast needs that background
        // to be an AnimationDrawable.
        waitFor(() -> ((AnimationDrawable) play.getBackground()).isRunning());
        // Compares the newest recorded source with the speeddoc.server property plus "files/" plus
        // the file name. If nothing was recorded, get(-1) throws IndexOutOfBoundsException instead
        // of returning false.
        return played.get(played.size() - 1).equals(DataSource.toDataSource(System.getProperty("speeddoc.server") + "files/" + file));
    }

    private static String target(Intent intent) {
        // getComponent() is set for the explicit intents these screens start, so its class name
        // identifies the target screen.
        return intent.getComponent().getClassName();
    }

    // ---------------------------------------------------------------- one test per job

    /** Job 25: the ticker scrolls the three newest notices, marks unread ones and opens each notice. */
    @Test
    public void homeTickerShowsTheNewestNoticesAndOpensThem() {
        // MainActivity's find-doctor view holds the ticker and the two unread dots this test
        // reads.
        MainActivity main = start(MainActivity.class);
        TextSwitcherView ticker = view(main, R.id.fragment_find_doctor_scroll);
        // The ticker's first view is empty until the notices arrive, so its text is read only
        // after this wait.
        waitFor(() -> ((TextView) ticker.getCurrentView()).getText().length() > 0);
        // The first title shown is the newest notice.
        assertEquals("停诊通知", ((TextView) ticker.getCurrentView()).getText().toString());
        View newsDot = main.findViewById(R.id.fragment_find_latest_news_read_status);
        View noticeDot = main.findViewById(R.id.find_doctor_fragment_doctor_notice_read_status);
        // Only the notice dot is waited for; the news dot is expected to be visible by then as
        // well.
        waitFor(() -> noticeDot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, newsDot.getVisibility());

        ticker.performClick();
        // The first notice opens booking details, carrying that booking's id as intentId.
        Intent booking = started();
        assertEquals(BookingDetailsActivity.class.getName(), target(booking));
        assertEquals(107, booking.getIntExtra("intentId", 0));

        // the third title is a follow-up reminder: it opens that notice, by the notice's id
        idleFor(6500);
        // The idle period before this click must have moved the ticker on to its third title,
        // which the click below expects to open.
        ticker.performClick();
        Intent reminder = started();
        assertEquals(WzDetailsActivity.class.getName(), target(reminder));
        // Starting the detail screen with the captured intent checks that the id it carries really
        // loads the reminder text.
        WzDetailsActivity details = start(WzDetailsActivity.class, reminder);
        TextView title = details.findViewById(R.id.activity_wz_details_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("高血压患者的复诊提醒", title.getText().toString());

        // Opening the news list hides the news dot straight away; the check below does not wait.
        main.findViewById(R.id.fragment_find_latest_news_list).performClick();
        assertEquals(LatestNewsListActivity.class.getName(), target(started()));
        assertEquals(View.GONE, newsDot.getVisibility());
    }

    /** Job 26: the news list shows each notice's doctor and kind and opens it where it belongs. */
    @Test
    public void newsListShowsTheNoticesAndOpensThem() {
        LatestNewsListActivity news = start(LatestNewsListActivity.class);
        XListView list = news.findViewById(R.id.activity_latest_news_list);
        // The first page holds ten notices in the server's order, each row showing the notice kind
        // in its content view.
        assertEquals(Arrays.asList("停诊通知", "预约提醒", "随访提醒", "随访表", "缴费成功", "就诊提醒", "报到失败", "随访表",
                "就诊提醒", "预约提醒"), loaded(list, R.id.item_latest_news_content));
        // The title view of each row holds the doctor's name, not the notice kind.
        assertEquals("王建国", rows(list, R.id.item_latest_news_title).get(0));

        // Rows open different screens by kind: row 5 opens a referral and row 3 a questionnaire,
        // each with its notice id. Row 4 opens payment reminders, whose extras are not checked.
        Intent referral = clickRow(news, list, 5);
        assertEquals(ReferralDetailsActivity.class.getName(), target(referral));
        assertEquals(603, referral.getIntExtra("intentId", 0));
        Intent questionnaire = clickRow(news, list, 3);
        assertEquals(FollowUpQuestionnaireActivity.class.getName(), target(questionnaire));
        assertEquals(605, questionnaire.getIntExtra("intentId", 0));
        assertEquals(PaymentReminderActivity.class.getName(), target(clickRow(news, list, 4)));
    }

    /** Job 27: the notice centre shows the unread count of each box and opens the boxes. */
    @Test
    public void noticeCentreShowsTheUnreadCounts() {
        DoctorNoticeActivity centre = start(DoctorNoticeActivity.class);
        // Waits on one badge only; the other badges are then read directly.
        waitFor(() -> !badge(centre, R.id.activity_doctor_notice_appointment_reminders).isEmpty());
        assertEquals("3", badge(centre, R.id.activity_doctor_notice_appointment_reminders));
        assertEquals("1", badge(centre, R.id.activity_doctor_notice_visit_reminders));
        assertEquals("1", badge(centre, R.id.activity_doctor_notice_before_the_diagnosis_preoperative_reminder));
        assertEquals("2", badge(centre, R.id.activity_doctor_notice_follow_up_messages));
        // An empty string means the payment box's badge is hidden, so it has nothing unread.
        assertEquals("", badge(centre, R.id.activity_doctor_notice_payment_reminder));

        // Visit reminders use the same screen class as appointment reminders. The two are told
        // apart only by intentType: 26 here, and 25 in the appointment test.
        centre.findViewById(R.id.activity_doctor_notice_visit_reminders).performClick();
        Intent visits = startedBy(centre);
        assertEquals(AppointmentRemindersActivity.class.getName(), target(visits));
        assertEquals(26, visits.getIntExtra("intentType", 0));
        centre.findViewById(R.id.activity_doctor_notice_other_new).performClick();
        assertEquals(OtherMesageActivity.class.getName(), target(startedBy(centre)));
        // The inspection box starts no screen; it only shows a tip as a toast.
        centre.findViewById(R.id.activity_doctor_notice_inspection_inspection_information).performClick();
        assertEquals(centre.getString(R.string.inspection_information_tips), toast());
    }

    /** Job 28: appointment reminders list the successful and failed bookings and open one. */
    @Test
    public void appointmentRemindersListBookingsByOutcome() {
        // With intentType 25 the screen lists both successful and failed bookings until a tab
        // narrows the list.
        AppointmentRemindersActivity reminders = start(AppointmentRemindersActivity.class, new Intent().putExtra("intentType", 25));
        XListView list = list(reminders);
        assertEquals(Arrays.asList("王建国", "李芳"), loaded(list, R.id.doctor_item_name));

        // The failed tab reloads the list down to the single failed booking; the wait below
        // expects exactly one row.
        reminders.findViewById(R.id.activity_appointment_reminders_failed).performClick();
        waitFor(() -> rows(list, R.id.doctor_item_name).size() == 1);
        assertEquals("李芳", rows(list, R.id.doctor_item_name).get(0));
        Intent details = clickRow(reminders, list, 0);
        assertEquals(BookingDetailsActivity.class.getName(), target(details));
        assertEquals(106, details.getIntExtra("intentId", 0));
        // The booking outcome travels as the string "false", not as a boolean extra.
        assertEquals("false", details.getStringExtra("bookingDetailsStatus"));
    }

    /** Job 29: visit reminders open the referral with its text, remark and voice. */
    @Test
    public void visitRemindersOpenTheReferralDetails() {
        // With intentType 26 the same activity lists referrals instead, and it hides its outcome
        // tabs.
        AppointmentRemindersActivity reminders = start(AppointmentRemindersActivity.class, new Intent().putExtra("intentType", 26));
        XListView list = list(reminders);
        assertEquals(Arrays.asList("张伟", "陈静"), loaded(list, R.id.doctor_item_name));
        assertEquals(View.GONE, reminders.findViewById(R.id.activity_appointment_reminders_rg).getVisibility());

        // The row click's intent is used to start the referral screen, so the id the row passes is
        // what loads these details.
        ReferralDetailsActivity details = start(ReferralDetailsActivity.class, clickRow(reminders, list, 0));
        TextView remark = details.findViewById(R.id.activity_referral_details_remark_content);
        // The remark arrives from the server, so the screen is read only after it appears. The
        // content text is then expected to be filled in too.
        waitFor(() -> remark.getText().length() > 0);
        assertEquals("请携带既往影像资料。", remark.getText().toString());
        String content = ((TextView) details.findViewById(R.id.activity_referral_details_content)).getText().toString();
        assertTrue(content.startsWith("您已被转诊至北京大学第一医院骨科张伟医生"));
        View play = details.findViewById(R.id.activity_referral_details_play);
        // Clicking play should start the animation and hand the player the referral's voice file
        // from the server.
        play.performClick();
        assertTrue(playing(play, "voice.amr"));
    }

    /** Job 30: pre-op, post-op and recovery guidance lists, searched and opened. */
    @Test
    public void guidanceNoticesAreListedSearchedAndOpened() {
        // the inspection screen has no list: a pull there does not refresh one
        pull(list(start(WzCollectionActivity.class, new Intent().putExtra("intentType", 32))));
        // With intentType 27 this activity lists pre-operative guidance; 30 below gives a
        // different list from the same class.
        WzCollectionActivity front = start(WzCollectionActivity.class, new Intent().putExtra("intentType", 27));
        XListView list = list(front);
        assertEquals(Arrays.asList("胃镜检查前的注意事项", "心脏介入手术前的准备"), loaded(list, R.id.item_wz_collection_title));
        // The search keeps only the titles containing the query, one of the two here.
        search(front, "介入");
        waitFor(() -> rows(list, R.id.item_wz_collection_title).size() == 1);
        Intent open = clickRow(front, list, 0);
        assertEquals(WzDetailsActivity.class.getName(), target(open));
        // Guidance rows open the notice with its id and the same intentType 63 that notice()
        // builds.
        assertEquals(611, open.getIntExtra("intentId", 0));
        assertEquals(63, open.getIntExtra("intentType", 0));

        WzCollectionActivity recovery = start(WzCollectionActivity.class, new Intent().putExtra("intentType", 30));
        assertEquals(Arrays.asList("膝关节置换术后的康复训练", "产后康复指南"), loaded(list(recovery), R.id.item_wz_collection_title));
    }

    /** Job 31: other messages are listed and searched. */
    @Test
    public void otherMessagesAreListedAndSearched() {
        // Other messages reuse the news row layout, so their rows are read with the news list view
        // ids.
        OtherMesageActivity other = start(OtherMesageActivity.class, new Intent().putExtra("intentType", 31));
        XListView list = list(other);
        assertEquals(Arrays.asList("门诊时间调整通知", "节假日门诊安排"), loaded(list, R.id.item_latest_news_content));
        // After the search the one remaining row's title holds its doctor.
        search(other, "节假日");
        waitFor(() -> rows(list, R.id.item_latest_news_content).size() == 1);
        assertEquals("刘洋", rows(list, R.id.item_latest_news_title).get(0));
    }

    /** Job 32: follow-up messages by tab, and my follow-ups, open the questionnaire or the reminder. */
    @Test
    public void followUpMessagesAndMyFollowUpsOpenTheirNotices() {
        FollowUpMessageActivity messages = start(FollowUpMessageActivity.class);
        XListView list = list(messages);
        // The all-messages tab shows the three follow-up notices.
        assertEquals(Arrays.asList("随访提醒", "随访表", "随访表"), loaded(list, R.id.item_view_left_text));
        // The questionnaire tab narrows the list to the two questionnaires.
        messages.findViewById(R.id.activity_follow_up_message_questionnaire).performClick();
        waitFor(() -> rows(list, R.id.item_view_left_text).size() == 2);
        // The first questionnaire row opens the same notice id, 605, that the news list's
        // questionnaire row opened.
        Intent questionnaire = clickRow(messages, list, 0);
        assertEquals(FollowUpQuestionnaireActivity.class.getName(), target(questionnaire));
        assertEquals(605, questionnaire.getIntExtra("intentId", 0));

        MineFollowUpActivity mine = start(MineFollowUpActivity.class);
        // My follow-ups list the same three notices in a different row layout.
        assertEquals(Arrays.asList("随访提醒", "随访表", "随访表"), loaded(list(mine), R.id.item_mine_follow_up_title));
        // A reminder row here opens the article screen with id 607 and intentType 63, not the
        // questionnaire screen.
        Intent reminder = clickRow(mine, list(mine), 0);
        assertEquals(WzDetailsActivity.class.getName(), target(reminder));
        assertEquals(607, reminder.getIntExtra("intentId", 0));
        assertEquals(63, reminder.getIntExtra("intentType", 0));
    }

    /** Job 33: a notice's article is shown, its audio plays, and collecting toggles the favourite. */
    @Test
    public void readANoticePlayItsAudioAndCollectIt() {
        // notice(610) opens the article through the same extras a list row would pass.
        WzDetailsActivity details = start(WzDetailsActivity.class, notice(610));
        TextView title = details.findViewById(R.id.activity_wz_details_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("胃镜检查前的注意事项", title.getText().toString());
        assertEquals("李芳", ((TextView) details.findViewById(R.id.activity_wz_details_author)).getText().toString());
        TextView collect = details.findViewById(R.id.head_view_right_text);
        // The header's right text shows the collection state, and this article starts out
        // collected.
        assertEquals("已收藏", collect.getText().toString());
        View play = details.findViewById(R.id.activity_wz_details_play);
        play.performClick();
        assertTrue(playing(play, "voice.amr"));

        // The first click cancels the collection. The label is checked only after the success
        // toast, because the change goes through the server.
        collect.performClick();
        waitFor(() -> details.getString(R.string.cancel_collection_success).equals(toast()));
        assertEquals("收藏", collect.getText().toString());
        // A fresh collections list no longer includes the article, which shows that the change was
        // kept on the server.
        WzCollectionActivity collected = start(WzCollectionActivity.class, new Intent().putExtra("intentType", 29));
        assertFalse(loaded(list(collected), R.id.item_wz_collection_title).contains("胃镜检查前的注意事项"));

        // A second click collects the article again, so the favourite state ends as it began.
        collect.performClick();
        waitFor(() -> details.getString(R.string.collection_success).equals(toast()));
        assertEquals("已收藏", collect.getText().toString());
    }

    /** Job 34: my collected articles, searched, open as articles. */
    @Test
    public void collectedArticlesAreListedSearchedAndOpened() {
        // intentType 29 lists the user's collected articles.
        WzCollectionActivity collected = start(WzCollectionActivity.class, new Intent().putExtra("intentType", 29));
        XListView list = list(collected);
        assertEquals(Arrays.asList("胃镜检查前的注意事项", "膝关节置换术后的康复训练", "骨折术后的护理要点"),
                loaded(list, R.id.item_wz_collection_title));
        search(collected, "康复");
        waitFor(() -> rows(list, R.id.item_wz_collection_title).size() == 1);
        Intent open = clickRow(collected, list, 0);
        // Collected rows open with intentType 11, not the 63 that notice rows carry.
        assertEquals(11, open.getIntExtra("intentType", 0));
        WzDetailsActivity article = start(WzDetailsActivity.class, open);
        TextView title = article.findViewById(R.id.activity_wz_details_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("膝关节置换术后的康复训练", title.getText().toString());
        // Opened from the collection, the article shows its collected state.
        assertEquals("已收藏", ((TextView) article.findViewById(R.id.head_view_right_text)).getText().toString());
    }

    /**
     * Fills all four answer fields before clicking the header's right text to submit, so the check
     * at submit time sees every field.
     */
    private static void answer(Activity questionnaire, String sleep, String diet, String illness, String medicine) {
        ((EditText) questionnaire.findViewById(R.id.activity_follow_up_questionnaire_sleep_content)).setText(sleep);
        ((EditText) questionnaire.findViewById(R.id.activity_follow_up_questionnaire_diet_content)).setText(diet);
        ((EditText) questionnaire.findViewById(R.id.activity_follow_up_questionnaire_the_illness_content)).setText(illness);
        ((EditText) questionnaire.findViewById(R.id.activity_follow_up_questionnaire_medication_content)).setText(medicine);
        questionnaire.findViewById(R.id.head_view_right_text).performClick();
    }

    /** Job 35: a questionnaire shows its header from the server and is submitted and kept. */
    @Test
    public void aQuestionnaireIsFilledInAndSubmitted() {
        Intent open = new Intent().putExtra("intentId", 605);
        // intentId 605 names the questionnaire notice, and its header rows are filled from the
        // server.
        FollowUpQuestionnaireActivity questionnaire = start(FollowUpQuestionnaireActivity.class, open);
        ItemView name = questionnaire.findViewById(R.id.activity_follow_up_questionnaire_name);
        // Waits on the name row; department and diagnosis are then expected to be set already.
        waitFor(() -> "心内科术后随访表".equals(name.getRightText()));
        assertEquals("心血管内科", ((ItemView) questionnaire.findViewById(R.id.activity_follow_up_questionnaire_department)).getRightText());
        assertEquals("冠心病 PCI 术后", ((ItemView) questionnaire.findViewById(R.id.activity_follow_up_questionnaire_diagnosis)).getRightText());

        // A complete submission shows a success toast and finishes the activity.
        answer(questionnaire, "睡眠尚可", "清淡饮食", "偶有胸闷", "按时服药");
        waitFor(questionnaire::isFinishing);
        assertEquals(questionnaire.getString(R.string.submit_success), toast());

        // the server keeps it: a second submission is refused
        FollowUpQuestionnaireActivity again = start(FollowUpQuestionnaireActivity.class, open);
        // The server already holds this questionnaire, so it refuses the second submission with
        // its own message. The screen stays open.
        answer(again, "睡眠尚可", "清淡饮食", "偶有胸闷", "按时服药");
        waitFor(() -> "该随访表已提交".equals(toast()));
        assertFalse(again.isFinishing());
    }

    /** Job 37: payment reminders list the paid and the refunded orders. */
    @Test
    public void paymentRemindersListPaidAndReturnedOrders() {
        DoctorNoticeActivity centre = start(DoctorNoticeActivity.class);
        // The payment box's click intent is used below to start the payment screen, so its extras
        // drive what loads.
        centre.findViewById(R.id.activity_doctor_notice_payment_reminder).performClick();
        PaymentReminderActivity payments = start(PaymentReminderActivity.class, startedBy(centre));
        XListView list = list(payments);
        List<String> contents = loaded(list, R.id.item_payment_reminder_content);
        // All seven payment notices fit on the first page.
        assertEquals(7, contents.size());
        assertEquals("您已成功支付50元", contents.get(0));
        // A failed payment shows a text from the app's resources rather than an amount, together
        // with a failed status.
        assertEquals(payments.getString(R.string.payment_failed), contents.get(2));
        assertEquals("失败", rows(list, R.id.item_payment_reminder_status).get(2));
    }

    /** Job 55: operating instructions for patients, expanded and played. */
    @Test
    public void operatingInstructionsExpandAndPlay() {
        SetActivity settings = start(SetActivity.class);
        settings.findViewById(R.id.activity_set_operating_instructions).performClick();
        // Instructions are reached from the settings screen, and the screen is started with the
        // intent that click produced.
        OperatingInstructionsActivity instructions = start(OperatingInstructionsActivity.class, startedBy(settings));
        // This screen uses a plain ListView; with no headers or footers, loaded() reads every row.
        ListView list = instructions.findViewById(R.id.listView);
        assertEquals(Arrays.asList("如何预约医生", "如何上传病例", "如何缴费"), loaded(list, R.id.activity_operating_instructions_title));

        // The row is a new, detached view from the adapter, and the expand and play checks run on
        // that same view.
        View row = list.getAdapter().getView(0, null, list);
        View content = row.findViewById(R.id.activity_operating_instructions_content_linear);
        assertEquals(View.GONE, content.getVisibility());
        // Clicking the row's header expands its content, which starts out GONE.
        row.findViewById(R.id.activity_operating_instructions).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        View play = row.findViewById(R.id.activity_operating_instructions_play);
        play.performClick();
        // Playing the instruction animates the button and hands the player the server's voice
        // file.
        assertTrue(playing(play, "voice.amr"));
    }

    // ---------------------------------------------------------------- rules and error paths

    /** Reading a notice takes it off the unread counts; a centre left with every box seen hides the home dot. */
    @Test
    public void readNoticesAreNoLongerCountedAsUnread() {
        MainActivity main = start(MainActivity.class);
        View noticeDot = main.findViewById(R.id.find_doctor_fragment_doctor_notice_read_status);
        // The home notice dot must be visible before any notice is read.
        waitFor(() -> noticeDot.getVisibility() == View.VISIBLE);

        // Opening a referral, a pre-op article and a questionnaire marks each notice read on the
        // server.
        ReferralDetailsActivity visit = start(ReferralDetailsActivity.class, new Intent().putExtra("intentId", 603));
        WzDetailsActivity front = start(WzDetailsActivity.class, notice(610));
        FollowUpQuestionnaireActivity table = start(FollowUpQuestionnaireActivity.class, new Intent().putExtra("intentId", 605));
        // All three screens must have loaded their notice before the counts are read again, or a
        // read might not be recorded yet.
        waitFor(() -> ((TextView) visit.findViewById(R.id.activity_referral_details_remark_content)).getText().length() > 0
                && ((TextView) front.findViewById(R.id.activity_wz_details_title)).getText().length() > 0
                && "心内科术后随访表".equals(((ItemView) table.findViewById(R.id.activity_follow_up_questionnaire_name)).getRightText()));

        // The centre is built through a controller so the test can later take it through pause,
        // stop and destroy.
        ActivityController<DoctorNoticeActivity> again = Robolectric.buildActivity(DoctorNoticeActivity.class).setup();
        DoctorNoticeActivity seen = again.get();
        // Waits on the appointment badge, which is still counting, before reading the others.
        waitFor(() -> !badge(seen, R.id.activity_doctor_notice_appointment_reminders).isEmpty());
        // The visit and pre-op boxes are emptied. Follow-up messages drop from 2 to 1, the
        // questionnaire having been read.
        assertEquals("", badge(seen, R.id.activity_doctor_notice_visit_reminders));
        assertEquals("", badge(seen, R.id.activity_doctor_notice_before_the_diagnosis_preoperative_reminder));
        assertEquals("1", badge(seen, R.id.activity_doctor_notice_follow_up_messages));
        assertEquals("1", badge(seen, R.id.activity_doctor_notice_after_diagnosis_postoperative_reminder));

        // the boxes still counting are opened, so leaving the centre clears the home dot
        for (int row : new int[] {R.id.activity_doctor_notice_appointment_reminders, R.id.activity_doctor_notice_after_diagnosis_postoperative_reminder,
                R.id.activity_doctor_notice_recovery_reminder, R.id.activity_doctor_notice_other_new, R.id.activity_doctor_notice_follow_up_messages})
            seen.findViewById(row).performClick();
        // Leaving the centre after opening its remaining boxes hides the home dot; the check below
        // does not wait for it.
        again.pause().stop().destroy();
        assertEquals(View.GONE, noticeDot.getVisibility());
    }

    /** Lists come ten rows a page; the footer loads the next page until the last. */
    @Test
    public void theNewsListLoadsTheNextPageUntilTheLast() {
        LatestNewsListActivity news = start(LatestNewsListActivity.class);
        XListView list = news.findViewById(R.id.activity_latest_news_list);
        // The first page holds exactly ten rows.
        assertEquals(10, loaded(list, R.id.item_latest_news_content).size());
        // The footer is the adapter's last item, and the same footer view is clicked both times.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // The second page adds one row, for eleven in all.
        waitFor(() -> rows(list, R.id.item_latest_news_content).size() == 11);
        assertEquals("王建国", rows(list, R.id.item_latest_news_title).get(10));
        footer.performClick();
        // Another load past the last page only toasts, and the row count stays 11.
        waitFor(() -> news.getString(R.string.last_page).equals(toast()));
        assertEquals(11, rows(list, R.id.item_latest_news_content).size());
    }

    /** A search that matches nothing empties the list and says so; a failed or refused refresh can be pulled again. */
    @Test
    public void searchesWithoutMatchesAndFailedRefreshes() throws Exception {
        // intentType 28 lists post-operative guidance, with two rows.
        WzCollectionActivity back = start(WzCollectionActivity.class, new Intent().putExtra("intentType", 28));
        XListView list = list(back);
        assertEquals(2, loaded(list, R.id.item_wz_collection_title).size());
        search(back, "没有这篇");
        // A search matching nothing shows the no-data toast.
        waitFor(() -> back.getString(R.string.no_date).equals(toast()));

        // collections: one taken away on the first server, then the server is down for a refresh
        WzDetailsActivity details = start(WzDetailsActivity.class, notice(610));
        // The article title must load before the header label is clicked, so the click toggles its
        // known collected state.
        waitFor(() -> ((TextView) details.findViewById(R.id.activity_wz_details_title)).getText().length() > 0);
        details.findViewById(R.id.head_view_right_text).performClick();
        waitFor(() -> details.getString(R.string.cancel_collection_success).equals(toast()));
        WzCollectionActivity collected = start(WzCollectionActivity.class, new Intent().putExtra("intentType", 29));
        XListView collections = list(collected);
        // With one collection taken away, two are left.
        assertEquals(2, loaded(collections, R.id.item_wz_collection_title).size());
        // With the server stopped, a refresh shows the network error toast instead of new rows.
        server.stop();
        collected.onRefresh();
        waitFor(() -> collected.getString(R.string.error_please_check_network).equals(toast()));
        // back up from its seed, with all three collections: the next pull shows them
        serverBack();
        // The restarted server has all three collections again, so one more refresh shows three
        // rows.
        collected.onRefresh();
        waitFor(() -> rows(collections, R.id.item_wz_collection_title).size() == 3);

        // a pull the server refuses (the login has run out) can be pulled again too
        SharedPrefs.put("userToken", "x");
        // The bad token makes the server refuse the first load, shown as an expired-login toast.
        OtherMesageActivity other = start(OtherMesageActivity.class, new Intent().putExtra("intentType", 31));
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        for (int i = 0; i < 2; i++) {
            // The toast is cleared each round so the wait only matches a toast from this pull, not
            // the previous one.
            ShadowToast.reset();
            // The second pull shows that a refused pull does not block the next one.
            pull(list(other));
            waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        }
    }

    /** A load-more that failed asks for the same page again; a list back in front reloads from its first page. */
    @Test
    public void failedPagesAreAskedAgainAndReloadsStartAtTheFirst() throws Exception {
        LatestNewsListActivity news = start(LatestNewsListActivity.class);
        XListView list = news.findViewById(R.id.activity_latest_news_list);
        // The first page is in, so the footer will ask for page two.
        assertEquals(10, loaded(list, R.id.item_latest_news_content).size());
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The page-two request fails with the server stopped, giving the network error toast.
        server.stop();
        footer.performClick();
        waitFor(() -> news.getString(R.string.error_please_check_network).equals(toast()));
        serverBack();
        // The same footer click after the restart asks for page two again and adds the eleventh
        // row, so no page was skipped.
        footer.performClick();
        waitFor(() -> rows(list, R.id.item_latest_news_content).size() == 11);

        // my collections after a load-more: an article collected meanwhile is among them on return
        ActivityController<WzCollectionActivity> screen = Robolectric.buildActivity(WzCollectionActivity.class,
                new Intent().putExtra("intentType", 29)).setup();
        // Three collections are on the first page here.
        XListView collections = list(screen.get());
        assertEquals(3, loaded(collections, R.id.item_wz_collection_title).size());
        // Calling onLoadMore directly finds no further page. The toast text is taken from another
        // screen's resources, which are the same.
        screen.get().onLoadMore();
        waitFor(() -> news.getString(R.string.last_page).equals(toast()));
        // Pausing the screen lets a collection change on the server while it is in the background.
        screen.pause();
        WzDetailsActivity details = start(WzDetailsActivity.class, notice(611));
        waitFor(() -> ((TextView) details.findViewById(R.id.activity_wz_details_title)).getText().length() > 0);
        details.findViewById(R.id.head_view_right_text).performClick();
        waitFor(() -> details.getString(R.string.collection_success).equals(toast()));
        // On resume the list reloads from its first page, so the article collected meanwhile
        // brings it to four rows.
        screen.resume();
        waitFor(() -> rows(collections, R.id.item_wz_collection_title).size() == 4);
    }

    /** A questionnaire without a notice has no diagnosis to show; it, or one with an empty answer, is not sent. */
    @Test
    public void anIncompleteQuestionnaireIsNotSent() {
        // Started without an intentId, the questionnaire reports that it does not exist.
        FollowUpQuestionnaireActivity lost = start(FollowUpQuestionnaireActivity.class);
        waitFor(() -> "随访表不存在".equals(toast()));
        // Clicking the empty diagnosis row and then submitting gives an error toast right away,
        // with no wait, and nothing is sent.
        lost.findViewById(R.id.activity_follow_up_questionnaire_diagnosis).performClick();
        answer(lost, "睡眠尚可", "清淡饮食", "偶有胸闷", "按时服药");
        assertEquals("通知错误", toast());

        FollowUpQuestionnaireActivity questionnaire = start(FollowUpQuestionnaireActivity.class, new Intent().putExtra("intentId", 605));
        // A diet answer of a single space counts as empty.
        answer(questionnaire, "睡眠尚可", " ", "偶有胸闷", "按时服药");
        assertEquals("请输入饮食情况", toast());
        // An empty medication answer is refused in the same way.
        answer(questionnaire, "睡眠尚可", "清淡饮食", "偶有胸闷", "");
        assertEquals("请输入用药情况", toast());
        // The activity has not finished after the refused submissions.
        assertFalse(questionnaire.isFinishing());
        // nothing was kept: the whole questionnaire still goes through
        answer(questionnaire, "睡眠尚可", "清淡饮食", "偶有胸闷", "按时服药");
        // The full set of answers now submits and finishes the activity.
        waitFor(questionnaire::isFinishing);
    }
}
