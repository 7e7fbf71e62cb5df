/*
 * Drives the app's case, health-history, visit-card and feedback screens under Robolectric against
 * an HTTP server whose base address comes from the speeddoc.server property. Each test logs in,
 * starts a screen, acts on its views through the helpers at the end, waits for the server round
 * trip, and then checks rows, toasts, started intents or files served back. A screen that starts
 * another for a result is answered by hand: the helper reads the started intent from the shadow
 * activity, starts the next activity with it, and passes that activity's result back with
 * receiveResult. The server's stored records are read by reflection through field, and uploaded
 * files are compared byte for byte through fetch.
 */
package com.oblania.speedDocUserApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblania.speedDocUserApp.activity.AddCaseActivity;
import com.oblania.speedDocUserApp.activity.AddHospitalVisitCardActivity;
import com.oblania.speedDocUserApp.activity.BaseActivity;
import com.oblania.speedDocUserApp.activity.EditorBasicHealthInformationActivity;
import com.oblania.speedDocUserApp.activity.EditorCaseActivity;
import com.oblania.speedDocUserApp.activity.FeedbackActivity;
import com.oblania.speedDocUserApp.activity.HistoryCaseActivity;
import com.oblania.speedDocUserApp.activity.HospitalVisitCardActivity;
import com.oblania.speedDocUserApp.activity.ModelCaseActivity;
import com.oblania.speedDocUserApp.activity.PayActivity;
import com.oblania.speedDocUserApp.activity.PersonInfoEditActivity;
import com.oblania.speedDocUserApp.activity.PreImageActivity;
import com.oblania.speedDocUserApp.activity.UploadCaseActivity;
import com.oblania.speedDocUserApp.bean.CaseListBean.CaseDataBean;
import com.oblania.speedDocUserApp.bean.HospitalListBean.HospitalDataBean;
import com.oblania.speedDocUserApp.widget.Flowlayout;
import com.oblania.speedDocUserApp.widget.ItemView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 38-42, 48, 54 and 59-61: medical cases, health history, visit cards, feedback, photos and voice notes. */
public class RecordJobsTest extends AppTest {

    /**
     * Uses the second data row, one past the list's header views, as the seeded case that has
     * images and a voice note. The test then plays that voice and follows the two header links.
     */
    @Test
    public void myCasesShowTheirRowsAndPlayTheirVoice() {
        loggedIn();
        UploadCaseActivity screen = start(UploadCaseActivity.class);
        ListView list = cases(screen);
        // Header and footer views of the pull list are subtracted, so this counts only the three
        // seeded cases.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = row(list, list.getHeaderViewsCount() + 1);
        assertEquals("急性胃肠炎", text(row, R.id.item_upload_case_list_content));
        assertEquals("北京协和医院", text(row, R.id.item_upload_case_list_hospita_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_upload_case_list_images).getVisibility());

        CaseDataBean bean = (CaseDataBean) list.getItemAtPosition(list.getHeaderViewsCount() + 1);
        // The data source must be the same string the row gives the player, beforePath joined to
        // the voice's relative url. With this info the shadow player treats it as a 2000 ms clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.beforePath + bean.voices.get(0).url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View play = row.findViewById(R.id.item_upload_case_list_play);
        play.performClick();
        idleFor(10);
        // The play view's background is an AnimationDrawable that the screen runs while the voice
        // plays.
        assertTrue(((AnimationDrawable) play.getBackground()).isRunning());

        click(screen, R.id.head_view_right_text);
        assertEquals(AddCaseActivity.class.getName(), startedBy(screen).getComponent().getClassName());
        click(screen, R.id.activity_upload_case_editor);
        assertEquals(HistoryCaseActivity.class.getName(), startedBy(screen).getComponent().getClassName());
    }

    /**
     * Tapping the second image (index 1) of that row starts the preview with the list's intent.
     * The pager therefore holds all three of the case's photos and opens at 1, not 0.
     */
    @Test
    public void aCasePhotoOpensFullScreenAtThatPhoto() {
        loggedIn();
        UploadCaseActivity screen = start(UploadCaseActivity.class);
        ListView list = cases(screen);
        cell(row(list, list.getHeaderViewsCount() + 1).findViewById(R.id.item_upload_case_list_images), 1).performClick();
        PreImageActivity preview = start(PreImageActivity.class, startedBy(screen));
        ViewPager pager = preview.findViewById(R.id.activity_pre_image_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        click(preview, R.id.activity_pre_image_back);
        // The back view only finishes the preview; nothing is passed back.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aCaseIsAddedWithATitleDateHospitalPhotoAndVoiceNote() throws IOException {
        loggedIn();
        AddCaseActivity screen = start(AddCaseActivity.class);
        // The header's right text opens the sample case, whose title is read from the decor view
        // because the head view sits outside the content.
        click(screen, R.id.head_view_right_text);
        ModelCaseActivity sample = start(ModelCaseActivity.class, startedBy(screen));
        assertEquals(sample.getString(R.string.model_case), text(sample.getWindow().getDecorView(), R.id.head_view_title));

        // Title, date and hospital are rows that open an editor for a result, so they go through
        // edit. The symptom text below is a plain EditText and is set directly.
        edit(screen, R.id.activity_add_case_title, "腹痛记录");
        click(screen, R.id.activity_add_case_date);
        // Confirms the date dialog as it opens, without moving its picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
        edit(screen, R.id.activity_add_case_hospital, "北京协和医院");
        ((EditText) screen.findViewById(R.id.activity_add_case_clinical_manifestations_content)).setText("腹痛一天");
        File photo = photo("a.png");
        pickPhoto(screen, R.id.activity_add_case_clinical_manifestations_images_list, photo);
        // The positive button keeps the recording, so it is sent with the case.
        record(screen, R.id.activity_add_case_clinical_manifestations, "voice-1", DialogInterface.BUTTON_POSITIVE);
        click(screen, R.id.activity_person_info_edit_comfirm);
        // The screen finishes only after a successful save, so waiting on isFinishing also waits
        // for the upload.
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.add_success), toast());

        ListView list = cases(start(UploadCaseActivity.class));
        // The new case is read at the first data row (no +1), which shows the list puts the newest
        // case first.
        CaseDataBean added = (CaseDataBean) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("腹痛记录", added.title);
        assertEquals("北京协和医院", added.hospitalName);
        // The stored image must match the picked file's bytes exactly, so the upload sends the
        // file unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), fetch(added.beforePath + added.imgs.get(0).url)));
        assertEquals("voice-1", new String(fetch(added.beforePath + added.voices.get(0).url)));
    }

    @Test
    public void aCaseIsRefusedWithoutItsTitleDateOrHospital() {
        loggedIn();
        AddCaseActivity screen = start(AddCaseActivity.class);
        click(screen, R.id.activity_person_info_edit_comfirm);
        assertEquals("请输入病例标题", toast());
        edit(screen, R.id.activity_add_case_title, "复诊");
        click(screen, R.id.activity_person_info_edit_comfirm);
        assertEquals(screen.getString(R.string.set_time), toast());
        click(screen, R.id.activity_add_case_date);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
        click(screen, R.id.activity_person_info_edit_comfirm);
        assertEquals("请输入医院名称", toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCaseIsEditedAndItsServerPhotoAndVoiceNoteDeleted() throws IOException {
        loggedIn();
        UploadCaseActivity cases = start(UploadCaseActivity.class);
        ListView list = cases(cases);
        int position = list.getHeaderViewsCount() + 1;
        // Position is the second data row, the same case reopened below by intentId 501.
        list.performItemClick(row(list, position), position, 0);
        EditorCaseActivity screen = editor(startedBy(cases));
        // A new recording, deleted on the device and made again, outlives a server photo's delete.
        record(screen, R.id.activity_editor_case_doctors_diagnosis, "voice-5", DialogInterface.BUTTON_POSITIVE);
        // Deletes the first local recording before a second one is made, so only voice-6 should
        // remain.
        click(screen, R.id.activity_editor_case_doctors_diagnosis_delete);
        record(screen, R.id.activity_editor_case_doctors_diagnosis, "voice-6", DialogInterface.BUTTON_POSITIVE);
        RecyclerView photos = screen.findViewById(R.id.activity_editor_case_clinical_manifestations_images_list);
        // Deleting a server photo calls the server; the grid count is checked only after the
        // success toast.
        cell(photos, 1).findViewById(R.id.item_gridView_image_delete).performClick();
        waitFor(() -> screen.getString(R.string.delete_sucess).equals(toast()));
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_editor_case_doctors_diagnosis_rela).getVisibility());
        // The symptoms' voice here is a server file, so its row hides only after the server
        // answers, hence the wait.
        click(screen, R.id.activity_editor_case_clinical_manifestations_delete);
        View voice = screen.findViewById(R.id.activity_editor_case_clinical_manifestations_rela);
        waitFor(() -> voice.getVisibility() == View.GONE);
        ((EditText) screen.findViewById(R.id.activity_editor_case_clinical_manifestations_content)).setText("腹痛好转");
        edit(screen, R.id.activity_editor_case_title, "急性胃肠炎（已愈）");
        click(screen, R.id.activity_person_info_edit_comfirm);
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.save_success), toast());
        // The case list behind the editor is read at the same position until it shows the new
        // title, which shows that saving updates the list that opened the editor.
        waitFor(() -> "急性胃肠炎（已愈）".equals(((CaseDataBean) list.getItemAtPosition(position)).title));

        // Reopens case 501 from a bare intent, so every check below reads saved state, not the
        // editor's memory.
        EditorCaseActivity again = editor(new Intent().putExtra("intentId", 501));
        assertEquals("腹痛好转", text(again.getWindow().getDecorView(), R.id.activity_editor_case_clinical_manifestations_content));
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.activity_editor_case_clinical_manifestations_images_list)).getAdapter().getItemCount());
        // The deleted voice comes back as INVISIBLE rather than GONE, while the recording added as
        // voice-6 was saved and shows.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.activity_editor_case_clinical_manifestations_rela).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.activity_editor_case_doctors_diagnosis_rela).getVisibility());
    }

    /** A refused or failed refresh or load-more ends its pull, and the next pull asks for the same page. */
    @Test
    public void aRefusedOrFailedPullCanBePulledAgain() throws IOException {
        loggedIn();
        // With the three seeded cases this makes 11, and the first page holds 10, so a second page
        // exists.
        addCases(8);
        UploadCaseActivity screen = start(UploadCaseActivity.class);
        ListView list = cases(screen);
        assertEquals(10, rows(list));
        // The server keeps tokens in a map in its store; removing this one makes every request be
        // refused. The removed user id is kept so the token can be put back.
        Map<String, Integer> tokens = (Map<String, Integer>) field(field(server, "store"), "tokens");
        Integer me = tokens.remove(DEMO_TOKEN);
        screen.onRefresh();
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        // Clears the last toast so the next wait sees the load-more's own toast and not the
        // refresh's.
        ShadowToast.reset();
        screen.onLoadMore();
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        tokens.put(DEMO_TOKEN, me);
        // With the token back, a load-more that still asks for page 2 adds the 11th case. If the
        // refused one had moved the page on, it would ask for page 3 and nothing would be added.
        screen.onLoadMore();
        waitFor(() -> rows(list) == 11);
        // A refresh goes back to page 1, so the list drops to 10 rows.
        screen.onRefresh();
        waitFor(() -> rows(list) == 10);

        // With the server stopped, the request fails in the network and not by refusal, which
        // gives a different toast.
        server.stop();
        screen.onLoadMore();
        waitFor(() -> screen.getString(R.string.error_please_check_network).equals(toast()));
        // back up from its seed (three cases), with nine more: page 2 holds two
        serverBack();
        addCases(9);
        // 10 rows are shown, and 3 seeded plus 9 new makes 12, so page 2 holds two cases. Reaching
        // 12 shows the failed load-more asked again for page 2.
        screen.onLoadMore();
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void theHealthHistoryPageShowsMarriageTagsAndTexts() {
        loggedIn();
        HistoryCaseActivity screen = start(HistoryCaseActivity.class);
        Flowlayout marriage = screen.findViewById(R.id.activity_history_case_marital_status_flow);
        waitFor(() -> marriage.getChildCount() > 0);
        assertEquals("已婚", ((TextView) marriage.getChildAt(0)).getText().toString());
        Flowlayout drugs = screen.findViewById(R.id.activity_history_case_drug_allergy_flow);
        assertEquals("青霉素", ((TextView) drugs.getChildAt(0)).getText().toString());
        assertEquals("头孢类过敏", text(screen.getWindow().getDecorView(), R.id.activity_history_case_drug_allergy_text));
    }

    @Test
    public void theBasicHealthInformationIsEditedFromTheHistoryPage() {
        loggedIn();
        HistoryCaseActivity history = start(HistoryCaseActivity.class);
        Flowlayout marriage = history.findViewById(R.id.activity_history_case_marital_status_flow);
        waitFor(() -> marriage.getChildCount() > 0);
        click(history, R.id.head_view_right_text);
        // The editor is started with the intent the history page started, so it edits the same
        // record.
        EditorBasicHealthInformationActivity editor = start(EditorBasicHealthInformationActivity.class, startedBy(history));
        ((RadioButton) editor.findViewById(R.id.activity_editor_basic_health_unmarried)).setChecked(true);
        Flowlayout surgery = editor.findViewById(R.id.activity_editor_basic_health_surgery_or_trauma_list);
        // Moved by its parent without a new measure, a tag keeps its width.
        View tag = surgery.getChildAt(0);
        int width = tag.getWidth();
        // Shifts the layout one pixel down by calling layout alone, so no measure runs in between.
        surgery.layout(surgery.getLeft(), surgery.getTop() + 1, surgery.getRight(), surgery.getBottom() + 1);
        assertEquals(width, tag.getWidth());
        ((CheckBox) surgery.getChildAt(0)).setChecked(true);
        click(editor, R.id.activity_editor_basic_health_comfirm);
        waitFor(editor::isFinishing);
        assertEquals("保存成功", toast());

        // The history page reloads when the editor closes; the wait covers that reload.
        waitFor(() -> "未婚".equals(((TextView) marriage.getChildAt(0)).getText().toString()));
        Flowlayout surgeryTags = history.findViewById(R.id.activity_history_case_surgery_or_trauma_flow);
        assertEquals("头", ((TextView) surgeryTags.getChildAt(0)).getText().toString());
        assertEquals("阑尾", text(history.getWindow().getDecorView(), R.id.activity_history_case_surgery_or_trauma_text));
        // 海鲜 was ticked with no free text ("海鲜,"), so it stays a tag alone.
        assertEquals("", text(history.getWindow().getDecorView(), R.id.activity_history_case_food_allergy_or_contact_text));
    }

    @Test
    public void visitCardsAreListedAddedRenumberedAndDeleted() {
        loggedIn();
        // The controller is kept so pause and resume can reload the list after each change.
        ActivityController<HospitalVisitCardActivity> controller = Robolectric.buildActivity(HospitalVisitCardActivity.class).setup();
        HospitalVisitCardActivity cards = controller.get();
        ListView list = cards.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("北京朝阳医院", text(row(list, 1), R.id.item_add_hospital_visit_card_name));

        click(cards, R.id.head_view_right_text);
        AddHospitalVisitCardActivity add = start(AddHospitalVisitCardActivity.class, startedBy(cards));
        ListView hospitals = add.findViewById(R.id.listView);
        // Four hospitals are offered. The first already has a card, so tapping it only shows a
        // toast and opens nothing.
        waitFor(() -> hospitals.getAdapter().getCount() == 4);
        hospitals.performItemClick(row(hospitals, 0), 0, 0);
        assertEquals("该医院的就诊卡已添加", toast());
        EditText search = add.findViewById(R.id.activity_add_hospital_search);
        search.setText("北京大学");
        // The search runs on the keyboard's search action, not on every change, and narrows the
        // list to one hospital.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> hospitals.getAdapter().getCount() == 1);
        hospitals.performItemClick(row(hospitals, 0), 0, 0);
        // The card number is entered in the editor that the hospital tap started.
        assertEquals("添加成功", saveCardNo(startedBy(add), "BD2024"));

        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("北京大学第一医院", text(row(list, 2), R.id.item_add_hospital_visit_card_name));
        // Tapping an existing card opens the same editor to change its number and, per the
        // existing comment below, makes it the default.
        list.performItemClick(row(list, 2), 2, 0);
        assertEquals("修改成功", saveCardNo(startedBy(cards), "BD2025"));
        controller.pause().resume();
        waitFor(() -> "BD2025".equals(((HospitalDataBean) list.getAdapter().getItem(2)).cardNo));
        // The tapped card is marked as the default, and stored afresh with its new number.
        assertTrue(tick(list, 2).isChecked());
        // The pay screen shows the default card as its name, two spaces and its number.
        assertEquals("北京大学第一医院  BD2025", text(start(PayActivity.class), R.id.activity_pay_select_card));

        // Ticks the first card alone; after deleting, a reload must show the former second card at
        // row 0.
        tick(list, 0).setChecked(true);
        click(cards, R.id.activity_hospatal_visit_card_delete);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", toast());
        controller.pause().resume();
        waitFor(() -> "北京朝阳医院".equals(text(row(list, 0), R.id.item_add_hospital_visit_card_name)));
    }

    @Test
    public void onlyTheCardsTheUserTicksAreDeleted() {
        loggedIn();
        // Tapping a card makes it the default, which the list shows ticked when it opens again.
        ListView first = start(HospitalVisitCardActivity.class).findViewById(R.id.listView);
        waitFor(() -> first.getAdapter().getCount() == 2);
        // This tap, on a first instance of the screen, sets card 0 as default before a second
        // instance opens.
        first.performItemClick(row(first, 0), 0, 0);
        ActivityController<HospitalVisitCardActivity> controller = Robolectric.buildActivity(HospitalVisitCardActivity.class).setup();
        HospitalVisitCardActivity cards = controller.get();
        ListView list = cards.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The default's tick is shown, yet deleting still gives the tip for nothing ticked, so the
        // default is not a selection.
        assertTrue(tick(list, 0).isChecked());
        String nothingTicked = cards.getString(R.string.delete_tip);
        assertEquals(nothingTicked, delete(cards));

        // A reload shows no ticks, and nothing stays selected.
        tick(list, 1).setChecked(true);
        controller.pause().resume();
        waitFor(() -> !tick(list, 1).isChecked());
        assertEquals(nothingTicked, delete(cards));

        // After a real delete the selection is cleared, so an immediate second delete also gets
        // the tip. The reload confirms one card is left.
        tick(list, 1).setChecked(true);
        delete(cards);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(nothingTicked, delete(cards));
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("北京协和医院", text(row(list, 0), R.id.item_add_hospital_visit_card_name));
    }

    @Test
    public void feedbackIsSentWithAPhotoAndAVoiceNote() throws IOException {
        loggedIn();
        FeedbackActivity screen = start(FeedbackActivity.class);
        // Typed through an input connection rather than setText, so the field receives each code
        // point as a keyboard commits it, emoji included.
        type(screen.findViewById(R.id.activity_set_feedback_content), "预约后收不到短信😞。");
        File photo = photo("f.png");
        pickPhoto(screen, R.id.activity_set_feedback_add_images, photo);
        record(screen, R.id.activity_set_feedback_recording, "voice-2", DialogInterface.BUTTON_POSITIVE);
        click(screen, R.id.activity_set_feedback_comfirm);
        waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈，我们会尽快处理", toast());

        Object feedback = lastFeedback();
        // Chinese characters and punctuation are kept; only the emoji is dropped.
        assertEquals("预约后收不到短信。", field(feedback, "content"));
        List<?> files = (List<?>) field(feedback, "files");
        // The photo comes first and the voice second; served reads each by its stored file name.
        assertEquals(2, files.size());
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), served(files.get(0))));
        assertEquals("voice-2", new String(served(files.get(1))));
    }

    @Test
    public void voiceNotesAreRecordedCancelledAndPlayed() throws IOException {
        loggedIn();
        FeedbackActivity screen = start(FeedbackActivity.class);
        View voice = screen.findViewById(R.id.activity_set_feedback_voice_rela);
        // A negative answer deletes the file the recorder wrote and keeps the voice row hidden.
        File cancelled = record(screen, R.id.activity_set_feedback_recording, "x", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cancelled.exists());
        assertEquals(View.GONE, voice.getVisibility());

        File kept = record(screen, R.id.activity_set_feedback_recording, "voice-3", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // Registers the kept file as a 2000 ms clip so the play view can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View play = screen.findViewById(R.id.activity_set_feedback_voice_play);
        play.performClick();
        idleFor(10);
        AnimationDrawable animation = (AnimationDrawable) play.getBackground();
        assertTrue(animation.isRunning());
        // 2500 ms is past the 2000 ms clip, so playback completes and the animation stops.
        idleFor(2500);
        assertFalse(animation.isRunning());
    }

    @Test
    public void aDeletedPhotoOrVoiceNoteIsNotSent() throws IOException {
        loggedIn();
        FeedbackActivity screen = start(FeedbackActivity.class);
        ((EditText) screen.findViewById(R.id.activity_set_feedback_content)).setText("无附件");
        RecyclerView photos = screen.findViewById(R.id.activity_set_feedback_add_images);
        pickPhoto(screen, R.id.activity_set_feedback_add_images, photo("g.png"));
        // After one pick the grid holds the photo at 0 and the add cell at 1; deleting the photo
        // leaves only the add cell.
        cell(photos, 0).findViewById(R.id.item_gridView_image_delete).performClick();
        assertEquals(1, photos.getAdapter().getItemCount());
        File recording = record(screen, R.id.activity_set_feedback_recording, "voice-4", DialogInterface.BUTTON_POSITIVE);
        click(screen, R.id.activity_set_feedback_voice_delete);
        // The voice delete removes the file from the device too, not only the row.
        assertFalse(recording.exists());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_set_feedback_voice_rela).getVisibility());
        click(screen, R.id.activity_set_feedback_comfirm);
        waitFor(screen::isFinishing);
        // Both attachments were deleted before sending, so the stored feedback lists no files.
        assertTrue(((List<?>) field(lastFeedback(), "files")).isEmpty());
    }

    @Test
    public void photosComeFromTheCameraOrTheAlbumUpToNine() throws IOException {
        loggedIn();
        // Registers MediaScanner under the media authority so the camera path's provider call gets
        // an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        FeedbackActivity screen = start(FeedbackActivity.class);
        RecyclerView photos = screen.findViewById(R.id.activity_set_feedback_add_images);
        // With no photos yet, cell 0 is the add cell.
        cell(photos, 0).performClick();
        popup(R.id.photograph);
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names its output file; the test writes an image there as a camera
        // would before answering.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(shot.toPath(), Files.readAllBytes(photo("c.png").toPath()));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // One photo plus the add cell makes two.
        assertEquals(2, photos.getAdapter().getItemCount());

        cell(photos, 1).performClick();
        popup(R.id.albums);
        // The add cell is now at 1. One photo is already chosen, so the album may pick 9 − 1 = 8.
        assertEquals(8, shadowOf(screen).getNextStartedActivityForResult().intent.getIntExtra("max_select_count", 0));
        cell(photos, 0).performClick();
        Intent preview = startedBy(screen);
        assertEquals(PreImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the chosen paths as a JSON array of strings.
        assertEquals("[\"" + shot.getPath() + "\"]", preview.getStringExtra("images"));
    }

    // ---------------------------------------------------------------- helpers

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Types into a field as a keyboard commits it, one character at a time. */
    private static void type(EditText field, String text) {
        // An empty EditorInfo is enough to get the field's own input connection.
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        // Iterating code points keeps a surrogate pair such as an emoji together as one commit;
        // cursor position 1 places the cursor after each commit.
        text.codePoints().forEach(c -> keyboard.commitText(new String(Character.toChars(c)), 1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** UploadCaseActivity's list once the cases have loaded. */
    private static ListView cases(UploadCaseActivity screen) {
        ListView list = screen.findViewById(R.id.XlistView);
        // Waits for at least one data row, since the header and footer views are present before
        // loading ends.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Adds cases "case 0" to "case n-1" for the demo patient, dated today. */
    private static void addCases(int n) {
        for (int i = 0; i < n; i++) {
            // The body is form-encoded, so "+" stands for a space and titles read "case 0" and so
            // on; LocalDate prints as yyyy-MM-dd.
            http("case/add?token=" + DEMO_TOKEN, "title=case+" + i + "&caseTime=" + LocalDate.now() + "&hospitalName=h");
        }
    }

    /** EditorCaseActivity started with the intent, once the case has loaded. */
    private static EditorCaseActivity editor(Intent intent) {
        EditorCaseActivity screen = start(EditorCaseActivity.class, intent);
        ItemView title = screen.findViewById(R.id.activity_editor_case_title);
        // The title row's right text stays empty until the case has loaded, so it marks the end of
        // loading.
        waitFor(() -> !title.getRightText().isEmpty());
        return screen;
    }

    /** A list's row as the screen shows it. */
    private static View row(ListView list, int position) {
        // Idles first so the list lays out its children before one is read.
        idleFor(10);
        // List children cover only visible rows, so the index is taken relative to the first
        // visible position; a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static CheckBox tick(ListView list, int position) {
        return row(list, position).findViewById(R.id.item_add_hospital_visit_card_img);
    }

    /** Taps the visit cards' delete button and returns the toast it shows at once. */
    private static String delete(HospitalVisitCardActivity cards) {
        // Clears earlier toasts so the one returned comes from this tap.
        ShadowToast.reset();
        click(cards, R.id.activity_hospatal_visit_card_delete);
        return toast();
    }

    /** Enters a card number in PersonInfoEditActivity started for a card, confirms and returns the toast. */
    private static String saveCardNo(Intent intent, String cardNo) {
        PersonInfoEditActivity editor = start(PersonInfoEditActivity.class, intent);
        ((EditText) editor.findViewById(R.id.activity_person_info_edit_content)).setText(cardNo);
        click(editor, R.id.activity_person_info_edit_comfirm);
        // The editor finishes only once the server accepts the number, so the toast read next is
        // the save's.
        waitFor(editor::isFinishing);
        return toast();
    }

    /** Opens PersonInfoEditActivity from a row, enters the text, confirms and hands the result back. */
    private static void edit(Activity screen, int row, String text) {
        click(screen, row);
        // The row starts the editor for a result; its intent is taken from the shadow to start the
        // editor here.
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        PersonInfoEditActivity editor = start(PersonInfoEditActivity.class, request.intent);
        ((EditText) editor.findViewById(R.id.activity_person_info_edit_content)).setText(text);
        click(editor, R.id.activity_person_info_edit_comfirm);
        // The editor's result code and intent are handed back by hand; without this the screen
        // never receives the text.
        shadowOf(screen).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** A picture in the device's storage: the server's sample image. */
    private static File photo(String name) throws IOException {
        // Saved under DCIM in external storage, which the pickers read from; the folder is created
        // first.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        // The image bytes are the server's own sample, so later comparisons against served files
        // match exactly.
        Files.write(file.toPath(), fetch(System.getProperty("speeddoc.server") + "files/case.png"));
        return file;
    }

    private static void popup(int id) {
        // Popups are tracked on the application's shadow, so the latest one is the one just
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Taps a grid's add cell, chooses the album in the popup and answers the picker with the file. */
    private static void pickPhoto(Activity screen, int grid, File photo) {
        RecyclerView photos = screen.findViewById(grid);
        // The add cell is always the grid's last item, whatever number of photos it holds.
        cell(photos, photos.getAdapter().getItemCount() - 1).performClick();
        popup(R.id.albums);
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Checks the album popup started the multi-image selector before answering it.
        assertEquals("com.byl.imageselector.MultiImageSelectorActivity", picker.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
    }

    private static View cell(RecyclerView grid, int position) {
        // Idles so the grid has bound its holders; findViewHolderForAdapterPosition gives null for
        // an item not laid out.
        idleFor(10);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps a record button, puts the sound where the recorder writes (the recorder is a shadow
     * here), answers the record dialog with the button and returns the recording's file.
     */
    private static File record(BaseActivity screen, int button, String sound, int answer) throws IOException {
        click(screen, button);
        idleFor(10);
        // Reads the recorder's output path from the screen's audioRecorder field by reflection.
        File file = new File((String) field(field(screen, "audioRecorder"), "filePath"));
        // The file is written before the dialog is answered, so a positive answer finds a
        // recording and a negative one has something to delete.
        Files.write(file.toPath(), sound.getBytes());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        idleFor(10);
        return file;
    }

    /** The feedback the stand-in server stored last (no endpoint reads feedback back). */
    private Object lastFeedback() {
        List<?> feedbacks = (List<?>) field(field(server, "store"), "feedbacks");
        // Takes the last entry of the store's feedback list, so it is the feedback just sent; an
        // empty list throws.
        return feedbacks.get(feedbacks.size() - 1);
    }

    /** The bytes the server serves for one of its stored files. */
    private static byte[] served(Object media) throws IOException {
        // Stored file names are served under files/ on the same base address.
        return fetch(System.getProperty("speeddoc.server") + "files/" + field(media, "file"));
    }

    private static byte[] fetch(String url) throws IOException {
        // Try-with-resources closes the stream even if reading fails; readAllBytes reads to the
        // end.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Object field(Object object, String name) {
        // getDeclaredField sees only one class's own fields, so the loop walks up the superclasses
        // until one declares the name.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                // Any access failure after setAccessible becomes a test failure, not a checked
                // exception.
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }

    /**
     * Stands in for the system's media provider, with which Android scans the file a camera
     * intent names (for apps that target SDK 29 or lower); it answers with the file's address.
     */
    public static final class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The argument is taken as a file path and answered with its file: Uri under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        // Nothing else of the provider is used.
        @Override public boolean onCreate() { return true; }
        /**
         * Query answers null, and the write methods below report nothing changed.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
