/*
 * Screen where an admin writes a broadcast title and message, picks an audience with radio
 * buttons, and sends it to the server in batches. BroadcastmsgTask posts the first batch with
 * start_limit 0. If the reply says recipients remain, ThreadTask repeats the post every 30
 * seconds, passing the returned msg_id and the running total_sent as the next offset. It stops
 * when the server answers response_code 0 with data_found 0, or when a batch fails. A busy flag
 * and the message text live in the session preferences: the flag blocks a second send, and the
 * scheduled batches read the text from there.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AdminSendBroadcastMeassage extends Activity {
	JSONParser jsonParser;
	private Button btn_send,back;
	private EditText edit_msg_title, edit_description;
	private String msg_title, msg_desc;
	/**
	 * Set from the first reply and sent with every later batch so the server can tie the batches
	 * to one message.
	 */
	String msg_id;
	private TextView txtTitle,privacy_type;
	Commonfunction commonfunction;
	private RadioGroup selectprivacy;
	private RadioButton radioButton,radioButton1,radioButton2;
	UsersessionmanagerPreferences sessionPreferences;
	/**
	 * Non-null only while the first request runs; onPostExecute resets it in its finally block.
	 */
	BroadcastmsgTask  objbroadcastmsg=null;
	Dialog cutomdialog;
	TextView alerttext;
	private Button ok;
	/**
	 * Offset of the next batch. The first reply sets it, and each later batch that reports data
	 * adds its count.
	 */
	int total_sent;
	// Set when this process marks a send busy. A process started after one that ended mid-send
	// finds it false, and the busy flag that process left in the preferences has no send behind it.
	static boolean busyFlagSetInThisProcess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  try{
		setContentView(R.layout.activity_sendbroadcastmessage);
		jsonParser = new JSONParser();
		commonfunction = new Commonfunction();
		sessionPreferences = new UsersessionmanagerPreferences(getContext());
		// When this process set the flag, reopening the screen keeps it, so a send started while
		// batches are still running shows the wait dialog.
		if (!busyFlagSetInThisProcess) {
			sessionPreferences.setThreadBool(false);
		}

		edit_msg_title = (EditText) findViewById(R.id.edit_msg_title);
		edit_description = (EditText) findViewById(R.id.edit_description);
		privacy_type = (TextView) findViewById(R.id.privacy_type);
		privacy_type.setTypeface(Commonfunction.RobotoRegular(getContext()));
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.sendbroadcatmsg));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		
		radioButton = (RadioButton) findViewById(R.id.radio0);
		radioButton1 = (RadioButton) findViewById(R.id.radio1);
		radioButton2 = (RadioButton) findViewById(R.id.radio2);
		selectprivacy = (RadioGroup) findViewById(R.id.select_privacy_radioGroup1);
		
		
		radioButton.setTypeface(Commonfunction.RobotoRegular(getContext()));
		radioButton1.setTypeface(Commonfunction.RobotoRegular(getContext()));
		radioButton2.setTypeface(Commonfunction.RobotoRegular(getContext())); 
		// The checked button replaces radioButton, whose text later chooses privacy_type. Until
		// the user changes the choice, radio0's text is used.
		selectprivacy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
	           int id = group.getCheckedRadioButtonId();

	                       radioButton = (RadioButton) findViewById(id);
	         }

		    
	    });
		
		
		btn_send = (Button) findViewById(R.id.btn_send);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(ConnectionDetector.isConnectingToInternet(getContext()))
				{
				if(isDataValid())
				{
					// Both checks are needed because objbroadcastmsg is null again once the first
					// reply arrives, while the flag stays true through the scheduled batches.
					if(!sessionPreferences.getThreadBool() && objbroadcastmsg==null)
					{
						msg_title = edit_msg_title.getText().toString().trim();
						msg_desc = edit_description.getText().toString().trim();
					    
				    	  // The stored text is what later batches send, because the edit fields
				    	  // are cleared after the first reply.
				    	  sessionPreferences.setMessageTitle(msg_title);
				    	  sessionPreferences.setMessageDesc(msg_desc);
					objbroadcastmsg = new BroadcastmsgTask();
					objbroadcastmsg.execute();
				}
					else
					{
						displayCustomDialog("Please wait your Previous Message is Sending.");

					}
				}
				}
				else
				{
					commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
				}
				}
		});
	  }catch(Exception e){e.printStackTrace();}
	}

	// Function Used to validate the data.
	private boolean isDataValid() 
	{
		// The title is checked first, so only one error shows at a time. Trimming makes text of
		// only spaces count as empty.
		boolean isDataValid = false;
		if (edit_msg_title.getText().toString().trim().length() <= 0) 
		{    
			edit_msg_title.setError("Title is Empty");
	           edit_msg_title.requestFocus(); 
		}
		else if (edit_description.getText().toString().trim().length() <= 0) 
		{    
			edit_description.setError("Message is Empty");
			edit_description.requestFocus(); 
		}
		else
		{
			isDataValid = true;
		}
		return isDataValid;
	}
	private Context getContext() 
	{
		return this;
	}
	
	// AsyncTask to send the broadcast message to server.
	public class BroadcastmsgTask extends AsyncTask<Void, Void, Void> 
	{
		 String jsonstr, responcecode,data_found;
		 JSONObject jsonObject;
		 ProgressDialog dialog;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message), false);
			// The flag is set before the background work starts, so a click during the request is
			// refused.
			sessionPreferences.setThreadBool(true);
			busyFlagSetInThisProcess = true;
		}
		@Override
		protected Void doInBackground(Void... args) 
		{
			try 
			{
				String broadcastmsgurl = getString(R.string.services) + getString(R.string.send_broadcastmsg);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("title", msg_title));
				params.add(new BasicNameValuePair("message", msg_desc));
				// The first batch starts at offset zero, and later batches use total_sent instead.
				params.add(new BasicNameValuePair("start_limit","0"));
				String radiobuttontext=radioButton.getText().toString();
				// Both maps to 2, Public to 1 and Private to 0. Any other text adds no
				// privacy_type parameter.
				if(radiobuttontext.equals("Both"))
				{
					params.add(new BasicNameValuePair("privacy_type","2"));
				}
				else if(radiobuttontext.equals("Public"))
				{
					params.add(new BasicNameValuePair("privacy_type","1"));
				}
				else if(radiobuttontext.equals("Private"))
				{
					params.add(new BasicNameValuePair("privacy_type","0"));
				}
				
				
				params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				jsonstr = jsonParser.makeHttpRequestReturnString(broadcastmsgurl, "POST", params);
				jsonObject = new JSONObject(jsonstr);
				if (jsonObject != null) 
				{
					responcecode = jsonObject.getString("response_code");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Clearing the flag lets the admin try again. responcecode stays null.
				sessionPreferences.setThreadBool(false);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			dialog.dismiss();
			try 
			{
				// If the background request failed, responcecode is null, so this call throws and
				// the catch below handles it.
				if (responcecode.equals("1")) 
				{
					data_found=jsonObject.getString("data_found");
					msg_id=jsonObject.getString("msg_id");
					// data_found 1 means recipients remain. For example, a reply with total_sent
					// 50 makes the next batch ask from offset 50.
					if(data_found.equalsIgnoreCase("1"))
					{
						total_sent=Integer.parseInt(jsonObject.getString("total_sent"));
						displayCustomDialog("Please wait your Message is Sending..");
						edit_msg_title.setText("");
						edit_description.setText("");
						ThreadTask();
					}
					else
					{
						// Nothing remains to send, so no schedule starts and the flag and stored
						// text are cleared here.
						sessionPreferences.setThreadBool(false);
						sessionPreferences.setMessageTitle("");
				    	sessionPreferences.setMessageDesc("");
						displayCustomDialog("Your Message has been sent Successfully.");
					}
					
				}
				else
				{
					// The server's own message explains the refusal, and the flag is cleared so
					// another send is allowed.
					sessionPreferences.setThreadBool(false);
					displayCustomDialog(jsonObject.getString("message"));
				}
			}
			catch(Exception e) {e.printStackTrace();}
			finally
			{
				// The field is reset on every path, so afterwards only the preference flag can
				// block a new send.
				objbroadcastmsg=null;
			}
		}
	}
	// Keeps sending the remaining batches every 30 seconds until the server reports none left.
	public void ThreadTask()
	{

		// With a single thread, runs never overlap, and a slow request delays the next run instead
		// of running beside it.
		final ScheduledExecutorService scheduler =
		     Executors.newSingleThreadScheduledExecutor();
		// The audience is read once, so every batch goes to the audience of the first request.
		final String radiobuttontext=radioButton.getText().toString();
		// The initial delay of 0 sends the second batch right after the first reply, then one
		// batch every 30 seconds.
		scheduler.scheduleAtFixedRate
		  (new Runnable() {
		     @Override
		     public void run() 
		     {
		    	 
                        try 
						{
                        	
							String broadcastmsgurl = getString(R.string.services) + getString(R.string.send_broadcastmsg);
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
								params.add(new BasicNameValuePair("title", sessionPreferences.getMessageTitle()));
								params.add(new BasicNameValuePair("message",sessionPreferences.getMessageDesc()));
								params.add(new BasicNameValuePair("msg_id", msg_id));
								params.add(new BasicNameValuePair("start_limit",String.valueOf(total_sent)));
								if(radiobuttontext.equals("Both"))
								{
									params.add(new BasicNameValuePair("privacy_type","2"));
								}
								else if(radiobuttontext.equals("Public"))
								{
									params.add(new BasicNameValuePair("privacy_type","1"));
								}
								else if(radiobuttontext.equals("Private"))
								{
									params.add(new BasicNameValuePair("privacy_type","0"));
								}
								params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
								
                                String jsonstr = jsonParser.makeHttpRequestReturnString(broadcastmsgurl, "POST", params);
                                
                                JSONObject jsonObject = new JSONObject(jsonstr);
                                if(jsonObject!=null)
                                {
                                	String responcecode = jsonObject.getString("response_code");
                                String	data_found=jsonObject.getString("data_found");
                                if(responcecode.equals("1"))
                                {
                                	
                                	if(data_found.equalsIgnoreCase("1"))
            						{
            						// The offset grows by each batch's count. For example, 50 plus
            						// a batch of 50 gives a next start_limit of 100.
            						total_sent+=Integer.parseInt(jsonObject.getString("total_sent"));
                                	}
                                }
                                else if(responcecode.equals("0"))
                                {
                                
                                	// Only response_code 0 with data_found 0 ends the schedule.
                                	// Other combinations leave it running with the same offset.
                                	if(data_found.equalsIgnoreCase("0"))
                                    {
                        		sessionPreferences.setThreadBool(false);
                            	// Shutdown stops future runs, and the current run still completes.
                            	scheduler.shutdown(); 
                                // The toast is shown through runOnUiThread because this code runs
                                // on the scheduler's thread.
                                runOnUiThread(new Runnable() {
			                	   @Override
								public void run() {
	                            Toast.makeText(getContext(), "Your Message has been sent Successfully.",Toast.LENGTH_SHORT).show();
								sessionPreferences.setMessageTitle("");
						    	sessionPreferences.setMessageDesc("");
			                	   }
			                   });
                                   
                                    }
                                }
                                   
                                }
                                
		 	}
		 	
		 	catch(Exception e)
		 	{
		 		// Stops the batches and clears the busy flag and stored text so a new message can
		 		// be started.
		 		scheduler.shutdown();
		 		sessionPreferences.setThreadBool(false);
		 		sessionPreferences.setMessageTitle("");
		    	sessionPreferences.setMessageDesc("");
		 		e.printStackTrace();
		 	}

		   
		 }
		}, 0, 30, TimeUnit.SECONDS);
	}
	/**
	 * Each call builds a new dialog and stores it in cutomdialog. The OK button dismisses
	 * whichever dialog that field holds when it is pressed.
	 */
	private void displayCustomDialog(String message) 
	{
		cutomdialog = new Dialog(getContext());
		cutomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cutomdialog.setContentView(R.layout.dialog_sucees);
		alerttext = (TextView) cutomdialog.findViewById(R.id.responce_msg);
		alerttext.setText(message);
		ok = (Button) cutomdialog.findViewById(R.id.btn_ok);
		cutomdialog.show();
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				cutomdialog.dismiss();
			}
		});
	}
}
