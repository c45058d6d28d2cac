/*
 * Runs the app's main screen: a navigation drawer whose rows swap fragments in a shared container
 * or launch outside apps, two shortcut buttons shown only over the home fragment, and a one-time
 * push-message dialog. When the network is available it also asks the server for a voting event
 * and, if the event's id differs from the one stored in pref, walks the user through a chain of
 * full-screen dialogs: invitation image, phone login, OTP entry, candidate list and a success
 * message. Each step fills the shared fields eventId, voterId and otpValue for the next request.
 * votePopUpListener is the single point that closes whichever vote dialogs are showing and sends
 * the vote.
 */
package com.drasato.mbctv;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.drasato.mbctv.adapter.VoteCandidateAdapter;
import com.drasato.mbctv.drawer.DrawerAdapter;
import com.drasato.mbctv.fb.FbFragment;
import com.drasato.mbctv.helper.PrefManager;
import com.drasato.mbctv.helper.RecyclerItemClickListener;
import com.drasato.mbctv.helper.ReloadCallback;
import com.drasato.mbctv.helper.RestartAppListener;
import com.drasato.mbctv.helper.Utils;
import com.drasato.mbctv.player.VideoViewPlayer;
import com.drasato.mbctv.helper.VotePopUpListener;
import com.drasato.mbctv.model.AddVoter;
import com.drasato.mbctv.model.Candidate;
import com.drasato.mbctv.model.Drawer;
import com.drasato.mbctv.model.LiveTv;
import com.drasato.mbctv.model.VoteImage;
import com.drasato.mbctv.model.response.LiveTvResponse;
import com.drasato.mbctv.player.YouTubePlayerActivity;
import com.drasato.mbctv.retrofitHelper.ApiClient;
import com.drasato.mbctv.retrofitHelper.ApiInterface;
import com.drasato.mbctv.sms.SmsReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements RestartAppListener so outside code can ask it to rebuild itself through onRestarted,
 * which clicks restartAppButton.
 */
public class MainActivity extends BaseActivity implements RestartAppListener {

    /**
     * The root DrawerLayout; it is also the parent view for the error snackbars shown by getLive
     * and playLive.
     */
    private DrawerLayout mDrawer;
    private DrawerAdapter drawerAdapter;
    /**
     * Never added to any layout; it only carries a click listener that closes the drawer and
     * recreates the activity, triggered from onRestarted.
     */
    private Button restartAppButton;
    /**
     * Shared by every offline dialog in this class; retrying finishes the activity and restarts it
     * with the same intent.
     */
    private ReloadCallback reloadCallback;
    /**
     * The home-screen shortcuts for live and news; changeFragment hides them and shows them again
     * only when the new fragment is a HomeFragment.
     */
    private TextView menuNews, menuLive;
    /**
     * Filled in onCreate from the title and icon resource arrays, one entry per drawer row, so a
     * row's index matches both arrays.
     */
    private List<Drawer> drawerList = new ArrayList<>();
    /**
     * Kept as fields so onCloseInitiated and onCandidateListInitialised can dismiss any of them
     * from any step; each field is null until its dialog is first built.
     */
    private Dialog mainPopDialog, voteUserOtpPopDialog, voteUserLoginPopDialog, candidatePopDialog, voteSuccessPopDialog;
    /**
     * eventId is set when the invitation pop-up opens, voterId and otpValue when the server
     * accepts the phone number, and resendOtp replaces otpValue; later requests read these fields
     * rather than taking parameters.
     */
    private String eventId, voterId, otpValue;
    /**
     * Registered in stayForOtp for the SMS retriever broadcast; its listener writes an incoming
     * code into editOtp.
     */
    private SmsReceiver smsReceiver = new SmsReceiver();

    /**
     * Assigned only when the OTP dialog is first built, which is why the SMS callback checks it
     * for null before writing.
     */
    private TextInputEditText editOtp;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Local copy used only to pick the theme; the vote and push code use the pref field.
        PrefManager pref = new PrefManager(getApplicationContext());
        // The theme has to be set before setContentView so the layout is inflated with the night
        // or day style.
        if (pref.getNightMode()) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_main);
        restartAppButton = new Button(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        mDrawer = findViewById(R.id.snackView);
        RecyclerView drawerRecycler = findViewById(R.id.drawerItems);
        String[] drawerItems = getResources().getStringArray(R.array.drawerTitles);
        TypedArray drawerIcons = getResources().obtainTypedArray(R.array.drawerIcons);

        // Pairs title i with icon i; the icon array needs at least as many entries as the title
        // array, or getDrawable reads past its end.
        for (int i = 0; i < drawerItems.length; i++) {
            drawerList.add(new Drawer(drawerItems[i], drawerIcons.getDrawable(i)));
        }
        // TypedArray is a pooled resource and must be recycled once the drawables have been read.
        drawerIcons.recycle();
        final CoordinatorLayout mainView = findViewById(R.id.mainView);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawer,
                R.string.app_name, R.string.app_name) {

            // Moves the main content along with the drawer instead of covering it: with a 300 px
            // drawer at slideOffset 0.5 the content shifts 150 px right. The scrim is made
            // transparent so the shifted content is not darkened.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                mainView.setTranslationX(slideOffset * drawerView.getWidth());
                mDrawer.bringChildToFront(drawerView);
                mDrawer.requestLayout();
                mDrawer.setScrimColor(Color.TRANSPARENT);
            }
        };
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mDrawer.addDrawerListener(drawerToggle);
        drawerRecycler.setLayoutManager(new LinearLayoutManager(this));
        drawerRecycler.setHasFixedSize(true);
        drawerAdapter = new DrawerAdapter(drawerList, this);
        drawerRecycler.setAdapter(drawerAdapter);
        // Syncing after the listener is added makes the hamburger icon match the drawer's current
        // open or closed state.
        drawerToggle.syncState();
        drawerToggle.getDrawerArrowDrawable().setColor(Color.parseColor("#158CE7"));
        // Runs before the first fragment is shown, so a stored push message appears as a dialog on
        // top of the start screen.
        showPushMessage();
        reloadCallback = v -> {
            Utils.dismissOfflineDialog();
            finish();
            startActivity(getIntent());
        };

        // Row index decides the action: 0 plays live, 1 to 5 open network pages or fragments, 6
        // opens contact, 7 rates, 8 shares and 9 opens the channel page. Every row except the last
        // toggles the drawer, which closes it when it was open for the tap.
        drawerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), (view, pos) -> {
            if (pos != drawerList.size() - 1) {
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mDrawer.openDrawer(GravityCompat.START);
                }
            }
            // Only the rows that show content in the container (1 to 6) are passed to
            // addRowIndexColor; actions that leave the app or start a player do not change it.
            if (pos == 1 || pos == 2 || pos == 3 || pos == 4 || pos == 5 || pos == 6) {
                drawerAdapter.addRowIndexColor(pos);
            }
            switch (pos) {
                case 0:
                    // Unlike the fragment rows, live does not swap the container; getLive fetches
                    // a list and starts a player activity.
                    if (Utils.isNetworkAvailable(getApplicationContext())) {
                        getLive();
                    } else {
                        Utils.offlineDialog(this, reloadCallback);
                    }
                    break;
                case 1:
                    if (Utils.isNetworkAvailable(getApplicationContext())) {
                        WebFragment web = new WebFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("web", "https://news.example/");
                        web.setArguments(bundle);
                        menuLive.setVisibility(View.GONE);
                        menuNews.setVisibility(View.GONE);
                        changeFragment(web);
                    } else {
                        Utils.offlineDialog(this, reloadCallback);
                    }
                    break;
                case 2:
                    if (Utils.isNetworkAvailable(getApplicationContext())) {
                        changeFragment(new HomeFragment());
                    } else {
                        Utils.offlineDialog(this, reloadCallback);
                    }
                    break;

                case 3:
                    if (Utils.isNetworkAvailable(getApplicationContext())) {
                        changeFragment(new FbFragment());
                    } else {
                        Utils.offlineDialog(this, reloadCallback);
                    }
                    break;

                case 4:
                    if (Utils.isNetworkAvailable(getApplicationContext())) {
                        WebFragment web = new WebFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("web", "https://www.instagram.com/example_channel/");
                        web.setArguments(bundle);
                        changeFragment(web);
                    } else {
                        Utils.offlineDialog(this, reloadCallback);
                    }
                    break;

                case 5:
                    if (Utils.isNetworkAvailable(getApplicationContext())) {
                        WebFragment web = new WebFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("web", "https://twitter.com/example_channel");
                        web.setArguments(bundle);
                        changeFragment(web);
                    } else {
                        Utils.offlineDialog(this, reloadCallback);
                    }
                    break;

                // Contact is the only content row opened without a network check.
                case 6:
                    changeFragment(new ContactFragment());
                    break;

                case 7:
                    rateApp();
                    break;

                case 8:
                    shareApp();
                    break;

                case 9:
                    // Builds the channel address from the channelId string and hands it to
                    // whatever app handles ACTION_VIEW for it.
                    String appYouTubeUrl = "http://www.youtube.com/channel/" + getString(R.string.channelId);

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appYouTubeUrl));
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Utils.showToast(getString(R.string.sorry_no_app), MainActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }));
        restartAppButton.setOnClickListener(v -> {
            mDrawer.closeDrawer(GravityCompat.START);
            recreate();
        });

        /* Check For Voting Notification through API*/
        if (Utils.isNetworkAvailable(this)) {
            fetchVoteImage();
        }

        // These views must be found before the changeFragment call below, because changeFragment
        // sets their visibility.
        menuLive = findViewById(R.id.menu_live);
        menuLive.setOnClickListener(v1 -> getLive());
        menuNews = findViewById(R.id.menu_news);
        // Does the same as drawer row 1 and marks row 1 through addRowIndexColor so the drawer
        // stays in step with the shortcut.
        menuNews.setOnClickListener(view -> {
            if (Utils.isNetworkAvailable(getApplicationContext())) {
                WebFragment news = new WebFragment();
                Bundle newsUrl = new Bundle();
                newsUrl.putString("web", "https://news.example/");
                news.setArguments(newsUrl);
                menuLive.setVisibility(View.GONE);
                menuNews.setVisibility(View.GONE);
                changeFragment(news);
                drawerAdapter.addRowIndexColor(1);
            } else {
                Utils.offlineDialog(this, reloadCallback);
            }
        });

        // The start screen is HomeFragment, added to the back stack like any other switch, and row
        // 2 is marked to match it.
        if (Utils.isNetworkAvailable(getApplicationContext())) {
            changeFragment(new HomeFragment());
        } else {
            Utils.offlineDialog(this, reloadCallback);
        }
        drawerAdapter.addRowIndexColor(2);
    }

    /**
     * Asks the server for the current voting event; only a successful reply whose event has a
     * non-empty photo can open the invitation, and network failures are silently dropped.
     */
    private void fetchVoteImage() {

        ApiClient.getClient().create(ApiInterface.class).getVotingImage("http://apps.example/api_v3/api/tv/event").enqueue(new Callback<VoteImage>() {
            @Override
            public void onResponse(Call<VoteImage> call, Response<VoteImage> response) {
                if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().getEvent().getPhoto())) {
                    VoteImage mResponse = response.body();
                    // The stored id is written only after a vote succeeds, so an event the user
                    // already voted in stays quiet: stored "12" and response id 12 compare equal
                    // and no pop-up is shown.
                    if (!pref.getEventId().equals(String.valueOf(mResponse.getEvent().getId()))) {
                        showPopUpVoteImage(mResponse);
                    }
                }
            }


            @Override
            public void onFailure(Call<VoteImage> call, Throwable t) {

            }
        });
    }

    /**
     * First dialog of the vote flow; it stores the event id that every later request sends.
     */
    private void showPopUpVoteImage(VoteImage response) {
        /*Main Vote Pop up Invitation*/
        eventId = String.valueOf(response.getEvent().getId());
        mainPopDialog = new Dialog(this, R.style.FullScreenDialogStyle);
        Window window = mainPopDialog.getWindow();
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mainPopDialog.setContentView(R.layout.vote_main_pop);
        ImageView imageViewVote = mainPopDialog.findViewById(R.id.imageView);
        ImageView imageViewClose = mainPopDialog.findViewById(R.id.imageViewClose);
        // The one-second delay lets the button animation play before all vote dialogs are closed.
        imageViewClose.setOnClickListener(v1 -> {
            Utils.animateButtonView(v1);
            Handler delay = new Handler();
            delay.postDelayed(() -> votePopUpListener.onCloseInitiated(), 1000);
        });
        // The server returns only the photo's file name, which is appended to the upload folder
        // path.
        String imageUrl = "http://apps.example/upload/event/" + response.getEvent().getPhoto();
        Glide.with(this)
                .load(imageUrl)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imageViewVote.setImageDrawable(resource);
                    }

                    // When the load is cleared the placeholder, if any, is tinted white before it
                    // replaces the image.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        if (placeholder != null) {
                            placeholder.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        imageViewVote.setImageDrawable(placeholder);
                    }
                });
        // Tapping the invitation opens the login dialog after a second on top of it; the close
        // icon is hidden so this dialog can now be closed only through onCloseInitiated.
        imageViewVote.setOnClickListener(v1 -> {
            Utils.animateButtonView(v1);
            Handler delay = new Handler();
            delay.postDelayed(this::showVoteUserLoginPop, 1000);
            imageViewClose.setVisibility(View.GONE);
        });
        // Neither the back key nor an outside tap can close it; the close icon is the only exit.
        mainPopDialog.setCancelable(false);
        mainPopDialog.setCanceledOnTouchOutside(false);
        mainPopDialog.show();
    }

    /**
     * Collects a phone number and a gender and passes them, with eventId, to addVoterUser.
     */
    private void showVoteUserLoginPop() {
        voteUserLoginPopDialog = new Dialog(this, R.style.FullScreenDialogStyle);
        Window window = voteUserLoginPopDialog.getWindow();
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        voteUserLoginPopDialog.setContentView(R.layout.user_login_pop_dialog);
        ImageView imageViewCancel = voteUserLoginPopDialog.findViewById(R.id.imageViewClose);
        imageViewCancel.setOnClickListener(v1 -> {
            Utils.animateButtonView(v1);
            Utils.hideKeyboard(MainActivity.this);
            Handler delay = new Handler();
            delay.postDelayed(() -> votePopUpListener.onCloseInitiated(), 1000);
        });

        AppCompatButton appCompatButtonSubmit = voteUserLoginPopDialog.findViewById(R.id.submit);
        TextInputEditText editTextPhoneNo = voteUserLoginPopDialog.findViewById(R.id.edit_phone);
        RadioGroup radioGroup = voteUserLoginPopDialog.findViewById(R.id.radioGroup);
        appCompatButtonSubmit.setOnClickListener(v1 -> {
            Utils.animateButtonView(v1);
            Utils.hideKeyboard(MainActivity.this);
            Handler delay = new Handler();
            // Validation runs inside the delayed task, so the field is read a second after the
            // tap, when the button animation has finished.
            delay.postDelayed(() -> {
                String phone = Objects.requireNonNull(editTextPhoneNo.getText()).toString();
                int radioId = radioGroup.getCheckedRadioButtonId();
                // The gender value sent to the server is the tag of the checked radio button, not
                // its label.
                String gender = String.valueOf(voteUserLoginPopDialog.findViewById(radioId).getTag());
                // Accepts only text that Patterns.PHONE matches; anything else sets an error on
                // the field and sends nothing.
                if (!TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches()) {
                    addVoterUser(phone, gender, eventId);
                    editTextPhoneNo.setError(null);
                } else {
                    editTextPhoneNo.setError("Enter valid phone number");
                }
            }, 1000);
        });
        voteUserLoginPopDialog.setCancelable(false);
        voteUserLoginPopDialog.setCanceledOnTouchOutside(false);
        voteUserLoginPopDialog.show();
    }

    /**
     * Registers the phone number for the event; a progress dialog is shown until either callback
     * dismisses it.
     */
    private void addVoterUser(String phone, String gender, String eventId) {
        Map<String, String> map = new HashMap<>();
        map.put("event", eventId);
        map.put("contactno", phone);
        map.put("gender", gender);
        Utils.customDialog(this);
        ApiClient.getClient().create(ApiInterface.class).addVoter(map, "https://apps.example/api_v3/api/tv/addvoter").enqueue(new Callback<AddVoter>() {
            @Override
            public void onResponse(Call<AddVoter> call, Response<AddVoter> response) {
                Utils.dismissDialog();
                if (response.isSuccessful()) {
                    AddVoter resp = response.body();
                    if (resp != null) {
                        // The server's message is always toasted, but the flow moves on to the OTP
                        // step only when the response is not flagged as an error.
                        Toast.makeText(MainActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                        if (!resp.isError()) {
                            stayForOtp(resp);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<AddVoter> call, Throwable t) {
                Utils.dismissDialog();
            }
        });
    }

    /**
     * Starts listening for the OTP SMS, stores the OTP and voter id from the registration reply,
     * then shows the OTP dialog.
     */
    private void stayForOtp(AddVoter resp) {
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        // Fills the OTP field automatically when the SMS retriever delivers a code; on the first
        // call editOtp is still null here, so the null check guards the write.
        smsReceiver.listenSms(otp -> {
            if (editOtp != null) {
                editOtp.setText(otp);
            }
        });
        // Success or failure of the retriever only reaches the log; manual entry works either way.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(aVoid -> Log.d("SMS RETRIEVER", "SUCCESS"));
        task.addOnFailureListener(e -> Log.d("SMS RETRIEVER", "FAILED "));
        otpValue = String.valueOf(resp.getOtp());
        voterId = String.valueOf(resp.getVoterId());
        // The dialog is built and wired once and reused later; its listeners read the otpValue and
        // voterId fields, so a second registration only updates those fields and shows it again.
        if (voteUserOtpPopDialog == null) {
            voteUserOtpPopDialog = new Dialog(this, R.style.FullScreenDialogStyle);
            Window window = voteUserOtpPopDialog.getWindow();
            if (window != null)
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            voteUserOtpPopDialog.setContentView(R.layout.user_otp_pop_dialog);
            ImageView imageViewCancel = voteUserOtpPopDialog.findViewById(R.id.imageViewClose);
            imageViewCancel.setOnClickListener(v1 -> {
                Utils.animateButtonView(v1);
                Utils.hideKeyboard(MainActivity.this);
                Handler delay = new Handler();
                delay.postDelayed(() -> votePopUpListener.onCloseInitiated(), 1000);
            });

            AppCompatButton appCompatButtonSubmit = voteUserOtpPopDialog.findViewById(R.id.verify_otp);
            AppCompatButton appCompatButtonResend = voteUserOtpPopDialog.findViewById(R.id.resend_otp);
            // Resend asks the server for a new code, and resendOtp replaces otpValue with it, so
            // only the newest code passes the check below.
            appCompatButtonResend.setOnClickListener(v1 -> {
                Utils.animateButtonView(v1);
                Utils.hideKeyboard(MainActivity.this);
                Handler delay = new Handler();
                delay.postDelayed(this::resendOtp, 1000);
            });
            editOtp = voteUserOtpPopDialog.findViewById(R.id.edit_otp);
            appCompatButtonSubmit.setOnClickListener(v1 -> {
                Utils.animateButtonView(v1);
                Utils.hideKeyboard(MainActivity.this);
                Handler delay = new Handler();
                delay.postDelayed(() -> {
                    String otpInput = Objects.requireNonNull(editOtp.getText()).toString();
                    if (!TextUtils.isEmpty(otpInput)) {
                        editOtp.setError(null);
                        // The typed code is compared with otpValue held in memory; a match goes
                        // straight to fetching candidates without another request.
                        if (otpValue.equals(otpInput)) {
                            /*OTP Matched Show Candidate List*/
                            fetchCandidates();
                        } else {
                            editOtp.setError("invalid OTP");
                        }
                    } else {
                        editOtp.setError("required");
                    }
                }, 1000);
            });
            voteUserOtpPopDialog.setCancelable(false);
            voteUserOtpPopDialog.setCanceledOnTouchOutside(false);
            voteUserOtpPopDialog.show();
        } else {
            voteUserOtpPopDialog.show();
        }
    }

    /**
     * Loads the candidates for eventId and shows them; an empty list ends the flow with a toast
     * while the OTP dialog stays open.
     */
    private void fetchCandidates() {

        Map<String, String> map = new HashMap<>();
        map.put("event", eventId);
        Utils.customDialog(this);

        ApiClient.getClient().create(ApiInterface.class).getCandidates(map, "http://apps.example/api_v3/api/tv/candidates").enqueue(new Callback<Candidate>() {
            @Override
            public void onResponse(Call<Candidate> call, Response<Candidate> response) {
                Utils.dismissDialog();
                if (response.isSuccessful()) {
                    Candidate resp = response.body();
                    if (resp != null) {
                        Toast.makeText(MainActivity.this, "Vote Now", Toast.LENGTH_SHORT).show();
                        if (!resp.getCandidateList().isEmpty()) {
                            showCandidates(resp.getCandidateList());
                        } else {
                            Toast.makeText(MainActivity.this, "Sorry No Candidates Available for Vote", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<Candidate> call, Throwable t) {
                Utils.dismissDialog();
            }
        });
    }

    /**
     * Builds the candidate dialog over the OTP dialog; the adapter gets votePopUpListener, so its
     * close and vote events come back into this class.
     */
    private void showCandidates(List<Candidate.CandidateList> resp) {
        candidatePopDialog = new Dialog(this, R.style.FullScreenDialogStyle);
        Window window = candidatePopDialog.getWindow();
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        candidatePopDialog.setContentView(R.layout.candidate_pop_dialog);
        TextView textViewTitle = candidatePopDialog.findViewById(R.id.title);
        // fade_in repeated forever in reverse makes the title pulse between transparent and
        // opaque.
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        textViewTitle.setAnimation(animation);
        RecyclerView listView = candidatePopDialog.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new VoteCandidateAdapter(resp, votePopUpListener));
        candidatePopDialog.setCancelable(false);
        candidatePopDialog.setCanceledOnTouchOutside(false);
        candidatePopDialog.show();
    }

    /**
     * Requests a new OTP for voterId; on success the returned code replaces otpValue, and on
     * failure the old code stays valid for the check.
     */
    private void resendOtp() {
        Map<String, String> map = new HashMap<>();
        map.put("voterid", voterId);
        Utils.customDialog(MainActivity.this);
        ApiClient.getClient().create(ApiInterface.class).resendOtp(map, "https://apps.example/api_v3/api/tv/sendotp").enqueue(new Callback<AddVoter>() {
            @Override
            public void onResponse(Call<AddVoter> call, Response<AddVoter> response) {
                Utils.dismissDialog();
                if (response.isSuccessful()) {
                    AddVoter resp = response.body();
                    if (resp != null) {
                        Toast.makeText(MainActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                        otpValue = String.valueOf(resp.getOtp());
                    }
                }
            }

            @Override
            public void onFailure(Call<AddVoter> call, Throwable t) {
                Utils.dismissDialog();
            }
        });
    }

    /**
     * Shows the server's vote reply with a pulsing text, then after two seconds calls
     * onCloseInitiated, which closes every vote dialog still open, this one included.
     */
    private void showSuccessVoteDialog(AddVoter resp) {
        voteSuccessPopDialog = new Dialog(this, R.style.FullScreenDialogStyle);
        Window window = voteSuccessPopDialog.getWindow();
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        voteSuccessPopDialog.setContentView(R.layout.vote_success_pop_dialog);
        TextView textView = voteSuccessPopDialog.findViewById(R.id.textView);
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        textView.setAnimation(animation);
        textView.setText(resp.getMessage());
        voteSuccessPopDialog.setCancelable(false);
        voteSuccessPopDialog.setCanceledOnTouchOutside(false);
        voteSuccessPopDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            votePopUpListener.onCloseInitiated();
        }, 2000);
    }

    /**
     * Single shared handler for the vote dialogs; each dismissal is guarded by null and isShowing
     * because any step may be reached before later dialogs exist.
     */
    private VotePopUpListener votePopUpListener = new VotePopUpListener() {
        @Override
        public void onCloseInitiated() {
            if (mainPopDialog != null && mainPopDialog.isShowing()) {
                mainPopDialog.dismiss();
            }
            if (voteUserOtpPopDialog != null && voteUserOtpPopDialog.isShowing()) {
                voteUserOtpPopDialog.dismiss();
            }
            if (voteUserLoginPopDialog != null && voteUserLoginPopDialog.isShowing()) {
                voteUserLoginPopDialog.dismiss();
            }
            if (candidatePopDialog != null && candidatePopDialog.isShowing()) {
                candidatePopDialog.dismiss();
            }
            if (voteSuccessPopDialog != null && voteSuccessPopDialog.isShowing()) {
                voteSuccessPopDialog.dismiss();
            }
        }

        @Override
        public void onCandidateListInitialised() {
            if (voteUserOtpPopDialog != null && voteUserOtpPopDialog.isShowing()) {
                voteUserOtpPopDialog.dismiss();
            }
            if (voteUserLoginPopDialog != null && voteUserLoginPopDialog.isShowing()) {
                voteUserLoginPopDialog.dismiss();
            }
        }

        @Override
        public void onVoteButtonClicked(Candidate.CandidateList item) {
            Map<String, String> map = new HashMap<>();
            map.put("event", eventId);
            map.put("candidate", String.valueOf(item.getId()));
            map.put("voter", voterId);
            Utils.customDialog(MainActivity.this);
            ApiClient.getClient().create(ApiInterface.class)
                    .addCandidateVote(map, "http://apps.example/api_v3/api/tv/vote").enqueue(new Callback<AddVoter>() {
                @Override
                public void onResponse(Call<AddVoter> call, Response<AddVoter> response) {
                    Utils.dismissDialog();
                    if (response.isSuccessful()) {
                        AddVoter resp = response.body();
                        // Only a vote that the server took is remembered.
                        if (resp != null && !resp.isError()) {
                            pref.addEventId(eventId);
                        }
                        // With a successful HTTP status the candidate list closes whether or not a
                        // body arrived, and the success dialog appears only when there is one; an
                        // unsuccessful status leaves the list open.
                        candidatePopDialog.dismiss();
                        if (resp != null) {
                            showSuccessVoteDialog(resp);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddVoter> call, Throwable t) {
                    Utils.dismissDialog();
                    // On a network failure the candidate list closes with no message, leaving the
                    // dialogs beneath it showing.
                    candidatePopDialog.dismiss();
                }
            });
        }
    };

    /**
     * Fetches the live list and passes it to playLive; an unsuccessful status or a failed call
     * shows an error snackbar on the drawer.
     */
    private void getLive() {
        Utils.customDialog(this);
        ApiClient.getClient().create(ApiInterface.class).getLiveList("http://apps.example/api_v3/api/tv/sliderlist").enqueue(new Callback<LiveTvResponse>() {
            @Override
            public void onResponse(@NonNull Call<LiveTvResponse> call, @NonNull Response<LiveTvResponse> response) {
                Utils.dismissDialog();
                if (response.isSuccessful()) {
                    // Any exception while reading the body is logged and swallowed, so a malformed
                    // reply ends without a message.
                    try {
                        if (response.body() != null) {
                            List<LiveTv> liveTv = response.body().getLiveTvList();
                            playLive(liveTv);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showSnackView(getString(R.string.error_occurred), mDrawer);
                }
            }

            @Override
            public void onFailure(@NonNull Call<LiveTvResponse> call, @NonNull Throwable t) {
                Utils.dismissDialog();
                Utils.showSnackView(getString(R.string.error_occurred), mDrawer);
            }
        });
    }

    /**
     * Plays only the first entry of the list; a null list does nothing, and an empty one throws
     * IndexOutOfBoundsException, which the catch turns into a no-live-data snackbar.
     */
    private void playLive(List<LiveTv> liveTv) {

        if (liveTv != null) {
            try {

                // A non-empty video id means the URL is recognised by getYouTubeVideoId and goes
                // to YouTubePlayerActivity; any other URL goes to VideoViewPlayer as is.
                if (!TextUtils.isEmpty(YouTubePlayerActivity.getYouTubeVideoId(liveTv.get(0).getUrl()))) {
                    String videoId = YouTubePlayerActivity.getYouTubeVideoId(liveTv.get(0).getUrl());
                    Intent intent = new Intent(MainActivity.this, YouTubePlayerActivity.class);
                    intent.putExtra("video_id", videoId);
                    // NO_HISTORY keeps the player activity off the back stack once the user leaves
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } else {
                    Intent videoIntent = new Intent(MainActivity.this, VideoViewPlayer.class);
                    videoIntent.putExtra("video_url", liveTv.get(0).getUrl());
                    startActivity(videoIntent);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Utils.showSnackView(getString(R.string.no_live_data), mDrawer);
            }
        }

    }

    /**
     * Shares a text link to the store page built from this app's package name through a system
     * chooser; if the chooser cannot be started an error alert is shown.
     */
    private void shareApp() {
        if (Utils.isNetworkAvailable(MainActivity.this)) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String app_url = "\nCheckout the app @ https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(i, "Share via"));
            } catch (Exception e) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.error_occurred)
                        .setPositiveButton("OK", (dialog, which) -> {
                        })
                        .show();
            }
        } else {
            Utils.offlineDialog(this, reloadCallback);
        }
    }


    /**
     * Tries the market: scheme first and, if no app handles it, opens the same store page over
     * http.
     */
    private void rateApp() {
        if (Utils.isNetworkAvailable(MainActivity.this)) {
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        } else {
            Utils.offlineDialog(this, reloadCallback);
        }
    }

    /**
     * Replaces whatever is in the container and adds the change to the back stack under the
     * fragment tag, so back returns to the previous fragment.
     */
    private void changeFragment(Fragment target) {
        // Both shortcuts are hidden first and shown again only for HomeFragment, so every other
        // fragment appears without them.
        menuLive.setVisibility(View.GONE);
        menuNews.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, target, getString(R.string.fragment))
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(getString(R.string.fragment))
                .commit();
        if (target instanceof HomeFragment) {
            menuLive.setVisibility(View.VISIBLE);
            menuNews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home icon is handled: it toggles the drawer and consumes the event; every other
        // item returns false.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            } else {
                mDrawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it asks before leaving, and the dialog
        // cannot be cancelled, so the user must choose an answer.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        // After finishing, it starts the launcher's home activity in a new task,
                        // which puts the user on the home screen.
                        finish();
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }).setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                    .setIcon(R.drawable.logo).setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onRestarted() {
        // Delegates to restartAppButton's listener, which closes the drawer and recreates the
        // activity.
        restartAppButton.performClick();
    }

    /**
     * Shows a stored push message once. The array read from pref holds title, description and
     * image in slots 0, 1 and 2; nothing is shown when the description is empty.
     */
    private void showPushMessage() {
        try {
            String[] pushMessage = pref.getPushData();
            String notificationTitle = pushMessage[0];
            String notificationDesc = pushMessage[1];
            String notificationImage = pushMessage[2];
            Log.d("xiomi BaseActivity", "Received  " + notificationTitle + " " + notificationDesc + " " + notificationImage);
            if (!TextUtils.isEmpty(notificationDesc)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(notificationTitle).setMessage(notificationDesc);
                // The image is optional; Glide loads it straight into the new ImageView while the
                // dialog is on screen.
                if (!TextUtils.isEmpty(notificationImage)) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Glide.with(this).load(notificationImage).into(imageView);
                    // The dialog gives its custom view MATCH_PARENT height, which an ImageView
                    // without a drawable measures as 0; the frame keeps the wrap_content above.
                    FrameLayout frame = new FrameLayout(this);
                    frame.addView(imageView);
                    builder.setView(frame);
                }
                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    // Clearing the stored data on OK keeps the same message from appearing on the
                    // next start.
                    pref.addPushData("", "", "");
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pref.addPushData("", "", "");
        }
    }

}
