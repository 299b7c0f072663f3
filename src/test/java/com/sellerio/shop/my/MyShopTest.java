/*
 * Robolectric tests of the my-shop tab of MainActivity, checked against the server tables reached
 * through the inherited server field. Each test starts logged in, finds the MyFragment view with
 * openMyTab and drives it by clicks: the business-state switch, the head picture through gallery
 * or camera and then the crop activity, the support-call dialog and the share popup. Outcomes are
 * read from three places: the page's text views, the server's shops row with shopid 1001, and the
 * user saved in SecureStorage. Activities started for a result are answered by hand with
 * receiveResult, in the order the page starts them: pick first, crop second.
 */
package com.sellerio.shop.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.view.MyFragment;
import com.sellerio.shop.util.SecureStorage;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyShopTest extends ShopTestCase {

	/** Selects the tab labelled 我的 and returns the my-shop page. */
	static View openMyTab(MainActivity main) {
		clickTab(main, "我的");
		settle();
		// Scans the fragments the activity's support manager holds and returns the view of the
		// first MyFragment; if the tab click added none, the AssertionError below fails the
		// calling test.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no my-shop tab");
	}

	@Test
	public void theSwitchOpensAndClosesTheShop() {
		MainActivity main = startLoggedIn();
		View page = openMyTab(main);
		// The shop row 1001 starts with this name, a masked phone number and the 上班 state, so
		// every test in this class begins from the same screen.
		assertEquals("鲜果小铺", text(page, R.id.tv_name));
		assertEquals("138****8000", text(page, R.id.tv_tel));
		assertEquals("上班", text(page, R.id.tv_status_seller));
		page.findViewById(R.id.switchbutton).performClick();
		// The label flips at once on the click, before any reply; only the toast and the server
		// row are waited for afterwards.
		assertEquals("休息", text(page, R.id.tv_status_seller));
		waitFor(() -> "店铺已暂停营业".equals(lastToast()));
		// businessstate false on the server row is the value that goes with the 休息 label.
		assertFalse(server.find("shops", "shopid", "1001").getBooleanValue("businessstate"));
		// The app started again with the saved user shows the state it set.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A MainActivity built afresh reads the state from the saved user, so this label shows the
		// switch result was stored on the device as well as on the server.
		assertEquals("休息", text(openMyTab(again), R.id.tv_status_seller));
	}

	@Test
	public void aRefusedSwitchGoesBack() {
		MainActivity main = startLoggedIn();
		View page = openMyTab(main);
		// With the shop row deleted, the server refuses the switch request, and 店铺不存在 is the toast
		// shown for it.
		server.table("shops").remove(server.find("shops", "shopid", "1001"));
		page.findViewById(R.id.switchbutton).performClick();
		waitFor(() -> "店铺不存在".equals(lastToast()));
		// After the refusal the label is back at 上班; the second click shows the switch still works
		// and flips to 休息 again.
		assertEquals("上班", text(page, R.id.tv_status_seller));
		page.findViewById(R.id.switchbutton).performClick();
		assertEquals("休息", text(page, R.id.tv_status_seller));
	}

	/** Picks the picture from the gallery; the crop app then crops it, or is cancelled. */
	static void pickAndCrop(MainActivity main, View page, boolean cropDone) throws Exception {
		// rl_head opens a popup whose tv_gallery entry starts a pick activity for result, read
		// with getNextStartedActivityForResult.
		page.findViewById(R.id.rl_head).performClick();
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result carries a file Uri for PICTURE; the page must start its next activity
		// with that same Uri as data, read with peek so that crop or the cancel branch below can
		// still take that intent.
		Uri picked = Uri.fromFile(new File(PICTURE));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(main).peekNextStartedActivityForResult().intent.getData());
		// crop(main) completes the crop through the inherited helper; the else branch answers the
		// CROP intent with RESULT_CANCELED and no data.
		if (cropDone) {
			crop(main);
		} else {
			IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		}
	}

	@Test
	public void aCroppedPictureBecomesTheLogo() throws Exception {
		MainActivity main = startLoggedIn();
		View page = openMyTab(main);
		pickAndCrop(main, page, true);
		JSONObject shop = server.find("shops", "shopid", "1001");
		// The saved user's logo starts as logo.png; the wait ends once the upload reply has
		// replaced it, and the new name must equal the server row's logopicture.
		waitFor(() -> !"logo.png".equals(SecureStorage.getUser(main).getLogopicture()));
		assertEquals(shop.getString("logopicture"), SecureStorage.getUser(main).getLogopicture());
		// The server serves the stored file under the shop's logo address.
		java.io.InputStream in = new java.net.URL(UrlConfig.shopLogoUrl + "1001/" + shop.getString("logopicture")).openStream();
		assertTrue(in.read() >= 0);
		in.close();
	}

	@Test
	public void aCancelledCropUploadsNothing() throws Exception {
		MainActivity main = startLoggedIn();
		pickAndCrop(main, openMyTab(main), false);
		settle();
		// After a cancelled crop both the server row and the saved user still hold logo.png, so
		// nothing was uploaded.
		assertEquals("logo.png", server.find("shops", "shopid", "1001").getString("logopicture"));
		assertEquals("logo.png", SecureStorage.getUser(main).getLogopicture());
	}

	@Test
	public void aCancelledCameraCropsNothing() {
		MainActivity main = startLoggedIn();
		// The camera intent asks the media store about its file.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		// Earlier started activities are cleared so the next for-result intent read is the
		// camera's.
		shadowOf(main).clearNextStartedActivities();
		openMyTab(main).findViewById(R.id.rl_head).performClick();
		popup().getContentView().findViewById(R.id.tv_camera).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// Null here means a cancelled capture starts no crop activity.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void noPictureFolderNoCameraNorCrop() throws Exception {
		MainActivity main = startLoggedIn();
		// A file where the app's folder would go: the folders for the photo and crop can't be made.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ygsj").createNewFile());
		View page = openMyTab(main);
		shadowOf(main).clearNextStartedActivities();
		page.findViewById(R.id.rl_head).performClick();
		popup().getContentView().findViewById(R.id.tv_camera).performClick();
		// The camera path stops before starting anything: the toast is shown and no activity is
		// started.
		assertEquals("无法创建图片文件夹", lastToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The toast is reset so the second 无法创建图片文件夹 is known to come from the gallery result, not
		// from the earlier camera click.
		ShadowToast.reset();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PICTURE))));
		assertEquals("无法创建图片文件夹", lastToast());
		// A picked picture can't be cropped without the folder either, so no crop intent follows.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void callingSupportAsksFirstThenDials() {
		MainActivity main = startLoggedIn();
		openMyTab(main).findViewById(R.id.ll_tel).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The first OK press, with CALL_PHONE not yet granted, asks for the permission instead of
		// dialling, and the dialog stays up.
		dialog.findViewById(R.id.my_dialog_ok).performClick();
		// Without the phone permission it is asked for; granted, the next confirmation calls.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric records the permission request as a started activity with this action, so it
		// is taken off the queue before the call intent is read.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		dialog.findViewById(R.id.my_dialog_ok).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number reaches the call intent as a tel: Uri with its spaces kept.
		assertEquals("tel:400 000 0000", call.getDataString());
		// Only the press that places the call closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sharingHandsTheDownloadPageToTheShareSheet() {
		MainActivity main = startLoggedIn();
		openMyTab(main).findViewById(R.id.tv_share).performClick();
		PopupWindow sharePopup = popup();
		assertTrue(sharePopup.isShowing());
		// tv_wx_friend goes through the system chooser, which wraps an ACTION_SEND text intent in
		// EXTRA_INTENT.
		sharePopup.getContentView().findViewById(R.id.tv_wx_friend).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("商家助手", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the fixed slogan, one space, then downloadPageUrl.
		assertEquals("@随时随地管理您的店铺 " + UrlConfig.downloadPageUrl, send.getStringExtra(Intent.EXTRA_TEXT));
		// The listener hears that the share went out, and the popup closes.
		assertFalse(sharePopup.isShowing());
	}
}
