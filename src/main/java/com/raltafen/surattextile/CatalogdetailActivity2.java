/*
 * Shows a catalog's name, category, description, product count and rate, all read from string
 * extras on the launching intent. The extras are kept in fields for two uses: the info button
 * forwards them to CatalogDetailActivity, which then replaces this screen, and the inquiry button
 * addresses a mail to the admin email. Logged-in users whose type is "1" do not see the cart
 * button or the item counts. The session preferences must exist before initComponent runs, since
 * that method reads the login state.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

public class CatalogdetailActivity2 extends Activity implements View.OnClickListener {
	private TextView catalog_name,rupees, rating, total_products, description, category_name,static_catalog_name,category,desc,total_product,ratecata;
	private Button info_catalog_btn,btn_send_inquiry;
	private Button button1;
	private String catalogname, categoryname, catalog_desc, productcount, rate, catalogid, catalogcode, catalogimageurl,adminemail;
	private Button cart_btn;
	private TextView item_count,item_count_wh,txtTitle;
	UsersessionmanagerPreferences sessionPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalogdetail2);
		// Created before initComponent because that method reads login state and user type from
		// it.
		sessionPreferences = new UsersessionmanagerPreferences(getContext());
		initComponent();
		initListener();
	
		// Without extras every catalog field stays null, and the text views below are set from
		// those nulls.
		if (getIntent().getExtras() != null) {
			catalog_desc = getIntent().getStringExtra("cdesc");
			productcount = getIntent().getStringExtra("product_count");
			rate = getIntent().getStringExtra("rate");
			catalogname = getIntent().getStringExtra("catalog_name");
			categoryname = getIntent().getStringExtra("categoryname");
			catalogid = getIntent().getStringExtra("catalog_id");
			catalogcode = getIntent().getStringExtra("code");
			// The image URL arrives under "finalurl2"; a separate "finalurl" extra is not kept
			// here and is read again from the intent when forwarding.
			catalogimageurl = getIntent().getStringExtra("finalurl2");
			adminemail= getIntent().getStringExtra("adminemail");

		}
		catalog_name.setText(catalogname);
		rating.setText(rate);
		total_products.setText(productcount);
		description.setText(catalog_desc);
		category_name.setText(categoryname);
	}

	private void initComponent() {
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Catalog Details");
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		catalog_name = (TextView) findViewById(R.id.catalog_name);
		rating = (TextView) findViewById(R.id.rating);
		total_products = (TextView) findViewById(R.id.total_products);
		description = (TextView) findViewById(R.id.description);
		category_name = (TextView) findViewById(R.id.category_name);
		static_catalog_name=(TextView) findViewById(R.id.static_catalog_name);
		category=(TextView) findViewById(R.id.category);
		desc=(TextView) findViewById(R.id.desc);
		total_product=(TextView) findViewById(R.id.total_product);
		ratecata=(TextView) findViewById(R.id.ratecata);
		rupees=(TextView) findViewById(R.id.rupees);
		button1 = (Button) findViewById(R.id.button1);
		button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		info_catalog_btn = (Button) findViewById(R.id.info_catalog_btn);
		info_catalog_btn.setVisibility(View.VISIBLE);
		cart_btn = (Button) findViewById(R.id.cart_btn);
		item_count = (TextView) findViewById(R.id.item_count);
		item_count_wh = (TextView) findViewById(R.id.item_count_wh);
		btn_send_inquiry=(Button) findViewById(R.id.btn_send_inquiry);
		// Only logged-in users of type "1" lose the cart; INVISIBLE keeps the cart button's space
		// in the layout, while GONE removes the counts entirely.
		if(sessionPreferences.getUserLogin()){
			if(sessionPreferences.getUserType().equalsIgnoreCase("1")){
				item_count.setVisibility(View.GONE);
				item_count_wh.setVisibility(View.GONE);
				cart_btn.setVisibility(View.INVISIBLE);
			}
		}
		// Static labels and the catalog name use the regular face; the other values use the light
		// face.
		ratecata.setTypeface(Commonfunction.RobotoRegular(getContext()));
		total_product.setTypeface(Commonfunction.RobotoRegular(getContext()));
		desc.setTypeface(Commonfunction.RobotoRegular(getContext()));
		category.setTypeface(Commonfunction.RobotoRegular(getContext()));
		catalog_name.setTypeface(Commonfunction.RobotoRegular(getContext()));
		total_products.setTypeface(Commonfunction.RobotoLight(getContext()));
		description.setTypeface(Commonfunction.RobotoLight(getContext()));
		category_name.setTypeface(Commonfunction.RobotoLight(getContext()));
		rating.setTypeface(Commonfunction.RobotoLight(getContext()));
		rupees.setTypeface(Commonfunction.RobotoLight(getContext()));
		static_catalog_name.setTypeface(Commonfunction.RobotoRegular(getContext()));
	}

	private void initListener() {
		button1.setOnClickListener(this);
		info_catalog_btn.setOnClickListener(this);
		btn_send_inquiry.setOnClickListener(this);
	}

	private Context getContext() {
		return CatalogdetailActivity2.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			finish();
			break;
		case R.id.info_catalog_btn:
			// Forwards the extras under the keys the detail screen reads, so the detail screen
			// gets the same catalog.
			Intent intent = new Intent(this, CatalogDetailActivity.class);
			// If a detail screen is already in the task, CLEAR_TOP closes the screens above it;
			// finish then removes this screen so back does not return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("catalog_name", catalogname);
			intent.putExtra("categoryname", categoryname);
			intent.putExtra("cdesc", catalog_desc);
			intent.putExtra("product_count", productcount);
			intent.putExtra("rate", rate);
			intent.putExtra("catalog_id", catalogid);
			intent.putExtra("code", catalogcode);
			intent.putExtra("finalurl", getIntent().getStringExtra("finalurl"));
			intent.putExtra("finalurl2", catalogimageurl);
			intent.putExtra("adminemail", adminemail);
			startActivity(intent);
			finish();
			break;

		case R.id.btn_send_inquiry:
			try
			{
				// Subject uses the displayed catalog name; with app name A and catalog name Silk
				// it becomes "A - Silk  Inquiry", with two spaces before Inquiry.
				String Subject=getString(R.string.app_name)+" - "+catalog_name.getText().toString().trim()+ "  Inquiry";
				Intent share = new Intent(Intent.ACTION_SEND);
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.setType("text/plain");
				// EXTRA_EMAIL takes an array of recipients; here it holds only the admin email
				// passed in by the caller, and the body is left empty.
				share.putExtra(Intent.EXTRA_EMAIL, new String[]{adminemail});
				share.putExtra(Intent.EXTRA_SUBJECT, Subject);
				share.putExtra(Intent.EXTRA_TEXT, "");
				// The chooser lets the user pick any app that handles plain-text sends; any
				// exception while building or starting it is only printed.
				startActivity(Intent.createChooser(share, "Send Mail..."));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		default:
			break;

		}

	}

}
