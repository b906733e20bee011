/*
 * Runs the toman purchase dialog opened from the fragment's payment chooser. It lists the toman
 * plans with an optional discount code and, on Done, sends a SetTokenV2 request through a new
 * WebServices of the fragment. Buy.Succsessful reads the Info entries built here in their fixed
 * order, rewriting the Done label on a first code check or opening the gateway page.
 */
package dba.ir.moviehouse;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Keeps the fragment, for its context, plan list and WS, and the chooser dialog it must close.
 */
class DoingPay {

	final Buy buy_;
	final AlertDialog selectPayDialog;
DoingPay(Buy buy,AlertDialog alertDialog){
	buy_=buy;selectPayDialog=alertDialog;

}
	/**
	 * Closes the chooser, shows the toman plan list and wires the Done button, the code field and
	 * plan selection.
	 */
	public void Pay() {
		selectPayDialog.dismiss();
		final Buy.ArrayCheckBox listAdapter = new Buy.ArrayCheckBox (buy_.context,android.R.layout.simple_list_item_1,buy_.tomanlist);
		AlertDialog.Builder builder = new AlertDialog.Builder(buy_.context);
		final View dialog_View = ((LayoutInflater)buy_.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.selectorpay, null);
		final AlertDialog dialogueImg = new AlertDialog.Builder(buy_.context).setView(dialog_View).create();
		dialogueImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogueImg.show();
		TextView Done=(TextView)dialog_View.findViewById(R.id.Done);
		Done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An inner class of Buy needs a Buy instance to create it, so it is built through
				// buy_, replacing the fragment's WS on each tap.
				buy_.WS = buy_.new WebServices(buy_.context, Main.SERVERHOST, Main.SERVER, null, null, null);
				final ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.SetTokenV2, ItemsClass.CreateRequest.LoadType.Progress);
				req.AddKey("UserId", Main.Me.user.Id);
				// Selected is the adapter's current plan, set once the list has drawn a row; its
				// Id, e.g. 15 for the day plan, is sent as Type.
				req.AddKey("Type", listAdapter.Selected.Id);
				req.AddKey("Code", MTC.getString((EditText) dialog_View.findViewById(R.id.Code)));
				req.AddKey("Price", listAdapter.Selected.Price);
				// Order matters: Succsessful reads index 0 as the plan id, 1 as the plan Type, 2
				// as this Done label and 3 as this dialog.
				req.Info.add(listAdapter.Selected.Id);
				req.Info.add(listAdapter.Selected.Type);
				req.Info.add(((TextView) dialog_View.findViewById(R.id.Done)));
				req.Info.add(dialogueImg);
				req.Info.add(0);
				buy_.WS.ReadFromWebService(req);


			}
		});
		ListView List = (ListView) dialog_View.findViewById(R.id.List);
		List.setAdapter(listAdapter);

		((EditText)dialog_View.findViewById(R.id.Code)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// An empty code field shows the payment label and any text shows the code-check
				// label; Succsessful decides from the label whether to pay or only show the price.
				if(MTC.getString(((EditText)dialog_View.findViewById(R.id.Code))).length()>0) {
					((TextView) dialog_View.findViewById(R.id.Done)).setText("بررسی کد تخفیف");

				} else {

					((TextView) dialog_View.findViewById(R.id.Done)).setText("پرداخت");
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// A new pick resets the label the same way, redraws the radios and reveals the code field
		// with its caption.
		listAdapter.addListener(new Buy.ArrayCheckBox.SelectListener() {
			@Override
			public void done(Buy.PayCl tiltles_List, int position) {
				if(MTC.getString(((EditText)dialog_View.findViewById(R.id.Code))).length()>0) {
					((TextView) dialog_View.findViewById(R.id.Done)).setText("بررسی کد تخفیف");

				} else {

					((TextView) dialog_View.findViewById(R.id.Done)).setText("پرداخت");
				}
				listAdapter.notifyDataSetChanged();
				((TextView)dialog_View.findViewById(R.id.Code)).setVisibility(View.VISIBLE);
				((TextView)dialog_View.findViewById(R.id.OffText)).setVisibility(View.VISIBLE);

			}

			// Not called by ArrayCheckBox, which only fires done.
			@Override
			public void Sub(Buy.PayCl tiltles_List, int position) {
				((TextView) dialog_View.findViewById(R.id.Done)).setText("فعالسازی");
				((TextView)dialog_View.findViewById(R.id.Code)).setVisibility(View.VISIBLE);
				((TextView)dialog_View.findViewById(R.id.OffText)).setVisibility(View.VISIBLE);
				((TextView) dialog_View.findViewById(R.id.Code)).requestFocus();
				listAdapter.notifyDataSetChanged();
			}
		});
	}

}
