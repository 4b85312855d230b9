/*
 * Edits the user's info subscription: a list of phone numbers and a set of topics shown as
 * checkboxes. InfoSubscriptionTask is started on creation, and setEnabledText, setPhones and
 * setTopics are the public entry points that fill the views; the last two also record the server
 * state in originPhones and originTopics. On save, the phone fields are validated first. If any
 * number is invalid, nothing is sent. Otherwise the fields and the checked topics are compared
 * with the recorded state, and only the differences go into an InfoSubscriptionChangeTask. Two
 * other buttons send change requests that set a single flag.
 */
package com.meldalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.model.InfoSubscriptionChangeRequest.InfoSubscriptionChangeRequestBody;
import com.meldalor.model.InfoSubscriptionResponse.SubscriptionTopic;
import com.meldalor.task.InfoSubscriptionChangeTask;
import com.meldalor.task.InfoSubscriptionTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InfoSubscriptionActivity extends MeldalorActivity {

	private TextView enabledTextView;
	
	private LinearLayout phonesContainer;
	
	private LinearLayout topicsContainer;
	
	// изначальное состояние данных (из сервера)
	// потом сравниваем с текущим состоянием, чтобы понять какие телефоны/темы удалять, а какие наоборот добавлять на сервер
	// Empty until the first load, so a save tapped before it diffs against nothing.
	private List<String> originPhones = Collections.emptyList();
	
	private List<SubscriptionTopic> originTopics = Collections.emptyList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_subscription);
		enabledTextView = (TextView) findViewById(R.id.info_subscription_enabled);
		phonesContainer = (LinearLayout) findViewById(R.id.info_subscription_phone_container);	
		topicsContainer = (LinearLayout) findViewById(R.id.info_subscription_topic_container);
		
		InfoSubscriptionTask task = new InfoSubscriptionTask(this);
		task.execute();
	}
	
	public void setEnabledText(String enabled) {
		enabledTextView.setText(enabled);
	}
	
	/**
	 * Rebuilds the phone rows from the given list and records that list as the server state. A
	 * null or empty list clears the state and leaves one blank row to type into.
	 */
	public void setPhones(List<String> phones) {
		phonesContainer.removeAllViews();
		if (phones != null && phones.size() > 0) {
			originPhones = phones;
			for (String phone : phones) {
				addPhoneView(phone);		
			}
		}
		else {
			originPhones = Collections.emptyList();
			if (phonesContainer.getChildCount() == 0) {
				addPhoneView("");
			}
		}
	}
	
	/**
	 * Rebuilds the topic checkboxes and records the list as the server state. A null or empty list
	 * leaves no checkboxes and an empty state.
	 */
	public void setTopics(List<SubscriptionTopic> topics) {
		topicsContainer.removeAllViews();
		if (topics != null && topics.size() > 0) {
			originTopics = topics;
			for (SubscriptionTopic topic : topics) {
				addTopicView(topic);
			}
		}
		else {
			originTopics = Collections.emptyList();
		}
	}
	
	private void addTopicView(SubscriptionTopic topic) {
		CheckBox chk = (CheckBox) getLayoutInflater().inflate(R.layout.info_subscription_topic, null);
		chk.setText(topic.name);
		// The tag carries the topic id, which collectCheckedTopicsFromFields reads back as an
		// Integer.
		chk.setTag(topic.id);
		chk.setChecked(topic.enabled);
		topicsContainer.addView(chk);
	}
	
	public void onBuySmsPacketClicked(View view) {
		// Sends a request with only the first constructor flag set; onReturnSmsClicked sets only
		// the second.
		InfoSubscriptionChangeRequestBody body = new InfoSubscriptionChangeRequestBody(true, null);
		InfoSubscriptionChangeTask task = new InfoSubscriptionChangeTask(this, body);
		task.execute();		
	}
	
	public void onReturnSmsClicked(View view) {
		InfoSubscriptionChangeRequestBody body = new InfoSubscriptionChangeRequestBody(null, true);
		InfoSubscriptionChangeTask task = new InfoSubscriptionChangeTask(this, body);
		task.execute();
		
	}

	public void onPhoneDeleteButtonClicked(View view) {
		// The button sits directly in the row that addPhoneView inflated, so its parent is the
		// whole row. If the removed number came from the server, it goes into removePhones on the
		// next save.
		phonesContainer.removeView((LinearLayout) view.getParent());
	}
	
	private void addPhoneView(String phone) {
		View v = getLayoutInflater().inflate(R.layout.info_subscription_phone, null);
		EditText phoneField = (EditText) v.findViewById(R.id.phone_field);
		phoneField.setText(phone);
		phonesContainer.addView(v);
	}
	
	/**
	 * Reads each row's phone field in display order, blank rows included, so checkPhones sees
	 * every row.
	 */
	private List<String> collectPhonesFromFields() {
		List<String> result = new LinkedList<String>();
		if (phonesContainer.getChildCount() > 0) {
			for (int i = 0; i < phonesContainer.getChildCount(); i++) {
				EditText field = (EditText) (phonesContainer.getChildAt(i)).findViewById(R.id.phone_field);
				result.add(field.getText().toString());
			}
		}
		return result;
	}
	
	/**
	 * Returns the ids of the checked topics, read from each checkbox's tag.
	 */
	private List<Integer> collectCheckedTopicsFromFields() {
		List<Integer> resultChecked = new LinkedList<Integer>();
		if (topicsContainer.getChildCount() > 0) {
			for (int i = 0; i < topicsContainer.getChildCount(); i++) {
				CheckBox chk = (CheckBox) topicsContainer.getChildAt(i);
				if (chk.isChecked()) {
					resultChecked.add((Integer) chk.getTag());
				}
			}
		}
		return resultChecked;
	}
	
	/**
	 * Accepts the list only if every entry is exactly 10 characters long; which characters they
	 * are is not checked, and an empty list passes. Example: a 9-character entry fails the whole
	 * save, and so does the blank row that setPhones adds for an empty list, unless that row is
	 * filled or deleted.
	 */
	private boolean checkPhones(List<String> phones) {
		for (String phone : phones) {
			if (phone.equals("") || phone.length() != 10) {
				return false;
			}
		}
		return true;
	}
	
	public void onAddPhoneClicked(View view) {
		addPhoneView("");
	}
	
	public void onSaveChangesClick(View view) {
		List<String> phones = collectPhonesFromFields();
		
		if (checkPhones(phones)) {
			InfoSubscriptionChangeRequestBody body = new InfoSubscriptionChangeRequestBody();
			
			List<String> addPhones = new LinkedList<String>();
			List<String> removePhones = new LinkedList<String>();
			// Worked: an origin of [A, B] and fields of [B, C] give addPhones [C] and removePhones
			// [A]. A new number typed into two rows is added twice.
			for (String phone : phones) {
				if (!originPhones.contains(phone)) {
					addPhones.add(phone);
				}
			}
			for (String phone : originPhones) {
				if (!phones.contains(phone)) {
					removePhones.add(phone);
				}
			}
			
			body.addPhones = addPhones;
			body.removePhones = removePhones;
			
			List<Integer> checkedTopics = collectCheckedTopicsFromFields();
			
			List<Integer> addTopics = new LinkedList<Integer>();
			List<Integer> removeTopics = new LinkedList<Integer>();
			
			// Only topics from the loaded state are compared. A topic that was enabled and is now
			// unchecked is removed, one that was disabled and is now checked is added, and
			// unchanged topics are left out.
			for (SubscriptionTopic topic : originTopics) {
				if (topic.enabled && !checkedTopics.contains(topic.id)) {
					removeTopics.add(topic.id);
				}
				if (!topic.enabled && checkedTopics.contains(topic.id)) {
					addTopics.add(topic.id);
				}
			}
			
			body.addTopics = addTopics;
			body.removeTopics = removeTopics;
			
			InfoSubscriptionChangeTask task = new InfoSubscriptionChangeTask(this, body);
			task.execute();	
		}
		else {
			// Invalid phones show this message, and no request is sent.
			Toast.makeText(this, getString(R.string.info_subscription_wrong_phone), Toast.LENGTH_LONG).show();
		}
	}	
	
}
