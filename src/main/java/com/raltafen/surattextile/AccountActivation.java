/*
 * Shows the screen a user sees after registering. It puts the "email" intent extra into a
 * read-only field and, when that extra exists, shows a welcome dialog. It also shows two
 * HTML-coloured instruction lines. The resend button passes the trimmed email on to
 * ResendActivationLink and closes this screen; back just closes it.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;

public class AccountActivation extends Activity implements
		View.OnClickListener {

	private TextView text1, text2, txtTitle;
	private Button back,btn_resend_link;
	private EditText edit_email_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_activation);
		initComponent();
		initListener();
	}

	private void initComponent() {
		
		back = (Button) findViewById(R.id.back);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Account Activation");
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(this));		
		btn_resend_link=(Button) findViewById(R.id.btn_resend_link);
		edit_email_address=(EditText) findViewById(R.id.edit_email_address);
		// Disabled so the address passed on by the resend button is exactly the one received in
		// the intent, not something typed here.
		edit_email_address.setEnabled(false);
		// The welcome dialog appears only when the extras contain an "email" key; without it the
		// field stays empty and no dialog is shown.
		if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("email")){
			edit_email_address.setText(getIntent().getStringExtra("email"));
			String text=	"Welcome "+getIntent().getStringExtra("name")+" ,You have successfully registered.";
			Commonfunction.displaydialogalert(getContext(), text);
		}
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);


		String first = "<font color='#000000'>Please</font> ";
		String second = "<font color='#EF4B80'>Check Your Inbox</font> ";
		String third = "<br>&nbsp;&nbsp;&nbsp;<font color='#000000'>and click on</font> ";
		String fourth = " <font color='#EF4B80'>ACTIVATE ACCOUNT</font>";
		// Html.fromHtml turns the font tags into coloured spans, and the br plus three nbsp
		// entities break the text and indent its second line.
		text1.setText(Html.fromHtml(first + second + third + fourth));

		String fifth = "<font color='#000000'>Also please check your</font>";
		String sixth = "<font color='#EF4B80'> SPAM BOX </font>";

		text2.setText(Html.fromHtml(fifth + sixth));
	}
	private Context getContext() {
		return this;
	}
	private void initListener() {
		back.setOnClickListener(this);
		btn_resend_link.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.btn_resend_link:
			Intent i = new Intent(this, ResendActivationLink.class);
			// With CLEAR_TOP, an existing ResendActivationLink instance in the task is brought
			// forward and the activities above it are cleared, instead of a new copy being
			// stacked.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("email", edit_email_address.getText().toString().trim());
			startActivity(i);
			// Finishing here means leaving the resend screen does not come back to this activation
			// screen.
			finish();

			break;

	case R.id.back :
		
			finish();

			break;

		default:
			break;

		}
	}
	

}
