/*
 * Drives the admin screens through Robolectric against the local backend that the base class
 * starts for the test class. Each test seeds data by backend calls and opens an activity with
 * start. It then uses await to run the main looper until background loads land, and checks rows,
 * dialogs and started intents. Where the screen alone cannot show a change, it also queries the
 * backend directly. The static helpers at the end read push lines from the backend log, compare
 * order dates, collect order numbers from a list and flatten a view tree's text.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.costum.android.widget.PullAndLoadListView;
import com.raltafen.surattextile.utils.Constant_strings;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Requested designs, users, order inquiries and broadcasts, run as the admin runs them, through the app's own admin screens. */
public class AdminUsersOrdersTest extends AdminUsersOrdersSupport {

	/** List, paging, refresh, detail with the downloaded design, zoom and reply mail. */
	@Test
	public void requestedDesigns() throws Exception {
		adminSession();
		// Eleven designs are seeded, oldest first; the first gets an empty description, which the
		// list later renders as "No Description Found".
		for (int i = 1; i <= 11; i++) {
			design("buyer" + i + "@mail.test", i == 1 ? "" : "Floral print " + i);
		}
		AdminRequestedDesignActivity a = start(AdminRequestedDesignActivity.class);
		PullAndLoadListView lv = (PullAndLoadListView) a.findViewById(R.id.list_admin_requestdesign);
		await(() -> lv.getCount() == 12); // header + 10 rows + footer
		// The first page holds ten rows, newest first, so buyer11 sits at index 1 just after the
		// header, and buyer1 is left for the next page.
		assertEquals("buyer11@mail.test", rowText(a, lv, 1, R.id.text_email));
		assertEquals("Floral print 11", rowText(a, lv, 1, R.id.text_desc));

		// onLoadMore appends the next page: the one remaining design raises the count from 12 to
		// 13, and buyer1 lands at index 11 (header at 0, rows 1 to 11).
		lv.onLoadMore();
		await(() -> lv.getCount() == 13);
		assertEquals("buyer1@mail.test", rowText(a, lv, 11, R.id.text_email));
		assertEquals("No Description Found", rowText(a, lv, 11, R.id.text_desc));

		design("late@mail.test", "Paisley border");
		// A design added after paging appears only on refresh, which reloads from the first page,
		// so the count falls back to 12 instead of growing to 14.
		lv.onRefresh();
		await(() -> "late@mail.test".equals(rowText(a, lv, 1, R.id.text_email)));
		assertEquals(12, lv.getCount()); // the first page again

		clickRow(a, lv, 1);
		Intent open = nextStarted(a);
		assertEquals(AdminRequestedDesignDetailActivity.class.getName(), open.getComponent().getClassName());
		String imageUrl = open.getStringExtra(Constant_strings.FINAL_URL);
		// The image URL must use the same host and port as BASE, under the backend's design image
		// path, so the detail screen can download it from the test backend.
		assertTrue(imageUrl, imageUrl.startsWith("http://127.0.0.1:8642/images/design/"));

		AdminRequestedDesignDetailActivity d = start(AdminRequestedDesignDetailActivity.class, open);
		ImageView img = (ImageView) d.findViewById(R.id.imageView1);
		// The detail downloads the image in the background into a static bitmap field; both that
		// field and the ImageView's drawable are awaited, and the identity check that follows
		// proves the view shows that exact bitmap.
		await(() -> AdminRequestedDesignDetailActivity.bitmap != null && img.getDrawable() instanceof BitmapDrawable);
		assertEquals("late@mail.test", text(d.findViewById(R.id.email_id)));
		assertEquals("Paisley border", text(d.findViewById(R.id.description)));
		assertTrue(((BitmapDrawable) img.getDrawable()).getBitmap() == AdminRequestedDesignDetailActivity.bitmap);

		img.performClick();
		Intent zoom = nextStarted(d);
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(imageUrl, zoom.getStringExtra("final_url"));
		// The default of 0 in getIntExtra makes a missing zoomdetail extra fail the check, because
		// the zoom screen must receive the value 4.
		assertEquals(4, zoom.getIntExtra("zoomdetail", 0));
		ImageZoomActivity z = start(ImageZoomActivity.class, zoom);
		assertNotNull(z.mImageView.getDrawable());

		d.findViewById(R.id.btn_reply).performClick();
		Intent mail = chosen(d);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "late@mail.test" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The expected subject keeps its double space, so it must match the app's string character
		// for character.
		assertEquals("Regarding design requested  - Surat Textile", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** List, block/unblock in the list, search, the detail's block and its devices' access. */
	@Test
	public void manageUsers() throws Exception {
		adminSession();
		// Ravi then logs in from a second device; a response_code of 0 is what the test expects
		// for a device not yet allowed, and the device section below allows and revokes that
		// tablet.
		String asha = customer("Asha Patel", "asha@mail.test", "asha-phone", "tok-asha");
		String ravi = customer("Ravi Shah", "ravi@mail.test", "ravi-phone", "tok-ravi");
		String meena = customer("Meena Rao", "meena@mail.test", "meena-phone", "tok-meena");
		assertEquals("0", login("ravi@mail.test", "ravi-tablet", "tok-ravi2").getString("response_code"));

		AdminManageSubadmin a = start(AdminManageSubadmin.class);
		PullAndLoadListView lv = AdminManageSubadmin.list_allUsers;
		// The count is awaited, left to settle, then awaited again, so a late reload still yields
		// 5 rows (header, three users newest first, footer) before any row is read.
		await(() -> lv.getCount() == 5);
		settle(300);
		await(() -> lv.getCount() == 5);
		assertEquals("Meena Rao", rowText(a, lv, 1, R.id.text_user_name));
		assertEquals("asha@mail.test", rowText(a, lv, 3, R.id.text_email_id));

		// Block Meena from her row, then unblock and block her again.
		View meenaRow = row(a, lv, 1);
		TextView action = (TextView) meenaRow.findViewById(R.id.text_block_unblock);
		assertEquals("Block", text(action));
		// The row flips its label to Unblock and its status to Block at once, before the backend
		// answers; the dialog text confirms the call, and both the user detail and a refused login
		// (code 0) show the block took effect.
		action.performClick();
		assertEquals("Unblock", text(action));
		assertEquals("Block", text(meenaRow.findViewById(R.id.text_status_id)));
		await(() -> "User blocked successfully.".equals(dialogText(R.id.text_msg)));
		assertEquals("1", call("get_user_detail_admin", "user_id", meena).getString("is_block"));
		assertEquals("0", login("meena@mail.test", "meena-phone", "tok-meena").getString("response_code"));
		action.performClick();
		await(() -> "User unblocked successfully.".equals(dialogText(R.id.text_msg)));
		// After the unblock Meena logs in again with code 1; she is blocked once more, so a
		// blocked user is present during the search and detail checks.
		assertEquals("1", login("meena@mail.test", "meena-phone", "tok-meena").getString("response_code"));
		action.performClick();
		await(() -> "User blocked successfully.".equals(dialogText(R.id.text_msg)));

		// Search, then open Ravi: his own state and devices, though Meena (blocked) is row 1 unfiltered.
		((EditText) a.findViewById(R.id.edit_search)).setText("RAVI");
		// The match ignores case ("RAVI" finds "Ravi Shah"), and one match leaves header, Ravi and
		// footer.
		await(() -> lv.getCount() == 3);
		assertEquals("Ravi Shah", rowText(a, lv, 1, R.id.text_user_name));
		clickRow(a, lv, 1);
		Intent open = nextStarted(a);
		// The row click must pass the same user id the backend returned when Ravi was registered.
		assertEquals(ravi, open.getStringExtra("user_id"));
		settle(200);
		AdminManageSubadminDetail d = start(AdminManageSubadminDetail.class, open);
		ListView devices = (ListView) d.findViewById(R.id.list_devices);
		// Two devices are expected: the phone he registered with and the tablet from the earlier
		// login.
		await(() -> devices.getCount() == 2);
		assertEquals("Ravi Shah", text(d.findViewById(R.id.text_user_name)));
		assertEquals("ravi@mail.test", text(d.findViewById(R.id.text_email_id)));
		TextView block = (TextView) d.findViewById(R.id.text_block_unblock);
		assertEquals("Block", text(block));
		// In the detail, the label changes only after the backend replies, so it is awaited. The
		// checks after it show that only Ravi's flag moved and Meena stays blocked. Unblocking
		// then returns Ravi to 0 and leaves Asha at 0.
		block.performClick();
		await(() -> "Unblock".equals(text(block)));
		assertEquals("User blocked successfully.", dialogText(R.id.text_msg));
		assertEquals("1", call("get_user_detail_admin", "user_id", ravi).getString("is_block"));
		assertEquals("1", call("get_user_detail_admin", "user_id", meena).getString("is_block"));
		block.performClick();
		await(() -> "Block".equals(text(block)));
		assertEquals("0", call("get_user_detail_admin", "user_id", ravi).getString("is_block"));
		assertEquals("0", call("get_user_detail_admin", "user_id", asha).getString("is_block"));

		// The tablet waits for access: allow it, its login works; revoke it, its login is refused.
		View tablet = row(d, devices, 1);
		BaseAdapter deviceRows = (BaseAdapter) devices.getAdapter();
		assertEquals("ravi-tablet", text(tablet.findViewById(R.id.edit_deviceid)));
		// Each device row shows one toggle only: the tablet, not yet allowed, hides unallow, and
		// the phone row hides allow.
		assertEquals(View.GONE, tablet.findViewById(R.id.toggle_unallow).getVisibility());
		assertEquals(View.GONE, row(d, devices, 0).findViewById(R.id.toggle_allow).getVisibility());
		// Allow first asks for confirmation, and only the Yes click sends the request; the result
		// reuses a dialog whose Yes button is then hidden.
		tablet.findViewById(R.id.toggle_allow).performClick();
		assertEquals("Are you sure You Want to Allow access ?", dialogText(R.id.text_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		await(() -> "Device access allowed.".equals(dialogText(R.id.text_msg)));
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).getVisibility());
		assertEquals("1", login("ravi@mail.test", "ravi-tablet", "tok-ravi2").getString("response_code"));
		// The adapter is told its data changed, and a new row view is built, so the toggle
		// visibility is read from the updated device state rather than from the view made before
		// the click.
		deviceRows.notifyDataSetChanged();
		tablet = row(d, devices, 1);
		assertEquals(View.VISIBLE, tablet.findViewById(R.id.toggle_unallow).getVisibility());
		tablet.findViewById(R.id.toggle_unallow).performClick();
		assertEquals("Are you sure You Want to Unallow access ?", dialogText(R.id.text_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		await(() -> "Device access revoked.".equals(dialogText(R.id.text_msg)));
		deviceRows.notifyDataSetChanged();
		assertEquals(View.VISIBLE, row(d, devices, 1).findViewById(R.id.toggle_allow).getVisibility());
		// Revoking touches only the tablet: its login is refused while the phone still logs in
		// with code 1.
		assertEquals("0", login("ravi@mail.test", "ravi-tablet", "tok-ravi2").getString("response_code"));
		assertEquals("1", login("ravi@mail.test", "ravi-phone", "tok-ravi").getString("response_code"));
	}

	/** List, search, detail (marked viewed), reply mail, the ordered catalog, sort by number and date. */
	@Test
	public void orderInquiries() throws Exception {
		adminSession();
		String cat = category("Sarees");
		String silk = product(cat, "Silk Saree", "100", "");
		String bridal = catalog(cat, "Bridal Set", "Bridal Red", "Bridal Gold");
		String asha = customer("Asha Patel", "asha@mail.test", "asha-phone", "");
		String ravi = customer("Ravi Shah", "ravi@mail.test", "ravi-phone", "");
		// The order helper returns the order number; order 3 is later expected at a total of 300,
		// three of the product whose rate is 100.
		assertEquals("1", order(asha, silk, "1", bridal));
		assertEquals("2", order(ravi, silk, "2", null));
		// A pause of just over a second puts order 3 in a later second than orders 1 and 2, so the
		// date sort surely places it last; orders 1 and 2 may still share a second.
		Thread.sleep(1100);
		assertEquals("3", order(ravi, silk, "3", null));

		AdminOrderInquiry a = start(AdminOrderInquiry.class);
		LoadMoreListView lv = (LoadMoreListView) a.findViewById(R.id.list_admin_orderinquiry);
		await(() -> lv.getCount() == 4); // 3 rows + footer
		// The list is newest first, with a footer but no header, so row 0 is order 3 (Ravi, 300)
		// and row 2 is order 1.
		assertEquals(list("3", "2", "1"), orderNumbers(a, lv));
		assertEquals("ravi@mail.test", rowText(a, lv, 0, R.id.text_From));
		assertEquals("300", rowText(a, lv, 0, R.id.text_total_amount));
		assertEquals("New", rowText(a, lv, 2, R.id.text_viewd));

		EditText search = (EditText) a.findViewById(R.id.edit_search);
		// Searching "1" leaves order 1 and the footer; the click marks the row Viewed in the list
		// at once and starts the detail with that order id.
		search.setText("1");
		await(() -> lv.getCount() == 2);
		clickRow(a, lv, 0);
		assertEquals("Viewed", rowText(a, lv, 0, R.id.text_viewd));
		Intent open = nextStarted(a);
		assertEquals("1", open.getStringExtra(Constant_strings.ORDER_ID));
		search.setText("");
		await(() -> lv.getCount() == 4);
		// With the search cleared, order 1 at index 2 keeps Viewed and order 3 stays New, so the
		// mark survives the filter and is not copied to other rows.
		assertEquals("New", rowText(a, lv, 0, R.id.text_viewd));
		assertEquals("Viewed", rowText(a, lv, 2, R.id.text_viewd));

		AdminOrderInquiryDetail d = start(AdminOrderInquiryDetail.class, open);
		ListView lines = (ListView) d.findViewById(R.id.list_order_product);
		await(() -> lines.getCount() == 2);
		// The rows show once, in the list, which is given their height.
		assertEquals(0, ((LinearLayout) d.findViewById(R.id.li1)).getChildCount());
		assertTrue(lines.getLayoutParams().height > 0);
		assertEquals("1", text(d.findViewById(R.id.text_order_no)));
		assertEquals("asha@mail.test", text(d.findViewById(R.id.text_From)));
		assertEquals("Asha Patel", text(d.findViewById(R.id.text_name)));
		assertEquals("1000", text(d.findViewById(R.id.text_total_amount)));
		assertEquals("India", text(d.findViewById(R.id.text_country)));
		assertEquals("Ring Road, Surat", text(d.findViewById(R.id.shipping_address)));
		assertEquals("Silk Saree", rowText(d, lines, 0, R.id.text_product_name));
		// Only the catalog line has a view button: the product row hides it, while the Bridal Set
		// row shows a count of 2, matching its two designs, and opens them below.
		assertEquals(View.GONE, row(d, lines, 0).findViewById(R.id.view_btn).getVisibility());
		assertEquals("Bridal Set", rowText(d, lines, 1, R.id.text_product_name));
		assertEquals("2", rowText(d, lines, 1, R.id.product_count));
		// The backend returns its rows in the same newest-first order as the list, so index 2 is
		// order 1, now viewed, and index 0 is order 3, still unviewed; these rows also feed the
		// date check in the sort step.
		JSONArray rows = call("get_order_inquiry", "start_limit", "0").getJSONArray("data");
		assertEquals("1", rows.getJSONObject(2).getString("is_viewed"));
		assertEquals("0", rows.getJSONObject(0).getString("is_viewed"));

		d.findViewById(R.id.btn_send_reply).performClick();
		Intent mail = chosen(d);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "asha@mail.test" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject's double space is part of the expected text.
		assertEquals("Regarding  Order Inquiry - Surat Textile", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		row(d, lines, 1).findViewById(R.id.view_btn).performClick();
		Intent view = nextStarted(d);
		assertEquals(OrderCatalogView.class.getName(), view.getComponent().getClassName());
		OrderCatalogView v = start(OrderCatalogView.class, view);
		GridView grid = (GridView) v.findViewById(R.id.grid_catalog);
		await(() -> grid.getAdapter() != null);
		// The grid's adapter appears once the catalog loads; layout is then forced so the grid
		// creates one child view per design.
		layout(v);
		assertEquals(2, grid.getChildCount());
		assertTrue(allText(grid).contains("Bridal Red") && allText(grid).contains("Bridal Gold"));

		// Sort: the dialog's labels and what each does.
		a.findViewById(R.id.btn_sort).performClick();
		// Both sort choices are looked up before either is clicked, and their labels are checked
		// because the ids alone do not tell which sort each runs.
		TextView byDate = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button1);
		TextView byNumber = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button2);
		assertEquals("Sort by Date", text(byDate));
		assertEquals("Sort by Order No", text(byNumber));
		byDate.performClick(); // oldest first; orders 1 and 2 keep their order when in the same second
		// sameSecond compares the order_date values of orders 1 and 2 taken from the earlier rows.
		// When they are equal, a stable ascending sort of the newest-first list 3, 2, 1 gives 2,
		// 1, 3. Otherwise it gives 1, 2, 3.
		assertEquals(sameSecond(rows, 1, 2) ? list("2", "1", "3") : list("1", "2", "3"), orderNumbers(a, lv));
		a.findViewById(R.id.btn_sort).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// Sorting by order number is ascending whatever the previous order.
		assertEquals(list("1", "2", "3"), orderNumbers(a, lv));
	}

	/** A broadcast to both audiences runs its batches until the stand-in says done. */
	@Test
	public void sendBroadcast() throws Exception {
		adminSession();
		customer("Asha Patel", "asha@mail.test", "asha-phone", "tok-asha");
		customer("Ravi Shah", "ravi@mail.test", "ravi-phone", "tok-ravi");
		// Ten guest tokens are registered with an empty user id; with the two customers' tokens
		// this gives the twelve pushes expected for the first message.
		for (int i = 1; i <= 10; i++) {
			call("update_device_token", "user_id", "", "device_id", "guest-" + i, "device_type", "android",
					"device_token", "tok-guest-" + i);
		}
		AdminSendBroadcastMeassage a = start(AdminSendBroadcastMeassage.class);
		((TextView) a.findViewById(R.id.radio0)).performClick(); // Both
		((EditText) a.findViewById(R.id.edit_msg_title)).setText("Diwali sale");
		((EditText) a.findViewById(R.id.edit_description)).setText("20% off all sarees");
		// Sending clears the title field and shows the waiting dialog, while the batches run in
		// the background with the session's thread flag set.
		a.findViewById(R.id.btn_send).performClick();
		await(() -> "Please wait your Message is Sending..".equals(dialogText(R.id.responce_msg)));
		assertEquals("", text(a.findViewById(R.id.edit_msg_title)));
		UsersessionmanagerPreferences prefs = new UsersessionmanagerPreferences(RuntimeEnvironment.getApplication());
		// All twelve pushes for message 1 may be logged while the flag is still true, so the run
		// counts as busy until it reports that it is done.
		await(() -> pushes(1).size() == 12);
		assertTrue(prefs.getThreadBool());

		((EditText) a.findViewById(R.id.edit_msg_title)).setText("Second");
		((EditText) a.findViewById(R.id.edit_description)).setText("Another");
		a.findViewById(R.id.btn_send).performClick();
		// A second send while the flag is set is refused with the previous-message text; the later
		// log check for msg_id=2 shows it made no pushes.
		assertEquals("Please wait your Previous Message is Sending.", dialogText(R.id.responce_msg));

		// waitFor allows up to 40 seconds for the flag to clear, far longer than await's default,
		// because the batches run one after another.
		waitFor(() -> !prefs.getThreadBool(), 40000);
		await(() -> "Your Message has been sent Successfully.".equals(ShadowToast.getTextOfLatestToast()));
		List<String> tokens = pushes(1);
		assertEquals(12, tokens.size());
		// Twelve distinct tokens out of twelve lines means no device got message 1 twice across
		// batches.
		assertEquals(12, new java.util.HashSet<String>(tokens).size());
		assertTrue(tokens.contains("tok-asha") && tokens.contains("tok-guest-10"));
		assertTrue(testLog().contains("title=Diwali sale message=20% off all sarees"));
		assertFalse(testLog().contains("msg_id=2"));
		// The stored title is empty after the run ends, so a finished broadcast leaves no pending
		// title behind.
		assertEquals("", prefs.getMessageTitle());
	}

	/**
	 * Collects tokens from log lines "PUSH token=<t> msg_id=<n> " and keeps duplicates for the
	 * caller to count. The trailing space in the pattern stops msg_id=1 from also matching
	 * msg_id=10 or msg_id=12.
	 */
	static List<String> pushes(int msgId) throws Exception {
		List<String> tokens = new ArrayList<String>();
		Matcher m = Pattern.compile("PUSH token=(\\S+) msg_id=" + msgId + " ").matcher(testLog());
		while (m.find()) {
			tokens.add(m.group(1));
		}
		return tokens;
	}

	/**
	 * Returns true when the matching rows share a single order_date string. Ids not found add
	 * nothing, so no match gives size 0 and false, while one match alone gives true.
	 */
	static boolean sameSecond(JSONArray rows, int... orderIds) throws Exception {
		java.util.Set<String> dates = new java.util.HashSet<String>();
		for (int i = 0; i < rows.length(); i++) {
			for (int id : orderIds) {
				if (rows.getJSONObject(i).getString("order_id").equals(String.valueOf(id))) {
					dates.add(rows.getJSONObject(i).getString("order_date"));
				}
			}
		}
		return dates.size() == 1;
	}

	/**
	 * Reads the order number of each row but the last, which is the footer; it assumes no header
	 * row, as in the order inquiry list.
	 */
	static List<String> orderNumbers(android.app.Activity a, ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getCount() - 1; i++) {
			out.add(rowText(a, lv, i, R.id.text_order_no));
		}
		return out;
	}

	/**
	 * List equality compares elements in order, so this fixed-size list can be compared with
	 * orderNumbers' ArrayList.
	 */
	static List<String> list(String... s) {
		return java.util.Arrays.asList(s);
	}

	/**
	 * Depth first, every TextView's text followed by "|" (e.g. "Bridal Red|Bridal Gold|"); the
	 * separator keeps adjacent labels apart, and views of other kinds contribute nothing.
	 */
	static String allText(View v) {
		if (v instanceof TextView) {
			return text(v) + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				b.append(allText(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
