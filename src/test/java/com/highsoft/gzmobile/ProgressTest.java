/*
 * Drives the application progress, document re-upload, change of service and change of payment
 * screens under Robolectric, checking the shown details and the applications the shared server
 * stored. Photo pickers are answered by Album, a content provider registered before each test,
 * whose static photo file is a small PNG that croppedAgain swaps for one large noisy picture
 * during a single pick. pick answers a picker's result request with a content URI into Album,
 * results waits for a fresh query adapter, and stored and photo compare the last stored
 * application's images with the Base64 of the album file. Phone queries take their code from the
 * server's last SMS to that number.
 */
package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.highsoft.gzmobile.adapt.AppProgressQueryAdapter;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Progress queries, re-upload of documents, change of service and of details. */
public class ProgressTest extends AppTestBase {
	/** The album the photo pickers are answered from: every pick is the one small image file. */
	public static class Album extends ContentProvider {
		/**
		 * Static so tests can swap it between picks; every query and openFile call reads the
		 * current value, and album resets it before each test.
		 */
		static File photo;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI and selection: each query returns one row whose DATA column holds the
		 * current photo path.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { photo.getPath() });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the current photo read-only for any URI; a missing file ends in
			// FileNotFoundException.
			return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Before
	public void album() throws Exception {
		// A 12 by 8 all-black PNG, the file every plain pick returns and that photo() encodes for
		// comparison.
		Album.photo = File.createTempFile("photo", ".png");
		ImageIO.write(new java.awt.image.BufferedImage(12, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png",
				Album.photo);
		// Registers under authority gzmobile.album, the authority of the URI pick returns.
		Robolectric.setupContentProvider(Album.class, "gzmobile.album");
	}

	@Test
	public void progressWithoutLoginByFlowNumberAndByPhone() {
		AppProgressQueryNoLogin a = start(AppProgressQueryNoLogin.class, null);
		area(a, R.id.citySelectDrop);
		type(a, R.id.progress_number, "GZ1612010021");
		ListView list = (ListView) a.findViewById(R.id.progress_phone_reslist);
		// A null before lets any query adapter end the wait; the returned one is kept so the phone
		// query can demand a new list.
		Adapter before = results(a, R.id.progress_query_phone_btn, list, null);
		assertEquals("0100201612010001", text(list.getAdapter().getView(0, null, list), R.id.appNoPre));
		// Row 0 is clicked with a null view; next then builds the started detail screen.
		list.performItemClick(null, 0, 0);
		Activity detail = next(a, AppProgressDetailActivity.class);
		assertEquals("GZ1612010021", text(detail, R.id.appNo));
		assertEquals("处理中", text(detail, R.id.appStatus));
		assertEquals("新装低压居民生活用电，申请容量8千瓦。", text(detail, R.id.applyContent));
		assertEquals("已完成装表，待归档。", text(detail, R.id.resContent));
		assertEquals("0100201612010001", text(detail, R.id.appNoPre));

		((Spinner) a.findViewById(R.id.query_type)).setSelection(1);
		// Lets the query type change take effect before the phone field is typed.
		idle();
		type(a, R.id.progress_phone, "13900139000");
		a.findViewById(R.id.progress_query_phone_btn).performClick();
		// No code has been requested yet, so the query must be refused.
		assertEquals("请先获取手机验证码。", answer());
		a.findViewById(R.id.progress_check_btn).performClick();
		assertEquals("已将验证码发送到您的手机，请注意查收。", answer());
		// the code sent is checked, not only that one was sent
		a.findViewById(R.id.progress_query_phone_btn).performClick();
		assertEquals("验证码不正确，请重新获取。", answer());
		// lastSms gives the code the server sent to that number, so the query uses the real code.
		type(a, R.id.progress_check_code, server.lastSms("13900139000"));
		// Passing the flow-number adapter makes the wait end only on a new list.
		results(a, R.id.progress_query_phone_btn, list, before);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("13900139000", text(list.getAdapter().getView(0, null, list), R.id.tel));
	}

	@Test
	public void newConnectionSteps() {
		AppProgressQueryNewActivity a = start(AppProgressQueryNewActivity.class, null);
		area(a, R.id.citySelectDrop);
		type(a, R.id.app_no_new, "0100201612010001");
		a.findViewById(R.id.nextStep).performClick();
		Activity steps = next(a, AppProgressDisplayNewActivity.class);
		// the later of the two steps before meter fitting keeps its time
		assertEquals("2016-12-03 10:00", text(steps, R.id.progress_date1));
		assertEquals("2016-12-08 15:20", text(steps, R.id.progress_date2));
		assertEquals("", text(steps, R.id.progress_date3));
	}

	@Test
	public void myApplicationsAndTheirDetail() throws Exception {
		login("0100000001", "abc12345");
		LoginStateAppProgressQueryActivity a = start(LoginStateAppProgressQueryActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.progress_appno_reslist);
		// The list is filled from the logged-in account without any click.
		waitUntil(() -> list.getAdapter() instanceof AppProgressQueryAdapter);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Activity detail = next(a, AppProgressDetailActivity.class);
		assertEquals("GZ1611150007", text(detail, R.id.appNo));
		assertEquals("已作废", text(detail, R.id.appStatus));
		assertEquals("变更申请", text(detail, R.id.appType));
		assertEquals("申请暂停用电，暂停期三个月。", text(detail, R.id.applyContent));
		assertEquals("客户撤回申请，工单作废。", text(detail, R.id.resContent));

		AppProgressQueryActivity b = start(AppProgressQueryActivity.class, null);
		ListView phone = (ListView) b.findViewById(R.id.progress_phone_reslist);
		waitUntil(() -> phone.getAdapter() instanceof AppProgressQueryAdapter);
		// Position 1 opens the second application in the phone list.
		phone.performItemClick(null, 1, 0);
		detail = next(b, AppProgressDetailActivity.class);
		assertEquals("GZ1610200015", text(detail, R.id.appNo));
		assertEquals("2016-10-20", text(detail, R.id.appDate));
		assertEquals("家中停电，总开关无法合闸。", text(detail, R.id.applyContent));
		assertEquals("已更换进户线，恢复供电。", text(detail, R.id.resContent));

		area(b, R.id.citySelectDrop);
		// a code typed before any was requested is refused by the server
		type(b, R.id.progress_check_code, "123456");
		b.findViewById(R.id.progress_query_phone_btn).performClick();
		assertEquals("验证码不正确，请重新获取。", answer());
		b.findViewById(R.id.progress_check_btn).performClick();
		assertEquals("已将验证码发送到您的手机，请注意查收。", answer());
		// The account's phone, 13800138000, is where the requested code was sent.
		type(b, R.id.progress_check_code, server.lastSms("13800138000"));
		// Passing the current adapter makes the wait end only on a new list.
		results(b, R.id.progress_query_phone_btn, phone, phone.getAdapter());
		assertEquals(2, phone.getAdapter().getCount());
	}

	@Test
	public void reuploadReplacesTheStoredImages() throws Exception {
		ModifyApplyDataActivity a = start(ModifyApplyDataActivity.class, null);
		area(a, R.id.citySelectDrop);
		type(a, R.id.app_no_new, "0100201612010001");
		a.findViewById(R.id.nextStep).performClick();
		Activity d = next(a, ModifyApplyDataDetailActivity.class);
		assertEquals("李四", text(d, R.id.userName));
		assertEquals("身份证反面", text(d, R.id.cardType02));
		// a photo over 300 KB is cropped once, and the 400 by 300 crop is kept, not cropped again
		assertFalse(croppedAgain(d, R.id.addNew01));
		// croppedAgain restored the small photo, so both picks return the 12 by 8 file.
		pick(d, R.id.addNew01);
		pick(d, R.id.addNew02);
		d.findViewById(R.id.commit).performClick();
		assertEquals("资料已重新上传，我们将尽快审核。", answer());
		JSONObject app = server.find("applications", "flowNo", "0100201612010001");
		// The stored cardBack must equal the Base64 of the picked file's bytes.
		assertEquals(photo(), app.getJSONObject("images").getString("cardBack"));
		// A successful re-upload must leave no reupload flag on the application.
		assertFalse(app.has("reupload"));
	}

	@Test
	public void changeOfServiceBothForms() throws Exception {
		login("0100000001", "abc12345");
		BusinessApplicationActivity a = start(BusinessApplicationActivity.class, null);
		((Spinner) a.findViewById(R.id.change_type)).setSelection(4);
		Spinner sub = (Spinner) a.findViewById(R.id.change_type2);
		// Entry 4 of change_type refills the second spinner with two entries.
		waitUntil(() -> sub.getAdapter().getCount() == 2);
		sub.setSelection(1);
		type(a, R.id.elecLevel, "50");
		type(a, R.id.requestInfo, "暂换的变压器已修复，申请恢复原变压器运行。");
		a.findViewById(R.id.headerRightButton).performClick();
		assertTrue(answer().startsWith("您的变更申请已受理，申请流水号：0100"));
		// YWZL carries the form code for the chosen second-level type.
		assertEquals("F-CSG-MK0514-05-02", stored().getJSONObject("fields").getString("YWZL"));

		BusinessApplicationActivity2 b = start(BusinessApplicationActivity2.class, null);
		type(b, R.id.requestInfo, "房屋已过户，申请将用电户更名为新业主。");
		b.findViewById(R.id.headerRightButton).performClick();
		assertTrue(answer().startsWith("您的变更申请已受理"));
		// the masked contact left as it was is sent as the real name
		assertEquals("张三丰", stored().getString("inTouch"));
		assertEquals("F-CSG-MK0514-01", stored().getString("applyType"));
	}

	@Test
	public void changeOfPaymentDetailsWithPhotos() throws Exception {
		// Set before login so the account carries bank code 003, which the form must preselect at
		// position 2.
		server.find("users", "userCode", "0100000001").put("bankCode", "003");
		login("0100000001", "abc12345");
		MessageContentActivity a = start(MessageContentActivity.class, null);
		assertEquals(2, ((Spinner) a.findViewById(R.id.msg_bank_type)).getSelectedItemPosition());
		((Spinner) a.findViewById(R.id.msg_change_type)).setSelection(1);
		// Lets the change type selection take effect before moving on.
		idle();
		a.findViewById(R.id.nextStep).performClick();
		Activity card = next(a, MessageCardPicActivity.class);
		card.findViewById(R.id.knowladge1).performClick();
		// The notice link must open the upload notice screen.
		assertEquals("证件上传须知", text(next(card, UploadCardNoticeActivity.class), R.id.headerTitleView));
		type(card, R.id.cardNo, "440106198001010011");
		assertFalse(croppedAgain(card, R.id.add_front1));
		pick(card, R.id.add_front1);
		pick(card, R.id.add_back1);
		card.findViewById(R.id.nextStep).performClick();
		Activity bank = next(card, MessageChangeBankCardUploadActivity.class);
		assertFalse(croppedAgain(bank, R.id.add_bankcard));
		pick(bank, R.id.add_bankcard);
		bank.findViewById(R.id.nextStep).performClick();
		Activity change = next(bank, MessageChangeActivity.class);
		assertEquals("张三丰", text(change, R.id.msg_account_name));
		assertEquals("建设银行", text(change, R.id.msg_bank_type));
		change.findViewById(R.id.msg_change_commit).performClick();
		assertTrue(answer().startsWith("您的更改缴费信息申请已提交"));
		JSONObject fields = stored().getJSONObject("fields");
		assertEquals("张三丰", fields.getString("accountName"));
		// The screen shows the bank name, but the code 003 is sent.
		assertEquals("003", fields.getString("bankType"));
		// The bank card photo is the small album file, stored as its Base64.
		assertEquals(photo(), stored().getJSONObject("images").getString("mImgPaths3"));
	}

	private static void area(Activity a, int id) {
		GDMASpinner spinner = (GDMASpinner) a.findViewById(id);
		// Waits for more than one entry, so the selection is made once real cities are listed.
		waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
		spinner.setSelectedCode("0100");
	}

	/** Clicks the query button and waits for a new list of work orders. */
	private static Adapter results(Activity a, int button, ListView list, Adapter before) {
		a.findViewById(button).performClick();
		// Compares adapter identity, so a list from an earlier query never ends the wait.
		waitUntil(() -> list.getAdapter() != before && list.getAdapter() instanceof AppProgressQueryAdapter);
		return list.getAdapter();
	}

	/** Picks the photo from the album for the add button. */
	private static void pick(Activity a, int button) {
		a.findViewById(button).performClick();
		// Chooses the dialog's second item, which must start a picker for result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		// The URI's authority gzmobile.album resolves to Album, which serves the current photo.
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gzmobile.album/photo")));
	}

	/**
	 * Picks a photo over 300 KB for the add button, which sends it to crop, and answers the crop
	 * with a 400 by 300 picture; tells whether that result was sent to crop again.
	 */
	private static boolean croppedAgain(Activity a, int button) throws Exception {
		// Reports external storage as mounted while the picker and crop run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		java.awt.image.BufferedImage big = new java.awt.image.BufferedImage(400, 300,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		Bitmap crop = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Fixed seed makes the noise, and so the file size, the same on every run; 400 × 300 × 3
		// bytes = 360,000 bytes of random RGB barely compresses, staying over 300 KB (307,200
		// bytes).
		Random random = new Random(1);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 300; y++) {
				big.setRGB(x, y, random.nextInt());
				// Forces full alpha so the crop bitmap is opaque; the same random stream feeds
				// both pictures in turn.
				crop.setPixel(x, y, 0xFF000000 | random.nextInt());
			}
		}
		File small = Album.photo;
		Album.photo = File.createTempFile("big", ".png");
		ImageIO.write(big, "png", Album.photo);
		pick(a, button);
		// Restored right after the pick so later picks and photo() use the small file.
		Album.photo = small;
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		// The large picture's first result must be a crop request.
		assertEquals("com.android.camera.action.CROP", request.intent.getAction());
		// Answers the crop with the 400 by 300 bitmap in the "data" extra.
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", crop));
		ShadowActivity.IntentForResult again = shadowOf(a).getNextStartedActivityForResult();
		// True only when a second crop request follows; a null request means no activity was
		// started.
		return again != null && "com.android.camera.action.CROP".equals(again.intent.getAction());
	}

	private static String photo() throws Exception {
		// Reads the current album file from disk each time, so it must run after croppedAgain has
		// restored the small photo.
		return Base64.getEncoder().encodeToString(Files.readAllBytes(Album.photo.toPath()));
	}

	/** The application stored last. */
	private static JSONObject stored() throws Exception {
		JSONArray all = server.list("applications");
		// Needs at least one stored application: on an empty list getJSONObject(-1) throws
		// JSONException.
		return all.getJSONObject(all.length() - 1);
	}
}
