/*
 * Checks form validation through Robolectric: each rule is triggered by submitting with one field
 * wrong, and the error on the field or in the dialog is compared with a string resource or
 * literal. Backend call counts read from the log before and after show that rejected forms never
 * send a request. The push test passes two messages through the GCM receiver and intent service.
 * It checks that each gets its own notification, whose open intent carries that push's title and
 * message.
 */
package com.raltafen.surattextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The form rules of the profile, password, feedback and inquiry screens, and the push bookkeeping. */
public class FormRulesTest extends MenusTestSupport {

	/**
	 * Returns the EditText's current error, or null when none is set.
	 */
	static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	/**
	 * The field's old error is cleared first, so an error left by an earlier case cannot pass the
	 * check; String.valueOf lets a null expected value match only a field with no error.
	 */
	static void submitExpecting(Activity a, int button, int field, CharSequence error) {
		((EditText) a.findViewById(field)).setError(null);
		click(a, button);
		assertEquals(String.valueOf(error), String.valueOf(error(a, field)));
	}

	/** Name needed; a mobile of 6–20 characters needs a code and a code needs a mobile; password rules. */
	@Test
	public void profileAndPasswordRules() throws Exception {
		String email = customer();
		login(new Intent(), email, PW);
		MyprofileActivity p = start(MyprofileActivity.class);
		// Waiting for the logged-in e-mail confirms that the profile has loaded before the test
		// edits any field.
		await(() -> text(v(p, R.id.edit_email)).equals(email));
		// The edit_profile count taken here is compared after the rejected submits to prove none
		// reached the backend.
		int before = calls("edit_profile");
		// A name of a single space is rejected, so a blank name counts as missing.
		type(p, R.id.edit_name, " ");
		submitExpecting(p, R.id.btn_submit, R.id.edit_name, p.getString(R.string.name));
		type(p, R.id.edit_name, "Asha");
		// Five digits without a country code give mob_number_limit2; after Nepal is picked, an
		// empty mobile gives mob_number, and 21 digits exceed the 20-character limit.
		type(p, R.id.edit_mob_number, "12345");
		submitExpecting(p, R.id.btn_submit, R.id.edit_mob_number, p.getString(R.string.mob_number_limit2));
		pickCountry(p, null, "Nepal");
		type(p, R.id.edit_mob_number, "");
		submitExpecting(p, R.id.btn_submit, R.id.edit_mob_number, p.getString(R.string.mob_number));
		type(p, R.id.edit_mob_number, "123456789012345678901");
		submitExpecting(p, R.id.btn_submit, R.id.edit_mob_number, p.getString(R.string.mob_number_limit));
		settle(300);
		assertEquals(before, calls("edit_profile"));

		click(p, R.id.change_password);
		Dialog d = dialog();
		// Each case is current, new and retype password plus the expected message: blank current,
		// a five-character new one, and a mismatch fail in the app; a wrong current password is
		// refused by the backend.
		String[][] cases = { { "", "newpass7", "newpass7", "Invalid Current Password" }, { PW, "abc12", "abc12", p.getString(R.string.password) },
				{ PW, "newpass7", "newpass8", "Password Mismatch" }, { "wrongpw", "newpass7", "newpass7", "Old password is incorrect." } };
		for (String[] c : cases) {
			((EditText) d.findViewById(R.id.edit_current_password)).setText(c[0]);
			((EditText) d.findViewById(R.id.edit_current_password)).setError(null);
			((EditText) d.findViewById(R.id.edit_new_password)).setText(c[1]);
			((EditText) d.findViewById(R.id.edit_new_password)).setError(null);
			((EditText) d.findViewById(R.id.edit_retype_password)).setText(c[2]);
			d.findViewById(R.id.btn_ok).performClick();
			// The message can appear in the dialog or as either field's error, so the wait accepts
			// any of the three.
			await(() -> c[3].equals(dialogText()) || c[3].equals(String.valueOf(((EditText) d.findViewById(R.id.edit_current_password)).getError()))
					|| c[3].equals(String.valueOf(((EditText) d.findViewById(R.id.edit_new_password)).getError())));
			assertTrue(d.isShowing());
		}
		// A login with the original password still returns 1, so none of the failed changes
		// altered it.
		assertEquals("1", call("login", "email", email, "password", PW, "deviceid",
				com.raltafen.surattextile.utils.Commonfunction.getDeviceId(p), "admin_id", "1").getString("response_code"));
	}

	/** Get your own app, a suggestion and a design quote refuse incomplete forms without calling the shop. */
	@Test
	public void feedbackAndInquiryFormRules() throws Exception {
		// The sum over the three form endpoints must stay unchanged through every rejected submit
		// below.
		int before = calls("app_inquiry_email") + calls("user_message") + calls("request_design_quote");
		GetYourApp g = start(GetYourApp.class);
		submitExpecting(g, R.id.submit, R.id.edit_name, "Please Enter Name");
		type(g, R.id.edit_name, "Ravi");
		type(g, R.id.edit_email, "ravi@");
		// "ravi@" has no domain, so the e-mail rule rejects it.
		submitExpecting(g, R.id.submit, R.id.edit_email, g.getString(R.string.email));
		type(g, R.id.edit_email, "ravi@shop.test");
		submitExpecting(g, R.id.submit, R.id.edit_mob_number, g.getString(R.string.mob_number));
		type(g, R.id.edit_mob_number, "12345");
		submitExpecting(g, R.id.submit, R.id.edit_mob_number, g.getString(R.string.mob_number_limit2));
		type(g, R.id.edit_mob_number, "1234567");
		click(g, R.id.submit);
		// A missing country code is shown in a dialog, not as a field error, so it is checked
		// apart from the other rules.
		assertEquals(g.getString(R.string.country_code), dialogText());
		pickCountry(g, null, "Canada");
		submitExpecting(g, R.id.submit, R.id.message, "Enter Message");

		for (String bug : new String[] { "0", "1" }) {
			// The screen picks its report message from the is_bug extra: "1" gives the bug text,
			// "0" the suggestion text.
			Activity s = start(SuggestionBugActivity.class, new Intent().putExtra("is_bug", bug));
			submitExpecting(s, R.id.btn_send, R.id.edit_subject, "Enter Subject");
			type(s, R.id.edit_subject, "Hello");
			submitExpecting(s, R.id.btn_send, R.id.edit_suggestion_bug, bug.equals("1") ? "Enter Bug Report" : "Enter Suggestion Report");
		}

		RequestDesinQuote q = start(RequestDesinQuote.class);
		assertEquals("", text(v(q, R.id.edit_email)));
		// "guest@shop" lacks a dotted domain, so it fails the same e-mail rule as "ravi@".
		type(q, R.id.edit_email, "guest@shop");
		submitExpecting(q, R.id.btn_submit, R.id.edit_email, q.getString(R.string.email));
		type(q, R.id.edit_email, "guest@shop.test");
		submitExpecting(q, R.id.btn_submit, R.id.edit_description, q.getString(R.string.design_description));
		type(q, R.id.edit_description, "Floral print");
		click(q, R.id.btn_submit);
		// A missing design image is reported in the dialog once the e-mail and description pass.
		assertEquals(q.getString(R.string.design_image), dialogText());
		settle(300);
		assertEquals(before, calls("app_inquiry_email") + calls("user_message") + calls("request_design_quote"));
	}

	/** Each push gets its own notification, which opens with its own title and message. */
	@Test
	public void eachPushKeepsItsOwnNotification() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] titles = { "First", "Second" };
		for (int i = 0; i < titles.length; i++) {
			// The receiver starts the intent service; the test builds that service from the
			// started intent and runs it, then waits for the count to reach i + 1, so the second
			// push must add a notification rather than replace the first.
			new com.google.android.gcm.GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
					.putExtra("title", titles[i]).putExtra("msg", titles[i] + " text"));
			Robolectric.buildService(GCMIntentService.class, app().getNextStartedService()).create().startCommand(0, 1);
			final int n = i + 1;
			await(() -> Shadows.shadowOf(nm).getAllNotifications().size() == n);
		}
		List<Notification> all = Shadows.shadowOf(nm).getAllNotifications();
		for (Notification n : all) {
			// The saved intent is the one each notification's PendingIntent opens; its title and
			// message must match that push and no other.
			Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(open.getStringExtra("title") + " text", open.getStringExtra("message"));
			assertEquals(open.getStringExtra("title"), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		}
		Activity shown = start(PushNotification.class, Shadows.shadowOf(all.get(0).contentIntent).getSavedIntent());
		// Cancel only finishes the screen and starts nothing else.
		click(shown, R.id.btn_cancel);
		assertTrue(shown.isFinishing());
		assertNull(nextStarted(shown));
	}
}
