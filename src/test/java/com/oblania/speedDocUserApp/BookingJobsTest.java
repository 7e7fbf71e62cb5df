/*
 * Robolectric tests that run the booking flows end to end against the server. They cover checking
 * in with a doctor, choosing a day, slot and visit type and paying, and listing, filtering,
 * searching and paging bookings, visits and cases, along with the app's and the server's refusals.
 * Each test seeds a login, replays the intents that one screen starts into the next, and waits on
 * the main looper until replies have changed views, toasts or started activities. The helpers at
 * the end tap the doctor's calendar at computed points and read list rows through the adapter
 * behind the list's header and footer.
 */
package com.oblania.speedDocUserApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.oblania.speedDocUserApp.activity.BookingActivity;
import com.oblania.speedDocUserApp.activity.BookingDetailsActivity;
import com.oblania.speedDocUserApp.activity.DiagnosisDetailsActivity;
import com.oblania.speedDocUserApp.activity.DoctorDetailsActivity;
import com.oblania.speedDocUserApp.activity.InquirySearchActivity;
import com.oblania.speedDocUserApp.activity.MainActivity;
import com.oblania.speedDocUserApp.activity.MineBookingActivity;
import com.oblania.speedDocUserApp.activity.PayActivity;
import com.oblania.speedDocUserApp.activity.ReportsFailedActivity;
import com.oblania.speedDocUserApp.activity.ReportsToDoctorActivity;
import com.oblania.speedDocUserApp.activity.SelectTimeActivity;
import com.oblania.speedDocUserApp.bean.BookingListBean;
import com.oblania.speedDocUserApp.bean.BookingListBean.BookingListData;
import com.oblania.speedDocUserApp.bean.TimeSelectBean;
import com.oblania.speedDocUserApp.calendarview.MonthDateView;
import com.oblania.speedDocUserApp.fragment.BookingListFragment;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.widget.XListView;
import com.zbar.lib.CaptureActivity;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 17, 18, 19, 21, 22, 23, 24, 36 and 50: check in with a doctor, book a slot and pay for it,
 * my bookings and visits, a failed check-in's report and the QR scanner.
 */
public class BookingJobsTest extends AppTest {

    @After
    public void unpaid() {
        // payAnOrder forces an Alipay result; clearing it here keeps that result from carrying
        // over into other tests.
        PayTask.setResultForTest(null);
    }

    @Test
    public void checkInWithADoctor() throws IOException {
        // Check-in needs the stored profile; with loggedIn alone the app shows the
        // report_patient_name toast, as checkInNeedsTheProfileAndHappensOnce shows.
        loggedInWithProfile();
        // 张伟 (3) turned down the demo patient's last check-in, so it may be sent again.
        DoctorDetailsActivity details = openDoctor(3);
        // Robolectric only records started activities, so the recorded intent is replayed with
        // start to get the report screen.
        details.findViewById(R.id.activity_doctor_details_reports_to_the_doctor).performClick();
        ReportsToDoctorActivity report = start(ReportsToDoctorActivity.class, started());
        waitFor(() -> rows(report.findViewById(R.id.XlistView)).size() == 3); // the patient's cases
        // The header's right text submits the check-in; the screen finishes only after the server
        // accepts it, so the toast is already set when the wait ends.
        report.findViewById(R.id.head_view_right_text).performClick();
        waitFor(report::isFinishing);
        assertEquals("您已经在该医生处报道了，请耐心等待医生审核", toast());
        // The details screen asks the server again, and one of his days (Tuesdays, Thursdays) can be booked.
        LocalDate day = next(2, 4);
        Intent[] tapped = new Intent[1];
        // tapDay starts nothing and returns null until the details screen has the fresh reply, so
        // the day is tapped again on each round of the wait.
        waitFor(() -> (tapped[0] = tapDay(details, day)) != null);
        assertEquals(SelectTimeActivity.class.getName(), tapped[0].getComponent().getClassName());
    }

    @Test
    public void aFailedCheckInShowsTheDoctorsReason() {
        loggedIn();
        // As the latest-news list opens a "reportFail" notice (report 304, 张伟).
        ReportsFailedActivity screen = start(ReportsFailedActivity.class, new Intent().putExtra("intentId", 304));
        TextView reason = screen.findViewById(R.id.activity_reports_failed_reason);
        // The text is empty until the reply arrives on the main looper.
        waitFor(() -> reason.getText().length() > 0);
        assertEquals("您提交的病历资料不完整，请补充骨折相关检查后重新报到。", reason.getText().toString());
        assertEquals("姓名：张伟", text(screen, R.id.activity_reports_failed_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_reports_failed_play_amr).getVisibility());
    }

    @Test
    public void bookASlot() throws IOException {
        loggedInWithProfile();
        // One month ahead is always in the next calendar month, so tapDay first moves the calendar
        // on.
        LocalDate day = LocalDate.now().plusMonths(1); // the calendar is moved on a month first
        // The whole chain: doctor 1's calendar, the day's intent into SelectTimeActivity, slot 1,
        // then the booking form from the intent the time screen started.
        BookingActivity form = start(BookingActivity.class, pickSlot(tapDay(openDoctor(1), day), 1));
        // Year, zero-padded month and unpadded day joined by slashes; the 5th of month 3 ends in
        // /03/5.
        assertEquals(day.getYear() + "/" + String.format("%02d", day.getMonthValue()) + "/" + day.getDayOfMonth(),
                text(form, R.id.activity_booking_time));
        assertEquals("上午 10:00-11:00", text(form, R.id.activity_booking_date));
        AlertDialog types = chooseType(form);
        assertEquals(Arrays.asList("医院加号  ￥20", "网络问诊  ￥50", "免费咨询"), items(types));
        // Item 1 is the network visit, which sets visitsType network and price 50 on the pay
        // intent below.
        shadowOf(types).clickOnItem(1);
        form.findViewById(R.id.activity_booking_comfirm).performClick();
        waitFor(form::isFinishing);

        // The form finished after starting PayActivity, so this is the next recorded start.
        Intent pay = started();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("createOrder", pay.getStringExtra("intentType"));
        assertEquals("network", pay.getStringExtra("visitsType"));
        assertEquals("50", pay.getStringExtra("price"));
        // The server keeps the new order unpaid, and the place is taken.
        BookingListData made = bookings("topay").get(0);
        assertEquals(day + " 10:00:00", made.reserveStartTime);
        assertEquals("王建国", made.doctor.realName);
        // Slot 1's feeAddNum, read again from doctor/times for the same day, has dropped to 1
        // because this booking took a place.
        assertEquals(1, JsonUtils.parseResultList(http("doctor/times?doctorId=1&day=" + day, null), TimeSelectBean.class)
                .data.get(1).feeAddNum); // of two
    }

    @Test
    public void payAnOrder() throws IOException {
        loggedInWithProfile();
        // A "topay" booking tapped in the bookings list (104: 医院加号 ￥20).
        BookingActivity form = start(BookingActivity.class, new Intent().putExtra("intentType", 33)
                .putExtra("intentData", JsonUtils.toJson(booking(104))));
        // Confirming an existing order starts PayActivity; that intent is replayed next.
        form.findViewById(R.id.activity_booking_comfirm).performClick();
        PayActivity pay = start(PayActivity.class, started());
        assertEquals("医院加号", text(pay, R.id.activity_pay_visits_content));
        assertEquals("￥20", text(pay, R.id.activity_pay_visits_time));
        // The billing stand-ins answer unpaid.
        pay.findViewById(R.id.activity_pay_wechat).performClick();
        pay.findViewById(R.id.activity_pay_comfirm).performClick();
        waitFor(() -> "该手机未安装微信应用".equals(toast()));
        pay.findViewById(R.id.activity_pay_ali).performClick();
        pay.findViewById(R.id.activity_pay_comfirm).performClick();
        waitFor(() -> "支付失败".equals(toast()));
        // The two failures started nothing; the PayActivity intent was already taken at the start.
        assertNull(started());

        // Forces the result status that PayActivity treats as paid, so the next confirm succeeds.
        PayTask.setResultForTest(Collections.singletonMap("resultStatus", "9000"));
        pay.findViewById(R.id.activity_pay_comfirm).performClick();
        waitFor(pay::isFinishing);
        assertEquals("支付成功", toast());
        Intent main = started();
        assertEquals("paySuccess", main.getStringExtra("intentType"));

        // The payment provider tells the server; the home screen opens on the bookings, 104 paid.
        String order = http("order/pay?token=" + DEMO_TOKEN, "orderId=" + booking(104).orderId + "&payType=alipay");
        assertEquals("success", http("order/notify", "out_trade_no=" + order.replaceAll(".*\"serialNumber\":\"([^\"]*)\".*", "$1")));
        // The paySuccess intent opens the home screen on its bookings list.
        XListView list = bookingTab(start(MainActivity.class, main));
        List<BookingListData> rows = rows(list);
        int paid = 0;
        while (rows.get(paid).id != 104) paid++;
        assertEquals(string(R.string.not_doctor_visit), rowText(list, paid, R.id.doctor_item_status));
    }

    @Test
    public void myBookingsFilteredByStatus() throws IOException {
        loggedInWithProfile();
        MainActivity home = start(MainActivity.class);
        // Switches to the tab whose list bookingTab reads.
        home.findViewById(R.id.main_activity_linear2).performClick();
        XListView list = bookingTab(home);
        // The seed gives this patient nine bookings.
        assertEquals(9, rows(list).size());
        home.findViewById(R.id.inquiry_fragment_filter).performClick();
        // The not-paid entry of the filter popup leaves one row.
        popup(R.id.pop_choose_list_not_pay).performClick();
        waitFor(() -> rows(list).size() == 1);
        assertEquals("王建国", rowText(list, 0, R.id.doctor_item_name));
        assertEquals("待支付", rowText(list, 0, R.id.doctor_item_status));
    }

    @Test
    public void aBookingOpensWhatItsStatusAllows() throws IOException {
        loggedInWithProfile();
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_activity_linear2).performClick();
        XListView list = bookingTab(home);
        List<BookingListData> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            BookingListData b = rows.get(i);
            // The position is one more than the row index because of the list's header view, while
            // the id argument carries the index itself.
            list.performItemClick(null, i + 1, i);
            switch (b.reserveStatus.key) {
                case "visit": // a chat with the doctor
                case "success": // the same, once the doctor's chat details have arrived
                    // nextStarted waits because the chat starts only after the chat details
                    // arrive; its targetId is the doctor's baseId.
                    assertEquals(String.valueOf(b.doctor.baseId), nextStarted().getData().getQueryParameter("targetId"));
                    break;
                case "failed":
                case "stop":
                    Intent details = started();
                    // Failed and stopped bookings open their details, passing the booking id as
                    // intentId.
                    assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
                    assertEquals(b.id, details.getIntExtra("intentId", 0));
                    break;
                case "check":
                case "topay":
                    // Unchecked and unpaid bookings reopen the booking form.
                    assertEquals(BookingActivity.class.getName(), started().getComponent().getClassName());
                    break;
                default: // cancel, auditRefund
                    // Cancelled and refunding bookings start nothing.
                    assertNull(started());
            }
        }
    }

    @Test
    public void searchMyBookings() throws IOException {
        loggedInWithProfile();
        InquirySearchActivity search = start(InquirySearchActivity.class);
        XListView list = search.findViewById(R.id.XlistView);
        // The search box runs on the keyboard's search action, and the doctor's name matches four
        // bookings.
        search(search, "王建国");
        waitFor(() -> rows(list).size() == 4);
        // The header's right text opens the status filter; the completed entry narrows the list to
        // one row.
        search.findViewById(R.id.head_view_right_text).performClick();
        popup(R.id.pop_choose_list_completed).performClick();
        waitFor(() -> rows(list).size() == 1);
        // 103, a paid booking: a chat with the doctor.
        list.performItemClick(null, 1, 0);
        Intent chat = nextStarted();
        // The chat is started as a URI whose path is /conversation/private and whose targetId
        // query parameter is the doctor's id.
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals("2001", chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void aBookingsDetails() {
        loggedIn();
        // As the bookings list opens a failed booking (106: 李芳, 网络问诊 ￥40).
        BookingDetailsActivity details = start(BookingDetailsActivity.class,
                new Intent().putExtra("bookingDetailsStatus", "false").putExtra("intentId", 106));
        TextView reason = details.findViewById(R.id.activity_booking_details_reason);
        waitFor(() -> reason.getText().length() > 0);
        assertEquals("医生当日有手术安排，无法接诊，费用将原路退回。", reason.getText().toString());
        assertEquals("姓名：李芳", text(details, R.id.activity_booking_details_name));
        assertEquals("上午 08:30-09:30", text(details, R.id.activity_booking_details_am_and_pm));
        assertEquals("网络问诊：40元", text(details, R.id.activity_booking_details_network_diagnosis));
    }

    @Test
    public void myVisitsAndADiagnosis() {
        loggedIn();
        MineBookingActivity visits = start(MineBookingActivity.class);
        XListView list = visits.findViewById(R.id.XlistView);
        // Seven visits not yet made; the already-treated tab then shows two.
        waitFor(() -> rows(list).size() == 7);
        visits.findViewById(R.id.activity_mine_booking_already_treatment).performClick();
        waitFor(() -> rows(list).size() == 2);
        // 102 was a hospital visit, which has no diagnosis to open; 101 was a network one.
        list.performItemClick(null, 1, 0);
        assertNull(started());
        list.performItemClick(null, 2, 1);
        // Row 1 is booking 101; its click starts DiagnosisDetailsActivity, which is replayed here.
        DiagnosisDetailsActivity details = start(DiagnosisDetailsActivity.class, started());
        TextView account = details.findViewById(R.id.activity_diagnosis_details_patients_condition_content);
        waitFor(() -> account.getText().length() > 0);
        assertEquals("近一周活动后胸闷，休息后缓解。", account.getText().toString());
        assertEquals("稳定型心绞痛待排。", text(details, R.id.activity_diagnosis_details_initial_diagnosis_content));
        assertEquals(View.VISIBLE, details.findViewById(R.id.activity_diagnosis_details_patients_condition_play).getVisibility());
    }

    @Test
    public void theHomeQrPopupOpensTheScanner() {
        loggedIn();
        MainActivity home = start(MainActivity.class);
        // view waits, because the fragment builds this button on a pool thread.
        view(home, R.id.fragment_find_doctor_mine_qr).performClick();
        // The QR button opens a popup, and this entry of it starts the scanner.
        popup(R.id.type_choose_list_view9_s).performClick();
        assertEquals(CaptureActivity.class.getName(), started().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- rules and refusals

    @Test
    public void aDayMustBeOpenAndCheckedInForAndTheChoicesMade() throws IOException {
        loggedInWithProfile();
        // 王建国 (1) stops on the fifth day from now.
        assertNull(tapDay(openDoctor(1), LocalDate.now().plusDays(5)));
        assertEquals(string(R.string.tips_doctor_stop_diagnosis), toast());
        // The demo patient never checked in with 李芳 (2), who works on Mondays, Wednesdays and Fridays.
        assertNull(tapDay(openDoctor(2), next(1, 3, 5)));
        assertEquals(string(R.string.please_report_to_the_doctor), toast());

        SelectTimeActivity times = start(SelectTimeActivity.class, tapDay(openDoctor(1), LocalDate.now().plusDays(2)));
        // Confirming with no slot chosen only toasts.
        times.findViewById(R.id.activity_select_time_comfirm).performClick();
        assertEquals(string(R.string.select_time), toast());
        // pickSlot opens a new time screen from the same intent and chooses slot 0, which gives a
        // booking form with no type chosen yet.
        BookingActivity form = start(BookingActivity.class, pickSlot(times.getIntent(), 0));
        form.findViewById(R.id.activity_booking_comfirm).performClick();
        assertEquals(string(R.string.select_booking_type), toast());
        // Neither refusal started anything; pickSlot had already taken the form's intent.
        assertNull(started());
        // Opened without a day, the screen has no times to offer
        times = start(SelectTimeActivity.class, new Intent().putExtra("intentId", 1));
        times.findViewById(R.id.activity_select_time_comfirm).performClick();
        assertEquals(string(R.string.select_time), toast());
    }

    @Test
    public void checkInNeedsTheProfileAndHappensOnce() throws IOException {
        loggedIn();
        // Without the profile the details screen toasts instead of starting the report screen.
        openDoctor(3).findViewById(R.id.activity_doctor_details_reports_to_the_doctor).performClick();
        assertEquals(string(R.string.report_patient_name), toast());
        // Opened directly, the report screen also refuses before sending anything.
        ReportsToDoctorActivity report = start(ReportsToDoctorActivity.class, new Intent().putExtra("intentId", 3));
        report.findViewById(R.id.head_view_right_text).performClick();
        assertEquals(string(R.string.report_patient_name), toast());

        // Calls loggedIn again and fetches the profile this time.
        loggedInWithProfile();
        // Checked in with 王建国 (1) already: the button does nothing, and the server refuses it again.
        openDoctor(1).findViewById(R.id.activity_doctor_details_reports_to_the_doctor).performClick();
        assertNull(started());
        report = start(ReportsToDoctorActivity.class, new Intent().putExtra("intentId", 1));
        report.findViewById(R.id.head_view_right_text).performClick();
        // The server's refusal shows as a toast, and the screen stays open.
        waitFor(() -> "您已经在该医生处报到过了".equals(toast()));
        assertFalse(report.isFinishing());
    }

    @Test
    public void aTakenPlaceIsNotOfferedAndRefused() throws IOException {
        loggedInWithProfile();
        Intent day = tapDay(openDoctor(1), LocalDate.now().plusDays(2));
        // The day two days on is open; slot 0 is the morning slot with one free consultation.
        Intent booking = pickSlot(day, 0); // 上午 09:00-10:00 has one free consultation
        BookingActivity form = start(BookingActivity.class, booking);
        // Item 2 is the free consultation, so the pay intent carries price 0.
        shadowOf(chooseType(form)).clickOnItem(2);
        form.findViewById(R.id.activity_booking_comfirm).performClick();
        waitFor(form::isFinishing);
        assertEquals("0", started().getStringExtra("price"));

        // Chosen again, the slot no longer offers it; a form still showing it is refused.
        assertEquals(Arrays.asList("医院加号  ￥20", "网络问诊  ￥50"), items(chooseType(start(BookingActivity.class, pickSlot(day, 0)))));
        // The first form's intent, replayed, still offers the free item; the server refuses it
        // because this patient holds that slot already.
        refused(booking, "您已预约该时段");
        // As another seeded patient, the same request meets the other refusal: the free place is
        // taken.
        SharedPrefs.put("userToken", loginToken("13900000000", "654321"));
        refused(booking, "该时段已约满，请选择其他时段");
    }

    @Test
    public void listsPage() throws IOException {
        loggedInWithProfile();
        // Eight more bookings with 王建国: 17 in all, 12 of them his.
        for (int d = 6, made = 0; made < 8; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            for (TimeSelectBean slot : JsonUtils.parseResultList(http("doctor/times?doctorId=1&day=" + day, null), TimeSelectBean.class).data) {
                if (made++ < 8) http("reserve/createOrder?token=" + DEMO_TOKEN, "scheduleId=" + slot.id + "&reserveStartTime=" + day + "&reserveType=network");
            }
        }
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_activity_linear2).performClick();
        XListView list = bookingTab(home);
        // The first page holds ten of the seventeen bookings.
        assertEquals(10, rows(list).size());
        BookingListFragment tab = (BookingListFragment) fragment(home);
        // The second load brings the last seven; the third returns none and shows the last_page
        // toast, leaving seventeen.
        tab.onLoadMore();
        waitFor(() -> rows(list).size() == 17);
        tab.onLoadMore();
        waitFor(() -> string(R.string.last_page).equals(toast()));
        assertEquals(17, rows(list).size());

        InquirySearchActivity search = start(InquirySearchActivity.class);
        XListView found = search.findViewById(R.id.XlistView);
        search(search, "王建国");
        // The doctor's twelve bookings arrive ten, then two.
        waitFor(() -> rows(found).size() == 10);
        search.onLoadMore();
        waitFor(() -> rows(found).size() == 12);
        // A new keyword starts again from the first page.
        search(search, "李芳");
        waitFor(() -> rows(found).size() == 1);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws IOException {
        loggedInWithProfile();
        MineBookingActivity visits = start(MineBookingActivity.class);
        XListView unvisited = visits.findViewById(R.id.XlistView);
        waitFor(() -> rows(unvisited).size() == 7);
        // Rows are added only on the server; the lists shown stay as they were until pulled.
        moreBookingsAndCases();
        // A refresh that brings a full page lets the next one be loaded.
        visits.onRefresh();
        waitFor(() -> rows(unvisited).size() == 10);
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_activity_linear2).performClick();
        XListView tab = bookingTab(home);
        ReportsToDoctorActivity report = start(ReportsToDoctorActivity.class, new Intent().putExtra("intentId", 1));
        XListView cases = report.findViewById(R.id.XlistView);
        // Each list shows exactly one page of ten, so its next pull asks for page 2.
        waitFor(() -> rows(tab).size() == 10 && rows(cases).size() == 10);
        List<XListView> lists = Arrays.asList(unvisited, tab, cases);

        // With the server down, each footer click fails; the wait ends when the progress bar is
        // hidden.
        server.stop();
        for (XListView list : lists) {
            // The footer is the parent of its content view, and that parent takes the click.
            View footer = (View) list.findViewById(R.id.xlistview_footer_content).getParent();
            footer.performClick();
            waitFor(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE);
        }
        // Back from its seed with the same rows: the next pull asks again for the page that failed.
        serverBack();
        moreBookingsAndCases();
        for (XListView list : lists) ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        // Each list gains page 2: 15 visits, 17 bookings, 11 cases. Asking for any later page
        // instead would leave them short.
        waitFor(() -> rows(unvisited).size() == 15 && rows(tab).size() == 17 && rows(cases).size() == 11);
    }

    @Test
    public void aRefusedPullEndsAndCanBeTriedAgain() throws IOException {
        loggedInWithProfile();
        // A new login token, which serverBack's new server will not know, so every pull after the
        // restart is refused.
        SharedPrefs.put("userToken", loginToken(DEMO_PHONE, "123456"));
        MineBookingActivity visits = start(MineBookingActivity.class);
        ReportsToDoctorActivity report = start(ReportsToDoctorActivity.class, new Intent().putExtra("intentId", 1));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_activity_linear2).performClick();
        XListView tab = bookingTab(home);
        InquirySearchActivity search = start(InquirySearchActivity.class);
        search(search, "王建国");
        waitFor(() -> rows(visits.findViewById(R.id.XlistView)).size() == 7 && rows(report.findViewById(R.id.XlistView)).size() == 3
                && rows(tab).size() == 9 && rows(search.findViewById(R.id.XlistView)).size() == 4);
        server.stop();
        serverBack();
        // Every screen is refreshed twice and loaded further twice. The toast is reset before each
        // pull, so each pull must bring its own refusal; a refused pull that left the screen stuck
        // would time out on the second try.
        for (XListView.XListViewListener screen : Arrays.asList(visits, report, (BookingListFragment) fragment(home), search)) {
            for (Runnable pull : Arrays.<Runnable>asList(screen::onRefresh, screen::onRefresh, screen::onLoadMore, screen::onLoadMore)) {
                ShadowToast.reset();
                pull.run();
                waitFor(() -> "登录已失效，请重新登录".equals(toast()));
            }
        }
    }

    @Test
    public void aChatTheServerRefusesShowsItsReason() throws IOException {
        loggedInWithProfile();
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_activity_linear2).performClick();
        XListView list = bookingTab(home);
        InquirySearchActivity search = start(InquirySearchActivity.class);
        XListView found = search.findViewById(R.id.XlistView);
        search(search, "王建国");
        search.findViewById(R.id.head_view_right_text).performClick();
        popup(R.id.pop_choose_list_completed).performClick();
        waitFor(() -> rows(found).size() == 1);
        // A paid booking with a doctor the server no longer knows.
        for (XListView bookings : Arrays.asList(list, found)) {
            List<BookingListData> rows = rows(bookings);
            for (int i = 0; i < rows.size(); i++) {
                // Only paid bookings lead to a chat.
                if (!rows.get(i).reserveStatus.key.equals("success")) continue;
                // Changes the row object the adapter holds, so the click asks the server for
                // doctor 9999's chat details and is refused with a toast, starting nothing.
                rows.get(i).doctor.baseId = 9999;
                ShadowToast.reset();
                bookings.performItemClick(null, i + 1, i);
                waitFor(() -> "用户不存在".equals(toast()));
                assertNull(started());
            }
        }
    }

    /** Eight more bookings with 王建国 (15 not yet visited, 17 in all) and eight more cases (11). */
    private static void moreBookingsAndCases() {
        // The same eight bookings as in listsPage.
        for (int d = 6, made = 0; made < 8; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            for (TimeSelectBean slot : JsonUtils.parseResultList(http("doctor/times?doctorId=1&day=" + day, null), TimeSelectBean.class).data) {
                if (made++ < 8) http("reserve/createOrder?token=" + DEMO_TOKEN, "scheduleId=" + slot.id + "&reserveStartTime=" + day + "&reserveType=network");
            }
        }
        // caseTime appends i to a fixed prefix, which gives a one-digit day only while i stays
        // below 10.
        for (int i = 1; i <= 8; i++) http("case/add?token=" + DEMO_TOKEN, "title=复诊" + i + "&caseTime=2020-01-0" + i + "&hospitalName=北京协和医院");
    }

    // ---------------------------------------------------------------- helpers

    /** What LoginActivity stores for the demo patient, with the profile it fetches after login. */
    private static List<BookingListData> bookings(String status) throws IOException {
        // Up to 50 rows of the given status read straight from reserve/list; booking passes an
        // empty status and expects booking 104 among the rows.
        return JsonUtils.parseResult(http("reserve/list?token=" + DEMO_TOKEN, "page=1&rows=50&reserveStatus=" + status),
                BookingListBean.class).data.data;
    }

    private static BookingListData booking(int id) throws IOException {
        for (BookingListData b : bookings("")) {
            if (b.id == id) return b;
        }
        // Fails the test when the server does not list the id.
        throw new AssertionError("no booking " + id);
    }

    /** The first day from tomorrow on that falls on one of the weekdays (1 = Monday). */
    private static LocalDate next(Integer... weekdays) {
        // Today is never returned. With weekdays 2 and 4 and tomorrow a Wednesday, the loop steps
        // once, to Thursday.
        LocalDate day = LocalDate.now().plusDays(1);
        while (!Arrays.asList(weekdays).contains(day.getDayOfWeek().getValue())) day = day.plusDays(1);
        return day;
    }

    /** DoctorDetailsActivity as a doctor list opens it, once the details have arrived and are drawn. */
    private static DoctorDetailsActivity openDoctor(int doctorId) {
        // Kept so settled can tell the loading dialog of this start from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        DoctorDetailsActivity details = start(DoctorDetailsActivity.class, new Intent().putExtra("intentType", doctorId));
        settled(before);
        // Bitmap.createBitmap throws for a zero width or height, so this needs the calendar
        // already laid out by setup().
        draw(details.findViewById(R.id.monthDateView));
        return details;
    }

    /** Waits until a loading dialog newer than before has closed: the reply is in. */
    private static void settled(Dialog before) {
        // Compares by identity with the dialog seen before, so an earlier dialog that is already
        // closed does not end the wait; the newest one must be shown and then dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the day in the doctor's calendar (moving on a month first if need be); returns what it started. */
    private static Intent tapDay(DoctorDetailsActivity details, LocalDate day) {
        MonthDateView calendar = details.findViewById(R.id.monthDateView);
        // getSelMonth is zero-based like Calendar months, hence +1; the calendar is moved only one
        // month, so only days in the next month are reached.
        if (day.getMonthValue() != calendar.getSelMonth() + 1) {
            idleFor(1100);
            Dialog before = ShadowDialog.getLatestDialog();
            // The next-month click loads that month's schedule, and the wait lasts until its
            // loading dialog closes.
            details.findViewById(R.id.activity_doctor_details_date_next).performClick();
            settled(before);
        }
        draw(calendar);
        Calendar first = Calendar.getInstance();
        first.set(day.getYear(), day.getMonthValue() - 1, 1);
        // The calendar's grid starts on Sunday, Calendar's day 1. A month whose first day is a
        // Wednesday (4) puts day 10 at cell 9 + 3 = 12, row 1, column 5.
        int cell = day.getDayOfMonth() - 1 + first.get(Calendar.DAY_OF_WEEK) - 1;
        // The width is divided by seven in integers, then the column centre is taken; with a width
        // of 700, column 5 lies at x = 550.
        float x = (cell % 7 + 0.5f) * (calendar.getWidth() / 7);
        // Six rows share the height, enough for any month.
        float y = (cell / 7 + 0.5f) * (calendar.getHeight() / 6);
        // A down and an up at the same point make a tap in the calendar's touch handling.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return started();
    }

    /** Picks the slot at index in SelectTimeActivity, started by the day's intent; returns the booking form's intent. */
    private static Intent pickSlot(Intent day, int index) {
        SelectTimeActivity times = start(SelectTimeActivity.class, day);
        ListView slots = times.findViewById(R.id.listView);
        // The day's three slots must have arrived before one is chosen.
        waitFor(() -> slots.getAdapter().getCount() == 3);
        // This is a plain ListView with no header, so the position is the index.
        slots.performItemClick(null, index, index);
        times.findViewById(R.id.activity_select_time_comfirm).performClick();
        return started();
    }

    private static AlertDialog chooseType(BookingActivity form) {
        form.findViewById(R.id.activity_booking_type).performClick();
        // The type button opens an AlertDialog list; the newest one is that list.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) items.add(dialog.getListView().getItemAtPosition(i).toString());
        return items;
    }

    /** Sends the booking form again with the free consultation, which the server refuses. */
    private static void refused(Intent booking, String refusal) {
        // A fresh form from the same intent, so it still offers the free consultation.
        BookingActivity form = start(BookingActivity.class, booking);
        shadowOf(chooseType(form)).clickOnItem(2);
        form.findViewById(R.id.activity_booking_comfirm).performClick();
        waitFor(() -> refusal.equals(toast()));
        // The form stays open after the refusal.
        assertFalse(form.isFinishing());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static View popup(int id) {
        // Reads the item from the content view of the newest popup window the app showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void search(InquirySearchActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.activity_inquiry_search);
        box.setText(keyword);
        // The search action goes to the screen's editor action listener, which sends the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The next activity started, once a reply has led to it. */
    /** The rows a list shows (without its header and footer). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(ListView list) {
        List<T> rows = new ArrayList<>();
        // getItem is cast to whatever element type the caller asks for.
        for (int i = 0; i < adapter(list).getCount(); i++) rows.add((T) adapter(list).getItem(i));
        return rows;
    }

    private static ListAdapter adapter(ListView list) {
        // Lists with header or footer views keep their data adapter wrapped; the wrapped adapter's
        // count and items leave those views out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A text of the row the list shows at index. */
    private static String rowText(ListView list, int index, int id) {
        // With no view to reuse, getView builds a fresh row, so this reads what the adapter would
        // show at index.
        return ((TextView) adapter(list).getView(index, null, list).findViewById(id)).getText().toString();
    }

    private static Fragment fragment(MainActivity home) {
        // The first BookingListFragment among the home screen's fragments, or null until one is
        // added.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookingListFragment) return f;
        }
        return null;
    }

    /** The list of the home screen's bookings tab, once its first page is in. */
    private static XListView bookingTab(MainActivity home) {
        // The fragment, its view and its list all appear later, so each is checked in turn before
        // the list is returned.
        waitFor(() -> fragment(home) != null && fragment(home).getView() != null
                && fragment(home).getView().findViewById(R.id.XlistView) != null);
        return fragment(home).getView().findViewById(R.id.XlistView);
    }
}
