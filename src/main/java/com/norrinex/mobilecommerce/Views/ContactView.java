/*
 * Builds a contact menu inside a given ViewGroup: a back row, one row per store email, one per
 * phone, then the given bottom spacer view. Each row's tag holds its ViewItemModel. onClick reads
 * that tag to call the back callback, open an email composer or open the dialer. Email and dial
 * intents start only when some installed activity can handle them.
 */
package com.norrinex.mobilecommerce.Views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Enums.MenusTag;
import com.norrinex.mobilecommerce.Interfaces.OnChildViewBackPressed;
import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.platformmodels.Email;
import com.norrinex.platformmodels.Phones;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactView implements View.OnClickListener{
	
	private Activity context;
	private OnChildViewBackPressed onBackPressed;
	private LayoutInflater inflater;
	private ViewGroup viewContent;
	
	public ContactView(Activity context){
		this.context = context;
	}
	
	/**
	 * Each call appends rows without removing existing ones. marginBotom must have no parent yet,
	 * since addView rejects a view that already has one.
	 */
	public void showView(ViewGroup view, View marginBotom, OnChildViewBackPressed onBackPressed){
		this.onBackPressed = onBackPressed;
		inflater = context.getLayoutInflater();
		viewContent = view;
		ArrayList<ViewItemModel> itens = new ArrayList<>();
		itens.add(new ViewItemModel(R.drawable.back_arrow,context.getResources().getString(R.string.contact),MenusTag.BACK_VIEW));
		// Null or empty email and phone lists add no rows.
		if(StoreConfig.getStore(context).getEmails() != null && StoreConfig.getStore(context).getEmails().size() > 0)
			for(Email email : StoreConfig.getStore(context).getEmails())
				itens.add(new ViewItemModel(R.drawable.email, null, MenusTag.EMAIL_VIEW, new ModelContact(email.getTitle(), email.getEmail())));
		if(StoreConfig.getStore(context).getPhones() != null && StoreConfig.getStore(context).getPhones().size() > 0)
			for(Phones phone : StoreConfig.getStore(context).getPhones()){
				String phoneToShow;
				// A number with an area code is shown in full form; otherwise the bare number is
				// used.
				if(phone.getAreaCode() != null && phone.getAreaCode().length() > 0) { phoneToShow = phone.getFullNumber();
				} else { phoneToShow = phone.getNumber(); }
				itens.add(new ViewItemModel(R.drawable.phone, null, MenusTag.PHONE_VIEW, new ModelContact(phone.getTitle(), phoneToShow)));
			}
		setupView(itens, marginBotom);
	}
	
	private void setupView(ArrayList<ViewItemModel> itens, View marginBotom){
		for(ViewItemModel item : itens){
			View contentItem;
			// The back row uses a single-text layout. Contact rows show title and information in
			// uppercase, so both must be non-null.
			if(item.getTag() == MenusTag.BACK_VIEW){
				contentItem = inflater.inflate(R.layout.view_item_left_menu, viewContent, false);
				TextView textView = (TextView)contentItem.findViewById(R.id.view_item_left_menu_text);
				textView.setText(item.getText());
				textView.setTypeface(HelperFonts.getAppTypeFace(context));
			}else{
				contentItem = inflater.inflate(R.layout.view_item_left_menu_contact, viewContent, false);
				ModelContact contact = (ModelContact) item.getObject();
				TextView textViewTitle = (TextView)contentItem.findViewById(R.id.view_item_left_menu_text);
				textViewTitle.setTypeface(HelperFonts.getAppTypeFace(context));
				textViewTitle.setText(contact.getTitle().toUpperCase(Locale.getDefault()));
				TextView textViewInformation = (TextView)contentItem.findViewById(R.id.view_item_left_menu_text_information);
				textViewInformation.setTypeface(HelperFonts.getAppTypeFace(context));
				textViewInformation.setText(contact.getInformation().toUpperCase(Locale.getDefault()));
			}
			// onClick reads this tag back to decide the action.
			contentItem.setTag(item);
			ImageView imageIcon = (ImageView)contentItem.findViewById(R.id.view_item_left_menu_icon);
			imageIcon.setImageResource(item.getIcon());
			contentItem.setOnClickListener(this);
			viewContent.addView(contentItem);
		}
		// The spacer is always added last, after all rows.
		viewContent.addView(marginBotom);
	}
	
	/**
	 * Holds the title and text shown by a contact row. The text is also the address or number that
	 * onClick acts on.
	 */
	public class ModelContact{
		private String information;
		private String title;
		private Object object;
		
		public ModelContact(String title, String information){
			setInformation(information);
			setTitle(title);
		}
		
		public ModelContact(String title, String information, Object object){
			setInformation(information);
			setTitle(title);
			setObject(object);
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getInformation() {
			return information;
		}

		public void setInformation(String information) {
			this.information = information;
		}
		
		public Object getObject() {
			return object;
		}

		public void setObject(Object object) {
			this.object = object;
		}
	}

	@Override
	public void onClick(View v) {
		ViewItemModel item = (ViewItemModel) v.getTag();
		if(item.getTag() == MenusTag.BACK_VIEW){
			if(onBackPressed != null)
				onBackPressed.onBackPressed();
		}else{
			// Any tag other than back or email is treated as a phone and dialed.
			ModelContact modelContact = (ModelContact) item.getObject();
			if(item.getTag() == MenusTag.EMAIL_VIEW)
				sendEmailToStore(modelContact.getInformation());
			else
				callToStore(modelContact.getInformation());
		}
	}
	
	private void callToStore(String phone){
		Intent callStore = new Intent(Intent.ACTION_DIAL);
		// Uri.encode escapes characters such as spaces so the tel URI parses. ACTION_DIAL only
		// fills in the dialer and does not place the call.
		callStore.setData(Uri.parse("tel:" + Uri.encode(phone)));
		callStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(isSafeIntent(callStore))context.startActivity(callStore);
	}

	private void sendEmailToStore(String email){
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
		// This second setType replaces text/plain, so the intent matches apps that handle
		// message/rfc822. EXTRA_EMAIL takes an array of recipients.
		emailIntent.setType("message/rfc822");
		if(isSafeIntent(emailIntent))context.startActivity(emailIntent);
	}
	
	/**
	 * With flags 0, the intent counts as usable when at least one activity matches. Checking first
	 * keeps startActivity from throwing ActivityNotFoundException when nothing matches.
	 */
	private boolean isSafeIntent(Intent intent){
		boolean isIntentSafe;
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
		if (resInfo.size() > 0)
			isIntentSafe = true;
		else
			isIntentSafe = false;
		return isIntentSafe;
	}
}
