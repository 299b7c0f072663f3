/*
 * Checks the update prompt shown after login: a newer version on the test server brings up a
 * dialog with the trimmed change log, and confirming it queues one download of the app package,
 * while the same version shows nothing.
 */
package com.sellerio.shop.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.config.UrlConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class UpdateCheckTest extends ShopTestCase {

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() {
		JSONObject update = server.table("update").getJSONObject(0);
		// Raising the version code to 2 turns the default record into an offer; the spaces around
		// the log are trimmed away in the dialog.
		update.put("versionCode", "2");
		update.put("versionName", "1.1");
		update.put("updateLog", "  修复已知问题  ");
		MainActivity main = startLoggedIn();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.my_dialog_title)).getText().toString());
		assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.my_dialog_message)).getText().toString());
		dialog.findViewById(R.id.my_dialog_ok).performClick();
		assertFalse(dialog.isShowing());

		DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		assertEquals(1, downloads.getRequestCount());
		// The download's id is read from the manager's query cursor and picks out the Request the
		// shadow recorded, whose URI and MIME type are then checked.
		Cursor queued = manager.query(new DownloadManager.Query());
		queued.moveToFirst();
		DownloadManager.Request request = downloads.getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
		assertEquals(UrlConfig.server + "/download/sellerio.apk", shadowOf(request).getUri().toString());
		assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
	}

	@Test
	public void theSameVersionIsNotOffered() {
		startLoggedIn();
		// Two settle passes give the update check time to answer before it is asserted that no
		// dialog was shown at all.
		settle();
		settle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
