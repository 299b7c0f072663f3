/*
 * Drives the goods tab end to end under Robolectric. Each test logs in through openGoods and then
 * works the on-sale list, the off-sale list, the add screen or the edit screen as a user would. It
 * checks both what the screen shows and the stub server's goods table. The server answers on other
 * threads, so every step that needs a reply goes through waitFor or settle. The helpers at the end
 * find rows, confirm dialogs, pick wheel rows and answer the camera, gallery and crop. openGoods
 * sets the field tab, which every later helper reads, so it must run first in each test.
 */
package com.sellerio.shop.goods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.ShopTestCase;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.view.GoodsAddActivity;
import com.sellerio.shop.goods.view.GoodsChangeActivity;
import com.sellerio.shop.goods.view.GoodsPicActivity;
import com.sellerio.shop.goods.view.GoodsTabFragment;
import com.sellerio.shop.util.DisplayUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The goods tab from the app's start: both lists, adding goods and editing goods. */
public class GoodsTest extends ShopTestCase {

	/**
	 * A top category with parent -1 and no subcategories; tests add it to the server's categories
	 * table to cover that case.
	 */
	private static final String VEGETABLES = "{categoryid:4,parentcategoryid:-1,categoryname:'蔬菜'}";

	/**
	 * The goods fragment inside the logged-in main screen; it is null until openGoods finds it.
	 */
	private GoodsTabFragment tab;

	@Test
	public void onSaleListPagesAndSearches() {
		openGoods();
		assertEquals("目前共10种在售商品", countLine());
		RecyclerView list = list(R.id.rcv_left);
		// 9 rows is a first page of 8 goods plus the loading footer; since the count line says
		// there are 10, a second page of 2 should follow, giving 11 rows with the footer last.
		assertEquals(9, list.getAdapter().getItemCount());
		assertEquals("鲜榨橙汁", row(list, 0, R.id.tv_goods_desc));
		assertEquals("¥8.00", row(list, 0, R.id.tv_price_sell));
		// Scrolling to the end of the first page of 8 asks for the rest.
		list.smoothScrollToPosition(8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// waitFor also runs the main looper, so the page that the scroll asked for can arrive and
		// be bound.
		waitFor(() -> list.getAdapter().getItemCount() == 11);
		assertEquals("红富士苹果", row(list, 9, R.id.tv_goods_desc));
		assertEquals("没有更多数据了", row(list, 10, R.id.tv_loading_tip));

		search("苹果");
		// A search replaces the rows: one match plus the footer, and the count line follows the
		// search.
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals("红富士苹果", row(list, 0, R.id.tv_goods_desc));
		assertEquals("目前共1种在售商品", countLine());
		search("榴莲");
		waitFor(() -> "没有找到相关商品".equals(lastToast()));
		// When nothing matches, the list's empty-state view shows along with the toast.
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.data_status).getVisibility());
	}

	@Test
	public void aNextPageAskedForTwiceComesOnce() {
		openGoods();
		RecyclerView onSale = list(R.id.rcv_left);
		// scrollToTheEndTwice holds the server's lock, so both end-of-list triggers fire before
		// the first page request can be answered. A count that stays at 11, not 13, shows that
		// only one page was added.
		scrollToTheEndTwice(onSale);
		waitFor(() -> onSale.getAdapter().getItemCount() == 11);
		// settle lets any late reply arrive before the count is checked again.
		settle();
		assertEquals(11, onSale.getAdapter().getItemCount());
		// The off-sale list, with every goods taken off sale.
		for (Object g : server.table("goods")) {
			((JSONObject) g).put("goodsstate", "-1");
		}
		// All 14 goods are now off sale: a first page of 8 plus the footer, then, after the end is
		// reached twice, 14 plus the footer.
		tab.getView().findViewById(R.id.tab_right).performClick();
		RecyclerView offSale = list(R.id.rcv_right);
		waitFor(() -> offSale.getAdapter().getItemCount() == 9);
		scrollToTheEndTwice(offSale);
		waitFor(() -> offSale.getAdapter().getItemCount() == 15);
		settle();
		assertEquals(15, offSale.getAdapter().getItemCount());
	}

	@Test
	public void offSaleListPublishesAndDeletes() {
		openGoods();
		tab.getView().findViewById(R.id.tab_right).performClick();
		RecyclerView list = list(R.id.rcv_right);
		// Four off-sale goods plus the footer; their ids run from 2014 for 蜜柚 down to 2011 for 榴莲,
		// as the checks below show.
		waitFor(() -> list.getAdapter().getItemCount() == 5);
		assertEquals(names(list).toString(), "[蜜柚, 菠萝, 车厘子, 榴莲]");
		tab.getView().findViewById(R.id.tv_delete).performClick();
		// Delete with nothing ticked only shows a toast.
		assertEquals("请先选择商品", lastToast());

		// tv_show publishes this one row once the dialog is confirmed. Row 3 is 榴莲, goods 2011, so
		// the on-sale count grows from 10 to 11.
		rowView(list, 3).findViewById(R.id.tv_show).performClick();
		confirm();
		waitFor(() -> "1".equals(goods("2011").getString("goodsstate")));
		waitFor(() -> "目前共11种在售商品".equals(countLine()));
		assertEquals(4, list.getAdapter().getItemCount());

		// Ticking rows 0 and 1 (2014 and 2013) and deleting them removes both from the server and
		// the list, which leaves 车厘子 and the footer.
		rowView(list, 0).findViewById(R.id.check_single).performClick();
		rowView(list, 1).findViewById(R.id.check_single).performClick();
		tab.getView().findViewById(R.id.tv_delete).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertNull(goods("2014"));
		assertNull(goods("2013"));
		assertEquals("车厘子", row(list, 0, R.id.tv_goods_desc));

		// Select-all ticks the one row left, which then goes on sale, making 12. The emptied list
		// must show its empty-state view.
		tab.getView().findViewById(R.id.check_all).performClick();
		tab.getView().findViewById(R.id.tv_up).performClick();
		confirm();
		waitFor(() -> "1".equals(goods("2012").getString("goodsstate")));
		waitFor(() -> "目前共12种在售商品".equals(countLine()));
		assertEquals(1, list.getAdapter().getItemCount());
		// The empty-state view sits beside the list's SwipeRefreshLayout, hence the two getParent
		// calls.
		assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.data_status).getVisibility());
	}

	@Test
	public void addGoodsWithATemplatePicture() throws Exception {
		openGoods();
		GoodsAddActivity add = openAdd();
		// Subcategory row 1 under the first top category; the saved path below, 1-水果/102-柑橘, shows
		// which ones those are.
		pickCategories(add, 1);
		type(add, R.id.edt_copy_name, "青森");
		type(add, R.id.edt_price_sell, "18.80");
		type(add, R.id.edt_price_origin, "22");
		type(add, R.id.edt_count, "1");

		ImageView picture = (ImageView) add.findViewById(R.id.iv_goods_logo);
		// The drawable from before a template is picked, so the test can tell when the picture is
		// replaced.
		Object before = picture.getDrawable();
		picture.performClick();
		popup().getContentView().findViewById(R.id.tv_net_pic).performClick();
		GoodsPicActivity pic = next(add, GoodsPicActivity.class);
		RecyclerView grid = (RecyclerView) pic.findViewById(R.id.rcv_goods_pic);
		type(pic, R.id.edt_search, "果");
		pic.findViewById(R.id.tv_search).performClick();
		waitFor(() -> grid.getAdapter().getItemCount() > 0);
		type(pic, R.id.edt_search, "榴莲");
		pic.findViewById(R.id.tv_search).performClick();
		// A search with no match empties the grid and shows a toast.
		waitFor(() -> "没有找到相关商品".equals(lastToast()));
		assertEquals(0, grid.getAdapter().getItemCount());
		type(pic, R.id.edt_search, "苹果");
		pic.findViewById(R.id.tv_search).performClick();
		waitFor(() -> grid.getAdapter().getItemCount() == 2);
		// Each template's caption is its file name.
		assertEquals("苹果.jpg", row(grid, 0, R.id.tv_desc));
		rowView(grid, 0).performClick();
		assertTrue(pic.isFinishing());
		// The picker has finished with a result, and that result code and intent are handed to the
		// add screen's onActivityResult by hand.
		shadowOf(add).receiveResult(pic.getIntent(), shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		// Picking a template also fills the goods name from its caption.
		assertEquals("苹果", text(add, R.id.edt_name));
		waitFor(() -> picture.getDrawable() != before);
		// Another picture's crop is cancelled: the template picture stays.
		cancelAnotherCrop(add);

		// tv_right publishes the goods. The server must hold state "1", the category path and
		// subcategory id, and the template picture's bytes.
		add.findViewById(R.id.tv_right).performClick();
		waitFor(() -> "商品已上架".equals(lastToast()));
		JSONObject saved = server.find("goods", "goodsname", "苹果");
		assertEquals("1", saved.getString("goodsstate"));
		assertEquals("18.80", saved.getString("goodsprice"));
		assertEquals("1-水果/102-柑橘", saved.getString("categorypath"));
		assertEquals(102, saved.getIntValue("categoryid"));
		assertEquals("1", saved.getString("boxnumber"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/pic/templet/apple.png")), picture(saved));
		// A successful add clears the name for the next goods and raises the on-sale count to 11.
		assertEquals("", text(add, R.id.edt_name));
		waitFor(() -> "目前共11种在售商品".equals(countLine()));
	}

	@Test
	public void templatePicturesThatFailToRefreshStopSpinning() throws Exception {
		openGoods();
		GoodsAddActivity add = openAdd();
		add.findViewById(R.id.iv_goods_logo).performClick();
		popup().getContentView().findViewById(R.id.tv_net_pic).performClick();
		GoodsPicActivity pic = next(add, GoodsPicActivity.class);
		// The server fails on the next picture list (a row it can't read) and sends no answer.
		server.table("templets").add(null);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) pic.findViewById(R.id.swipe_pic);
		// The picture list request fails without an answer; the screen must still stop the spinner
		// and show the network toast.
		pullToRefresh(swipe);
		waitFor(() -> "网络不可用，请检查网络".equals(lastToast()));
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void editGoodsThenTakeItOffSale() throws Exception {
		openGoods();
		// Row 0 is goods 2010, 鲜榨橙汁, an on-sale drink at 8.00 in subcategory 201.
		GoodsChangeActivity change = openRow(R.id.rcv_left, 0);
		assertEquals("已上架", text(change, R.id.tv_status));
		assertEquals("下架", text(change, R.id.tv_up_down));
		assertEquals("饮品", text(change, R.id.tv_goods_type));
		assertEquals("8.00", text(change, R.id.edt_price_sell));
		type(change, R.id.edt_price_sell, "8.50");
		change.findViewById(R.id.tv_change).performClick();
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		// The gallery pick is answered with a copy of PICTURE in the cache directory, and crop()
		// answers the crop that follows with the same picture.
		ShadowActivity.IntentForResult pick = shadowOf(change).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(change.getCacheDir(), "photo.png");
		Files.copy(Paths.get(PICTURE), photo.toPath());
		shadowOf(change).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		crop(change);
		// tv_left saves the edit and closes the screen; the server must then hold the new price
		// and picture, and the list row must show ¥8.50.
		change.findViewById(R.id.tv_left).performClick();
		waitFor(change::isFinishing);
		JSONObject goods = goods("2010");
		assertEquals("8.50", goods.getString("goodsprice"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), picture(goods));
		RecyclerView list = list(R.id.rcv_left);
		waitFor(() -> "¥8.50".equals(row(list, 0, R.id.tv_price_sell)));

		change = openRow(R.id.rcv_left, 0);
		// tv_up_down takes the goods off sale after the confirmation. The on-sale count falls to
		// 9, and the off-sale list grows to 5 goods plus the footer.
		change.findViewById(R.id.tv_up_down).performClick();
		confirm();
		waitFor(change::isFinishing);
		assertEquals("-1", goods("2010").getString("goodsstate"));
		waitFor(() -> "目前共9种在售商品".equals(countLine()));
		tab.getView().findViewById(R.id.tab_right).performClick();
		RecyclerView offSale = list(R.id.rcv_right);
		waitFor(() -> offSale.getAdapter().getItemCount() == 6);
		assertTrue(names(offSale).contains("鲜榨橙汁"));
	}

	@Test
	public void ticksStayOnTheGoodsTicked() {
		openGoods();
		tab.getView().findViewById(R.id.tab_right).performClick();
		RecyclerView list = list(R.id.rcv_right);
		waitFor(() -> list.getAdapter().getItemCount() == 5);
		// A row published on its own moves the rows below it up, and their ticks with them.
		rowView(list, 3).findViewById(R.id.check_single).performClick();
		rowView(list, 0).findViewById(R.id.tv_show).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getItemCount() == 4);
		tab.getView().findViewById(R.id.tv_delete).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getItemCount() == 3);
		assertNull(goods("2011"));
		assertEquals("[菠萝, 车厘子]", names(list).toString());
		// A search shows other rows: the old ticks are gone.
		rowView(list, 0).findViewById(R.id.check_single).performClick();
		search("车");
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		tab.getView().findViewById(R.id.tv_delete).performClick();
		confirm();
		assertEquals("请先选择商品", lastToast());
		assertEquals("-1", goods("2012").getString("goodsstate"));
	}

	@Test
	public void twoPublishesOnTheWayLeaveTheOtherRows() throws Exception {
		openGoods();
		tab.getView().findViewById(R.id.tab_right).performClick();
		RecyclerView list = list(R.id.rcv_right);
		waitFor(() -> list.getAdapter().getItemCount() == 5);
		// Both row views are taken before any click, so the second click uses the view that held
		// row 1 while the list was full.
		View first = rowView(list, 0);
		View second = rowView(list, 1);
		// The second row is published before the first one's answer is shown.
		first.findViewById(R.id.tv_show).performClick();
		confirm();
		// served() polls the server's table without running the main looper, so the first reply is
		// not yet shown when the second row is published.
		served(() -> "1".equals(goods("2014").getString("goodsstate")));
		second.findViewById(R.id.tv_show).performClick();
		confirm();
		served(() -> "1".equals(goods("2013").getString("goodsstate")));
		// After both replies are shown, only 车厘子, 榴莲 and the footer remain.
		waitFor(() -> list.getAdapter().getItemCount() == 3);
		assertEquals("[车厘子, 榴莲]", names(list).toString());
	}

	@Test
	public void selectAllClearsTheTicksAndAnEmptySearchTheRows() {
		openGoods();
		tab.getView().findViewById(R.id.tab_right).performClick();
		RecyclerView list = list(R.id.rcv_right);
		waitFor(() -> list.getAdapter().getItemCount() == 5);
		// Every row ticked one by one; the select-all box then unticks them all.
		for (int i = 0; i < 4; i++) {
			rowView(list, i).findViewById(R.id.check_single).performClick();
		}
		CheckBox all = (CheckBox) tab.getView().findViewById(R.id.check_all);
		// Ticking all four rows one by one also checks the select-all box, and clicking it then
		// unticks every row.
		assertTrue(all.isChecked());
		all.performClick();
		tab.getView().findViewById(R.id.tv_delete).performClick();
		confirm();
		assertEquals("请先选择商品", lastToast());
		// A search that finds no off-sale goods leaves none of the old rows.
		search("苹果");
		// 苹果 is on sale, not off sale, so the off-sale list holds only its footer and none of the
		// earlier rows.
		waitFor(() -> list.getAdapter().getItemCount() == 1);
		// Goods 2014 was never published or deleted.
		assertEquals("-1", goods("2014").getString("goodsstate"));
	}

	@Test
	public void offSaleRequestsThatFailStopLoadingAndSaySo() throws Exception {
		openGoods();
		// The server fails on the goods (a row it can't read) and sends no answer, twice.
		server.table("goods").add(null);
		tab.getView().findViewById(R.id.tab_right).performClick();
		RecyclerView list = list(R.id.rcv_right);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		// The failed first load must stop the spinner and leave the loading view, child 1 of the
		// outer container, hidden.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !swipe.isRefreshing());
		View loading = ((ViewGroup) swipe.getParent().getParent().getParent()).getChildAt(1);
		assertEquals(View.GONE, loading.getVisibility());
		// Removing null takes out the bad row, so the pull that follows loads all four goods.
		server.table("goods").remove(null);
		pullToRefresh(swipe);
		waitFor(() -> list.getAdapter().getItemCount() == 5);
		rowView(list, 0).findViewById(R.id.check_single).performClick();
		// A bad row at the front makes the publish of the ticked goods fail, which must show the
		// network toast.
		server.table("goods").add(0, null);
		tab.getView().findViewById(R.id.tv_up).performClick();
		confirm();
		waitFor(() -> "网络不可用，请检查网络".equals(lastToast()));
	}

	@Test
	public void addingChecksTheFieldsAndStartsEachGoodsAfresh() throws Exception {
		openGoods();
		GoodsAddActivity add = openAdd();
		type(add, R.id.edt_name, "榴莲干");
		type(add, R.id.edt_price_sell, "30");
		// tv_left saves to the warehouse. With no category and no original price, it only shows
		// the missing-field toast.
		add.findViewById(R.id.tv_left).performClick();
		assertEquals("请填写商品名称、售价、原价和分类", lastToast());
		pickCategories(add, 0);
		type(add, R.id.edt_price_origin, "36");
		// A photo from the camera, cropped. The camera intent asks the media store about its file.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		add.findViewById(R.id.iv_goods_logo).performClick();
		popup().getContentView().findViewById(R.id.tv_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output file is written by hand, as a camera would write it, before the
		// result arrives. crop() then answers the crop.
		Files.copy(Paths.get(PICTURE), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(add);
		add.findViewById(R.id.tv_left).performClick();
		waitFor(() -> "商品已保存到仓库".equals(lastToast()));
		JSONObject first = server.find("goods", "goodsname", "榴莲干");
		// Goods saved to the warehouse have state -1, and the camera picture is stored with them.
		assertEquals("-1", first.getString("goodsstate"));
		assertArrayEquals(Files.readAllBytes(Paths.get(PICTURE)), picture(first));
		// The next goods, with the categories kept and no picture of its own.
		type(add, R.id.edt_name, "芒果干");
		type(add, R.id.edt_price_sell, "25");
		type(add, R.id.edt_price_origin, "28");
		// The second goods keeps the categories but has no picture, so it is saved with an empty
		// goodspicture and the name is cleared again.
		add.findViewById(R.id.tv_right).performClick();
		waitFor(() -> "商品已上架".equals(lastToast()));
		assertEquals("", server.find("goods", "goodsname", "芒果干").getString("goodspicture"));
		assertEquals("", text(add, R.id.edt_name));
	}

	@Test
	public void addingWhileTheServerHasNoCategoriesYet() {
		// With the categories table empty, the add screen opens with no category shown.
		server.table("categories").clear();
		openGoods();
		GoodsAddActivity add = openAdd();
		assertEquals("", text(add, R.id.tv_goods_type));
		// A top category comes, with no subcategories yet.
		server.table("categories").add(JSONObject.parseObject(VEGETABLES));
		add.findViewById(R.id.tv_goods_type).performClick();
		// Tapping the category field asks for the categories again; settle lets the reply arrive
		// before the wheel is used.
		settle();
		pickCategories(add, 0);
		assertEquals("蔬菜", text(add, R.id.tv_goods_type));
		// Only the top category shows, and the subcategory field stays empty.
		assertEquals("", text(add, R.id.tv_goods_name));
	}

	@Test
	public void addingAfterAnotherTopCategoryLeavesOutTheOldSubcategory() {
		openGoods();
		GoodsAddActivity add = openAdd();
		pickCategories(add, 1);
		// rl_back leaves the add screen, and the next add screen starts with the categories picked
		// last.
		add.findViewById(R.id.rl_back).performClick();
		add = openAdd();
		assertEquals("柑橘", text(add, R.id.tv_goods_name));
		add.findViewById(R.id.tv_goods_type).performClick();
		// Row 1 of the top wheel, 饮品, replaces 水果. The remembered 柑橘 belongs to 水果, so the next
		// screen must show no subcategory.
		pick(1);
		add.findViewById(R.id.rl_back).performClick();
		add = openAdd();
		assertEquals("饮品", text(add, R.id.tv_goods_type));
		assertEquals("", text(add, R.id.tv_goods_name));
	}

	@Test
	public void noPictureWhereThePictureFolderCantBeMade() throws Exception {
		openGoods();
		GoodsAddActivity add = openAdd();
		// Clears the activities started earlier, so the null check below sees only what the
		// picture buttons start.
		shadowOf(add).clearNextStartedActivities();
		// The phone's storage has no room for the picture folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ygsj").createNewFile());
		add.findViewById(R.id.iv_goods_logo).performClick();
		popup().getContentView().findViewById(R.id.tv_camera).performClick();
		assertEquals("无法创建图片文件夹", lastToast());
		assertNull(shadowOf(add).getNextStartedActivityForResult());
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PICTURE))));
		// The gallery pick is accepted, but no crop is started after it.
		assertNull(shadowOf(add).getNextStartedActivityForResult());
	}

	@Test
	public void anotherTopCategoryNeedsItsSubcategory() {
		openGoods();
		GoodsChangeActivity change = openRow(R.id.rcv_left, 0);
		change.findViewById(R.id.tv_goods_type).performClick();
		// Confirming the top wheel without moving it picks 水果, which clears the drink's
		// subcategory.
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		assertEquals("水果", text(change, R.id.tv_goods_type));
		assertEquals("", text(change, R.id.tv_goods_name));
		change.findViewById(R.id.tv_left).performClick();
		// The screen itself asks for the subcategory: it sends no mismatched one.
		assertEquals("请选择商品分类", lastToast());
		assertFalse(change.isFinishing());
		// 201 is goods 2010's category id from before, so nothing was sent.
		assertEquals(201, goods("2010").getIntValue("categoryid"));
		pickCategories(change, 1);
		// A new picture whose crop is cancelled leaves the goods' picture as it was.
		cancelAnotherCrop(change);
		change.findViewById(R.id.tv_left).performClick();
		waitFor(change::isFinishing);
		// The second pick, 柑橘, is saved, and the cancelled crop does not block the save.
		assertEquals("1-水果/102-柑橘", goods("2010").getString("categorypath"));
	}

	@Test
	public void editingAGoodsThatIsGoneOrHasNoSubcategory() {
		openGoods();
		// Another device deletes the goods before it opens here.
		server.table("goods").remove(goods("2010"));
		rowView(list(R.id.rcv_left), 0).performClick();
		GoodsChangeActivity change = next(main(), GoodsChangeActivity.class);
		waitFor(() -> "商品不存在".equals(lastToast()));
		// With the goods gone, the status, category and save taps are still made; saving still
		// asks for a category and keeps the screen open.
		change.findViewById(R.id.tv_up_down).performClick();
		change.findViewById(R.id.tv_goods_type).performClick();
		change.findViewById(R.id.tv_left).performClick();
		assertEquals("请选择商品分类", lastToast());
		assertFalse(change.isFinishing());
		// A goods filed under a top category alone, and a top category with no subcategories yet.
		goods("2009").put("categoryid", 1);
		server.table("categories").add(JSONObject.parseObject(VEGETABLES));
		// Row 1 is goods 2009, now filed under top category 1; its subcategory field shows 水果
		// itself, and saving still asks for a category.
		change = openRow(R.id.rcv_left, 1);
		assertEquals("水果", text(change, R.id.tv_goods_name));
		change.findViewById(R.id.tv_left).performClick();
		assertEquals("请选择商品分类", lastToast());
		change.findViewById(R.id.tv_goods_type).performClick();
		// Row 3 of the top wheel is the added 蔬菜; it has no subcategories, so picking row 0 leaves
		// the field blank.
		pick(3);
		change.findViewById(R.id.tv_goods_name).performClick();
		pick(0);
		assertEquals("蔬菜", text(change, R.id.tv_goods_type));
		assertEquals("", text(change, R.id.tv_goods_name));
		// Deleted elsewhere before it is taken off sale here.
		server.table("goods").remove(goods("2009"));
		// Goods 2009 is deleted on the server first, so the off-sale request must report that the
		// goods no longer exists.
		change.findViewById(R.id.tv_up_down).performClick();
		confirm();
		waitFor(() -> "商品不存在".equals(lastToast()));
	}

	// --- the way a user gets around ---

	/** Logs in, taps the goods tab and waits for the on-sale list. */
	private void openGoods() {
		// startLoggedIn returns the main screen; tab is found among its fragments, and every
		// helper below reads it.
		MainActivity main = startLoggedIn();
		clickTab(main, "商品");
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof GoodsTabFragment) {
				tab = (GoodsTabFragment) f;
			}
		}
		// More than one row means at least one goods plus the footer has arrived.
		waitFor(() -> list(R.id.rcv_left).getAdapter().getItemCount() > 1);
	}

	/** Opens the add screen from the on-sale list and lets its categories come. */
	private GoodsAddActivity openAdd() {
		tab.getView().findViewById(R.id.add).performClick();
		GoodsAddActivity add = next(main(), GoodsAddActivity.class);
		// settle lets the add screen's category request be answered before the test uses it.
		settle();
		return add;
	}

	private MainActivity main() {
		return (MainActivity) tab.getActivity();
	}

	/** The on-sale list's count line (the rows hold a tv_count too). */
	private String countLine() {
		// The count line is the tv_count in the bar that holds the add button, since the rows have
		// their own tv_count.
		View bar = (View) tab.getView().findViewById(R.id.add).getParent();
		return ((TextView) bar.findViewById(R.id.tv_count)).getText().toString();
	}

	private RecyclerView list(int id) {
		return (RecyclerView) tab.getView().findViewById(id);
	}

	private void search(String words) {
		((TextView) tab.getView().findViewById(R.id.edt_search)).setText(words);
		tab.getView().findViewById(R.id.tv_search).performClick();
	}

	/** The row at a position, scrolled into view. */
	private static View rowView(RecyclerView list, int position) {
		// Scrolling and a short run of the looper make sure the row is laid out;
		// findViewHolderForAdapterPosition returns null for a row that has no bound view.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String row(RecyclerView list, int position, int id) {
		return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
	}

	private static List<String> names(RecyclerView list) {
		List<String> names = new ArrayList<>();
		// The last adapter item is the loading footer, so it is left out.
		for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
			names.add(row(list, i, R.id.tv_goods_desc));
		}
		return names;
	}

	private GoodsChangeActivity openRow(int listId, int position) {
		rowView(list(listId), position).performClick();
		GoodsChangeActivity change = next(main(), GoodsChangeActivity.class);
		// The edit screen fills the subcategory name once its goods arrive, which marks it as
		// loaded.
		waitFor(() -> text(change, R.id.tv_goods_name).length() > 0);
		return change;
	}

	private static void confirm() {
		// my_dialog_ok on the latest dialog confirms the action that opened it.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
	}

	/** Picks the first top category and the given subcategory in the wheel popups. */
	private static void pickCategories(Activity activity, int sub) {
		activity.findViewById(R.id.tv_goods_type).performClick();
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		activity.findViewById(R.id.tv_goods_name).performClick();
		pick(sub);
	}

	/** Picks the row of the wheel popup shown. */
	private static void pick(int row) {
		View wheel = popup().getContentView().findViewById(R.id.wheelPicker);
		// Rows are taken to be 2 × 16 sp apart below the wheel's middle. On a 300 px wheel at 2 px
		// per sp, row 2 is at y = 150 + 2 × 2 × 32 = 278.
		float y = wheel.getHeight() / 2f + row * 2 * DisplayUtils.spToPx(16f);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, with no move between them, act as a tap on that row.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
		// tv_ok confirms the row, just as pickCategories does for the top wheel.
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
	}

	/** What a pull on the list does: the spinner turns and the list's refresh listener is told. */
	private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
		// setRefreshing(true) calls no listener, so the private mListener is read by reflection
		// and called, as a pull would.
		swipe.setRefreshing(true);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	/** Picks another picture from the gallery and cancels its crop. */
	private static void cancelAnotherCrop(Activity a) {
		a.findViewById(R.id.tv_change).performClick();
		popup().getContentView().findViewById(R.id.tv_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The gallery returns PICTURE, and the crop started after it is answered RESULT_CANCELED
		// with no data.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PICTURE))));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
	}

	/** Waits, with the app's main thread held, until the server has done a request and answered. */
	private static void served(Callable<Boolean> done) throws Exception {
		// This only sleeps: unlike waitFor, it runs no main looper, so the app's replies stay
		// queued.
		while (!done.call()) {
			Thread.sleep(10);
		}
		// The extra 200 ms gives the server time to send its answer after it updates the table.
		Thread.sleep(200);
	}

	private JSONObject goods(String id) {
		return server.find("goods", "goodsid", id);
	}

	/** The goods' picture as the server serves it. */
	private static byte[] picture(JSONObject goods) throws Exception {
		// An empty goodspicture means the goods has no picture, and the test fails here before
		// fetching anything.
		assertFalse(goods.getString("goodspicture").isEmpty());
		// The goods' pictures are served under the seeded shop id, 1001.
		try (InputStream in = new URL(UrlConfig.goodsPictureUrl + "1001/" + goods.getString("goodspicture")).openStream()) {
			return in.readAllBytes();
		}
	}
}
