/*
 * Shows the signed-in user's profile and subscription screen. The screen has the avatar, name,
 * email, language flags and a live countdown of the remaining subscription, plus entry points to
 * rename, change the avatar, sign out or buy a plan. onCreateView inflates the layout and fills
 * the euro and toman plan lists, then init wires every click handler and starts a one-second
 * countdown on customHandler. Network work goes through the inner WebServices class, which runs
 * each ItemsClass.CreateRequest as a SOAP call on an AsyncTask, parses the JSON reply by request
 * kind and routes success to Succsessful. Purchases open a browser with startActivityForResult
 * under code 103 or 104 and remember the token in MainId, so a later Done(103) can send CheckPay
 * for it.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Buy extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    public static String MainGift;
    /**
     * Assigned from getContext in onCreateView; every dialog, string lookup and the WebServices
     * instance use it, so none of them work before the view exists.
     */
    Context context;
    Context lastContext;
    /**
     * Plans priced in euro (PayCl type 1), shown by the euro branch of the Credit dialog.
     */
    List<PayCl> eurolist = new ArrayList<>();
    /**
     * Plans priced in toman (PayCl type 0); DoingPay reads this list directly through the
     * fragment.
     */
    List<PayCl> tomanlist = new ArrayList<>();
    public Buy() {
        // Required empty public constructor
    }

    /**
     * Only lastContext is set here; the context used everywhere else is still taken from
     * getContext when the view is created.
     */
    public Buy(Context lastContext) {
        this.lastContext=lastContext;

    }

    /**
     * Arguments stored here are read back into mParam1 and mParam2 by onCreate.
     */
    public static Buy newInstance(String param1, String param2) {
        Buy fragment = new Buy();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
private ImageView fa,en;
    /**
     * Both flag icons call this, so a tap on either runs the same MTC.ChangeLanguage call; the
     * resulting language is decided there, and the icons are then refreshed from the new
     * preference.
     */
    public void ChangeLan(){
        MTC.ChangeLanguage(context);
        initENFA();
    }
    /**
     * Reads "lan" with default "fa-rIR": the English flag shows its active icon only for "en-rUS"
     * and the Persian flag only for "fa-rIR", so any other stored value shows both as inactive.
     */
    private void initENFA() {
        en.setImageResource(Main.sharedPrefs.getString("lan", "fa-rIR").equals("en-rUS")?
                R.drawable.ic_en:R.drawable.ic_unen);
        fa.setImageResource(Main.sharedPrefs.getString("lan", "fa-rIR").equals("fa-rIR")?
                R.drawable.ic_fa:R.drawable.ic_unfa);
    }
    private LayoutInflater inflater;

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        this.inflater=inflater;
        // rootView is kept because init, Backing and ShowError all look views up in it later.
        rootView=this.inflater.inflate(R.layout.profile1, container, false);
fa=(ImageView)rootView.findViewById(R.id.fa);
en=(ImageView)rootView.findViewById(R.id.en);

         en.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 ChangeLan();
             }
         });
         fa.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 ChangeLan();
             }
         });
         initENFA();
        eurolist.clear();   // a view made again for this fragment lists the plans once
        tomanlist.clear();
        // PayCl arguments are id, price, name and type; euro plans have ids 0 to 2, and the euro
        // Done handler picks its payment link by that id.
        eurolist.add(new PayCl(0,5,"1 Month + 10 Day",1));
        eurolist.add(new PayCl(1,15,"3 Month + 20 Day",1));
        eurolist.add(new PayCl(2,30,"6 Month + 30 Day",1));
        // For toman plans the id is the plan length (15 for the day plan, otherwise months) and is
        // sent as the "Type" key by DoingPay; the price is in toman, e.g. 14900.
        tomanlist.add(new PayCl(15,14900,"اشتراک 15 روزه",0));
        tomanlist.add(new PayCl(1,19900,"اشتراک 1 ماهه  ",0));
        tomanlist.add(new PayCl(2,34900,"اشتراک 2 ماهه",0));
        tomanlist.add(new PayCl(3,49900,"اشتراک 3 ماهه",0));
        tomanlist.add(new PayCl(6,89900,"اشتراک 6 ماهه",0));
        // init needs rootView and context, both assigned above.
        init();
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        customHandler.removeCallbacksAndMessages(null);   // the countdown; onCreateView starts it again
    }

    /**
     * Called by the back-key listener set in Backing; it closes the whole hosting activity, not
     * just this fragment.
     */
    public void DoBack() {
        ((Activity)context).finish();
    }
/**
 * Shows a four-column grid of 16 avatar images; picking one updates the local user's Logo first,
 * closes the dialog, redraws the avatar and then sends SetLogo with UserId and the new URL.
 */
private void OpenProfile(){
    View dialog_View = inflater.inflate(R.layout.profile_dialog, null);
    final Dialog dialog=new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Dialog is as wide as Main.ScreenWidth and as tall as its content.
    dialog.setContentView(dialog_View,new ViewGroup.LayoutParams(Main.ScreenWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
    RecyclerView MainList=dialog_View.findViewById(R.id.MainList);
MainList.setLayoutManager(new GridLayoutManager(context, 4));
    final List<String> avatarUrls = new ArrayList<>();
    // The loop runs 1 to 16 inclusive, so grid position 0 maps to image 1 and position 15 to image
    // 16.
    for(int i = 1 ; i <= 16; i++){
        avatarUrls.add("https://dl." + Main.Domain + "/Avatars/" + i + ".png");
    }
    AvatarAdapter adapter=new AvatarAdapter(avatarUrls,context);
    MainList.setAdapter(adapter);
    adapter.addListener(new AvatarAdapter.SelectListener() {
        @Override
        public void done(final int position) {
            final ItemsClass.CreateRequest UserReq = new ItemsClass.CreateRequest(ItemsClass.Requests.SetLogo, ItemsClass.CreateRequest.LoadType.Progress);
            // The local user object changes before the server answers; a successful SetLogo reply
            // only shows a toast in Succsessful.
            Main.Me.user.Logo=avatarUrls.get(position);
            UserReq.AddKey("UserId", Main.Me.user.Id);
            UserReq.AddKey("Logo", Main.Me.user.Logo);
            dialog.dismiss();
            // Both listener callbacks return false, so Glide still applies the loaded image or the
            // error drawable to Logo itself; on success the same URL is loaded once more with a
            // placeholder.
            Glide.with((Buy.this).context).load(Main.Me.user.Logo).error(R.drawable.ic_holder_circle)	.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    Glide.with((Buy.this).context).load(Main.Me.user.Logo)
                            .error(R.drawable.ic_holder_circle)
                            .placeholder(R.drawable.ic_holder_circle)
                            .into(Logo);
                    return false;
                }
            }).placeholder( R.drawable.ic_holder_circle).into(Logo);
            // Sent through the WebServices instance created in init, so the avatar picker relies
            // on init having run.
            WS.ReadFromWebService(UserReq);
        }

        @Override
        public void failed() {

        }
    });
    dialog_View.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });
    dialog.show();
    Window window = dialog.getWindow();
    window.setBackgroundDrawableResource(R.drawable.transparent_style);
}
/**
 * Makes rootView focusable and focused so it receives key events; a back-key press finishes the
 * activity, and every other key or action returns false so it is passed on.
 */
private void Backing(){
    rootView.setFocusableInTouchMode(true);
    rootView.requestFocus();
    rootView.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down event is handled, so the matching key-up is not consumed here.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        DoBack();
                        return true;
                }
            }
            return false;
        }
    });
}
    WebServices WS ;
    /**
     * Binds the profile views and click handlers, creates WS and starts the countdown; it runs
     * once per onCreateView.
     */
    private void init() {
        Backing();
// The countdown views are final because the repeating Runnable below captures them.
final TextView DayText=(TextView) rootView.findViewById(R.id.Day);
final ProgressBar DayPro=(ProgressBar) rootView.findViewById(R.id.DayPro);
final ProgressBar HourPro=(ProgressBar) rootView.findViewById(R.id.HourPro);
final ProgressBar MinPro=(ProgressBar) rootView.findViewById(R.id.MinPro);
final ProgressBar SecPro=(ProgressBar) rootView.findViewById(R.id.SecPro);
final TextView HourText=(TextView) rootView.findViewById(R.id.Hour);
final TextView MinText=(TextView) rootView.findViewById(R.id.Min);
final TextView SecondText=(TextView) rootView.findViewById(R.id.Second);
        Logo = (ImageView) rootView.findViewById(R.id.Logo);
        Credit = (TextView) rootView.findViewById(R.id.Credit);
        LinearLayout Edit = (LinearLayout) rootView.findViewById(R.id.Edit);
        // Opens a top-aligned DialogPlus for a new user name.
        Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                final View dialog_View = inflater.inflate(R.layout.username_dialog, null);
                // The dialog is kept in the static Main.DialogP so that a successful SetUserName
                // reply in Succsessful can dismiss it.
                Main.DialogP = DialogPlus.newDialog(context)
                        .setContentHolder(new ViewHolder(dialog_View))

                        .setGravity(Gravity.TOP)
                        .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setBackgroundColorResId(R.color.BlackLight)
                        .create();

                TextView done = (TextView) dialog_View.findViewById(R.id.done);
                ImageView back = (ImageView) dialog_View.findViewById(R.id.back);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Main.DialogP.dismiss();
                        MTC.CloseKeyboard(context);
                    }
                });
                final EditText Abuse = (EditText) dialog_View.findViewById(R.id.Abuse);
Abuse.requestFocus();
MTC.BackEvent(Abuse);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "REQ" counts accepted rename submissions across sessions: at 0 or 1 a
                        // submit is allowed and the counter is raised, so at 2 every further
                        // attempt only shows a toast.
                        if(Main.sharedPrefs.getInt("REQ",0)>1){
                            MTC.Toast_Print(context,StringValue(R.string.Error_EnoughReq));
                            return;
                        }
                        final ItemsClass.CreateRequest UserReq = new ItemsClass.CreateRequest(ItemsClass.Requests.SetUserName, ItemsClass.CreateRequest.LoadType.Progress);

                        if (MTC.isTextValid(Abuse)) {
                            // The counter is raised before the request is sent, so a submission
                            // counts even if the server call fails.
                            Main.editor.putInt("REQ",Main.sharedPrefs.getInt("REQ",0)+1);
                            Main.editor.commit();
                            UserReq.AddKey("UserId", Main.Me.user.Id);
                            UserReq.AddKey("UserName", Abuse.getText().toString());
                            MTC.CloseKeyboard(context);
                            // Info[0] carries the new name; Succsessful reads it back to update
                            // Main.Me.user.UserName and the label.
                            UserReq.Info.add(Abuse.getText().toString());
                            WS.ReadFromWebService(UserReq);


                        } else {
                            // An empty error string still marks the field as invalid without
                            // showing text.
                            Abuse.setError("");
                        }
                    }
                });

                Main.DialogP.show();

            }
        });
        // Loads the current avatar with the same double-load listener pattern as the avatar
        // picker.
        Glide.with(context).load(Main.Me.user.Logo).error(R.drawable.ic_holder_circle)	.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
           public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Glide.with((Buy.this).context).load(Main.Me.user.Logo)
                        .error(R.drawable.ic_holder_circle)
                        .placeholder(R.drawable.ic_holder_circle)
                        .into(Logo);
                return false;
            }
        }).placeholder( R.drawable.ic_holder_circle).into(Logo);
        TextView Des = (TextView) rootView.findViewById(R.id.timeDes);
        Name = (TextView) rootView.findViewById(R.id.UserName);
        TextView Phone = (TextView) rootView.findViewById(R.id.Phone);
        TextView Exit = (TextView) rootView.findViewById(R.id.Exit);
        Logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
OpenProfile();
            }
        });
        // Shows UserName when MTC.isTextValid accepts it, otherwise falls back to Name.
        Name.setText(MTC.isTextValid(Main.Me.user.UserName) ? Main.Me.user.UserName : Main.Me.user.Name);
        // The Phone view shows the user's Email value.
        Phone.setText(Main.Me.user.Email);
      // The rename, avatar and CheckPay paths use this instance; DoingPay replaces it with a new
      // one on each payment submit.
      WS = new WebServices(context, Main.SERVERHOST, Main.SERVER, null, null, null);
      // Credit opens a chooser between euro and toman payment.
      Credit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              final View dialog_View = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.selectpay, null);
              final AlertDialog  dialogueImg = new AlertDialog.Builder(context).setView(dialog_View).create();
              dialogueImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
              dialogueImg.show();
              final ImageView euro = (ImageView) dialog_View.findViewById(R.id.euro);
              final TextView EText = (TextView) dialog_View.findViewById(R.id.Title);
              final TextView TomanText=(TextView) dialog_View.findViewById(R.id.TomanText);
              final ImageView Toman = (ImageView) dialog_View.findViewById(R.id.rial);
              // The euro option and its caption are visible only when the user's EuroPay equals 1.
              euro.setVisibility(Main.Me.user.EuroPay==1?View.VISIBLE:View.GONE);
              EText.setVisibility(Main.Me.user.EuroPay==1?View.VISIBLE:View.GONE);

              // Shared by the euro icon and caption: it closes the chooser and shows the euro plan
              // list with a buy button and support contacts.
              View.OnClickListener listener = new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               dialogueImg.dismiss();
               // Selected in the adapter stays null until the list draws its first row, which
               // defaults it to the first plan.
               final   ArrayCheckBox listAdapter = new ArrayCheckBox(context, android.R.layout.simple_list_item_1, eurolist);
               AlertDialog.Builder builder   = new AlertDialog.Builder(context);
               final View dialog_View = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.selectorpay, null);
               // This local dialog shadows the chooser dialog, which was dismissed just above.
               final AlertDialog  dialogueImg = new AlertDialog.Builder(context).setView(dialog_View).create();
               TextView Done = (TextView) dialog_View.findViewById(R.id.Done);
               Done.setText("Buy");
               dialogueImg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
               dialogueImg.show();
               Done.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       String Link = "";
                       // Plan id 0 opens the first link, and ids 1 and 2 both open the second.
                       Link = listAdapter.Selected.Id==0 ? "https://dashboard.yekpay.com/payment-link/0000/YOUR_PAYMENT_LINK_ID" : "https://yekpay.me/example-store";
                       // For plan id 0, MainId becomes 0, which makes Done return at once; this
                       // flow also uses request code 104, which Done does not handle.
                       MainId = listAdapter.Selected.Id;
                       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Link));
                       ((Activity)context).startActivityForResult(intent, 104);
                   }
               });
               LinearLayout Detail = (LinearLayout) dialog_View.findViewById(R.id.Detail);
               Detail.setVisibility(View.VISIBLE);
               TextView Tel = (TextView) dialog_View.findViewById(R.id.Telegram);
               TextView Email = (TextView) dialog_View.findViewById(R.id.Gmail);
               // Opens a support chat link in the browser.
               Tel.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"));
                       startActivity(browserIntent);
                   }
               });
               Email.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the
                       // subject is the user's Name and the body a fixed text.
                       Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@mail.example"));
                       emailIntent.putExtra(Intent.EXTRA_SUBJECT, Main.Me.user.Name);
                       emailIntent.putExtra(Intent.EXTRA_TEXT, "Payment done");
                       startActivity(Intent.createChooser(emailIntent, "Payment"));
                   }
               });
               ListView List = (ListView) dialog_View.findViewById(R.id.List);
               List.setAdapter(listAdapter);
               // Choosing a row only redraws the list so each radio button follows the adapter's
               // new Selected value.
               listAdapter.addListener(new ArrayCheckBox.SelectListener() {
                   @Override
                   public void done(PayCl tiltles_List, int position) {
                       listAdapter.notifyDataSetChanged();
                   }

                   @Override
                   public void Sub(PayCl tiltles_List, int position) {

                   }
               });
           }
       };
              euro.setOnClickListener(listener);
              EText.setOnClickListener(listener);
              // The toman icon and its caption both hand the chooser dialog to DoingPay, which
              // dismisses it and shows the toman plans.
              Toman.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      DoingPay payi=new DoingPay(Buy.this,dialogueImg);
                      payi.Pay();
                  }
              });
              TomanText.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      DoingPay payi=new DoingPay(Buy.this,dialogueImg);
                      payi.Pay();
                  }
              });
          }
      });

        // Asks for confirmation; Yes clears the stored Name, Date, Email and Id and restarts the
        // app's launch activity with CLEAR_TOP.
        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                final DialogTip DialogT = new DialogTip(context);
                DialogT.isWrap = true;
                DialogT.SetLay(R.layout.exitdialog);
                DialogT.SetPositive(StringValue(R.string.Yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ItemsClass.User();
                        Main.editor.putString("Name", "");
                        Main.editor.putString("Date", "");
                        Main.editor.putString("Email", "");
                        Main.editor.putInt("Id", 0);
                        Main.editor.commit();
                        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                        DialogTip.Dismiss();
                    }
                });
                // A null listener lets the No button just close the tip.
                DialogT.SetNegative(StringValue(R.string.No), null);
                DialogT.DialogTip(StringValue(R.string.Exit), StringValue(R.string.Sure_exit), R.drawable.ic_exitlogo);
            }
        });
        // A new Handler per init; onDestroyView removes its callbacks so the countdown stops with
        // the view.
        customHandler = new Handler();

        // Posted with no delay and reposted every 1000 ms at the end of run, so the labels refresh
        // once a second.
        customHandler.postDelayed( new Runnable()  {
            public void run() {
                java.util.Date date = MTC.ConvertStringToDate(Main.Me.user.Date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                Date date1 = cal.getTime();
                long DayAll=MTC.getDifferenceDays(Calendar.getInstance().getTime(),date1);
                com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar persianCalendar = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
                persianCalendar.setTime(cal.getTime());


                // Remaining time runs from RealDate to the user's expiry Date, split into days,
                // hours, minutes and seconds, where each part is computed from the parts before
                // it.
                long Day=MTC.getDifferenceDays(MTC.ConvertStringToDate(Main.Me.user.RealDate),MTC.ConvertStringToDate(Main.Me.user.Date));
                long Hour=MTC.getDifferenceHour(MTC.ConvertStringToDate(Main.Me.user.RealDate),MTC.ConvertStringToDate(Main.Me.user.Date),(int)Day);
                long Min=MTC.getDifferenceMin(MTC.ConvertStringToDate(Main.Me.user.RealDate),MTC.ConvertStringToDate(Main.Me.user.Date),(int)Day,(int)Hour);
                long Sec=MTC.getDifferenceMin(MTC.ConvertStringToDate(Main.Me.user.RealDate),MTC.ConvertStringToDate(Main.Me.user.Date),(int)Day,(int)Hour,(int)Min);

                DayText.setText(""+Day);
                HourText.setText(""+Hour);
                MinText.setText(""+Min);
                SecondText.setText(""+Sec);
                // Days are shown as a share of 365 and hours of 24, e.g. 73 days gives 20 and 6
                // hours gives 25; minutes and seconds are scaled by 60.
                DayPro.setProgress((int)(((float)Day/(float)365)* 100));
                HourPro.setProgress((int)(((float)Hour/(float)24)* 100));
                MinPro.setProgress((int)(((float)Min/(float)60)* 100));
                SecPro.setProgress((int)(((float)Sec/(float)60)* 100));
                // When time has run out the parts can be zero or negative; labels are then shown
                // as "0".
                if(Day<=0)
                    DayText.setText("0");
                if(Hour<=0)
                    HourText.setText("0");
                if(Min<=0)
                    MinText.setText("0");
                if(Sec<=0)
                    SecondText.setText("0");
                // Reposting this Runnable keeps the loop alive until removeCallbacksAndMessages
                // clears it.
                customHandler.postDelayed(this, 1000);
            }
        }, 0);


    }

    private ItemsClass.Requests lastReq;

    /**
     * Wraps SOAP calls for this fragment; it is built with null progress views here, so the Pro 0
     * branches in ReadDatabase skip their view updates.
     */
    class WebServices  {
        WebServices(Context mContext,String NA,String WSA,LinearLayout linlaHeaderProgress,LinearLayout LoadLayout,SwipeRefreshLayout Swip){
            NAMESPACE=NA;
            WebServiceAddress=WSA;
            this.linlaHeaderProgress=linlaHeaderProgress;
            this.LoadLayout=LoadLayout;
            this.Swip=Swip;
            this.mContext=mContext;
        }
        /**
         * LastRequest lets onPostExecute drop a Pro 0 reply when a newer Pro 0 request has started
         * since.
         */
        private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();
        private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();
        /**
         * Replaced by the constructor argument.
         */
        String WebServiceAddress = "" + Main.SERVER;
        String NAMESPACE = "";
        private LinearLayout linlaHeaderProgress, LoadLayout;
        private RecyclerView ProGrid;
        private ListView ProList;
        private SwipeRefreshLayout Swip;
        private Context mContext;
        /**
         * Only Pro 0 requests are recorded as LastRequest; other kinds are executed without
         * affecting it.
         */
        void ReadFromWebService(final ItemsClass.CreateRequest Request) {
            if (Request.Pro == 0)
        LastRequest = Request;
            new ReadDatabase(Request).execute(Request);
        }
        /**
         * These overloads force Pro 2 and attach the request's own progress, load and swipe views,
         * which ReadDatabase then shows and hides.
         */
        void ReadFromWebService(final ItemsClass.CreateRequest Request, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip, ListView ProList) {
            Request.Pro = 2;
            Request.ProlinlaHeaderProgress = linlaHeaderProgress;
            Request.ProLoadLayout = LoadLayout;
            Request.ProSwip = Swip;
            ProLastRequest = Request;
this.ProList=ProList;
            new ReadDatabase(Request).execute(Request);
        }
        void ReadFromWebService(final ItemsClass.CreateRequest Request, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout Swip, RecyclerView ProGrid) {
            Request.Pro = 2;
            Request.ProlinlaHeaderProgress = linlaHeaderProgress;
            Request.ProLoadLayout = LoadLayout;
            Request.ProSwip = Swip;
            ProLastRequest = Request;
            this.ProGrid = ProGrid;
            new ReadDatabase(Request).execute(Request);
        }
        /**
         * True only for non-empty text other than the literal "null", which is how the reply
         * string reads when it is absent.
         */
        private boolean isTextValid(String Text) {
            return !TextUtils.isEmpty(Text) && Text != null && Text != "" && !Text.equals("null") && !Text.equals(null);

        }
        private String StringValue(int _id) {
            return mContext.getResources().getString(_id);

        }
        /**
         * Builds the SOAP call from the request enum: the method is its name and the action is
         * NAMESPACE plus that name; the result starts as Succsess and any exception turns it into
         * ERROR_Failed.
         */
        private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest MainRequest) {
            ItemsClass.ResultReadDataBase  Result=new ItemsClass.ResultReadDataBase();
            Result.MyReq=MainRequest;
            ItemsClass.Requests request=MainRequest.MyReq;
            Result.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            try {

                String SOAP_ACTION = NAMESPACE + request.name();
                String METHOD_NAME = request.name();
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                for (Pair p : MainRequest.listKey)
                    Request.addProperty((String) p.first, p.second instanceof Integer ? (Integer) p.second : (String) p.second);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet marks the envelope for a .NET-style SOAP service, together with SOAP 1.1.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(WebServiceAddress);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                // String.valueOf turns a null response into "null", which isTextValid then
                // rejects.
                String obj = String.valueOf(response);
                // Short or status replies take the first branch: "[]" (2 characters) gives
                // ERROR_Empty, [{"Result":"1"}] gives Succsess with no objects, "-1" gives
                // Succsess_Two and any other Result value gives ERROR_Failed.
                if (!isTextValid(obj) || obj.length() <=3 || obj.contains("Result")) {
                    if (obj.contains("Result")) {
                        JSONArray data = new JSONArray(obj);
                        JSONObject objv = data.getJSONObject(0);
                        String Type = objv.getString("Result");
                        switch (Integer.parseInt(Type)){
                            case 1:Result.result = ItemsClass.ResultReadDataBase.Error.Succsess;break;
                            case -1:Result.result = ItemsClass.ResultReadDataBase.Error.Succsess_Two;break;
                            default:Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;break;
                        }
                    } else
                        Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
                }else {
                    // isObject selects parsing the reply as one JSON object instead of an array.
                    if (!MainRequest.isObject)
                        Result.resultObjects = GetClasses(Result, obj);
                    else
                        Result.resultObjects = GetClassesObj(Result, obj);
                }
            } catch (Exception ex) {
                Result.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;



            }
            return Result;
        }
        /**
         * Walks the JSON array and adds one entry per element by request kind: a Token for
         * SetToken, a Token with Price and optional OffId for SetTokenV2, the Active int for
         * CheckPay, and Active followed by Description for CheckGift; other kinds add nothing.
         */
        private List<Object> GetClasses(ItemsClass.ResultReadDataBase Result, String obj) throws JSONException {
            List<Object> resultObjects = new ArrayList<Object>();
            JSONArray data = new JSONArray(obj);
            // Logs the raw reply under a tag built from the request name.
            Log.d("RESULTMY_" + Result.MyReq.MyReq.name(), obj + ":::");


            for(int i = 0; i < data.length(); i++) {
                JSONObject objv = data.getJSONObject(i);
                ItemsClass.Film movie = new ItemsClass.Film();
                switch (Result.MyReq.MyReq){
                    case SetToken:
                        ItemsClass.Token token=new ItemsClass.Token();
                        token.Id=objv.getInt("TokenId");
                        resultObjects.add(token);
                        break;
                    case SetTokenV2:
                        ItemsClass.Token tokenV2=new ItemsClass.Token();
                        tokenV2.Id=objv.getInt("TokenId");
                        tokenV2.Price=objv.getInt("Price");
                        try{
                            // A reply without OffId only logs the exception and leaves the token's
                            // default OffId.
                            tokenV2.OffId=objv.getInt("OffId");}catch (JSONException e){e.printStackTrace();}
                        resultObjects.add(tokenV2);
                        break;
                    case CheckPay:
                        resultObjects.add(objv.getInt("Active"));
                        break;
                    case CheckGift:
                        resultObjects.add(objv.getInt("Active"));
                        resultObjects.add(objv.getString("Description"));
                        break;
                }
            }
            return resultObjects;
        }
        /**
         * Parsing the reply as a JSONObject still fails fast on non-object text; with no cases in
         * the switch the list is always returned empty.
         */
        private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase Result, String reply) throws JSONException {
            List<Object> resultObjects = new ArrayList<Object>();
            JSONObject data = new JSONObject(reply);
            Log.d("RESULTMY_" + Result.MyReq.MyReq.name(), reply + ":::");
            switch (Result.MyReq.MyReq) {

            }
            return resultObjects;
        }
        /**
         * Acts on a successful reply by request kind, reading parsed values from resultObjects and
         * caller context from the request's Info list.
         */
        private void Succsessful(ItemsClass.ResultReadDataBase Result) {
            switch (Result.MyReq.MyReq) {
                case SetTokenV2:
                case SetToken:
                    ItemsClass.Token Token=(ItemsClass.Token) Result.resultObjects.get(0);
                    // Info[0] is the plan id that DoingPay put first; it goes into the gateway URL
                    // as Type.
                    int Type=(int)Result.MyReq.Info.get(0);
                    // Token ids -1 and -2 are server status codes; each shows its own error toast
                    // and stops the payment.
                    if(Token.Id==-1){
                        MTC.Toast_Print_black(context,StringValue(R.string.NoCode),R.drawable.error);
                        return;
                    }else if(Token.Id==-2){
                        MTC.Toast_Print_black(context,StringValue(R.string.CodeCurrectBut),R.drawable.error);
                        return;
                    }
                    // DoingPay passes five Info entries. When the Done label does not yet hold the
                    // payment word, because a discount code was entered, the first reply only
                    // rewrites the label with the server's price and returns. The user's next tap
                    // finds the word, closes the plan dialog and goes on to payment.
                    if(Result.MyReq.Info.size()>2) {
                        if (!((TextView) Result.MyReq.Info.get(2)).getText().toString().contains("پرداخت")) {
                            ((TextView) Result.MyReq.Info.get(2)).setText(" پرداخت مبلغ " + MTC.camma(""+Token.Price)+" " + MTC.StringValue(context,R.string.Toman));
                        return;
                    } else {
                        ((AlertDialog) Result.MyReq.Info.get(3)).dismiss();
                    }
                    }
                    // A positive OffId means the server applied a discount, which is reported
                    // before the page opens.
                    if(Token.OffId>0){
                        MTC.Toast_Print(context,StringValue(R.string.DoneOff));
                    }
                    // The gateway page carries the token id, plan id, the user's Name as Phone,
                    // and the server's price.
                    String WebPAGE = "https://" + Main.Domain + "/dargah/getTokenV2.php?Token=" + Token.Id + "&Type=" + Type + "&Phone=" + Main.Me.user.Name + "&Price=" + Token.Price;
                    // When Info[1], the plan's Type, is 1 a different page is built with Info[2]
                    // as the amount; the toman plans DoingPay sends have Type 0 and use the
                    // gateway page.
                    WebPAGE=(int)Result.MyReq.Info.get(1)==1?"https://" + Main.Domain + "/mobile.html?amount="+(int)Result.MyReq.Info.get(2)+"&Type=" + Type + "&Phone=" + Main.Me.user.Name:WebPAGE;
                    // Done later sends CheckPay with this token id.
                    MainId = Token.Id;
                    // Type 0 plans launch with request code 103, which Done checks; other types
                    // use 104.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebPAGE));
                    ((Activity)context).startActivityForResult(intent, (int)Result.MyReq.Info.get(1)==0?103:104);
                    break;
                case CheckPay:
                    // Active 2 counts as paid: a message is shown and after 2000 ms the launch
                    // activity is restarted so the new subscription is loaded; any other value
                    // shows a failure toast.
                    if ((int) Result.resultObjects.get(0) == 2) {
                        MTC.Snack_Print(context,StringValue(R.string.Payed));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mStartActivity);
                            }
                        },2000);
                    }else
                        MTC.Toast_Print(context,StringValue(R.string.Payed_Faild),R.drawable.error);

                    break;
                case CheckGift:
                    // CheckGift gives two entries, Active then the server's Description; Active 2
                    // shows the description and restarts after 2000 ms, and anything else shows it
                    // as an error.
                    int Active=((int) Result.resultObjects.get(0) );
                    String Des=((String) Result.resultObjects.get(1) );
                   if(Active == 2) {
                       MTC.Toast_Print(context,Des);
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                               mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                               startActivity(mStartActivity);
                           }
                       },2000);
                   }
                   else
                       MTC.Toast_Print(context,Des,R.drawable.error);

                    break;
                case SetUserName:
                    // Info[0] is the name stored by the rename dialog before sending.
                    Main.Me.user.UserName = (String) Result.MyReq.Info.get(0);
                    Name.setText(Main.Me.user.UserName);
                    Main.DialogP.dismiss();
                    break;
                case SetLogo:
                    MTC.Toast_Print(context,StringValue(R.string.DoneLogo));
                    break;
                case SignInV1:
                    // Stores the returned user in preferences and restarts the app so the
                    // signed-in state is reloaded.
                    ItemsClass.User user = (ItemsClass.User) Result.resultObjects.get(0);
                    Main.editor.putString("Name", user.Name);
                    Main.editor.putString("Date", user.Date);
                    Main.editor.putString("Email", user.Email);
                    Main.editor.putInt("Id", user.Id);
                    Main.editor.commit();
                    Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                    break;

            }
        }

        /**
         * The constructor runs on the caller's thread and shows loading UI by Pro: 0 uses the
         * shared header progress unless this is a swipe refresh, 1 uses a full-screen progress
         * dialog, and 2 uses the request's own views.
         */
        private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {
            Dialog mProgress;
            public ReadDatabase(ItemsClass.CreateRequest Request) {
                switch (Request.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null && !Request.IsSwipRefresh)
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                        // Clearing the flag makes the next run of the same request show the header
                        // progress again.
                        Request.IsSwipRefresh = false;
                        if (LoadLayout != null)
                            LoadLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        mProgress = new Dialog(mContext);
                        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mProgress.setContentView(R.layout.progress);
                        mProgress.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                        mProgress.show();
                        break;
                    case 2:
                        if (Request.ProlinlaHeaderProgress != null && !Request.IsSwipRefresh)
                            Request.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                        if (Request.ProLoadLayout != null)
                            Request.ProLoadLayout.setVisibility(View.GONE);
                        break;

                }
            }

            @Override
            protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... CreateRequest) {
                ItemsClass.ResultReadDataBase ResultData=null;
                try {
                    ItemsClass.CreateRequest Request = CreateRequest[0];
                    ResultData = calculate(Request);
                } catch (Exception e) {
                    ResultData = new ItemsClass.ResultReadDataBase();
                    ResultData.MyReq=CreateRequest[0];
                    ResultData.result= ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                }
                return ResultData;
            }

            @Override
            protected void onPostExecute(ItemsClass.ResultReadDataBase ResultData) {
                ItemsClass.Requests request=ResultData.MyReq.MyReq;
                switch (ResultData.MyReq.Pro) {
                    case 0:
                        if (linlaHeaderProgress != null)
                            linlaHeaderProgress.setVisibility(View.GONE);
                        if(Swip!=null)
                            Swip.setRefreshing(false);
                        // A Pro 0 reply whose request is no longer LastRequest is ignored after
                        // its progress is hidden.
                        if (LastRequest != ResultData.MyReq)
                            return;
                        break;
                    case 1:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        break;
                    case 2:
                        if (ResultData.MyReq.ProlinlaHeaderProgress != null)
                            ResultData.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                        if (ResultData.MyReq.ProSwip != null)
                            ResultData.MyReq.ProSwip.setRefreshing(false);
                        break;
                }
                if (ResultData == null)return;
                switch (ResultData.result) {
                    case Succsess:
                        Succsessful(ResultData);
                        break;
                    // Only SignInV1 reacts to Succsess_Two; Info[0] equal to 1 chooses one message
                    // and any other value the second.
                    case Succsess_Two:
                        switch (request) {
                            case SignInV1:
                                AlertDialog.Builder builderSign = new AlertDialog.Builder(context);
                                if ((int)ResultData.MyReq.Info.get(0) ==1) {
                                    builderSign.setMessage(StringValue(R.string.Error_SingRepeat)).setPositiveButton(R.string.OK, null).show();
                                } else {
                                    builderSign.setMessage(StringValue(R.string.Error_SingNo)).setPositiveButton(R.string.OK, null).show();
                                }
                                break;
                        }
                        break;
                    // Details failures stay silent, and every other request kind shows the generic
                    // failure alert.
                    case ERROR_Failed:
                        switch (ResultData.MyReq.MyReq) {
                            case Details:
                                break;
                            default:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(StringValue(R.string.Error_Failed)).setPositiveButton(R.string.OK, null).show();
                                break;
                        }
                        break;
                    // An empty reply gives SignInV1 its two sign-in messages and every other kind
                    // the generic failure alert.
                    case ERROR_Empty:
                        switch (request) {
                            case SignInV1:
                                AlertDialog.Builder builderSign = new AlertDialog.Builder(context);
                                if ((int)ResultData.MyReq.Info.get(0) ==1) {
                                    builderSign.setMessage(StringValue(R.string.Error_SingRepeat)).setPositiveButton(R.string.OK, null).show();
                                } else {
                                    builderSign.setMessage(StringValue(R.string.Error_SingNo)).setPositiveButton(R.string.OK, null).show();
                                }
                                break;
                            default:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(StringValue(R.string.Error_Failed)).setPositiveButton(R.string.OK, null).show();
                                break;
                        }
                        break;
                    // Unknown results are not reported to the user.
                    case ERROR_UnKnowenResult:
                        switch (ResultData.MyReq.MyReq) {
                        }
                        break;
                }
            }
        }
    }

    private TextView Credit;
/**
 * Holds the token id, or the euro plan id, of the last payment page opened; 0 means there is
 * nothing to check.
 */
int MainId=0;
    private TextView Name;

    private ImageView Logo;


    /**
     * Checks a finished payment from its request code: with MainId 0 it does nothing, and only 103
     * sends CheckPay, e.g. token 57 sends TokenId 57.
     */
    public void Done(int Result){
        if(MainId==0)
            return;
        switch (Result){
            case 103:
                ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.CheckPay , ItemsClass.CreateRequest.LoadType.Progress);
                req.AddKey("TokenId", MainId);
                WS.ReadFromWebService(req);
                break;
        }

    }
    /**
     * Shows a string resource in the LoadLayoutError view of this layout.
     */
    private void ShowError(int id) {
        final TextView error = (TextView) rootView.findViewById(R.id.LoadLayoutError);
        error.setText(StringValue(id));
    }
    /**
     * Uses the fragment's context, so it works only after onCreateView has run.
     */
    private String StringValue(int _id) {
        return context.getResources().getString( _id);
    }
    Handler customHandler;

    /**
     * Forwards to the host only if the host activity implements OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mListener stays null and onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference on detach keeps the fragment from calling a detached
        // activity.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A single-choice list over PayCl: Selected is the current plan, which the euro flow and
     * DoingPay read when Done is tapped. Each getView inflates a new row rather than reusing
     * convertView. Picking a row updates Selected and notifies every listener.
     */
    static class ArrayCheckBox extends ArrayAdapter {
        /**
         * ArrayCheckBox itself only ever calls done; Sub is called by no code in the adapter.
         */
        public interface SelectListener {
            public void done(PayCl tiltles_List, int position);
            public void Sub(PayCl tiltles_List, int position);
        }
        PayCl Selected;
        private List<SelectListener> listeners = new ArrayList<SelectListener>();
        private final List<PayCl> list;
        private final Context context;

        public void addListener(SelectListener toAdd) {
            listeners.add(toAdd);
        }

        public ArrayCheckBox(Context context, int textViewResourceId, List<PayCl> objects) {
            super(context, textViewResourceId, objects);
            this.list = objects;
            this.context = context;
        }
public void setSelected(PayCl Prof){
    this.Selected=Prof;
}
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PayCl item = list.get(position);
            // Toman plans (type 0) use the right-to-left row layout and others use the default
            // one.
            final View rowView = inflater.inflate(item.Type==0?R.layout.itemrtl:R.layout.item, null);
            // The first row drawn makes the first plan the default choice, so Selected is null
            // until the list has been shown.
            if(Selected==null) {
                Selected=list.get(0);
            }
            // The match is by plan Id, so a row is checked whenever its Id equals the selected
            // one.
            if(list.get(position).Id==Selected.Id) {
                ((RadioButton) rowView.findViewById(R.id.check)).setChecked(true);
            }
            ((TextView) rowView.findViewById(R.id.Name)).setText(item.Name);
            // Toman prices put the unit after the formatted number, e.g. 14900 followed by the
            // toman label; euro prices put the currency label first.
            if(item.Type==0)
                ((TextView) rowView.findViewById(R.id.Price)).setText(MTC.camma(""+item.Price) + " "+MTC.StringValue(context,item.Type==0?R.string.Toman: R.string.ER));
            else
                ((TextView) rowView.findViewById(R.id.Price)).setText( MTC.StringValue(context,item.Type==0?R.string.Toman: R.string.ER) + MTC.camma(""+item.Price));
                ((TextView) rowView.findViewById(R.id.Price)).setVisibility(View.VISIBLE);


            RadioButton check = ((RadioButton) rowView.findViewById(R.id.check));
            // The listener is attached after setChecked above, so drawing a checked row does not
            // fire it; only a user tap does.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    MTC.CloseKeyboard(context);
                    Selected=item;
                    for (SelectListener hl : listeners)
                        hl.done(item, position);

                }
            });
            ((TextView) rowView.findViewById(R.id.Name)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MTC.CloseKeyboard(context);
                    Selected=item;
                    for (SelectListener hl : listeners)
                        hl.done(item, position);
                }
            });
            return rowView;
        }

    }
    /**
     * A plain plan record: Id identifies the plan to the server or the link choice, Price is the
     * amount, Name the label and Type selects 0 for toman or 1 for euro.
     */
    public class PayCl  {


        public PayCl() {

        }

        public PayCl(int id, int price,String name,int type) {

            Price = price;
            Type=type;
            Name=name;
            Id=id;
        }

        public int Price;
        public String Name;
        public int Id;
        public int Type;
    }

}
