package com.sellerio.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellerio.shop.my.view.LoginActivity;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.db.DatabaseManager;
import com.sellerio.shop.util.db.MyOpenHelper;
import com.sellerio.stub.ShopServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stub server (reset before each test), the way a
 * user reaches each screen: from the launcher, through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start();
	}

	/** The default EventBus outlives a test: drop it with its subscribers. */
	@After
	public void dropEventBus() throws Exception {
		Field instance = EventBus.class.getDeclaredField("defaultInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** So does the app's database helper (DatabaseManager): close it and drop it. */
	@After
	public void dropDatabase() throws Exception {
		Field helper = DatabaseManager.class.getDeclaredField("helper");
		helper.setAccessible(true);
		if (helper.get(null) != null) {
			((MyOpenHelper) helper.get(null)).close();
			helper.set(null, null);
		}
	}

	/**
	 * Runs the main looper, and its clock with it so that layout passes happen, until the
	 * condition holds; the server answers on other threads.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!holds(condition, System.currentTimeMillis() > end)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A condition that throws (a view not there yet) does not hold, until the last try. */
	private static boolean holds(Callable<Boolean> condition, boolean lastTry) {
		try {
			return condition.call();
		} catch (AssertionError | RuntimeException e) {
			if (lastTry) {
				throw e;
			}
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Reaches the list's end twice while the server is busy, then lets it answer. */
	protected void scrollToTheEndTwice(RecyclerView list) {
		synchronized (server) {
			for (int i = 0; i < 2; i++) {
				list.smoothScrollToPosition(0);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
		}
	}

	/** Lets the replies that are on their way arrive. */
	public static void settle() {
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Starts the activity that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The login screen that the launcher opens while no user is saved. */
	public static LoginActivity loginScreen() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		return next(launcher, LoginActivity.class);
	}

	/** The launcher, with no user saved yet: fills in the login screen and submits it. */
	public static LoginActivity typeLogin(String phone, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.edt_mobile, phone);
		type(login, R.id.edt_pwd, password);
		login.findViewById(R.id.tv_submit).performClick();
		return login;
	}

	/** Logs the seeded shop in from the app's start; returns the main screen it opens. */
	public static MainActivity startLoggedIn() {
		LoginActivity login = typeLogin(PHONE, PASSWORD);
		waitFor(login::isFinishing);
		MainActivity main = next(login, MainActivity.class);
		waitFor(() -> SecureStorage.getUser(main).getEnterprisename() != null);
		return main;
	}

	/** Taps the main screen's tab that bears the label. */
	public static void clickTab(MainActivity main, String label) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (label.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
	}

	/** The text of the last toast shown (the app's toasts carry a custom view). */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		return view == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) view.findViewById(R.id.toast_show_info)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The popup window shown last. */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The picture that the device's camera, gallery and crop hand to the screens. */
	public static final String PICTURE = "stubs/server/pic/templet/grape.png";

	/** Answers the crop that the screen started, writing the cropped picture into its output. */
	public static void crop(Activity a) throws Exception {
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get(PICTURE), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** The device's media store, which scans the camera's output file first: here it keeps the file. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
