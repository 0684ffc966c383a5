package vcam.dk.nummerplade;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Default {

    /**
     * Multi-character separator, public so that code joining several values into one string and
     * code splitting them apart can agree on the same token.
     */
    public static String InfoSplit = "%%!!%%";
    /**
     * Request code sent with every permission request here; the activity's
     * onRequestPermissionsResult receives 88 and has to match it to recognise this request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 88;
    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Holds a single entry; checkPermission only inspects index 0, so any entry added later would
     * be requested along with it but never checked on its own.
     */
    public static String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,};

    /**
     * Returns true only when the first permission is already granted; otherwise it starts the
     * system request for the whole array and returns false at once, so the grant arrives later
     * through the activity's result callback and not as this return value. An empty array throws
     * ArrayIndexOutOfBoundsException on the first check.
     */
    public static boolean checkPermission(Activity mActivity, String[] permissions) {
        Context mContext = mActivity.getApplicationContext();

        if (ContextCompat.checkSelfPermission(mContext, permissions[0]) != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request; whether a rationale should be shown doesn't
            // change what happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE_ASK_PERMISSIONS);

            } else {
                ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE_ASK_PERMISSIONS);
            }

            return false;
        }
        return true;
    }

    /**
     * Asks the Play review API for a ReviewInfo asynchronously, and only on success launches the
     * flow, which needs the Activity and not a plain Context. The listeners run later, so this
     * returns before anything appears on screen.
     */
    public static void showRateApp(Context mContext, Activity mActivity) {

        ReviewManager manager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            } else {
                // There was some problem, fall back to the Play Store
                redirectToPlayStore(mContext);
            }
        });
    }

    public static void redirectToPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Builds a star-rating dialog from a custom layout; the two buttons keep fixed actions, but
     * their labels change with the star count so each label matches what a press will do. A rating
     * of 0 means no stars chosen yet.
     */
    public static void DialogBedoemNowV2(final Context mContext, final Activity mActivity) {

        // The themed builder and the inflater come from the Activity, while strings and
        // preferences come from mContext.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyDialogTheme_Rating);
        builder.setIcon(android.R.drawable.btn_star_big_on);// Icon
        builder.setTitle(mContext.getString(R.string.Dialog_Rate_TitleV2));// Title

        final LayoutInflater inflater = mActivity.getLayoutInflater();
        View mRatingDialogLayout = inflater.inflate(R.layout.dialog_rate_stars, null);
        final RatingBar mRatingBar = mRatingDialogLayout.findViewById(R.id.ratingBar);
        final TextView mRatingScale = mRatingDialogLayout.findViewById(R.id.tvRatingScale);
        final TextView mRatingScaleComment = mRatingDialogLayout.findViewById(R.id.tvRatingScale_comment);

        // Positive button: it saves RateDone before it looks at the rating, so any press, even
        // with zero stars, marks the prompt as done. The rating is cut to an int, so 3.5 stars
        // becomes 3 and leads to the feedback email, and 4.5 becomes 4 and leads to the review
        // flow.
        builder.setPositiveButton(mContext.getString(R.string.Dialog_Rate_NoThanksV2), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                //Save that user pressed Rate never / No thanks
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("RateDone", true);
                // commit writes synchronously, so the flag is stored before any email chooser or
                // review flow starts.
                editor.commit();

                // Action for 'RATE APP'
                if (((int) mRatingBar.getRating()) == 0) {
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 1) {
                    // Ratings 1, 2 and 3 build the same feedback email; ACTION_SENDTO with a bare
                    // mailto URI offers only apps that handle mailto, and the recipient, subject
                    // and body come from string resources.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.dev_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.Dialog_Rate_Mail_Subject) + " - " + mContext.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.Dialog_Rate_Mail_Text));
                    try {
                        // With no email app installed the chooser start throws
                        // ActivityNotFoundException, which becomes a short toast; the dialog is
                        // still closed afterwards.
                        mActivity.startActivity(Intent.createChooser(intent, "Send email using..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "No email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 2) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.dev_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.Dialog_Rate_Mail_Subject) + " - " + mContext.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.Dialog_Rate_Mail_Text));
                    try {
                        mActivity.startActivity(Intent.createChooser(intent, "Send email using..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "No email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 3) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.dev_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.Dialog_Rate_Mail_Subject) + " - " + mContext.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.Dialog_Rate_Mail_Text));
                    try {
                        mActivity.startActivity(Intent.createChooser(intent, "Send email using..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "No email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 4) {
                    // Ratings 4 and 5 go to the in-app review flow; the dialog closes at once
                    // because the review result arrives asynchronously.
                    showRateApp(mContext, mActivity);
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 5) {
                    showRateApp(mContext, mActivity);
                    dialog.cancel();
                } else {
                    // Only ratings outside 0 to 5 reach this branch, and RateDone has still been
                    // saved.
                    dialog.cancel();
                }

            }
        });

        // Negative button: closes the dialog in every branch and writes no preference, so RateDone
        // keeps its earlier value and the prompt can be offered again.
        builder.setNegativeButton(mContext.getString(R.string.Dialog_Rate_LaterV2), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Action for 'RATE LATER'
                if (((int) mRatingBar.getRating()) == 0) {
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 1) {
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 2) {
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 3) {
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 4) {
                    dialog.cancel();
                } else if (((int) mRatingBar.getRating()) == 5) {
                    dialog.cancel();
                } else {
                    dialog.cancel();
                }

            }
        });

        // The custom layout has to be set before create() so the built dialog contains it.
        builder.setView(mRatingDialogLayout);
        final AlertDialog mDialog = builder.create();
        // The rating listener below captures mDialog, so the dialog must exist first; the buttons
        // it relabels are available once the dialog is shown.
        mDialog.show();

        //Event changes to rate bar
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Every case below replaces this text, so the raw number is never left showing.
                mRatingScale.setText(String.valueOf(rating));
                switch ((int) ratingBar.getRating()) {
                    // Zero stars hides both labels and restores the first button labels, matching
                    // the zero-rating branches of the click handlers.
                    case 0:
                        mRatingScale.setVisibility(View.GONE);
                        mRatingScaleComment.setVisibility(View.GONE);
                        mRatingScale.setText("");
                        mRatingScaleComment.setText("");
                        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(mContext.getString(R.string.Dialog_Rate_NoThanksV2));
                        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(mContext.getString(R.string.Dialog_Rate_LaterV2));
                        break;
                    // Cases 1 to 3 show the low-rating comment and relabel the positive button for
                    // feedback, matching the email branch taken on click; they differ only in the
                    // scale text.
                    case 1:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_VerybadV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_badV2);

                        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(mContext.getString(R.string.Dialog_Rate_FeedbackV2));
                        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    case 2:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_badV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_badV2);

                        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(mContext.getString(R.string.Dialog_Rate_FeedbackV2));
                        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    case 3:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_GoodV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_badV2);

                        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(mContext.getString(R.string.Dialog_Rate_FeedbackV2));
                        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    // Cases 4 and 5 show the good-rating comment and relabel the positive button
                    // to rate now, matching the review-flow branch.
                    case 4:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_GreatV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_GoodV2);

                        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(mContext.getString(R.string.Dialog_Rate_RateNowV2));
                        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    case 5:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_AwesomeV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_GoodV2);

                        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(mContext.getString(R.string.Dialog_Rate_RateNowV2));
                        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    // Out-of-range values hide the labels but leave the button texts as the last
                    // valid case set them.
                    default:
                        mRatingScale.setVisibility(View.GONE);
                        mRatingScaleComment.setVisibility(View.GONE);
                        mRatingScale.setText("");
                        break;
                }
            }
        });
    }

    /**
     * Saves the done flag before the dialog is shown, so closing it with Back or by tapping
     * outside still counts as shown. All three buttons close the dialog; only the positive one
     * changes the ad-free deadline and asks for a permission.
     */
    public static void ShowTutelaDialog(final Context mContext, final Activity mActivity) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("Tutela_Dialog_Done", true);
        editor.commit();

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(Html.fromHtml(mContext.getString(R.string.Dialog_Tutela_MSG)))
                .setNeutralButton(mContext.getString(R.string.Dialog_Tutela_MereInfo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("Tutela_Dialog_Show", true);
                        editor.commit();
                        openUrlExternal(mContext, "https://www.tutela.com/");
                    }
                })
                .setNegativeButton(mContext.getString(R.string.Dialog_Tutela_Afvis), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Firebase
                        try {
                            // Analytics sits in a try block so that no failure there can stop the
                            // button's work; the exception is dropped.
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                            Bundle bundle = new Bundle();
                            bundle.putString("Tutela", "No");
                            mFirebaseAnalytics.logEvent("Tutela_No", bundle);
                        } catch (Exception e) {
                        }
                    }
                })
                .setPositiveButton(mContext.getString(R.string.Dialog_Tutela_JaTak), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //Firebase
                        try {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                            Bundle bundle = new Bundle();
                            bundle.putString("Tutela", "Yes");
                            mFirebaseAnalytics.logEvent("Tutela_Yes", bundle);
                        } catch (Exception e) {
                        }

                        // Ok button gets permission to Location and gets Tutela Ad-free for 14 days
                        try {
                            // 1.2096E9 ms is 14 × 24 × 3,600 × 1,000, so the stored value is an
                            // absolute deadline in epoch milliseconds, not a duration. The double
                            // sum turns back into a long exactly, since values of this size fit
                            // well within a double's precision.
                            long timeTuntil = (long) (System.currentTimeMillis() + 1.2096E9); //14Dage
                            editor.putLong("TutelaAdsfree_Time", timeTuntil);
                            editor.commit();
                            // Clears the static GlobalShowAds flag on BilInfoActivity at once,
                            // besides storing the deadline; the permission request that follows
                            // uses mActivity, and its result arrives later through the activity
                            // callback.
                            BilInfoActivity.GlobalShowAds = false;
                            checkPermission(mActivity, permissions);
                        } catch (Exception ex) {
                        }
                    }
                })
                .create();
        // Links in the HTML message become tappable only after LinkMovementMethod is set on the
        // message view, and that view is looked up after show(), when it exists, so the next
        // statement has to follow this call.
        dialog.show();

        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

    }

    public static String CopyRight(final Context context) {
        String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        return "<b><i>Copyright © " + YEAR + " <a href=\"http://" + context.getString(R.string.dev_hp) + "\">" + context.getString(R.string.dev_name).replace("+", " ") + "</a></i></b>";
    }

    static public void ShowLicensDialog(Context mContext) {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(mContext)
                .setIcon(R.drawable.ic_verified_user)
                .setTitle("Licens - Vilkår")
                .setMessage(Html.fromHtml(mContext.getString(R.string.app_Info_linker) + mContext.getString(R.string.app_Info) + mContext.getString(R.string.Dialog_law_ads_Message) + CopyRight(mContext)))
                .setNegativeButton(mContext.getString(R.string.ads_settings), new DialogInterface.OnClickListener() {
                    // Opens the system ads privacy settings by action string; if no activity
                    // handles it, the exception is ignored and nothing happens.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Open the Google ads privacy settings screen
                        Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception exception) {
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // As in the other dialog, the message view is fetched after show() so that its links
        // respond to taps.
        dialog.show();

        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Stores the current time under keys prefixed with the NrPlate preference, so each plate keeps
     * its own values: plate "AB12345" gets "AB12345BilInfo00", "AB12345BilInfoYearDay" and
     * "AB12345BilInfoYear". With no plate saved, the prefix is empty and the keys are plain
     * "BilInfo00" and so on.
     */
    public static void SaveDate(Context mContext, SharedPreferences sharedPref) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();

        Calendar c = Calendar.getInstance();
        // The pattern puts the day first, then the month, a four-digit year and 24-hour time; the
        // device's default locale and time zone apply.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        //To save date and string
        editor.putString(prefs.getString("NrPlate", "") + "BilInfo00", formattedDate);


        // Time.yearDay counts from 0 for January 1st, so together with year it marks the calendar
        // day of the save; both come from the same setToNow call.
        Time gfgTime = new Time(Time.getCurrentTimezone());
        gfgTime.setToNow();
        editor.putInt(prefs.getString("NrPlate", "") + "BilInfoYearDay", gfgTime.yearDay);
        editor.putInt(prefs.getString("NrPlate", "") + "BilInfoYear", gfgTime.year);

        //Save changes
        editor.apply();

    }

    //Keeps only digits, dots and commas
    public static String removeNonDigits(String input) {

        // Null and empty input both return an empty string rather than throwing.
        if (input == null || input.length() == 0)
            return "";
        // Every character except digits, dots and commas is dropped, so "12.500 kr." becomes
        // "12.500." and "1 234,5" becomes "1234,5".
        return input.replaceAll("[^0-9.,]", "");

    }

    /**
     * Writes content to the named file in the app's private files directory and replaces any
     * earlier contents, because FileWriter opens without append. If the file can't be opened it
     * returns silently; a failed write is printed, and the writer is still closed.
     */
    public static void SaveDate(Context mContext, String Flnavn, String content) {
        BufferedWriter writer;
        try {
            writer = new BufferedWriter(new FileWriter(new File(mContext.getFilesDir() + File.separator + Flnavn)));
        } catch (IOException e) {
            e.printStackTrace();
            writer = null;
        }
        if (writer == null) {
            return;
        }
        try {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the named file from the private files directory and joins its lines; readLine drops
     * line breaks, so a file holding "a", a newline and "b" comes back as "ab". An empty file
     * gives an empty string.
     */
    public static String ReadDate(Context mContext, String Flnavn) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(new File(mContext.getFilesDir() + File.separator + Flnavn)));
        } catch (FileNotFoundException e) {          /*file wasn't found*/
            e.printStackTrace();
            reader = null;
        }

        // When the file couldn't be opened, reader is null here, the first readLine throws, and
        // the catch below returns the marker "FileNotFound"; any other read error returns the same
        // marker.
        String line = null;
        StringBuilder stringBuilder = new StringBuilder("");

        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "FileNotFound";
        }

        try {
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return stringBuilder.toString();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context such as the
     * application context. Any failure, including having no browser, becomes a short toast and not
     * an exception.
     */
    public static void openUrlExternal(final Context context, final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Fejl, vi kunne ikke finde nogen Webbrowser", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the Play services status code into a yes or no for callers that need nothing more.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Getting the Google Play Service Availability Status
        final int googlePlayStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        // Every status but SUCCESS, including ones the user could resolve by updating, is treated
        // as unavailable.
        if (googlePlayStatus == ConnectionResult.SUCCESS) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Returns one semicolon-separated string of brand names that ends with a semicolon;
     * String.split(";") drops the empty piece after the last separator, so callers get only names.
     * Names can contain spaces, hyphens, dots and non-ASCII letters, and none of them are
     * normalised here.
     */
    public static String GetCarModel() {
        String Varemaerke = "Abarth;Abbott-Detroit;AC Schnitzer;Acadian;Acura;Adams-Farwell;Adler;Aero;REVSNING;AJS;Elbar;Alco;Alfa Romeo;Allard;Alpine;Alvis;AMC;AMG;Amilcar;Amphicar;Anadol;Apal;Apollo;Aquada;Ariel;Armstrong-Siddeley;ARO;GLIDE;Ascari;Asia Motors;Asquith;Aston Martin;Auburn;Audi;Austin;Austin-Healey;Austro Daimler;Autobianchi;Autocars;Auto Union;Auverland;Barabus;Beaumont;Bedford;Belsize;Bendix Buggies;Bentley;Berkeley;Berliet;BF Performance;Binz;Bitter;Bizzarrini;BMW;BMW M;Bond Cars;Borgward;Brabus;Brammo;Bricklin;Brilliance;Bristol;British Salmson;BRM Buggy;Brough Superior;BSA;Bufori;Bugatti;Buick;BYD;Cadillac;Callaway;Caresto;Cargofun;Carlsson;Castagede;Caterham;Catlin;Chaika;Chaparral;Chamonix;Chana;Chatenet;Checks;Chery;Chevrolet;Chrysler;Citroën;CityCab;Cizeta;Cobra;Comarth;Connaught;Cooper;Cord;Chevrolet Corvette;Cottereau;Coventry-Victor;Crosley;Cross Lander;DAF;Dacia;Daewoo;Dala7;Daihatsu;Daimler;DAMD;Dare;Datsun;Deco Rides;De La Chapelle;Delage;Delahaye;Delaunay Belleville;DeLorean;Derways;DeSoto;De Tomaso;DiMora;DKW;Dodge;Værktøj Foster;Donkervoort;Duesenberg;Duttoncars;Edonis;Edsel;Elcat;Elfin;EMW;Erskine;Essex;Euroc;Evas;Everett-Morrison;Evolve;Excalibur;Facel Vega;Fairthorpe;Farboud;Ferrari;Fiat;Finch Restorations;Ford;Frazer;FSO;Galloper;GAZ;Geely;Gemballa;Ghia;Gibbs;Gilbern;Gildet;Ginetta;Glas;GMC;Goggomobil;Goliath;Gordini;Gordon Murray;Gordon Keeble;Graham-Paige;Granse;Gregoire;Græf & Stift;Gumpert;Gurgel;Haima;Hamann;Hanomag;Hartge;Hauser;Hawtai;Heinkel;Heuliez;Hillman;Hindustan;Hispano-Suiza;Hoffmann;Holden;Honda;Horch;Hotchkiss;Hudson;Hulme;Humber;Hummer;Hupmobil;Hyundai;IFA;Imperial;Indigo;Infiniti;Innocenti;International Harvester;Irmscher;Isdera;Iso;Isuzu;Isotta Fraschini;Iveco;Jaguar;Jay Lenno;Je;Jeep;Jensen;Jimenez;JinBei;Jiotto;Joss;Jösse Car;Jowett;Javelin;Kaiser;Kaiser-Derrin;Kewet;Kia;Kodiak;Koenig Specials;Koenigsegg;KTM;Lade;Lagonda;Lamborghini;Lancia;Laraki;LaSalle;Lea-Francis;Lexus;Ligier;Lincoln;Lloyd;Lohner;Lola;London-Taxi;Lotus;MAF;Mahindra;Mahindra;MAN;Marcos;Marlin;Maserati;Matra;Maybach;Mazda;MCC;McLaren;Mega;Mercedes-Benz;Mercer;Mercury;Messerschmitt;Meteor;MG;Mini;Mitsubishi;Morgan;Morris;Mosler;Mulden;N.A.G.;Napier;Nardi;Nash;Nismo;Nissan;Noble;NSU;Ogle;Oldsmobile;Oltcit;Opel;Osca;Oscar;Overland;Oullim Motors;Packard;Pagani;Panhard;Panoz;Panther;Paykan;Peugeot;Pegaso;Perodua;Piaggio;Pierce-Arrow;Pivco;Plymouth;Polski Fiat;Porsche;Proton;Puch;Quq;Qoros;Rambler;Reliant;Renault;Range Rover;Rickenbacker;Riley;Rinspeed;Rockne;Rolls-Royce;Ronart;Rover;Royale;RUF;SAAB;Saipa;Saleen;Saturn;Santana;Sbarro;Scania;Scion;SEAT;Shelby;Simca;Sanger;Škoda;Smart;Spectre;Spyker;SsangYong;SSC Ultimate Aero;Standard;Standard Taxi;Stanguellini;Steyr;Stoddard-Dayton;Stola;Studebaker;Stutz;Subaru;Sunbeam;Suzuki;SVT;Syrena;Talbot;Tata;Tatra;Tech Art;Tesla Motors;Think;Tjorven;Toyota;Trabant;Triumph;Trold;Tucker;TVR;Unimog;Unipower;Uro;Vanden Plas;Vauxhall Motors;Vector;Vedette;Vendôme;Venturi;Veritas;Voisin;Volkswagen;Volvo;Wanderer;Wartburg;Westfield;Wiesmann;Willys;Wolseley;Xiali;Yes;Yugo;Zaporozhets;Zastave;ZAZ;Zédel;Zender;Zénia;Zent;Zeta;Zetgelette;ZhongHua;Zimmerman;Zündapp;Züst;Zwickau;";

        return Varemaerke;
    }

}
