package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.costum.android.widget.PullAndLoadListView;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the admin's design, user, order and broadcast screens rest on: sorting across pages, list ends, block and device state, broadcast audiences and its end. */
public class AdminUsersOrdersRulesTest extends AdminUsersOrdersSupport {

	/** The chosen number sort is applied again to each page load-more brings; the list end frees the footer. */
	@Test
	public void orderSortFollowsLoadMoreAndTheListEnds() throws Exception {
		adminSession();
		String cat = category("Cottons");
		String p = product(cat, "Cotton Kurta", "100", "");
		String uid = customer("Asha Patel", "asha@mail.test", "asha-phone", "");
		for (int i = 1; i <= 12; i++) {
			order(uid, p, "1", null);
		}
		AdminOrderInquiry a = start(AdminOrderInquiry.class);
		LoadMoreListView lv = (LoadMoreListView) a.findViewById(R.id.list_admin_orderinquiry);
		await(() -> lv.getCount() == 11);
		assertEquals("12", rowText(a, lv, 0, R.id.text_order_no));
		a.findViewById(R.id.btn_sort).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals("3", rowText(a, lv, 0, R.id.text_order_no));

		lv.onLoadMore();
		await(() -> lv.getCount() == 13);
		List<String> expected = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			expected.add(String.valueOf(i));
		}
		assertEquals(expected, AdminUsersOrdersTest.orderNumbers(a, lv));

		lv.onLoadMore();
		await(() -> "No more orders.".equals(ShadowToast.getTextOfLatestToast()));
		settle(100);
		assertEquals(13, lv.getCount());
		assertEquals(View.GONE, loadingRow(a, lv).getVisibility());

		stopServer(); // a page that gets no answer frees the footer too
		lv.onLoadMore();
		await(() -> loadingRow(a, lv).getVisibility() == View.GONE);
	}

	/** Requested designs: the end of the list and an empty list. */
	@Test
	public void designListEndsAndEmptyList() throws Exception {
		adminSession();
		AdminRequestedDesignActivity empty = start(AdminRequestedDesignActivity.class);
		await(() -> empty.findViewById(R.id.no_product_found).getVisibility() == View.VISIBLE);
		assertEquals("No Design Found", text(empty.findViewById(R.id.no_product_found)));
		design("buyer@mail.test", "Block print");
		AdminRequestedDesignActivity a = start(AdminRequestedDesignActivity.class);
		PullAndLoadListView lv = (PullAndLoadListView) a.findViewById(R.id.list_admin_requestdesign);
		await(() -> lv.getCount() == 3);
		assertEquals(View.GONE, a.findViewById(R.id.no_product_found).getVisibility());
		lv.onLoadMore();
		await(() -> "No more design requests.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, lv.getCount());
		assertEquals(View.GONE, loadingRow(a, lv).getVisibility());
	}

	/** Requested designs: a refresh fills a first empty list, a refresh during paging, offline or failed paging and refresh end. */
	@Test
	public void designListRefreshAndPagingAlwaysEnd() throws Exception {
		adminSession();
		AdminRequestedDesignActivity a = start(AdminRequestedDesignActivity.class);
		PullAndLoadListView lv = (PullAndLoadListView) a.findViewById(R.id.list_admin_requestdesign);
		await(() -> a.findViewById(R.id.no_product_found).getVisibility() == View.VISIBLE);
		design("buyer@mail.test", "Block print");
		lv.onRefresh();
		await(() -> lv.getCount() == 3);
		assertEquals("buyer@mail.test", rowText(a, lv, 1, R.id.text_email));
		assertEquals(View.GONE, a.findViewById(R.id.no_product_found).getVisibility());
		assertEquals("Pull to refresh", text(row(a, lv, 0)));

		lv.onLoadMore();
		lv.onRefresh(); // while the page loads
		assertEquals("Pull to refresh", text(row(a, lv, 0)));
		await(() -> "No more design requests.".equals(ShadowToast.getTextOfLatestToast()));
		RetailRulesTest.online(false);
		lv.onLoadMore();
		assertEquals(View.GONE, loadingRow(a, lv).getVisibility());
		RetailRulesTest.online(true);

		stopServer();
		lv.onLoadMore();
		await(() -> loadingRow(a, lv).getVisibility() == View.GONE);
		lv.onRefresh();
		await(() -> "Pull to refresh".equals(text(row(a, lv, 0))));
		assertEquals(3, lv.getCount());
	}

	/** Users: one load on opening; failed block, unblock, paging and refresh leave the rows as they were and end. */
	@Test
	public void userListFailuresKeepRowsAndEnd() throws Exception {
		blockedAndOpenCustomers();
		AdminManageSubadmin a = start(AdminManageSubadmin.class);
		PullAndLoadListView lv = AdminManageSubadmin.list_allUsers;
		await(() -> lv.getCount() == 4);
		settle(300);
		assertEquals(1, testLog().split("POST /ws/get_all_users").length - 1);

		lv.onLoadMore();
		lv.onRefresh(); // while the page loads
		assertEquals("Pull to refresh", text(row(a, lv, 0)));
		await(() -> "No more users.".equals(ShadowToast.getTextOfLatestToast()));

		stopServer();
		for (int position = 1; position <= 2; position++) { // Nita's Block, Kiran's Unblock
			String before = rowText(a, lv, position, R.id.text_block_unblock);
			ShadowToast.reset();
			row(a, lv, position).findViewById(R.id.text_block_unblock).performClick();
			await(() -> "Internet is slow, please try again".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(before, rowText(a, lv, position, R.id.text_block_unblock));
		}
		lv.onLoadMore();
		await(() -> loadingRow(a, lv).getVisibility() == View.GONE);
		lv.onRefresh();
		await(() -> "Pull to refresh".equals(text(row(a, lv, 0))));
		assertEquals("Kiran Desai", rowText(a, lv, 2, R.id.text_user_name));
	}

	/** A blocked user's row and detail read "Unblock"; unblocking in the detail shows when the list comes back. */
	@Test
	public void blockStateInListAndDetail() throws Exception {
		blockedAndOpenCustomers();
		ActivityController<AdminManageSubadmin> c = Robolectric.buildActivity(AdminManageSubadmin.class).setup();
		AdminManageSubadmin a = c.get();
		PullAndLoadListView lv = AdminManageSubadmin.list_allUsers;
		await(() -> lv.getCount() == 4);
		settle(300);
		assertEquals("Kiran Desai", rowText(a, lv, 2, R.id.text_user_name));
		assertEquals("Unblock", rowText(a, lv, 2, R.id.text_block_unblock));
		assertEquals("Block", rowText(a, lv, 2, R.id.text_status_id));
		assertEquals("Block", rowText(a, lv, 1, R.id.text_block_unblock));
		assertEquals(View.GONE, a.findViewById(R.id.no_user_found).getVisibility());

		((EditText) a.findViewById(R.id.edit_search)).setText("zzz");
		await(() -> a.findViewById(R.id.no_user_found).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals("No User Found", text(a.findViewById(R.id.no_user_found)));
		((EditText) a.findViewById(R.id.edit_search)).setText("kir");
		await(() -> lv.getVisibility() == View.VISIBLE && lv.getCount() == 3);

		clickRow(a, lv, 1);
		settle(200);
		c.pause();
		AdminManageSubadminDetail d = start(AdminManageSubadminDetail.class, nextStarted(a));
		TextView block = (TextView) d.findViewById(R.id.text_block_unblock);
		assertEquals("Unblock", text(block));
		await(() -> "kiran@mail.test".equals(text(d.findViewById(R.id.text_email_id))));
		block.performClick();
		await(() -> "Block".equals(text(block)));
		assertEquals("User unblocked successfully.", dialogText(R.id.text_msg));

		c.resume();
		await(() -> lv.getCount() == 4 && "Block".equals(rowText(a, lv, 2, R.id.text_block_unblock)));
		assertEquals("1", login("kiran@mail.test", "kiran-phone", "").getString("response_code"));
	}

	/** Device rows: an allowed device offers revoke; a waiting one with a login issue shows it and offers allow; "No" changes nothing. */
	@Test
	public void deviceRowsAndConfirm() throws Exception {
		adminSession();
		String uid = customer("Sunil Mehta", "sunil@mail.test", "sunil-phone", "");
		assertEquals("0", login("sunil@mail.test", "sunil-laptop", "").getString("response_code"));
		call("post_login_issue", "email", "sunil@mail.test", "deviceid", "sunil-laptop", "device_type", "android",
				"reason", "New phone");
		order(uid, product(category("Silks"), "Silk Dupatta", "100", ""), "1", null);
		AdminManageSubadmin list = start(AdminManageSubadmin.class);
		await(() -> AdminManageSubadmin.list_allUsers.getCount() == 3);
		settle(300);
		clickRow(list, AdminManageSubadmin.list_allUsers, 1);
		settle(200);
		AdminManageSubadminDetail d = start(AdminManageSubadminDetail.class, nextStarted(list));
		ListView devices = (ListView) d.findViewById(R.id.list_devices);
		await(() -> devices.getCount() == 2);
		assertEquals("1", text(d.findViewById(R.id.text_order)));

		View phone = row(d, devices, 0);
		assertEquals(View.GONE, phone.findViewById(R.id.edit_reason).getVisibility());
		assertEquals(View.VISIBLE, phone.findViewById(R.id.toggle_unallow).getVisibility());
		View laptop = row(d, devices, 1);
		assertEquals("New phone", text(laptop.findViewById(R.id.edit_reason)));
		assertFalse(text(laptop.findViewById(R.id.edit_date)).isEmpty());
		assertEquals(View.VISIBLE, laptop.findViewById(R.id.toggle_allow).getVisibility());

		laptop.findViewById(R.id.toggle_allow).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		settle(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, laptop.findViewById(R.id.toggle_allow).getVisibility());
		assertEquals("0", login("sunil@mail.test", "sunil-laptop", "").getString("response_code"));
		assertFalse(testLog().contains("/ws/allow_access"));

		stopServer(); // a Yes whose request fails leaves the device as it was
		laptop.findViewById(R.id.toggle_allow).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		await(() -> "Not Getting Data".equals(ShadowToast.getTextOfLatestToast()));
		((android.widget.BaseAdapter) devices.getAdapter()).notifyDataSetChanged();
		assertEquals(View.VISIBLE, row(d, devices, 1).findViewById(R.id.toggle_allow).getVisibility());
	}

	/** Title and message are required; Both, Public (guests) and Private (clients) reach their devices; each loop ends. */
	@Test
	public void broadcastFieldsAudiencesAndEnd() throws Exception {
		adminSession();
		customer("Asha Patel", "asha@mail.test", "asha-phone", "tok-asha");
		call("update_device_token", "user_id", "", "device_id", "guest-1", "device_type", "android", "device_token", "tok-guest");
		AdminSendBroadcastMeassage a = start(AdminSendBroadcastMeassage.class);
		EditText title = (EditText) a.findViewById(R.id.edit_msg_title);
		EditText message = (EditText) a.findViewById(R.id.edit_description);
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("Title is Empty", String.valueOf(title.getError()));
		title.setText("New stock");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("Message is Empty", String.valueOf(message.getError()));
		settle(300);
		assertFalse(testLog().contains("send_broadcastmsg"));

		UsersessionmanagerPreferences prefs = new UsersessionmanagerPreferences(RuntimeEnvironment.getApplication());
		// The screen opens with "Both" checked, the audience it sends while no other is picked.
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2 };
		String[] audiences = { "Both", "Public", "Private" };
		String[] reached = { "tok-asha tok-guest", "tok-guest", "tok-asha" };
		for (int i = 0; i < 3; i++) {
			RadioButton radio = (RadioButton) a.findViewById(radios[i]);
			if (i > 0) {
				radio.performClick();
			}
			assertTrue(radio.isChecked());
			assertEquals(audiences[i], text(radio));
			title.setText("New stock " + i);
			message.setText("Fresh cottons");
			a.findViewById(R.id.btn_send).performClick();
			int msg = i + 1;
			await(() -> !prefs.getThreadBool() && testLog().contains("HTTP POST /ws/send_broadcastmsg 200")
					&& "Your Message has been sent Successfully.".equals(ShadowToast.getTextOfLatestToast()));
			List<String> pushed = AdminUsersOrdersTest.pushes(msg);
			java.util.Collections.sort(pushed);
			assertEquals(reached[i], String.join(" ", pushed));
			ShadowToast.reset();
		}
		// per message: the first send, then one batch call that the stand-in answers done
		assertEquals(6, testLog().split("POST /ws/send_broadcastmsg").length - 1);
	}

	/** With nobody to reach, the first answer is already done: no batches, the busy flag clears (also one left by an ended process). */
	@Test
	public void broadcastWithNoAudienceIsDoneAtOnce() throws Exception {
		adminSession();
		UsersessionmanagerPreferences prefs = new UsersessionmanagerPreferences(RuntimeEnvironment.getApplication());
		prefs.setThreadBool(true); // left by a process that ended while sending
		AdminSendBroadcastMeassage.busyFlagSetInThisProcess = false; // as in a new process
		AdminSendBroadcastMeassage a = start(AdminSendBroadcastMeassage.class);
		((EditText) a.findViewById(R.id.edit_msg_title)).setText("Holiday");
		((EditText) a.findViewById(R.id.edit_description)).setText("Shop closed on Sunday");
		a.findViewById(R.id.btn_send).performClick();
		await(() -> "Your Message has been sent Successfully.".equals(dialogText(R.id.responce_msg)));
		assertFalse(prefs.getThreadBool());
		settle(500);
		assertEquals(1, testLog().split("POST /ws/send_broadcastmsg").length - 1);
		assertFalse(testLog().contains("PUSH"));
	}

	/** A batch that gets no answer ends the batches: none is sent later, from the cleared title and message. */
	@Test
	public void broadcastBatchThatFailsEndsTheBatches() throws Exception {
		adminSession();
		customer("Asha Patel", "asha@mail.test", "asha-phone", "tok-asha");
		AdminSendBroadcastMeassage a = start(AdminSendBroadcastMeassage.class);
		((EditText) a.findViewById(R.id.edit_msg_title)).setText("Sale");
		((EditText) a.findViewById(R.id.edit_description)).setText("All cottons");
		a.findViewById(R.id.btn_send).performClick();
		for (int i = 0; i < 300 && !testLog().contains("POST /ws/send_broadcastmsg"); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		stopServer(); // after the first answer, before its batches
		await(() -> "Please wait your Message is Sending..".equals(dialogText(R.id.responce_msg)));
		UsersessionmanagerPreferences prefs = new UsersessionmanagerPreferences(RuntimeEnvironment.getApplication());
		await(() -> !prefs.getThreadBool());
		startServer();
		logStart = serverLog().length();
		settle(31000);
		assertFalse(testLog().contains("send_broadcastmsg"));
	}

	/** The admin's session, with customer Kiran Desai blocked and Nita Joshi not. */
	static void blockedAndOpenCustomers() throws Exception {
		adminSession();
		String uid = customer("Kiran Desai", "kiran@mail.test", "kiran-phone", "");
		customer("Nita Joshi", "nita@mail.test", "nita-phone", "");
		call("block_user", "user_id", uid, "is_block", "1", "admin_id", "1", "device_type", "android");
	}

	/** The footer's "Loading..." part (laid out first, so the footer is the last child). */
	static View loadingRow(android.app.Activity a, ListView lv) {
		layout(a);
		View footer = lv.getChildAt(lv.getChildCount() - 1);
		return ((android.view.ViewGroup) footer).getChildAt(0);
	}
}
