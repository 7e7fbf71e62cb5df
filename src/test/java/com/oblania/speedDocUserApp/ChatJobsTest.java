/*
 * Runs the app's chat flows under Robolectric against the AppTest setup, with the tests playing
 * the doctor's or the service's side by delivering RongIM messages and commands into the app. Each
 * test logs in first, may move the shared clock into a booking's hour, and then follows the
 * screens the app itself starts by taking intents from nextStarted() or started() in the order
 * they were started. The helpers read back what the app did from RongIM.messages(), such as
 * commands, exit notices and texts sent, and read what a screen shows from its list adapters.
 * home() must come after a login, because the splash screen needs the saved chat token to connect.
 */
package com.oblania.speedDocUserApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblania.speedDocUserApp.activity.ConversationActivity;
import com.oblania.speedDocUserApp.activity.ConversationListActivity;
import com.oblania.speedDocUserApp.activity.CustomerServiceActivity;
import com.oblania.speedDocUserApp.activity.DialogActivity;
import com.oblania.speedDocUserApp.activity.MainActivity;
import com.oblania.speedDocUserApp.activity.QRCodeActivity;
import com.oblania.speedDocUserApp.activity.SplashActivity;
import com.oblania.speedDocUserApp.activity.TestVideoActivity;
import com.oblania.speedDocUserApp.activity.TextImActivity;
import com.oblania.speedDocUserApp.bean.BookingListBean.BookingListData;
import com.oblania.speedDocUserApp.util.ChatNavigator;
import com.oblania.speedDocUserApp.util.SharedPrefs;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 43-46 and 51: chatting with a doctor, a consultation the doctor starts, the chat history,
 * the customer-service chats and sharing the app; and the chat screens nothing starts (62, 63).
 * RongIM.deliver stands for the doctor's side.
 */
public class ChatJobsTest extends AppTest {

    /** 王建国, whose online booking 103 with the demo patient is tomorrow 10:00-11:00. */
    private static final String DOCTOR = "2001";

    /** loggedIn() and the profile LoginActivity keeps after it (USER_INFO with the token). */
    /** Moves the server's clock into booking 103's hour, while 王建国 consults the demo patient. */
    private static void duringTheConsultation() {
        // The gap is measured from the system's LocalDateTime.now(), not from clock. If the test
        // starts at 15:00, for example, the clock advances 19 h 30 min and lands halfway through
        // tomorrow's 10:00-11:00 slot.
        clock.advance(Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atTime(10, 30)));
    }

    /** The app's start after a recent login: SplashActivity connects the chat and opens MainActivity. */
    private static MainActivity home() {
        // The splash screen's timed work only runs while the looper idles, so the 3 s of idleFor
        // comes before the intent it started is taken.
        start(SplashActivity.class);
        idleFor(3000);
        // started() hands over the intent the splash screen started, so MainActivity is built with
        // whatever extras the splash screen put on it.
        MainActivity main = start(MainActivity.class, started());
        // Later deliveries and commands only reach a connected client, so the helper polls until
        // RongIM reports CONNECTED.
        waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        return main;
    }

    /** A command from a doctor's app: the type also names it, the data carries the doctor's id. */
    private static void command(String doctor, String type, String fields) {
        // The JSON is built by concatenation, so fields must be empty or start with a comma
        // followed by valid members. For example, type "refresh" with fields ,"remainTime":"60"
        // gives {"type":"refresh","targetId":"2001","remainTime":"60"}.
        String data = "{\"type\":\"" + type + "\",\"targetId\":\"" + doctor + "\"" + fields + "}";
        // The message is addressed from the doctor's id in a PRIVATE conversation, and the
        // command's name equals its JSON type, so the app can dispatch on either one.
        RongIM.deliver(Message.obtain(doctor, ConversationType.PRIVATE, CommandMessage.obtain(type, data)));
    }

    private static void command(String type, String fields) {
        // The short form always speaks as DOCTOR, the doctor whose booking 103 the clock helper
        // targets.
        command(DOCTOR, type, fields);
    }

    /** How many commands of this name the app sent to the doctor (the tests deliver other names). */
    private static long sent(String doctor, String name) {
        // The filter checks only the target id and the command name, not the direction. The counts
        // of replies such as "already" or "online" stay correct only because no test delivers a
        // command with those names.
        return RongIM.messages().stream().filter(m -> m.getTargetId().equals(doctor)
                && m.getContent() instanceof CommandMessage && ((CommandMessage) m.getContent()).getName().equals(name)).count();
    }

    /** How many "exit" notices the app sent to the doctor (the tests deliver none). */
    private static long exitsSent() {
        // Any InformationNotificationMessage with DOCTOR as target counts, whichever way it went.
        // A test using this must therefore not deliver such a notice to the same conversation
        // itself.
        return RongIM.messages().stream().filter(m -> m.getTargetId().equals(DOCTOR)
                && m.getContent() instanceof InformationNotificationMessage).count();
    }

    /** Writes the text in the chat's box and taps send. */
    private static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(android.R.id.edit)).setText(text);
        // The test expects the send handler to read the box, skip blank text and then clear the
        // box; job43 and job46 check both the clearing and the skipping.
        chat.findViewById(android.R.id.button1).performClick();
    }

    /** The texts the app sent to this conversation, oldest first. */
    private static List<String> textsSent(ConversationType type, String targetId) {
        // Requiring the SEND direction leaves out the replies the tests deliver into the same
        // conversation. The type check keeps customer-service chats apart from private chats that
        // use the same id.
        return RongIM.messages().stream().filter(m -> m.getConversationType() == type && m.getTargetId().equals(targetId)
                && m.getMessageDirection() == Message.MessageDirection.SEND && m.getContent() instanceof TextMessage)
                .map(m -> ((TextMessage) m.getContent()).getContent()).collect(Collectors.toList());
    }

    /** The lines a chat shows, oldest first. */
    private static List<String> lines(Activity chat) {
        // The chat's list adapter holds plain strings, each a sender name and its text joined by a
        // full-width colon, e.g. "我：想预约体检", so items are cast to String as they are.
        Adapter adapter = ((ListView) chat.findViewById(android.R.id.list)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int position = 0; position < adapter.getCount(); position++) {
            lines.add((String) adapter.getItem(position));
        }
        return lines;
    }

    /** The rows of the chat history, each as its two lines joined by "|". */
    private static List<String> rows(Activity history) {
        ListView list = history.findViewById(R.id.conversationlist);
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Each row is built through getView with no recycled view, which makes the adapter
            // bind the name and the last message for that position afresh.
            View row = list.getAdapter().getView(position, null, list);
            // The first line holds the peer's name with the unread count (or the bare id when no
            // name was found), and the second line holds the last message's text.
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    /** Opens the screen a rong:// link leads to, found as Android finds it: by the manifest's filters. */
    private static <T extends Activity> T open(Intent link, Class<T> screen) {
        // resolveActivity matches the link against the manifest's intent filters as the system
        // would. If no filter matches, info is null and the next line throws, so an unrouted link
        // fails the test.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(screen.getName(), info.activityInfo.name);
        // The screen is started with the link itself, so it reads its peer, title and type from
        // the link's data just as on a device.
        return start(screen, link);
    }

    @Test
    public void job43_chatFromABookingSendsAndShowsTextsCountsDownAndAsksBeforeLeaving() throws IOException {
        // The profile saved with the login supplies the patient's name, which the splash and chat
        // steps need.
        loggedInWithProfile();
        duringTheConsultation();
        MainActivity main = home();
        // The second tab holds the bookings list.
        main.findViewById(R.id.main_activity_linear2).performClick();
        ListView list = view(main, R.id.XlistView);
        // The adapter also holds rows that are not BookingListData, so the loop below looks for
        // booking 103 by its id rather than by its position.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        Adapter rows = list.getAdapter();
        for (int position = 0; position < rows.getCount(); position++) {
            if (rows.getItem(position) instanceof BookingListData && ((BookingListData) rows.getItem(position)).id == 103) {
                // performItemClick with a null view is enough, because the list's listener only
                // needs the position.
                list.performItemClick(null, position, 0);
                break;
            }
        }
        // The doctor is consulting this patient now, so the chat waits for his time.
        ConversationActivity chat = open(nextStarted(), ConversationActivity.class);
        assertEquals("王建国", text(chat, R.id.head_view_title));
        // Until the doctor's refresh arrives, the countdown shows the syncing text rather than any
        // time.
        assertEquals("正在同步时间", text(chat, R.id.activity_conversation_countdown_time));

        // The doctor's time arrives; its first tick comes at once.
        command("refresh", ",\"remainTime\":\"600\",\"chatTime\":\"600\"");
        // A remainTime of 600 s is 10:00, and the first tick runs at once, so the first value
        // shown is 09:59. One more idle second then gives 09:58.
        waitFor(() -> text(chat, R.id.activity_conversation_countdown_time).equals("剩余时间：09:59"));
        idleFor(1000);
        assertEquals("剩余时间：09:58", text(chat, R.id.activity_conversation_countdown_time));

        // The patient writes twice; the texts reach the doctor, and his reply shows below them.
        say(chat, "医生您好");
        say(chat, "我头痛三天了");
        // Both texts went out in the order typed, and each one cleared the box, as the next
        // assertion checks.
        assertEquals(List.of("医生您好", "我头痛三天了"), textsSent(ConversationType.PRIVATE, DOCTOR));
        assertEquals("", text(chat, android.R.id.edit));
        RongIM.deliver(Message.obtain(DOCTOR, ConversationType.PRIVATE, TextMessage.obtain("请描述一下症状")));
        // The delivered reply is added below the two sent lines, giving three lines in all.
        waitFor(() -> lines(chat).size() == 3);
        assertEquals(List.of("我：医生您好", "我：我头痛三天了"), lines(chat).subList(0, 2));
        // The reply's prefix is the doctor's display name, so only its ending is compared.
        assertTrue(lines(chat).get(2).endsWith("：请描述一下症状"));

        // Leaving a running consultation asks first; the positive button sends one exit notice to
        // the doctor and then closes the chat.
        chat.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你是否退出当前问诊", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The short idle lets the exit notice's send and the finish run on the looper.
        idleFor(10);
        assertEquals(1, exitsSent());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void job44_aConsultationTheDoctorStartsOpensTheChat() throws IOException {
        loggedInWithProfile();
        duringTheConsultation();
        home();
        // During his booked hour the doctor's start is answered with one "already" command and
        // with a prompt screen rather than the chat itself.
        command("start", ",\"title\":\"王建国\",\"chatTime\":\"600\"");
        Intent prompt = nextStarted();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(1, sent(DOCTOR, "already"));

        DialogActivity dialog = start(DialogActivity.class, prompt);
        assertEquals("王建国", text(dialog, R.id.tv_title));
        // Accepting the prompt closes it and opens the chat, with the title and time taken from
        // the start command.
        dialog.findViewById(R.id.tv_select).performClick();
        assertTrue(dialog.isFinishing());
        ConversationActivity chat = open(nextStarted(), ConversationActivity.class);
        assertEquals("王建国", text(chat, R.id.head_view_title));
        // chatTime 600 is shown as 10:00, because no tick has run yet.
        assertEquals("剩余时间：10:00", text(chat, R.id.activity_conversation_countdown_time));
    }

    @Test
    public void job45_theChatHistoryListsEachDoctorWithUnreadAndOpensTheChat() throws IOException {
        loggedInWithProfile();
        MainActivity main = home();
        // One notice from DOCTOR plus two texts from 2002 make three unread messages, the total
        // the badge shows.
        RongIM.deliver(Message.obtain(DOCTOR, ConversationType.PRIVATE, InformationNotificationMessage.obtain("你好")));
        RongIM.deliver(Message.obtain("2002", ConversationType.PRIVATE, TextMessage.obtain("检查结果出来了")));
        RongIM.deliver(Message.obtain("2002", ConversationType.PRIVATE, TextMessage.obtain("请来复诊")));
        waitFor(() -> main.findViewById(R.id.main_activity_message_count).getVisibility() == View.VISIBLE);
        // The count came before the Mine tab existed; the tab shows it once built.
        main.findViewById(R.id.main_activity_linear3).performClick();
        View history = view(main, R.id.mine_fragment_mine_history_new);
        TextView count = history.findViewById(R.id.item_view_right_text);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("3", count.getText().toString());

        history.performClick();
        ConversationListActivity list = open(nextStarted(), ConversationListActivity.class);
        assertEquals("历史消息", text(list, R.id.head_view_title));
        // Newest first; the list asks the kit for each chat's name, which MineFragment's provider fetches.
        waitFor(() -> rows(list).equals(List.of("李芳  未读 2|请来复诊", "王建国  未读 1|你好")));

        // A tap opens that doctor's chat, and reading it takes his message off the count.
        ((ListView) list.findViewById(R.id.conversationlist)).performItemClick(null, 1, 0);
        ConversationActivity chat = open(nextStarted(), ConversationActivity.class);
        assertEquals("王建国", text(chat, R.id.head_view_title));
        assertEquals(List.of("王建国：你好"), lines(chat));
        waitFor(() -> "2".equals(count.getText().toString()));
    }

    @Test
    public void job46_customerServiceTilesOpenTheirChats() throws IOException {
        loggedInWithProfile();
        MainActivity main = home();
        // The online-service tile opens a private chat that shows the prompt, has no countdown and
        // so no timed consultation.
        view(main, R.id.doctor_find_doctor_customer_service).performClick();
        ConversationActivity online = open(nextStarted(), ConversationActivity.class);
        assertEquals("在线客服", text(online, R.id.head_view_title));
        assertEquals(View.VISIBLE, online.findViewById(R.id.chat_prompt).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.activity_conversation_countdown_time).getVisibility());
        // With no consultation running, back closes the chat without asking.
        online.onBackPressed();
        assertTrue(online.isFinishing());

        main.findViewById(R.id.find_doctor_fragment_quick_check).performClick();
        Intent link = nextStarted();
        // The quick-check tile routes through a link whose last segment is customer_service, which
        // the manifest sends to ConversationActivity.
        assertEquals("customer_service", link.getData().getLastPathSegment());
        ConversationActivity quick = open(link, ConversationActivity.class);
        assertEquals("快速检查", text(quick, R.id.head_view_title));
        assertEquals(View.GONE, quick.findViewById(R.id.activity_conversation_countdown_time).getVisibility());

        // A blank box sends nothing; a text goes to the service's chat.
        say(quick, "  ");
        say(quick, "想预约体检");
        // The text goes to a CUSTOMER_SERVICE conversation with id YOUR_KEFU_ID, not to a private
        // one.
        assertEquals(List.of("想预约体检"), textsSent(ConversationType.CUSTOMER_SERVICE, "YOUR_KEFU_ID"));
        waitFor(() -> lines(quick).equals(List.of("我：想预约体检")));
    }

    @Test
    public void aPeerTheServerDoesNotKnowShowsUnderItsId() throws IOException {
        loggedInWithProfile();
        MainActivity main = home();
        view(main, R.id.doctor_find_doctor_customer_service).performClick();
        ConversationActivity online = open(nextStarted(), ConversationActivity.class);
        // The service answers; the server knows no user of its id and refuses the chat's lookup.
        RongIM.deliver(Message.obtain("YOUR_KEFU_ID", ConversationType.PRIVATE, TextMessage.obtain("您好")));
        // With the lookup refused, the line keeps the raw id as the sender's name.
        waitFor(() -> lines(online).equals(List.of("YOUR_KEFU_ID：您好")));
        // settle() lets the refused lookup finish, so the assertions below see no name arriving
        // late.
        settle();
        online.onBackPressed();

        // The history's lookup (MineFragment's provider) is refused too.
        main.findViewById(R.id.main_activity_linear3).performClick();
        view(main, R.id.mine_fragment_mine_history_new).performClick();
        ConversationListActivity list = open(nextStarted(), ConversationListActivity.class);
        settle();
        // The history row shows only the id and the last text, with no unread count because the
        // chat was read.
        assertEquals(List.of("YOUR_KEFU_ID|您好"), rows(list));
    }

    @Test
    public void job51_shareTheAppFromMineAndTheQrCode() throws IOException {
        loggedInWithProfile();
        // Sharing needs no chat connection, so MainActivity is started directly without the splash
        // step.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_activity_linear3).performClick();
        view(main, R.id.mine_fragment_share).performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        panel.findViewById(R.id.share_sina).performClick();
        idleFor(10);
        // The toast names the platform that the tapped button stands for, and a success also
        // dismisses the panel.
        assertEquals("SINA 分享成功啦", toast());
        assertFalse(panel.isShowing());

        main.findViewById(R.id.mine_fragment_qr).performClick();
        QRCodeActivity qr = start(QRCodeActivity.class, nextStarted());
        // The QR screen shows the profile's name saved with the login.
        assertEquals("张三", text(qr, R.id.activity_qr_code_name));
        qr.findViewById(R.id.head_view_right_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_qq).performClick();
        idleFor(10);
        assertEquals("QQ 分享成功啦", toast());
        // The panel is built once and moves on to each new dialog.
        qr.findViewById(R.id.head_view_right_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_friend).performClick();
        idleFor(10);
        // The third share goes through a panel reused on a new dialog and still reaches its own
        // platform.
        assertEquals("WEIXIN_CIRCLE 分享成功啦", toast());
    }

    @Test
    public void theCountdownEndsInTheTimeUpPopupWhichLeavesTheChat() throws IOException {
        loggedInWithProfile();
        // The prompt is started directly with a start command's JSON in intentData, so a 2-second
        // chatTime can be tested without the clock.
        DialogActivity prompt = start(DialogActivity.class, new Intent().putExtra("intentData",
                "{\"type\":\"start\",\"targetId\":\"" + DOCTOR + "\",\"title\":\"王建国\",\"chatTime\":\"2\"}"));
        prompt.findViewById(R.id.tv_select).performClick();
        ConversationActivity chat = open(nextStarted(), ConversationActivity.class);
        assertEquals("剩余时间：00:02", text(chat, R.id.activity_conversation_countdown_time));
        // After 2 s the countdown reads 00:00, but the time-up popup only appears on the next
        // second's tick.
        idleFor(2000);
        assertEquals("剩余时间：00:00", text(chat, R.id.activity_conversation_countdown_time));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        idleFor(1000);
        PopupWindow timeUp = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(timeUp.isShowing());
        // The popup's button leaves in the same way as a confirmed back press: one exit notice,
        // and the chat finishes.
        timeUp.getContentView().findViewById(R.id.exit_login).performClick();
        idleFor(10);
        assertEquals(1, exitsSent());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theDoctorsCommandsDriveTheChatAndLeavingIsConfirmed() throws IOException {
        loggedInWithProfile();
        MainActivity main = home();
        // The chat is opened with no booking behind it, so only the commands that follow set its
        // time.
        ChatNavigator.getInstance().startPrivateChatWithType(main, DOCTOR, "王建国", "null", "visit");
        ConversationActivity chat = open(nextStarted(), ConversationActivity.class);
        // A second refresh restarts the time but does not make it tick twice as fast.
        command("refresh", ",\"remainTime\":\"60\"");
        waitFor(() -> text(chat, R.id.activity_conversation_countdown_time).equals("剩余时间：00:59"));
        command("refresh", ",\"remainTime\":\"60\"");
        // A second refresh resets the time to 01:00 without an immediate tick. One idle second
        // then takes it to 00:59, which shows that a single timer runs, not two.
        waitFor(() -> text(chat, R.id.activity_conversation_countdown_time).equals("剩余时间：01:00"));
        idleFor(1000);
        assertEquals("剩余时间：00:59", text(chat, R.id.activity_conversation_countdown_time));

        // The back arrow asks too; "否" stays in the chat.
        chat.findViewById(R.id.head_view_back).performClick();
        // The negative button dismisses the question and leaves the chat open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(chat.isFinishing());

        // An end command from the doctor shows a toast and hides the countdown. After that, back
        // closes the chat without asking and sends no exit notice.
        command("end", "");
        waitFor(() -> "医生已退出问诊".equals(toast()));
        assertEquals(View.GONE, chat.findViewById(R.id.activity_conversation_countdown_time).getVisibility());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        assertEquals(0, exitsSent());
    }

    @Test
    public void theReceiverAnswersStartAndPromptsOnlyForItsOwnConsultation() throws IOException {
        loggedInWithProfile();
        duringTheConsultation();
        MainActivity main = home();
        // 李芳 (2002) consults nobody now: her start is answered but opens nothing.
        command("2002", "start", ",\"title\":\"李芳\",\"chatTime\":\"600\"");
        waitFor(() -> sent("2002", "already") == 1);
        // settle() drains any delayed work, so a late prompt would be caught by started().
        settle();
        assertNull(started());

        // 王建国's time comes right after his start: the prompt still shows the start.
        command("start", ",\"title\":\"王建国\",\"chatTime\":\"600\"");
        // A refresh that follows the start at once must not replace the prompt's data with its
        // own.
        command("refresh", ",\"remainTime\":\"590\"");
        DialogActivity prompt = start(DialogActivity.class, nextStarted());
        assertEquals("王建国", text(prompt, R.id.tv_title));

        // While a chat is open the app tells him it is online instead of prompting.
        ChatNavigator.getInstance().startPrivateChatWithType(main, DOCTOR, "王建国", "", "visit");
        open(nextStarted(), ConversationActivity.class);
        command("start", ",\"title\":\"王建国\",\"chatTime\":\"600\"");
        waitFor(() -> sent(DOCTOR, "online") == 1);
        assertNull(started());
    }

    @Test
    public void tilesConnectFirstWhenTheChatIsNotConnected() throws IOException {
        loggedInWithProfile();
        // An empty chat token makes the connect fail, so the tile shows the network toast and
        // opens nothing.
        SharedPrefs.put("rongyunToken", "");
        MainActivity refused = start(MainActivity.class);
        view(refused, R.id.find_doctor_fragment_quick_check).performClick();
        waitFor(() -> "请检查网络".equals(toast()));
        assertNull(started());

        // With a token, the tile first connects and then builds the same private-chat link the
        // connected path uses.
        SharedPrefs.put("rongyunToken", "rongyun-1001");
        MainActivity main = start(MainActivity.class);
        view(main, R.id.doctor_find_doctor_customer_service).performClick();
        Intent link = nextStarted();
        // The same chat as when connected: a private one with the prompt.
        assertEquals("private", link.getData().getPathSegments().get(1));
        // The data=true query parameter is the flag that shows the chat's prompt.
        assertEquals("true", link.getData().getQueryParameter("data"));
    }

    @Test
    public void theScreensNothingStartsOpen() {
        loggedIn();
        // CustomerServiceActivity takes its title from intentType, and its right-hand text passes
        // that same intentType on to TextImActivity.
        CustomerServiceActivity service = start(CustomerServiceActivity.class, new Intent().putExtra("intentType", 36));
        assertEquals("快速入院", text(service, R.id.head_view_title));
        service.findViewById(R.id.head_view_right_text).performClick();
        Intent im = started();
        assertEquals(36, im.getIntExtra("intentType", 0));
        assertEquals("快速入院", text(start(TextImActivity.class, im), R.id.head_view_title));
        // Without an intentType, TextImActivity falls back to its default title.
        assertEquals("客服", text(start(TextImActivity.class), R.id.head_view_title));

        // The invite button on the video screen starts no activity.
        start(TestVideoActivity.class).findViewById(R.id.yaoqing).performClick();
        assertNull(started());
    }
}
