/*
 * Tests the doctor-finding flows, including departments, keyword and quick searches, sorted,
 * filtered and paged doctor lists, a doctor's profile with its month calendar, favourites and
 * referrals. Each test logs in through AppTest, then follows the app's navigation by checking
 * every started intent with next() and starting that screen with it. Actions that make a request
 * are wrapped in afterReply, which waits for the loading dialog to close and for the one-second
 * guard on the month arrows to pass. The calendar tests restart the server with a moved clock
 * through serverAt before logging in. They read MonthDateView by drawing it into a bitmap and
 * sending touch events to cell centres, decoding the Booking that the tap passes to
 * SelectTimeActivity.
 */
package com.oblania.speedDocUserApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblania.speedDocUserApp.activity.DepartmentSelectActivity;
import com.oblania.speedDocUserApp.activity.DoctorCollectionActivity;
import com.oblania.speedDocUserApp.activity.DoctorDetailsActivity;
import com.oblania.speedDocUserApp.activity.DoctorListActivity;
import com.oblania.speedDocUserApp.activity.FastReservationActivity;
import com.oblania.speedDocUserApp.activity.FastReservationResultActivity;
import com.oblania.speedDocUserApp.activity.MainActivity;
import com.oblania.speedDocUserApp.activity.ReferralListActivity;
import com.oblania.speedDocUserApp.activity.ReportsToDoctorActivity;
import com.oblania.speedDocUserApp.activity.SelectTimeActivity;
import com.oblania.speedDocUserApp.calendarview.Booking;
import com.oblania.speedDocUserApp.calendarview.MonthDateView;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.widget.MyLayout;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-16, 20 and 58: departments, doctor lists and searches, a doctor's profile and calendar, favourites, referrals. */
public class FindDoctorJobsTest extends AppTest {

    /**
     * The table is indexed by month value minus one; month 11, for example, gives "十一" and the
     * title "十一月 " followed by the year.
     */
    private static final String[] MONTHS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    // ---------------------------------------------------------------- jobs

    @Test
    public void job10_browseTwoLevelsOfDepartmentsAndOpenOne() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        // The department tile opens DepartmentSelectActivity; next() checks the class before the
        // screen is started from that intent.
        main.findViewById(R.id.find_doctor_fragment_yyzz).performClick();
        DepartmentSelectActivity select = start(DepartmentSelectActivity.class, next(DepartmentSelectActivity.class));
        ListView levels = select.findViewById(R.id.listView);
        MyLayout tags = select.findViewById(R.id.department_select_activity_mylayout);
        // The first level is selected on load, and its three children are shown as tags.
        waitFor(() -> tags.getChildCount() == 3);
        assertEquals(asList("内科", "外科", "儿科", "妇产科", "全科"), texts(levels, R.id.department_select_list_item_text));
        assertEquals(asList("心血管内科", "消化内科", "呼吸内科"), texts(tags));

        levels.performItemClick(null, 2, 0);  // 儿科 has no children: it is its own tag
        waitFor(() -> tags.getChildCount() == 1);
        assertEquals(asList("儿科"), texts(tags));
        tags.getChildAt(0).findViewById(R.id.department_item_text).performClick();
        // A department tag opens the list with the department's id and intentType -1.
        Intent list = next(DoctorListActivity.class);
        assertEquals(3, list.getIntExtra("intentId", 0));
        assertEquals(-1, list.getIntExtra("intentType", 0));
        DoctorListActivity doctors = start(DoctorListActivity.class, list);
        waitFor(() -> names(doctors).size() == 1);
        assertEquals(asList("赵敏"), names(doctors));

        // The referral button on the same screen leads to the referral list.
        select.findViewById(R.id.department_select_activity_referral).performClick();
        next(ReferralListActivity.class);
    }

    @Test
    public void job11_searchDoctorsByKeyword() {
        loggedIn();
        DepartmentSelectActivity select = start(DepartmentSelectActivity.class);
        EditText search = select.findViewById(R.id.department_select_activity_search);
        // Text made only of spaces is ignored, so no list opens.
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(started());

        search.setText("骨科");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword search opens the list with intentType 64 and the keyword in intentData, and
        // then clears the box.
        Intent intent = next(DoctorListActivity.class);
        assertEquals(64, intent.getIntExtra("intentType", 0));
        assertEquals("", search.getText().toString());
        DoctorListActivity doctors = start(DoctorListActivity.class, intent);
        waitFor(() -> names(doctors).size() == 1);
        assertEquals(asList("张伟"), names(doctors));
    }

    @Test
    public void job12_sortFilterByLevelAndDatesThenOpenADoctor() {
        loggedIn();
        // These extras match what a department tag sends for department 1.
        DoctorListActivity list = start(DoctorListActivity.class, new Intent().putExtra("intentId", 1).putExtra("intentType", -1));
        waitFor(() -> names(list).size() == 3);
        assertEquals(asList("王建国", "李芳", "刘洋"), names(list));

        // pick() waits for the re-sorted reply, so the new order can be read at once.
        pick(list, R.id.activity_doctor_list_sort, R.id.doctor_list_sort_flow, "字母升序");
        assertEquals(asList("刘洋", "李芳", "王建国"), names(list));
        // The level filter narrows the sorted list and keeps its order.
        pick(list, R.id.activity_doctor_list_filter, R.id.doctor_list_filter_levels_flow, "副主任医师");
        assertEquals(asList("刘洋", "李芳"), names(list));

        // 刘洋 sees patients at weekends, 李芳 on Monday, Wednesday and Friday
        LocalDate saturday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
        View filter = popup(list, R.id.activity_doctor_list_filter, R.id.doctor_list_filter_levels_flow);
        // The end date's confirm triggers the request, so only that step is wrapped in afterReply.
        confirmDate(filter.findViewById(R.id.doctor_list_filter_levels_start_time), saturday);
        afterReply(() -> confirmDate(filter.findViewById(R.id.doctor_list_filter_levels_end_time), saturday.plusDays(1)));
        assertEquals(asList("刘洋"), names(list));

        ((ListView) list.findViewById(R.id.XlistView)).performItemClick(null, 1, 0);
        assertEquals(5, next(DoctorDetailsActivity.class).getIntExtra("intentType", 0));

        // A date range set on page 2 starts again from page 1 (13 doctors for 病; 王建国 and 刘洋 at weekends)
        DoctorListActivity more = start(DoctorListActivity.class, new Intent().putExtra("intentType", 64).putExtra("intentData", "病"));
        waitFor(() -> names(more).size() == 10);
        ((View) more.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        waitFor(() -> names(more).size() == 13);
        View dates = popup(more, R.id.activity_doctor_list_filter, R.id.doctor_list_filter_levels_flow);
        confirmDate(dates.findViewById(R.id.doctor_list_filter_levels_start_time), saturday);
        afterReply(() -> confirmDate(dates.findViewById(R.id.doctor_list_filter_levels_end_time), saturday.plusDays(1)));
        // The date range reloads the list from page 1, so only the two weekend doctors remain of
        // all 13.
        assertEquals(asList("王建国", "刘洋"), names(more));
    }

    @Test
    public void job13_hotDepartmentFromHome() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        RecyclerView hot = view(main, R.id.fragment_find_doctor_hot_department_group);
        // The hot departments load asynchronously, and six are expected.
        waitFor(() -> hot.getAdapter().getItemCount() == 6);
        // A short idle lets the RecyclerView lay out its holders, so
        // findViewHolderForAdapterPosition can find position 3.
        idleFor(10);
        RecyclerView.ViewHolder bone = hot.findViewHolderForAdapterPosition(3);
        assertEquals("骨科", ((TextView) bone.itemView.findViewById(R.id.item_hot_department_name)).getText().toString());
        bone.itemView.performClick();
        Intent intent = next(DoctorListActivity.class);
        // The tile carries its department id, 21, into the list.
        assertEquals(21, intent.getIntExtra("intentId", 0));
        DoctorListActivity list = start(DoctorListActivity.class, intent);
        waitFor(() -> names(list).size() == 1);
        assertEquals(asList("张伟"), names(list));
    }

    @Test
    public void job14_quickExpertSearchSavesItsKeyword() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.find_doctor_fragment_fast_reservation).performClick();
        FastReservationActivity fast = start(FastReservationActivity.class, next(FastReservationActivity.class));
        EditText input = fast.findViewById(R.id.search_content);
        input.setText("王");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword is saved as a JSON array in historyData before the result screen opens.
        assertEquals("[\"王\"]", SharedPrefs.get("historyData", ""));
        Intent intent = next(FastReservationResultActivity.class);
        assertEquals("王", intent.getStringExtra("intentData"));

        FastReservationResultActivity result = start(FastReservationResultActivity.class, intent);
        waitFor(() -> names(result).size() == 1);
        assertEquals(asList("王建国"), names(result));
        ((ListView) result.findViewById(R.id.XlistView)).performItemClick(null, 1, 0);
        // The search result opens a doctor with intentType 1, unlike the list (5), favourites (4)
        // and referrals (3).
        assertEquals(1, next(DoctorDetailsActivity.class).getIntExtra("intentType", 0));
    }

    @Test
    public void job15_doctorsProfileAndMonthCalendar() throws Exception {
        // The server's today is three days before next month, late in the evening: its slots
        // have passed, the next two days are open, the third day of next month is stopped.
        YearMonth month = YearMonth.now();
        YearMonth nextMonth = month.plusMonths(1);
        int last = month.lengthOfMonth();
        // For a 30-day month, for example, the server's today becomes day 27 at 23:00; day 27 then
        // has no hours left, days 28 and 29 are open, and day 3 of the next month is stopped.
        serverAt(nextMonth.atDay(1).minusDays(3).atTime(23, 0));
        loggedIn();
        DoctorDetailsActivity details = details(1);
        assertEquals("王建国", text(details, R.id.activity_doctor_details_name));
        assertEquals("主任医师", text(details, R.id.activity_doctor_details_type));
        assertEquals("心血管内科", text(details, R.id.activity_doctor_details_department));
        assertEquals("擅长：高血压、冠心病的诊治", text(details, R.id.activity_doctor_details_good));
        assertEquals("医院：北京协和医院", text(details, R.id.activity_doctor_details_hospital));
        assertEquals("已收藏", text(details, R.id.head_view_right_text));
        MonthDateView calendar = details.findViewById(R.id.monthDateView);
        assertEquals(title(month), draw(calendar));
        for (int day = 1; day <= last; day++) {
            Booking booking = tap(calendar, month, day);
            // Only the last two days of this month open SelectTimeActivity, and each opens it with
            // the online booking state.
            if (day >= last - 1) {
                assertEquals(month.atDay(day), dateOf(booking));
                assertEquals(Booking.BookingState.NETWORK_AND_BELOW_TO_LINEBOOKING.getCode(), booking.state);
            } else {
                assertNull("day " + day, booking);  // before the schedule, or all its hours passed
            }
        }

        // The next arrow requests the next month, so the title and cells change only after the
        // reply.
        afterReply(() -> details.findViewById(R.id.activity_doctor_details_date_next).performClick());
        assertEquals(title(nextMonth), draw(calendar));
        for (int day = 1; day <= nextMonth.lengthOfMonth(); day++) {
            Booking booking = tap(calendar, nextMonth, day);
            // A stopped day opens nothing and shows the stop toast instead.
            if (day == 3) {
                assertNull(booking);
                assertEquals(details.getString(R.string.tips_doctor_stop_diagnosis), toast());
            } else {
                assertEquals(nextMonth.atDay(day), dateOf(booking));
            }
        }
    }

    @Test
    public void job16_collectAndUncollectADoctor() {
        loggedIn();
        DoctorDetailsActivity details = details(2);
        TextView collect = details.findViewById(R.id.head_view_right_text);
        assertEquals("收藏", collect.getText().toString());
        // The label flips at once, before the server has answered.
        collect.performClick();
        assertEquals("已收藏", collect.getText().toString());
        waitFor(() -> details.getString(R.string.collection_success).equals(toast()));
        // A freshly opened profile reads the favourite state back from the server, which shows the
        // change was saved.
        assertEquals("已收藏", text(details(2), R.id.head_view_right_text));

        collect.performClick();
        assertEquals("收藏", collect.getText().toString());
        waitFor(() -> details.getString(R.string.cancel_collection_success).equals(toast()));
        assertEquals("收藏", text(details(2), R.id.head_view_right_text));
    }

    @Test
    public void job58_myFavouriteDoctors() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_activity_linear3).performClick();
        view(main, R.id.mine_fragment_doctor_collection).performClick();
        Intent intent = next(DoctorCollectionActivity.class);
        // A controller is kept, so the favourites screen can be paused and resumed around the
        // profile as if the user left and came back.
        ActivityController<DoctorCollectionActivity> controller = Robolectric.buildActivity(DoctorCollectionActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), DoctorCollectionActivity.class)).setup();
        DoctorCollectionActivity collection = controller.get();
        waitFor(() -> names(collection).size() == 2);
        assertEquals(asList("陈静", "王建国"), names(collection));

        ((ListView) collection.findViewById(R.id.XlistView)).performItemClick(null, 1, 0);
        Intent open = next(DoctorDetailsActivity.class);
        assertEquals(4, open.getIntExtra("intentType", 0));
        // Pausing before the profile starts matches the user leaving the favourites screen.
        controller.pause();
        DoctorDetailsActivity details = start(DoctorDetailsActivity.class, open);
        waitFor(() -> "已收藏".equals(text(details, R.id.head_view_right_text)));
        details.findViewById(R.id.head_view_right_text).performClick();
        waitFor(() -> details.getString(R.string.cancel_collection_success).equals(toast()));
        // On resume the screen reloads, and the doctor who was removed drops out.
        controller.resume();
        waitFor(() -> names(collection).size() == 1);
        assertEquals(asList("王建国"), names(collection));
    }

    @Test
    public void job20_referralDoctors() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_activity_linear3).performClick();
        view(main, R.id.mine_fragment_rapid_referral).performClick();
        ReferralListActivity referrals = start(ReferralListActivity.class, next(ReferralListActivity.class));
        waitFor(() -> names(referrals).size() == 2);
        assertEquals(asList("张伟", "陈静"), names(referrals));
        ((ListView) referrals.findViewById(R.id.XlistView)).performItemClick(null, 1, 0);
        // The referral list opens a doctor with intentType 3.
        assertEquals(3, next(DoctorDetailsActivity.class).getIntExtra("intentType", 0));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void doctorListPagesAndANewSortStartsAgainFromPageOne() {
        loggedIn();
        // Department 5 has 11 doctors, so page 1 shows 10 of them and page 2 shows the last one.
        DoctorListActivity list = start(DoctorListActivity.class, new Intent().putExtra("intentId", 5));
        waitFor(() -> names(list).size() == 10);
        assertEquals("孙丽", names(list).get(0));
        View footer = list.findViewById(R.id.xlistview_footer_content);
        ((View) footer.getParent()).performClick();
        waitFor(() -> names(list).size() == 11);
        assertEquals("梁爽", names(list).get(10));
        ((View) footer.getParent()).performClick();
        // A third load finds no page left, so the list shows the last-page toast and keeps its 11
        // names.
        waitFor(() -> list.getString(R.string.last_page).equals(toast()));
        assertEquals(11, names(list).size());

        // A new sort reloads from page 1, so only ten names show again, in descending letter
        // order.
        pick(list, R.id.activity_doctor_list_sort, R.id.doctor_list_sort_flow, "字母降序");
        assertEquals(asList("郑红", "周强", "许静", "吴刚", "孙丽", "马林", "罗军", "梁爽", "何平", "高原"), names(list));
    }

    @Test
    public void anEmptySearchShowsTheEmptyViewAndTheDatesAreChecked() {
        loggedIn();
        DoctorListActivity list = start(DoctorListActivity.class, new Intent().putExtra("intentType", 64).putExtra("intentData", "牙科"));
        ListView listView = list.findViewById(R.id.XlistView);
        // The empty view is attached only once the empty reply arrives.
        waitFor(() -> listView.getEmptyView() != null);
        assertEquals(list.getString(R.string.no_doctor_refresh), ((TextView) listView.getEmptyView().findViewById(R.id.empty_view_tips)).getText().toString());
        // Tapping the empty view asks again, and the list stays empty.
        afterReply(() -> listView.getEmptyView().performClick());
        assertEquals(0, names(list).size());

        View filter = popup(list, R.id.activity_doctor_list_filter, R.id.doctor_list_filter_levels_flow);
        TextView start = filter.findViewById(R.id.doctor_list_filter_levels_start_time);
        TextView end = filter.findViewById(R.id.doctor_list_filter_levels_end_time);
        LocalDate today = LocalDate.now();
        // An end date with no start date is refused.
        confirmDate(end, today);
        assertEquals("请输入开始时间", toast());
        confirmDate(start, today);
        // The start date is shown as year/month/day without zero padding.
        assertEquals(today.getYear() + "/" + today.getMonthValue() + "/" + today.getDayOfMonth(), start.getText().toString());
        confirmDate(end, today);
        // An end date equal to the start date is refused, and the end field goes back to its
        // prompt text.
        assertEquals("结束时间必须大于开始时间", toast());
        assertEquals(list.getString(R.string.choose_end_time), end.getText().toString());
        // A start date before the server's today is refused.
        confirmDate(start, today.minusDays(1));
        assertEquals("开始时间必须大于或者等于当前时间", toast());
        // Reopened, the menu shows no dates and keeps none: an end date alone asks for a start
        popup(list, R.id.activity_doctor_list_filter, R.id.doctor_list_filter_levels_flow);
        confirmDate(end, today.plusDays(1));
        assertEquals("请输入开始时间", toast());
    }

    @Test
    public void quickSearchHistoryIsKeptAndShownOnce() {
        loggedIn();
        // The history is seeded with one keyword, so the new one is appended after it.
        SharedPrefs.put("historyData", "[\"王\"]");
        FastReservationActivity fast = start(FastReservationActivity.class);
        EditText input = fast.findViewById(R.id.search_content);
        input.setText("李");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[\"王\",\"李\"]", SharedPrefs.get("historyData", ""));
        // This call consumes the result screen's intent, so the tag tap below is the next intent
        // started.
        started();

        input.setText("");
        MyLayout history = fast.findViewById(R.id.activity_fast_reservation_mylayout);
        // Only gaining focus with an empty box shows the history, so focus is taken, dropped and
        // taken again after the text is cleared.
        input.requestFocus();
        input.clearFocus();
        input.requestFocus();
        assertEquals(asList("王", "李"), texts(history));
        history.getChildAt(1).findViewById(R.id.department_item_text).performClick();
        assertEquals("李", next(FastReservationResultActivity.class).getStringExtra("intentData"));

        FastReservationResultActivity result = start(FastReservationResultActivity.class, new Intent().putExtra("intentData", "王"));
        waitFor(() -> names(result).size() == 1);
        EditText again = result.findViewById(R.id.search_content);
        // A blank search on the result screen is ignored; only the keyword set next triggers a
        // request.
        again.setText(" ");
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        again.setText("北京");
        afterReply(() -> again.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals(asList("王建国", "李芳", "张伟", "陈静", "刘洋"), names(result));
        // The delete button clears the search box.
        result.findViewById(R.id.search_delete).performClick();
        assertEquals("", again.getText().toString());
    }

    @Test
    public void calendarMonthsRollOverTheYearAndShowTheLatestDays() throws Exception {
        YearMonth month = YearMonth.now();
        YearMonth nextMonth = month.plusMonths(1);
        int last = month.lengthOfMonth();
        LocalDateTime evening = nextMonth.atDay(1).minusDays(3).atTime(23, 0);
        serverAt(evening);
        loggedIn();
        DoctorDetailsActivity details = details(1);
        MonthDateView calendar = details.findViewById(R.id.monthDateView);
        // The first cell holds no marked day, so tapping it opens nothing.
        assertNull(tapAt(calendar, 0, 0));  // no marked day there; the idle day (last - 2) is not drawn
        assertEquals(month.atDay(last - 1), dateOf(tap(calendar, month, last - 1)));

        // The server restarts a day later, so day last - 1 is no longer open once it is reloaded.
        serverAt(evening.plusDays(1));  // a day later, that day's hours have passed too
        // Twelve taps back and thirteen forward cross the year boundary in both directions, and
        // each tap waits for its reply.
        for (int i = 0; i < 12; i++) {
            afterReply(() -> details.findViewById(R.id.activity_doctor_details_date_last).performClick());
        }
        assertEquals(title(month.minusYears(1)), draw(calendar));
        for (int i = 0; i < 13; i++) {
            afterReply(() -> details.findViewById(R.id.activity_doctor_details_date_next).performClick());
        }
        assertEquals(title(nextMonth), draw(calendar));
        assertEquals(nextMonth.atDay(1), dateOf(tap(calendar, nextMonth, 1)));

        afterReply(() -> details.findViewById(R.id.activity_doctor_details_date_last).performClick());
        // After the move, day last - 1 has passed, while the last day is still open.
        assertNull(tap(calendar, month, last - 1));
        assertEquals(month.atDay(last), dateOf(tap(calendar, month, last)));

        // A second tap of an arrow within the second is let go: the month shown is the one asked for
        afterReply(() -> {
            details.findViewById(R.id.activity_doctor_details_date_next).performClick();
            details.findViewById(R.id.activity_doctor_details_date_next).performClick();
        });
        assertEquals(title(nextMonth), draw(calendar));
        assertEquals(nextMonth.atDay(1), dateOf(tap(calendar, nextMonth, 1)));
    }

    @Test
    public void withoutTheDoctorsDetailsTheButtonsAndCalendarStillAnswer() {
        loggedInWithProfile();
        // An expired token makes the details request fail with the login-expired toast.
        SharedPrefs.put("userToken", "expired-token");
        DoctorDetailsActivity details = details(3);
        assertEquals("登录已失效，请重新登录", toast());
        // Without details, the booking button asks the patient to report to the doctor first.
        details.findViewById(R.id.activity_doctor_details_booking).performClick();
        assertEquals(details.getString(R.string.please_report_to_the_doctor), toast());
        // The calendar has no bookings, so any cell opens nothing.
        assertNull(tapAt(details.findViewById(R.id.monthDateView), 2, 3));
        details.findViewById(R.id.activity_doctor_details_reports_to_the_doctor).performClick();
        // The report button still opens with the doctor's id, taken from the intent.
        assertEquals(3, next(ReportsToDoctorActivity.class).getIntExtra("intentId", 0));
    }

    @Test
    public void aRefusedCollectRedrawsTheLastConfirmedState() {
        loggedIn();
        SharedPrefs.put("userToken", "expired-token");
        DoctorDetailsActivity details = details(2);
        assertEquals("登录已失效，请重新登录", toast());
        TextView collect = details.findViewById(R.id.head_view_right_text);
        // The label flips to the favourite state at once, then flips back after the refused reply.
        collect.performClick();
        assertEquals("已收藏", collect.getText().toString());
        idleFor(1);
        waitFor(() -> "收藏".equals(collect.getText().toString()));
        assertEquals("登录已失效，请重新登录", toast());
    }

    @Test
    public void referralLoadMoreAsksForTheNextPage() {
        loggedIn();
        ReferralListActivity referrals = start(ReferralListActivity.class);
        waitFor(() -> names(referrals).size() == 2);
        // onLoadMore is called directly, and with only two referrals the reply is the last page.
        referrals.onLoadMore();
        waitFor(() -> referrals.getString(R.string.last_page).equals(toast()));
        assertEquals(2, names(referrals).size());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        loggedIn();
        DoctorListActivity list = start(DoctorListActivity.class, new Intent().putExtra("intentId", 5));
        waitFor(() -> names(list).size() == 10);
        FastReservationResultActivity result = start(FastReservationResultActivity.class, new Intent().putExtra("intentData", "病"));
        waitFor(() -> names(result).size() == 10);
        // With the server stopped, both load-mores fail, and each shows one toast.
        server.stop();
        list.onLoadMore();
        result.onLoadMore();
        waitFor(() -> ShadowToast.shownToastCount() == 2);  // both failed
        serverBack();
        list.onLoadMore();
        result.onLoadMore();
        // After the restart, the same pages are requested again: the list reaches 11 and the
        // search reaches 13.
        waitFor(() -> names(list).size() == 11 && names(result).size() == 13);
    }

    @Test
    public void aRefusedReferralPullEndsAndCanBeTriedAgain() throws Exception {
        loggedIn();
        // A token issued by the running server replaces the one from loggedIn.
        SharedPrefs.put("userToken", loginToken(DEMO_PHONE, "123456"));
        ReferralListActivity referrals = start(ReferralListActivity.class);
        waitFor(() -> names(referrals).size() == 2);
        // Restarting the server at its own current time leaves the clock where it is, yet the
        // token issued earlier is now refused, as the toasts show.
        serverAt(LocalDateTime.now(clock));
        // Each of two refreshes and two load-mores ends with the refused toast, so a refused pull
        // does not block the next one.
        for (Runnable pull : new Runnable[] {referrals::onRefresh, referrals::onRefresh, referrals::onLoadMore, referrals::onLoadMore}) {
            ShadowToast.reset();
            pull.run();
            waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Restarts the stand-in server on its port with its clock set to the given moment. */
    private void serverAt(LocalDateTime moment) throws Exception {
        // The server is stopped before the clock moves and started again afterwards, so it comes
        // back at the new moment.
        server.stop();
        clock.advance(Duration.between(LocalDateTime.now(clock), moment));
        serverBack();
    }

    private DoctorDetailsActivity details(int doctorId) {
        // The one-element array lets the lambda given to afterReply hand the started screen back.
        DoctorDetailsActivity[] details = new DoctorDetailsActivity[1];
        idleFor(1100);  // the month arrows answer once a second has passed
        // afterReply waits for the details and calendar requests' loading dialog to close.
        afterReply(() -> details[0] = start(DoctorDetailsActivity.class, new Intent().putExtra("intentType", doctorId)));
        return details[0];
    }

    /** Runs the action, then waits until the loading dialog the request shows has been dismissed. */
    private static void afterReply(Runnable action) {
        // Keeping the previous latest dialog stops an older dismissed dialog from passing as this
        // request's reply.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // The 1.1 s idle gets past the one-second guard, so the next arrow tap is not dropped.
        idleFor(1100);
    }

    /** Opens the sort or filter popup and ticks the option with this text. */
    private static void pick(DoctorListActivity list, int button, int flow, String option) {
        // The options are TextViews in the popup's flow layout, matched on their exact text.
        ViewGroup options = popup(list, button, flow).findViewById(flow);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(option)) {
                View box = options.getChildAt(i);
                // Ticking an option sends a request, so the tap waits for its reply.
                afterReply(box::performClick);
                return;
            }
        }
        // An unknown option fails the test instead of doing nothing.
        throw new AssertionError("no option " + option);
    }

    /** Taps the sort or filter button until its popup shows (the filter waits for the levels). */
    private static View popup(DoctorListActivity list, int button, int content) {
        // The button is tapped again on each poll, because the popup does not show its content
        // until the filter's levels have loaded.
        waitFor(() -> {
            list.findViewById(button).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(content) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens the date dialog of this field, turns its picker to the date and confirms. */
    private static void confirmDate(View field, LocalDate date) {
        field.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_date_picker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the field's text or the refusal toast appear.
        idleFor(1);
    }

    /** Draws the calendar as the screen would and taps the cell of this day; the day it opened, or null. */
    private static Booking tap(MonthDateView calendar, YearMonth month, int day) {
        // Sunday is value 7 and becomes 0 after % 7, so the grid starts its weeks on Sunday. For a
        // month starting on a Wednesday (3), day 10 gives index 12, which is row 1, column 5.
        int index = day - 1 + month.atDay(1).getDayOfWeek().getValue() % 7;
        return tapAt(calendar, index / 7, index % 7);
    }

    /** The calendar as the screen draws it: its month title, and the rings that taps find. */
    private static String draw(MonthDateView calendar) {
        // Drawing is needed so the view works out its cells and rings before any touch. The title
        // is read from the activity's date text view.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        return text((android.app.Activity) calendar.getContext(), R.id.activity_doctor_details_date_text);
    }

    private static Booking tapAt(MonthDateView calendar, int row, int column) {
        draw(calendar);
        // This is the cell's centre, with integer division. For example, a width of 700 at column
        // 2 gives x = 100 * 2 + 50 = 250.
        float x = calendar.getWidth() / 7 * column + calendar.getWidth() / 14;
        // The grid has six rows, so each row is a sixth of the height, and the tap lands halfway
        // down the row.
        float y = calendar.getHeight() / 6 * row + calendar.getHeight() / 12;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make the view count a tap on that cell.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // An empty cell or a stopped day starts nothing, and that is reported as null.
        Intent intent = started();
        if (intent == null) {
            return null;
        }
        assertEquals(SelectTimeActivity.class.getName(), intent.getComponent().getClassName());
        // The Booking is decoded from the JSON the calendar put in intentData.
        return JsonUtils.fromJson(intent.getStringExtra("intentData"), Booking.class);
    }

    private static LocalDate dateOf(Booking booking) {
        // Booking months run from one, as LocalDate.of expects.
        return LocalDate.of(booking.year, booking.month, booking.day);
    }

    private static String title(YearMonth month) {
        return MONTHS[month.getMonthValue() - 1] + "月 " + month.getYear();
    }

    /** The next activity the app started, which must be of this class. */
    private static Intent next(Class<?> activity) {
        // started() consumes the intent, and the assertion fails if the app started a different
        // screen.
        Intent intent = started();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The doctor names a screen's list shows. */
    private static List<String> names(android.app.Activity activity) {
        // Every doctor list uses the same list id and row name id, so one helper serves all the
        // screens.
        return texts(activity.findViewById(R.id.XlistView), R.id.doctor_item_name);
    }

    private static List<String> texts(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        // The list's pull header and load-more footer wrap the adapter, so unwrapping it leaves
        // only the doctors' rows to count.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh through getView, so the name is bound for its own position.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> texts(ViewGroup tags) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag holds its text in department_item_text, the same id the department and
            // history tags use.
            texts.add(((TextView) tags.getChildAt(i).findViewById(R.id.department_item_text)).getText().toString());
        }
        return texts;
    }
}
