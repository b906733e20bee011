/*
 * Plain data models for films, series, links, scores, chats, users and related records, with
 * helpers that fill them from server JSON and send small requests. Most models expose a SetIn or
 * SetInFilm method that copies keys from a JSONObject into public fields and returns the same
 * instance, so callers can write new Film().SetInFilm(json). Requests are built as a CreateRequest
 * holding a Requests value, a load-type code and ordered key/value pairs, then handed to
 * WebService.ReadFromWebService, whose ReadListener receives a ResultReadDataBase. Several methods
 * read or write static state on Main: the category list Cat_List, the preferences editor and
 * sharedPrefs, the signed-in user Me and the Change flag. Profile compares the user's Date with
 * RealDate to decide whether access is allowed, and opens frg_manager with the SetToken task when
 * it is not.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ronash.pushe.Pushe;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ItemsClass {

    /**
     * Each constant carries a fixed integer code that getCode returns. None uses -1, and the
     * others hold the positive values listed here.
     */
    public enum ItemType {
        None(-1),
        ForeignFilm(24),
        AnimationFilm(3),
        TDFilm(26),
        DoubleFilm(29),
        Marvel(31),
        BestFilm(27),
        IMDBFilm(28),
        Seris(30),
        DC(33);
        private final int code;

        private ItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Result holder that a web-service read fills and passes to ReadListener.done. result stays
     * ERROR_UnKnowenResult until the reader sets another value, so a listener that sees it knows
     * no outcome was assigned.
     */
    public static class ResultReadDataBase {
        public Error result = Error.ERROR_UnKnowenResult;
        public enum Error {
            Succsess, Succsess_Two, ERROR_Empty, ERROR_Failed, ERROR_InCurrect, ERROR_WebService, ERROR_LocalDataBase, ERROR_Result, ERROR_UnKnowenResult;
        }
        /**
         * Parsed items from the response. Zing casts each entry to String, so for a Follows
         * request every entry must be a String or the cast throws ClassCastException.
         */
        public List<Object> resultObjects = new ArrayList<Object>();
        public LinearLayout ProLoadLayout;
        public CreateRequest MyReq = new CreateRequest();
        public ListView ProList;
    }

    public enum Requests {
        Follows, CheckGift,
        SetTokenV2, Download, SetUserName, ChatList, IMDBSetFilm,
        GetHomeList, SetFollow, BoxOffice, Chats, SetChat, SetLogo,
        Tags, SetTag, Search, Banner, SendSupport, Details, FavFilm,
        SetAbuse, Score, SetScore, FavCat, SetReq,
        SignInV1, SetAbuseScore, EditSearch, SetToken, CheckPay, SearchActor, ActorFilms, SendSms, None, Find
    }

    /**
     * Describes one web-service call: which request (MyReq), how loading is shown (Pro, a LoadType
     * code) and the parameters in listKey. The optional layouts and swipe view are progress
     * widgets that a caller may attach.
     */
    static public class CreateRequest {
        public boolean isObject;
        public boolean offset;
        public LinearLayout ProlinlaHeaderProgress;
        public LinearLayout ProLoadLayout;
        public SwipeRefreshLayout ProSwip;
        public boolean IsSwipRefresh = false;

        /**
         * Pairs are sent in insertion order. Adding the same key twice keeps both pairs, because
         * nothing here removes or merges entries.
         */
        List<Pair<String, Object>> listKey = new ArrayList<Pair<String, Object>>();

        /**
         * Two overloads keep the value's type, a String or an autoboxed Integer, inside the Object
         * slot of the pair.
         */
        void AddKey(String keyWord, String value) {
            listKey.add(new Pair<String, Object>(keyWord, value));
        }

        void AddKey(String keyWord, int value) {
            listKey.add(new Pair<String, Object>(keyWord, value));
        }

        /**
         * Holds the integer code of a LoadType, not the enum itself. For example,
         * LoadType.Progress is stored as 1 and LoadType.None as 3.
         */
        public int Pro = 0;

        public Requests MyReq = null;
        public List<Object> Info = new ArrayList<Object>();
        public boolean Flag = false;

        /**
         * The default request is Requests.None with Pro = 3, the code of LoadType.None.
         */
        CreateRequest() {
            MyReq = Requests.None;
            Pro = LoadType.None.getCode();
        }

        CreateRequest(Requests req, LoadType loadType) {
            this.MyReq = req;
            this.Pro = loadType.getCode();
        }

        /**
         * The codes do not follow declaration order: None is 3 while Loading, Progress and
         * MyLoading are 0, 1 and 2. Code that compares Pro must use these values and not
         * ordinal().
         */
        enum LoadType {
            None(3), Loading(0), Progress(1), MyLoading(2);

            private final int code;

            LoadType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }
    }



    /**
     * A film or series entry as sent by the server, plus UI state (lastText) and a Change flag set
     * by getHtmlFromWeb. Score and IMDB are kept as display strings, not numbers.
     */
    public static class Film {
        public Category cat = new Category();
        public int Id = 0;
        public int Type = 0;
        public int CatId = 0;
        public int ParentId = 0;
        public int Download = 0;
        public String Name = "";
        public String Country = "";
        public String Director = "";
        public String Score = "0";
        public String Description = "";
        public String Image = "";
        public String Teaser = "";
        public String IMDB = "";
        public int Age = 18;
        public int Doble = 0;
        public int ScoreNum = 0;
        public String Pm = "";
        public String Dublers = "";
        public int Active = 0;
        public String IMDBLink = "";
        public String Banner = "";
        public List<Link> ListLink = new ArrayList<>();
        public List<Series> SeriesLink = new ArrayList<>();
        public List<Score> ListScore = new ArrayList<>();
        public List<Film> RelFilms = new ArrayList<>();
        public List<Actor> RelActors = new ArrayList<>();
        public List<Category> category = new ArrayList<>();
        public List<Actor> RelDirectors = new ArrayList<>();
        public String Quality = "";
        public int Time = 0;
        public String PeopleScore = "0";
        public String AllSell = "0";
        public String ChannelIcon = "";
        public String ChannelName = "\u0634\u0628\u06a9\u0647";
        public String WeekSell = "0";
        public int Year = 0;
        /**
         * Label that ChangeText writes the IMDB rating into. It stays null until a caller assigns
         * it, and while null ChangeText does nothing.
         */
        public TextView lastText;
        public int IMDBSort = 0;
        public int Taged = 0;
        public int Week = 0;
        public int Alert = 0;
        /**
         * getHtmlFromWeb only ever sets this to true. Nothing in these classes resets it, so the
         * caller must clear it after acting on it.
         */
        public boolean Change = false;

        /**
         * Loads the page at IMDBLink with Jsoup and copies two scores from it into IMDB and
         * PeopleScore, setting Change when either text differs from the stored value. This is a
         * blocking network call, which Android rejects on the main thread with
         * NetworkOnMainThreadException. IOException is passed on to the caller, and a page with no
         * matching span leaves both fields unchanged.
         */
        public void getHtmlFromWeb() throws IOException {
            StringBuilder builder = new StringBuilder();

            String url = IMDBLink;
            // An empty or malformed IMDBLink makes Jsoup throw before anything is read, so neither
            // field changes.
            Document doc = Jsoup.connect(url).get();
            String title = doc.title();
            Elements links = doc.select("span[class]");
            builder.append(title).append("\n");
            for (Element link : links) {
                // Matches the whole class attribute exactly, so a span with extra or reordered
                // class names is skipped. Only the first match is used because of the break.
                if (link.attr("class").equals("sc-7ab21ed2-1 jGRxWM")) {
                    if (!IMDB.equals(link.text()))
                        Change = true;
                    IMDB = link.text();
                    Log.i("IMDBSCO", "run: " + IMDB);
                    break;
                }
            }

            // Selects the same spans again for a second scan, this time for the first span whose
            // class contains "score-meta".
            links = doc.select("span[class]");
            builder.append(title).append("\n");
            for (Element link : links) {
                if (link.attr("class").contains("score-meta")) {
                    // Jsoup's select includes the element itself when it matches, so get(0) here
                    // is the matched span, and its full text becomes PeopleScore.
                    if (!PeopleScore.equals(link.select("span").get(0).text()))
                        Change = true;
                    PeopleScore = link.select("span").get(0).text();
                    Log.i("IMDBSCO", "run: " + IMDB);
                    break;
                }
            }
        }

        /**
         * Copies one film object into the fields and returns this. The lookups without their own
         * try are required: if any of them is missing or has the wrong type, the outer catch
         * swallows the exception and every field after it keeps its default. The optional keys
         * each have their own try, so a missing Week, ChannelName or Taged only leaves that one
         * field at its default.
         */
        public Film SetInFilm(JSONObject jsonObject) {

            try {
                // Id is read first because the preference key written after the try depends on it.
                // If Id is absent the method still writes the key "FavFilm0".
                Id = jsonObject.getInt("Id");
                CatId = jsonObject.getInt("CatId");
                IMDBLink = jsonObject.getString("IMDBLink");
                Quality = jsonObject.getString("Quality");
                Time = jsonObject.getInt("Time");
                ParentId = jsonObject.getInt("ParentId");
                Download = jsonObject.getInt("Download");
                Name = jsonObject.getString("Name");
                PeopleScore = jsonObject.getString("PeopleScore");
                // Country
                Country = jsonObject.getString("Country");
                Director = jsonObject.getString("Director");
                // The server sends "0" for an unknown director, and it is shown as an empty
                // string.
                if (Director.equals("0"))
                    Director = "";
                // Year
                Year = jsonObject.getInt("Year");
                Score = jsonObject.getString("Score");
                AllSell = jsonObject.getString("AllSell");
                WeekSell = jsonObject.getString("WeekSell");
                try {
                    Week = jsonObject.getInt("Week");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {

                    ChannelIcon = jsonObject.getString("ChannelIcon");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {

                    ChannelName = jsonObject.getString("ChannelName");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    Type = jsonObject.getInt("Type");
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                try {
                    Alert = jsonObject.getInt("Alert");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    IMDBSort = jsonObject.getInt("IMDBSort");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    Taged = jsonObject.getInt("Taged");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // Doubled score, cut to at most three characters ("10" kept whole)
                Score = "" + Float.parseFloat(Score) * 2;
                // Traces: "3.75" gives 7.5, kept as "7.5"; "4.33" gives 8.66, cut to "8.6"; "5"
                // gives 10.0, shown as "10"; "0" gives "0.0". A Score that is not a number makes
                // parseFloat throw NumberFormatException, which skips every field below.
                if (!Score.equals("10.0") && Score.length() >= 3)
                    Score = Score.substring(0, 3);
                else if (Score.equals("10.0"))
                    Score = "10";
                try {

                    // Banner is optional, and a failed read leaves it as "", which getBanner2 then
                    // turns into "2?".
                    Banner = jsonObject.getString("Banner");

                } catch (JSONException e) {

                }


                Description = jsonObject.getString("Description");
                Image = jsonObject.getString("Image");
                // Appends the film id as a query string, so "a.jpg" for film 42 becomes
                // "a.jpg?42".
                Image += "?" + Id;
                Teaser = jsonObject.getString("Teaser");
                IMDB = jsonObject.getString("IMDB");
                // Same trimming as Score but without doubling: "7.85" becomes "7.8", "10.0"
                // becomes "10", and "8" stays "8" because it is shorter than three characters.
                if (!IMDB.equals("10.0") && IMDB.length() >= 3)
                    IMDB = IMDB.substring(0, 3);
                else if (IMDB.equals("10.0"))
                    IMDB = "10";
                Age = jsonObject.getInt("Age");
                Pm = jsonObject.getString("Pm");
                try {
                    Dublers = jsonObject.getString("Dublers");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Active = jsonObject.getInt("Active");

                try {
                    ScoreNum = jsonObject.getInt("ScoreNum");
                } catch (JSONException e) {

                }
                // With an empty Cat_List the category is left alone. If no entry has this CatId,
                // cat.Id is still set but cat.Name keeps its previous value.
                if (Main.Cat_List.size() > 0) {
                    cat.Id = CatId;
                    for (Category category : Main.Cat_List) {
                        if (category.Id == CatId) {
                            cat.Name = category.Name;
                            break;
                        }
                    }
                }

                Doble = jsonObject.getInt("Doble");

                // A positive SubTitle overrides the Doble value read just above with 2. A missing
                // SubTitle key throws, but by then every other field is already set.
                Doble = jsonObject.getInt("SubTitle") > 0 ? 2 : Doble;


            } catch (Exception ignored) {
            }

            // Runs even after a parse failure, so the stored tag flag always mirrors Taged as it
            // stands: true when Taged > 0. commit writes synchronously.
            Main.editor.putBoolean("FavFilm" + Id, Taged > 0 ? true : false);
            Main.editor.commit();

            return this;
        }

        /**
         * Repeats the Cat_List lookup from SetInFilm and returns cat.Name. This gives the current
         * name if the list was loaded after the film was parsed, and the old name when nothing
         * matches.
         */
        String getCat() {

            if (Main.Cat_List.size() > 0) {
                cat.Id = CatId;
                for (Category category : Main.Cat_List) {
                    if (category.Id == CatId) {
                        cat.Name = category.Name;
                        break;
                    }
                }
            }
            return cat.Name;
        }

        /**
         * Asks the server to toggle this film's tag for the current user and only changes local
         * state when the call succeeds. failed does nothing, so Taged, the preference and the icon
         * stay as they were.
         */
        public void SetTag(final Context context, final ImageView img, final int tpe) {
            WebService getItems = new WebService(context, null, null, null);
            WebService.ReadListener myRead = new WebService.ReadListener() {
                @Override
                public void done(ResultReadDataBase read) {
                    // The preference gets the new state, computed before Taged flips: when Taged
                    // is 0 the key is set to true, and Taged then becomes 1.
                    Main.editor.putBoolean("FavFilm" + Id, Taged != 1 ? true : false);
                    Main.editor.commit();
                    if (Taged == 1)
                        Taged = 0;
                    else
                        Taged = 1;

                    // tpe selects one of two icon sets: 1 uses ictagdone and ictag, any other
                    // value uses ic_tag_done and ic_tag. The "done" icon appears when Taged is 1
                    // after the flip.
                    img.setImageResource(tpe == 1 ? Taged == 1 ? R.drawable.ictagdone : R.drawable.ictag : Taged == 1 ? R.drawable.ic_tag_done : R.drawable.ic_tag);

                    // Raises the shared Main.Change flag so other screens can tell that the tag
                    // list changed.
                    Main.Change = true;

                }

                @Override
                public void failed() {
                }

            };
            getItems.addListener(myRead);
            // Progress load type (code 1), unlike SetFollow, which sends its request with None.
            CreateRequest myReq = new CreateRequest(Requests.SetTag, CreateRequest.LoadType.Progress);
            myReq.AddKey("FilmId", Id);
            myReq.AddKey("UserId", Main.Me.user.Id);
            getItems.ReadFromWebService(myReq);
        }

        /**
         * Toggles follow alerts for this film the same way SetTag toggles the tag. The preference
         * key is "Alert" plus Id, and the icon switches between alertme and alertmeoff.
         */
        public void SetFollow(final Context context, final ImageView img, final int tpe) {
            WebService getItems = new WebService(context, null, null, null);
            WebService.ReadListener myRead = new WebService.ReadListener() {
                @Override
                public void done(ResultReadDataBase read) {
                    // As in SetTag, the stored value is the state after the flip: it is true when
                    // Alert was not 1.
                    Main.editor.putBoolean("Alert" + Id, Alert != 1 ? true : false);
                    Main.editor.commit();
                    if (Alert == 1)
                        Alert = 0;
                    else
                        Alert = 1;

                    img.setImageResource(Alert == 1 ? R.drawable.alertme : R.drawable.alertmeoff);

                }

                @Override
                public void failed() {
                }

            };
            getItems.addListener(myRead);
            CreateRequest myReq = new CreateRequest(Requests.SetFollow, CreateRequest.LoadType.None);
            myReq.AddKey("FilmId", Id);
            myReq.AddKey("UserId", Main.Me.user.Id);
            // Also sends this device's id from the push library, alongside the film and user ids.
            myReq.AddKey("Key", co.ronash.pushe.Pushe.getPusheId(context));
            getItems.ReadFromWebService(myReq);
        }

        /**
         * Requests the followers of this film (Requests.Follows) and, when the result is Succsess,
         * sends one push notification per returned entry using the film Name. ERROR_Failed, any
         * other result and failed() produce no output.
         */
        public void Zing(final Context context) {
            WebService getItems = new WebService(context, null, null, null);
            WebService.ReadListener myRead = new WebService.ReadListener() {
                @Override
                public void done(ResultReadDataBase read) {
                    switch (read.result) {

                        case Succsess:
                            // Each entry in resultObjects is cast to String and used as the
                            // notification recipient. A toast is shown once per recipient, so an
                            // empty list sends nothing and shows nothing.
                            for (Object face : read.resultObjects) {
                                Pushe.sendSimpleNotifToUser(context, (String) face, "\u062e\u0628\u0631\u0645 \u06a9\u0646!", Name + " \u0645\u0646\u062a\u0634\u0631 \u0634\u062f! ");
                                MTC.Toast_Print(context, "\u0645\u0634\u062a\u0631\u06cc\u0627\u0646 \u0628\u0627\u062e\u0628\u0631 \u0634\u062f\u0646\u062f");
                            }
                            break;

                        case ERROR_Failed:


                            break;

                    }
                }

                @Override
                public void failed() {

                }

            };
            getItems.addListener(myRead);
            CreateRequest myReq = new CreateRequest(Requests.Follows, CreateRequest.LoadType.None);
            myReq.AddKey("FilmId", Id);
            getItems.ReadFromWebService(myReq);
        }

        /**
         * Shows the IMDB string in lastText, with "0.0" displayed as "N/A". It relies on IMDB
         * already being trimmed, so a value of "0" would be shown as "0".
         */
        public void ChangeText() {
            if (lastText != null) {
                String text = IMDB.toString().equals("0.0") ? "N/A" : IMDB + "";

                lastText.setText(text);
            }
        }

        /**
         * Builds a second banner name by putting "2" before the last dot and appending "?". For
         * example, "img/b.jpg" gives dot index 5, base "img/b" and extension ".jpg", producing
         * "img/b2.jpg?".
         */
        public String getBanner2() {

            String name = Banner;
            // A banner without a dot (or none at all) takes the "2" at its end.
            int dot = name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf(".");
            String ex = name.substring(dot, name.length());
            String nw = name.substring(0, dot);
            nw += "2";
            nw += ex;
            String banner2 = nw + "?";

            Log.i("TAG", "getBanner2: " + banner2);
            return banner2;
        }


    }

    /**
     * One downloadable episode with 1080 and 720 links and sizes. Size720 and Link720 have no
     * default, so they stay null when SetIn fails before reaching them.
     */
    static public class Series {
        public int Id = 0;
        public int FilmId = 0;
        public String Link1080 = "";
        public String Size1080 = "";
        public String Size720;
        public String Link720;
        public String Str = "";
        public String Voice = "";
        public int Session = 0;

        /**
         * Only JSONException is caught, and any field read before the failing key keeps its new
         * value.
         */
        public Series SetIn(JSONObject jsonObject) {
            try {
                Id = jsonObject.getInt("Id");
                FilmId = jsonObject.getInt("FilmId");
                Session = jsonObject.getInt("Session");
                Link1080 = jsonObject.getString("Link1080");
                Size1080 = jsonObject.getString("Size1080");
                Link720 = jsonObject.getString("Link720");
                Size720 = jsonObject.getString("Size720");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    public static class Link {
        public int Id = 0;
        public int FilmId = 0;
        public String Description = "";
        public String Str = "";
        public String Sample = "";
        public String Link = "";
        public String Size = "";
        public String Format = "";
        public String Voice;
        public int Active = 0;

        public Link() {
        }

        public Link(String link) {
            this.Link = link;
        }
    }

    public static class Score {
        public int Id = 0;
        public int FilmId = 0;
        public User user = new User();
        public String Description = "";
        public String Score = "0";
        public int Active = 0;
        public CalendarTool Date = new CalendarTool();
        public String date = "";
        public Date dateTime = null;

        /**
         * Reads a user review. The review id comes as a string and goes through Integer.parseInt,
         * while the author's id is under "Id1" and fills user.Id. Any failure is silently ignored
         * and leaves the rest at defaults. dateTime is never set here.
         */
        public Score SetIn(JSONObject jsonObject) {
            try {
                Id = Integer.parseInt(jsonObject.getString("Id"));
                Description = jsonObject.getString("Description");
                FilmId = jsonObject.getInt("FilmId");
                Active = jsonObject.getInt("Active");
                Score = jsonObject.getString("Score");
                user.Id = jsonObject.getInt("Id1");
                user.Name = jsonObject.getString("Name");
                user.UserName = jsonObject.getString("UserName");
                try {
                    user.Logo = jsonObject.getString("Logo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                user.Key = jsonObject.getString("Key");

                // The raw text is kept in date and the converted form in Date. A missing key stops
                // both, because getString throws before either assignment.
                date = jsonObject.getString("Date");
                Date = MTC.DateConverter(jsonObject.getString("Date"));

            } catch (Exception ignored) {
            }
            return this;
        }
    }

    /**
     * A chat message with author id, logo, key and date. SetIn follows the Score pattern: it stops
     * at the first missing key without reporting it.
     */
    public static class Chat {
        public int Id = 0;
        public String Description = "";
        public String Key = "";
        public CalendarTool Date = new CalendarTool();
        public String date = "";
        public Date dateTime = null;
        public int UserId = 0;
        public int Active = 0;
        public String Logo;

        public Chat SetIn(JSONObject jsonObject) {
            try {
                Id = jsonObject.getInt("Id");
                UserId = jsonObject.getInt("UserId");
                Description = jsonObject.getString("Description");
                Logo = jsonObject.getString("Logo");
                Key = jsonObject.getString("Key");
                Active = jsonObject.getInt("Active");
                date = jsonObject.getString("Date");
                Date = MTC.DateConverter(jsonObject.getString("Date"));
            } catch (Exception ignored) {
            }
            return this;
        }
    }

    public static class Adv {
        public int Id = 0;
        public String Site;
        public String Image;

        /**
         * An advertisement: site and image strings that stay null if the JSON lacks them.
         */
        public Adv SetIn(JSONObject jsonObject) {
            try {
                Id = jsonObject.getInt("Id");
                Site = jsonObject.getString("Site");
                Image = jsonObject.getString("Image");
            } catch (Exception ignored) {
            }
            return this;
        }
    }

    public static class Update {
        public int Id = 0;
        public float Version = 0.1F;
        public String Date = "";
        public String Name = "";
        public String Description = "";
        public String Address = "";

        /**
         * Version arrives as a string and is parsed as a float, so "2.5" becomes 2.5f. The Date
         * field is not read from JSON.
         */
        public Update SetIn(JSONObject jsonObject) {
            try {
                Id = jsonObject.getInt("Id");
                // A non-numeric version throws NumberFormatException, which is caught below, so
                // Description, Name and Address remain empty.
                Version = Float.valueOf(jsonObject.getString("Version"));
                Description = jsonObject.getString("Description");
                Name = jsonObject.getString("Name");
                Address = jsonObject.getString("Address");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    public static class Category {
        public int Id = -1;
        public String Name = "";

        /**
         * The Name from JSON is replaced by the name of the matching Id in Main.Cat_List when one
         * exists. Otherwise the JSON name is kept.
         */
        public Category SetIn(JSONObject jsonObject) {
            try {
                Id = jsonObject.getInt("Id");
                Name = jsonObject.getString("Name");
                for (Category category : Main.Cat_List) {
                    if (category.Id == Id) {
                        Name = category.Name;
                        break;
                    }
                }
            } catch (JSONException ignored) {
            }
            return this;
        }
    }

    static public class Top {
        public int Id = 0;
        public int FilmId = 0;
        Film film = new Film();
        public int Active = 0;

        /**
         * The whole JSON object is handed to film.SetInFilm, so Id, FilmId and Active here are
         * never filled from it.
         */
        public Top SetIn(JSONObject jsonObject) {
            try {
                film.SetInFilm(jsonObject);
            } catch (Exception ignored) {
            }
            return this;
        }
    }

    static public class Images {
        public int Id = 0;
        public int FilmId = 0;
        public String Image = "";
        public ImageView img;
    }

    static public class Actor {
        public int Id = 0;
        public String Name = "";
        public String Image = "";
        public String IMDB = "6";
        public int Films = 0;
        public int Gender = 0;
        public int Job;

        /**
         * Films is optional. The other keys are required, and Job is read last, so it stays 0
         * whenever an earlier required key is missing. IMDB defaults to "6" until the JSON
         * supplies it.
         */
        public Actor SetIn(JSONObject jsonObject) {
            try {
                Id = jsonObject.getInt("Id");
                Name = jsonObject.getString("Name");
                IMDB = jsonObject.getString("IMDB");
                Image = jsonObject.getString("Image");
                Gender = jsonObject.getInt("Gender");
                try {
                    Films = jsonObject.getInt("Films");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Job = jsonObject.getInt("Job");
            } catch (Exception ignored) {
            }
            return this;
        }
    }

    /**
     * Wraps a user and a category for access checks. The checks read Main.Me.user's RealDate and
     * Date, but the Perm flag comes from this profile's own user.
     */
    static public class Profile {
        User user = new User();
        public Category cat = new Category();

        /**
         * A user whose Perm is 1 always passes. For anyone else, the day, hour, minute and second
         * differences between RealDate and Date are computed, and access fails only when all four
         * are zero or negative.
         */
        boolean CheckSign(Context context) {
            if (user.Perm != 1) {
                MTC.DateConverter(Main.Me.user.Date);
                Calendar.getInstance();

                long Day1 = MTC.getDifferenceDays(MTC.ConvertStringToDate(Main.Me.user.RealDate), MTC.ConvertStringToDate(Main.Me.user.Date));
                long Hour1 = MTC.getDifferenceHour(MTC.ConvertStringToDate(Main.Me.user.RealDate), MTC.ConvertStringToDate(Main.Me.user.Date), (int) Day1);
                long Min1 = MTC.getDifferenceMin(MTC.ConvertStringToDate(Main.Me.user.RealDate), MTC.ConvertStringToDate(Main.Me.user.Date), (int) Day1, (int) Hour1);
                long Sec1 = MTC.getDifferenceMin(MTC.ConvertStringToDate(Main.Me.user.RealDate), MTC.ConvertStringToDate(Main.Me.user.Date), (int) Day1, (int) Hour1, (int) Min1);

                // On failure it shows the SetSTR message, stops all videos now and again one
                // second later, then returns false. The Handler is created on the calling thread,
                // so that thread needs a Looper.
                if (Day1 <= 0 && Hour1 <= 0 && Min1 <= 0 && Sec1 <= 0) {
                    MTC.Toast_Print(context, MTC.StringValue(context, R.string.SetSTR));
                    JCVideoPlayerStandard.releaseAllVideos();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JCVideoPlayerStandard.releaseAllVideos();
                        }

                    }, 1000);
                    return false;
                }

            }
            return true;

        }

        /**
         * Runs the same date test as CheckSign without the toast or video handling, for callers
         * that only need the answer.
         */
        boolean Sign(Context context) {
            if (user.Perm != 1) {


                MTC.DateConverter(Main.Me.user.Date);
                Calendar.getInstance();
                long Day1 = MTC.getDifferenceDays(MTC.ConvertStringToDate(Main.Me.user.RealDate), MTC.ConvertStringToDate(Main.Me.user.Date));
                long Hour1 = MTC.getDifferenceHour(MTC.ConvertStringToDate(Main.Me.user.RealDate), MTC.ConvertStringToDate(Main.Me.user.Date), (int) Day1);
                long Min1 = MTC.getDifferenceMin(MTC.ConvertStringToDate(Main.Me.user.RealDate), MTC.ConvertStringToDate(Main.Me.user.Date), (int) Day1, (int) Hour1);
                long Sec1 = MTC.getDifferenceMin(MTC.ConvertStringToDate(Main.Me.user.RealDate), MTC.ConvertStringToDate(Main.Me.user.Date), (int) Day1, (int) Hour1, (int) Min1);

                if (Day1 <= 0 && Hour1 <= 0 && Min1 <= 0 && Sec1 <= 0) return false;
                else return true;

            } else
                return true;


        }

        /**
         * Public entry point. When the check fails it stops playback and opens frg_manager with
         * the SetToken task. The return_ argument does not change the result.
         */
        public boolean CheckSign(Context context, boolean return_) {
            if (CheckSign(context))
                return true;
            else {
                JCVideoPlayerStandard.releaseAllVideos();

                // startActivityForResult is called with request code 0, and context must be an
                // Activity or the cast throws ClassCastException.
                Intent intent = new Intent(context, frg_manager.class);
                intent.putExtra("task", Requests.SetToken.name());
                ((Activity) context).startActivityForResult(intent, 0);
                return false;

            }

        }
    }

    public static class Token {
        public int Id = 0;
        public int UserId = 0;
        public String Token = "";
        public String Type = "";
        public String Date = "";
        public int Active = 0;
        public int Price = 0;
        public int OffId = 0;

    }

    /**
     * The signed-in or listed user. RealDate and Date feed the access checks in Profile, and Block
     * and Perm come straight from the server.
     */
    public static class User {
        public int Id = 0;
        public String Name = "";
        public String UserName = "";
        public String Pass = "";
        public String Date = "";
        public String Key = "";
        public int Active = 0;
        public int Perm = 0;
        public String Email = "";
        public String AdminKey;
        public int EuroPay = 1;
        public String RealDate = "";
        public String Logo;
        public String Pm = "";
        public String BoxOfficeTitle = "";
        public String LastChat;
        public int Block = 0;

        /**
         * Required keys are Id, Name, Logo, Pass, Date, Active, Perm and RealDate. A missing one
         * silently stops the copy, so the fields after it, including Pm, keep their defaults. The
         * other keys are optional, each in its own try.
         */
        public User SetIn(JSONObject jsonObject) {
            try {

                Id = jsonObject.getInt("Id");

                try {
                    Block = jsonObject.getInt("Block");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    EuroPay = jsonObject.getInt("EuroPay");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    Key = jsonObject.getString("Key");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                Name = jsonObject.getString("Name");
                try {
                    UserName = jsonObject.getString("UserName");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    BoxOfficeTitle = jsonObject.getString("BoxOfficeTitle");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    LastChat = jsonObject.getString("LastChat");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    AdminKey = jsonObject.getString("AdminKey");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    Email = jsonObject.getString("Email");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                Logo = jsonObject.getString("Logo");
                Pass = jsonObject.getString("Pass");
                Date = jsonObject.getString("Date");

                Active = jsonObject.getInt("Active");
                Perm = jsonObject.getInt("Perm");
                RealDate = jsonObject.getString("RealDate");
                // If Pm matches the value saved under "PM" in sharedPrefs it is blanked, and a
                // missing Pm also yields "", so callers can test for an empty Pm to decide whether
                // to show a message.
                try {
                    Pm = jsonObject.getString("Pm");
                    // A message already seen (stored under "PM") is not shown again
                    if (Main.sharedPrefs.getString("PM", "").equals(Pm))
                        Pm = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                    Pm = "";
                }

            } catch (Exception ignored) {
            }
            return this;
        }

        /**
         * Shows the block dialog built from block_dialog with fixed text. The Done button stops
         * playback and opens frg_manager with the SetToken task, while Free only closes the
         * dialog.
         */
        public void OpenBlock(final Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View l = inflater.inflate(R.layout.block_dialog, null, false);
            final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(l).create();
            // getWindow is non-null here because create() has already run, and show() follows so
            // the transparent background applies from the first frame.
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
            alertDialog.show();
            TextView Done = l.findViewById(R.id.Done);
            TextView Free = l.findViewById(R.id.Free);
            TextView Description = l.findViewById(R.id.Description);

            CheckBox NoMore = l.findViewById(R.id.NoMore);

            Description.setText("    \u06a9\u0627\u0631\u0628\u0631 \u0639\u0632\u06cc\u0632\u060c\n" +
                    "\u0634\u0645\u0627 \u0628\u0647 \u062f\u0644\u06cc\u0644 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06cc \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u0644\u06cc\u0646\u06a9\u0647\u0627\u06cc \u062f\u0627\u0646\u0644\u0648\u062f\u060c \u062f\u0686\u0627\u0631 \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u0634\u062f\u0647 \u0627\u06cc\u062f.\n" +
                    "\u0628\u0631\u0627\u06cc \u0631\u0641\u0639 \u0627\u06cc\u0646 \u0645\u062d\u062f\u0648\u062f\u06cc\u062a\u060c \u0627\u0634\u062a\u0631\u0627\u06a9 \u062e\u0648\u062f \u0631\u0627 \u062a\u0645\u062f\u06cc\u062f \u06a9\u0646\u06cc\u062f.\n" +
                    "\u062f\u0631\u0636\u0645\u0646\u060c \u062a\u0645\u0627\u0634\u0627\u06cc \u0622\u0646\u0644\u0627\u06cc\u0646 \u0645\u062d\u062f\u0648\u062f\u06cc\u062a\u06cc \u0646\u062f\u0627\u0631\u062f.");
            Done.setText("\u062a\u0645\u062f\u06cc\u062f \u0645\u06cc\u06a9\u0646\u0645");
            Free.setText("\u0622\u0646\u0644\u0627\u06cc\u0646 \u0645\u06cc\u0628\u06cc\u0646\u0645");
            // As in CheckSign, context must be an Activity for startActivityForResult to be
            // called.
            Done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    JCVideoPlayerStandard.releaseAllVideos();
                    Intent intent = new Intent(context, frg_manager.class);
                    intent.putExtra("task", Requests.SetToken.name());
                    ((Activity) context).startActivityForResult(intent, 0);
                }
            });
            Free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();


                }
            });
        }
    }

    public static class Req {
        public int Id = 0;
        public int UserId = 0;
        public String Name = "";
        public int Active = 0;

    }

    public static class Abuse {
        public int Id = 0;
        public int FilmId = 0;
        public int LinkId = 0;
        public String Description = "";
        public int Active = 0;

    }

    /**
     * Constant holder for video playback: a default URL, two buffer bounds and two playback
     * buffers. As an inner class, instances need an enclosing ItemsClass, but the constants can be
     * read without one.
     */
    public class VideoPlayerConfig {
        public static final String DEFAULT_VIDEO_URL = "https://androidwave.com/media/androidwave-video-exo-player.mp4";
        public static final int MIN_BUFFER_DURATION = 2000;
        public static final int MAX_BUFFER_DURATION = 5000;
        public static final int MIN_PLAYBACK_START_BUFFER = 1500;
        public static final int MIN_PLAYBACK_RESUME_BUFFER = 2000;

    }

    static public class Varibles {
    }

    /**
     * One titled row on a home screen: Type tags the row, and Films holds its entries as Objects.
     */
    public static class MainRow {
        public String Name = "";
        public int Type = 0;
        List<Object> Films = new ArrayList<>();

        MainRow(String Name, int Type) {
            this.Name = Name;
            this.Type = Type;
        }

    }

    /**
     * Holds screen size, 0 until set, and RealTime, the moment the instance was created.
     */
    public static class GameControler {

        public int ScreenWidth = 0;
        public int ScreenHeight = 0;
        Date RealTime = new Date();
    }

    /**
     * One selectable track with a display name, an id and a second id, RealId. Lan has no default.
     */
    static public class FormatTrack {
        public String Id = "";
        public String RealId = "";
        public String Name = "";
        public String Lan;

        public FormatTrack() {
        }

        /**
         * Arguments come in the order Name, Id, RealId, which differs from the field order, so
         * callers must not swap Id and Name.
         */
        public FormatTrack(String Name, String Id, String RealId) {
            this.Id = Id;
            this.RealId = RealId;
            this.Name = Name;
        }
    }

}
