/*
 * Builds and runs the full-screen alarm screen: it reads the alarm's id, title, description, shift
 * name and type from the launching intent, constructs the whole view tree in code, and keeps the
 * window over the lock screen with the system bars hidden. buildContentView creates every view and
 * starts the looping animators, recording each in animators, while animateEntrance puts views into
 * a hidden start pose and queues them with delays in pendingEntrances. onCreate and onNewIntent
 * follow the same order: read extras, build, set content, hide bars, schedule a 10-second task,
 * then post the queued entrances on the root view. onNewIntent and onDestroy tear down the
 * animators and handler posts, and dismissed makes dismiss act once until a rebuild resets it.
 */
package ir.zalbenix.app.alarm;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.DeferredTask;
import app.alarm.ui.AlarmTimedTask;

import app.alarm.ui.ActivityTask;
import app.alarm.ui.ActivityTransition;
import app.alarm.ui.ArcProgressView;
import app.alarm.ui.ChevronView;
import app.alarm.ui.ClickHandler;
import app.alarm.ui.FullscreenListener;
import app.alarm.ui.PressScaleListener;
import app.alarm.ui.SwipeDismissLayout;
import app.sequences.CallbackFunction;
import app.work.impl.StreamUtils;

import veldavex.ProgressUpdateListener;

import kotlin.jvm.functions.Function0;

import receiver.ActionReceiver;

import overlay.OverlayState;



import kotlin.Lazy;
import kotlin.LazyKt;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

public final class AlarmActivity extends Activity
{
    /**
     * Stays -1 when the intent has no alarm_id extra; onNewIntent lets -1 match nothing, so an
     * intent without an id always forces a full rebuild.
     */
    public int alarmId = -1;
    public String title = "";
    public String description = "";
    public String shiftName = "";
    /**
     * Defaults to "day" when the extra is absent; buildContentView shows the shift card only when
     * this equals "shift".
     */
    public String alarmType = "";

    public SwipeDismissLayout rootView;
    public TextView clockView;
    public LinearLayout contentLayout;
    public LinearLayout footerLayout;
    public FrameLayout dotsLayout;

    /**
     * Bound to the main looper so posted work runs on the UI thread;
     * removeCallbacksAndMessages(null) in onNewIntent, onDestroy and dismiss clears every pending
     * post, including the 10-second task.
     */
    public static final int Companion = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds every looping animator started while building the view; each repeats forever, so
     * onNewIntent and onDestroy must cancel them or they keep running against discarded views.
     */
    public final ArrayList<Animator> animators = new ArrayList<>();
    /**
     * View/delay pairs queued by animateEntrance during a build and handed to DeferredTask afterwards; it
     * must be cleared before a rebuild so entries for discarded views are not passed on again.
     */
    public final ArrayList<Pair> pendingEntrances = new ArrayList<>();

    /**
     * Set by dismiss and onDestroy so dismiss acts only once; onNewIntent also reads it, so once
     * it is set even a same-id intent rebuilds the screen.
     */
    public boolean dismissed;

    public final Lazy stopAction = LazyKt.lazy(new ActivityTask(this, 2));

    public final Lazy snoozeAction = LazyKt.lazy(new ActivityTask(this, 3));

    /**
     * Registered for the stop broadcast in onCreate and unregistered in onDestroy.
     */
    public final ActionReceiver stopReceiver = new ActionReceiver(this, 1);

    /**
     * Order matters here: readIntentExtras must run before buildContentView because the build
     * reads title, description, shiftName and alarmType, and the entrance snapshot must be taken
     * after the build because the build is what fills pendingEntrances.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        Log.d("AlarmDebug", "[AlarmActivity] onCreate() called");
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Dereferences the intent so a null intent fails with a NullPointerException before any
        // field is touched.
        intent.getClass();
        this.readIntentExtras(intent);
        Log.d("AlarmDebug", (new StringBuilder()).append("[AlarmActivity] alarmId=").append(alarmId).append(" title=").append(title).append(" shiftName=").append(shiftName).append(" type=").append(alarmType).toString());
        // Applied before setContentView so the lock-screen window settings are already in place
        // when content is first shown.
        this.showOverLockScreen();
        Log.d("AlarmDebug", "[AlarmActivity] showOverLockScreen() completed");
        SwipeDismissLayout contentView = buildContentView();
        this.setContentView(contentView);
        Log.d("AlarmDebug", "[AlarmActivity] setContentView() completed");
        this.hideSystemBars();
        // AlarmTimedTask is scheduled 10,000 ms after creation; any removeCallbacksAndMessages(null) call
        // removes it, and every rebuild in onNewIntent posts it again.
        this.handler.postDelayed(new AlarmTimedTask(this, 4), 10_000L);
        List snapshot = CollectionsKt.toList(this.pendingEntrances);
        SwipeDismissLayout view = this.rootView;
        // Posting on the root view runs DeferredTask with the snapshot on the UI thread; if the view is
        // not yet attached, the work waits until it is.
        if (view != null)
            view.post(new DeferredTask(snapshot, 6));

        IntentFilter filter = new IntentFilter("ir.zalbenix.app.ACTION_ALARM_STOPPED");

        // API 33 added the registerReceiver overload that takes a flags argument; older releases
        // only have the two-argument form.
        if (Build.VERSION.SDK_INT >= 33)
            this.registerReceiver(this.stopReceiver, filter, 4);
        else
            this.registerReceiver(this.stopReceiver, filter);

        Log.d("AlarmDebug", "[AlarmActivity] onCreate() fully completed");
    }

    /**
     * A same-alarm intent while the screen is live only refreshes the fields: the early return
     * skips the rebuild, so the visible views keep their old text. Any other case (different id,
     * id -1, or a screen already dismissed or finishing) tears down and rebuilds. Example: current
     * alarmId 5 and incoming 5, not dismissed, rereads the extras and returns; incoming 7 does a
     * full rebuild.
     */
    @Override
    public final void onNewIntent(final Intent intent)
    {
        intent.getClass();
        super.onNewIntent(intent);
        int incomingId = intent.getIntExtra("alarm_id", -1);
        if (!this.dismissed && !this.isFinishing())
            if (incomingId != -1 && incomingId == this.alarmId)
            {
                this.readIntentExtras(intent);
                return;
            }

        this.readIntentExtras(intent);
        // Drops the pending 10-second task and any other queued posts before a new one is
        // scheduled, so the old one cannot fire against the new screen.
        this.handler.removeCallbacksAndMessages(null);
        ArrayList<Animator> animatorsSnapshot = this.animators;
        // Each cancel is wrapped on its own so one failing animator does not stop the others from
        // being cancelled.
        for (Animator animator : animatorsSnapshot)
        {
            try
            {
                animator.cancel();
            }
            catch (Exception ignored) {}
        }
        this.animators.clear();
        // Cleared before buildContentView so the list afterwards holds only the views about to be
        // created.
        this.pendingEntrances.clear();
        // Reset so the rebuilt screen can be dismissed again.
        this.dismissed = false;
        SwipeDismissLayout contentView = this.buildContentView();
        this.setContentView(contentView);
        this.hideSystemBars();
        this.handler.postDelayed(new AlarmTimedTask(this, 4), 10_000L);
        List snapshot = CollectionsKt.toList(this.pendingEntrances);
        SwipeDismissLayout view = this.rootView;
        if (view != null)
            view.post(new DeferredTask(snapshot, 6));
    }

    /**
     * Each missing string extra becomes an empty string, which makes buildContentView skip the
     * title, shift card and note card; a missing type becomes "day" and a missing id -1.
     */
    public final void readIntentExtras(final Intent intent)
    {
        this.alarmId = intent.getIntExtra("alarm_id", -1);
        String extra = intent.getStringExtra("title");
        this.title = (extra != null) ? extra : "";
        extra = intent.getStringExtra("description");
        this.description = (extra != null) ? extra : "";
        extra = intent.getStringExtra("shift_name");
        this.shiftName = (extra != null) ? extra : "";
        extra = intent.getStringExtra("type");
        this.alarmType = (extra != null) ? extra : "day";
    }

    /**
     * Layers the root's children in add order: background glow, bottom footer, the full-size
     * content column, a top status-bar spacer and, when present, a bottom navigation-bar spacer.
     * As side effects it sets rootView, footerLayout, dotsLayout, contentLayout and clockView,
     * appends looping animators to animators and queues entrance pairs in pendingEntrances. Text
     * comes from the fields set by readIntentExtras; snooze minutes are read from shared
     * preferences during the build.
     */
    public final SwipeDismissLayout buildContentView()
    {
        float density = this.getResources().getDisplayMetrics().density;

        CallbackFunction swipeCallback = new CallbackFunction(this, 1);

        ActivityTransition transition = new ActivityTransition(this, 0);

        SwipeDismissLayout root = new SwipeDismissLayout(this, swipeCallback, transition);
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        root.setClipChildren(false);

        // Five-stop vertical gradient, symmetric about its middle stop, so the lightest band sits
        // at mid-screen and both edges are darkest.
        int[] backgroundColors =
                new int[]{
                        Color.parseColor("#05050F"), Color.parseColor("#0B0B2E"), Color.parseColor("#151558"),
                        Color.parseColor("#0B0B2E"), Color.parseColor("#05050F")};

        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backgroundColors));

        this.rootView = root;

        // Soft glow behind the bell
        View glow = new View(this);
        GradientDrawable glowBg = new GradientDrawable();
        glowBg.setShape(GradientDrawable.OVAL);
        glowBg.setColor(Color.parseColor("#22836FFF"));
        glow.setBackground(glowBg);
        // A 360 dp oval placed 140 dp from the top; added first, it draws beneath every later
        // child.
        FrameLayout.LayoutParams glowParams = new FrameLayout.LayoutParams(this.toPx(360), this.toPx(360));
        glowParams.gravity = 1;
        glowParams.topMargin = this.toPx(140);
        glow.setLayoutParams(glowParams);
        // Starts invisible; once running, its animator cycles alpha 0.25 → 0.6 → 0.25 every 3400
        // ms after a 500 ms start delay.
        glow.setAlpha(0.0F);
        root.addView(glow);

        ObjectAnimator glowAnim = ObjectAnimator.ofFloat(glow, "alpha", 0.25F, 0.6F, 0.25F);
        glowAnim.setDuration(3400L);
        glowAnim.setStartDelay(500L);
        glowAnim.setRepeatCount(-1);
        glowAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        glowAnim.start();
        this.animators.add(glowAnim);

        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(1);
        footer.setGravity(1);
        footer.setClipChildren(false);
        footer.setClipToPadding(false);
        this.footerLayout = footer;

        // toPx truncates, so sizes lose fractions: at density 2.625, toPx(7) is 18.375 truncated
        // to 18 px.
        int chevronW = this.toPx(74);
        int chevronH = this.toPx(34);
        int lineWidth = this.toPx(7);

        FrameLayout chevrons = new FrameLayout(this);
        // The 66 dp height fits the stack exactly: the top chevron sits 32 dp up and is 34 dp
        // tall, and 32 + 34 = 66.
        LinearLayout.LayoutParams chevronsParams = new LinearLayout.LayoutParams(chevronW, this.toPx(66));
        chevronsParams.gravity = 1;
        chevrons.setLayoutParams(chevronsParams);
        chevrons.setClipChildren(false);
        chevrons.setClipToPadding(false);
        this.dotsLayout = chevrons;

        // Indexed by chevron position, so opacity rises with height: index 0 (bottom) is faintest
        // and index 2 (top, 32 dp up) is fully opaque.
        int[] colors = new int[]{
                Color.parseColor("#33FFFFFF"),
                Color.parseColor("#88FFFFFF"),
                Color.parseColor("#FFFFFFFF")
        };

        ArrayList<ChevronView> views = new ArrayList<>();

        for (int i = 0; i < 3; ++i)
        {
            ChevronView chevron = new ChevronView(this, chevronW, chevronH, lineWidth, colors[i]);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(chevronW, chevronH);
            lp.gravity = 81;
            // Stacks the chevrons at 0, 16 and 32 dp from the bottom for i = 0, 1 and 2.
            lp.bottomMargin = this.toPx(i * 16);
            chevrons.addView(chevron, lp);
            views.add(chevron);
        }

        footer.addView(chevrons);

        int idx = 0;

        for (ChevronView chevron : views)
        {
            int position = idx++;

            if (position < 0)
                CollectionsKt.throwIndexOverflow();

            // Starts hidden; each animator then moves its chevron from 6 dp below rest to 30 dp
            // above while alpha rises to 1 at 18% of the cycle, eases to 0.75 at 55% and fades to
            // 0 at the end.
            chevron.setAlpha(0.0F);

            PropertyValuesHolder translation = PropertyValuesHolder.ofKeyframe(
                    "translationY",
                    Keyframe.ofFloat(0.0F, (float) toPx(6)),
                    Keyframe.ofFloat(1.0F, -(float) toPx(30))
            );

            PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe(
                    "alpha",
                    Keyframe.ofFloat(0.0F, 0.0F),
                    Keyframe.ofFloat(0.18F, 1.0F),
                    Keyframe.ofFloat(0.55F, 0.75F),
                    Keyframe.ofFloat(1.0F, 0.0F)
            );

            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(chevron, translation, alpha);

            anim.setDuration(1_400L);

            // Staggers the three chevrons by 220 ms: start delays of 0, 220 and 440 ms on a 1400
            // ms loop, so the bottom chevron leads and the top one trails.
            anim.setStartDelay((long) position * 220L);

            anim.setRepeatCount(-1);

            anim.setInterpolator(new AccelerateDecelerateInterpolator());

            anim.start();

            this.animators.add(anim);
        }

        TextView hint = new TextView(this);
        hint.setText("\u0628\u0631\u0627\u06cc \u062a\u0648\u0642\u0641 \u0622\u0644\u0627\u0631\u0645 \u0635\u0641\u062d\u0647 \u0631\u0627 \u0628\u0647 \u0628\u0627\u0644\u0627 \u0628\u06a9\u0634\u06cc\u062f");
        hint.setTextSize(1, 12.0F);
        hint.setTextColor(Color.parseColor("#999999"));
        hint.setGravity(17);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-2, -2);
        hintParams.topMargin = this.toPx(4);
        hint.setLayoutParams(hintParams);
        footer.addView(hint);

        // Keeps the footer at the bottom, lifted by 26 dp plus the navigation bar height so the
        // hint and chevrons stay above the bar; getIdentifier returns 0 when the dimension does
        // not exist, leaving the lift at 26 dp.
        FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(-2, -2);
        footerParams.gravity = 81;

        int navBarId = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navBarHeight = 0;

        if (navBarId > 0)
            navBarHeight = this.getResources().getDimensionPixelSize(navBarId);

        // Example: at density 3 with a 126 px navigation bar dimension, the margin is 78 + 126 =
        // 204 px.
        footerParams.bottomMargin = this.toPx(26) + navBarHeight;
        footer.setLayoutParams(footerParams);
        root.addView(footer);
        // Queued with 480 ms, the largest delay in this build; the other entrances use 0, 60, 110,
        // 170, 240, 300, 350 and 420 ms.
        this.animateEntrance(footer, 480L, false);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(1);
        content.setGravity(1);
        content.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.contentLayout = content;

        View topSpacer = new View(this);
        // The weights split the height left after the wrap-content button row: the spacer gets
        // 0.22 / 1.22, about 18%, and the center column the rest, so the brand and title sit below
        // the top edge.
        topSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.22F));
        content.addView(topSpacer);

        LinearLayout center = new LinearLayout(this);
        center.setOrientation(1);
        center.setGravity(1);
        center.setPadding(this.toPx(32), 0, this.toPx(32), 0);
        center.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));

        LinearLayout brandBox = new LinearLayout(this);
        brandBox.setOrientation(1);
        brandBox.setGravity(1);
        TextView brand = new TextView(this);
        brand.setText("\u0646\u0648\u0627 \u0634\u06cc\u0641\u062a");
        brand.setTextSize(1, 13.0F);
        brand.setTextColor(Color.parseColor("#999999"));
        brand.setGravity(17);
        brand.setLetterSpacing(0.05F);
        brandBox.addView(brand);
        center.addView(brandBox);
        this.animateEntrance(brandBox, 0L, false);

        // The title view exists only for a non-empty title; without it, the date row follows the
        // brand directly.
        if (this.title.length() > 0)
        {
            TextView titleView = new TextView(this);
            titleView.setText(this.title);
            titleView.setTextSize(1, 23.0F);
            titleView.setTextColor(-1);
            titleView.setGravity(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
            titleParams.topMargin = this.toPx(10);
            titleView.setLayoutParams(titleParams);
            center.addView(titleView);
            this.animateEntrance(titleView, 60L, false);
        }

        LinearLayout dateRow = new LinearLayout(this);
        dateRow.setOrientation(0);
        dateRow.setGravity(16);
        LinearLayout.LayoutParams dateRowParams = new LinearLayout.LayoutParams(-2, -2);
        dateRowParams.topMargin = this.toPx(4);
        dateRow.setLayoutParams(dateRowParams);

        TextView dateView = new TextView(this);

        String persianDate = "";

        // Gregorian to Jalali (Persian calendar) conversion
        try
        {
            Calendar now = Calendar.getInstance();

            int gy = now.get(Calendar.YEAR);

            // Calendar months are zero-based, so 1 is added to get 1..12, which then indexes gdm
            // with gm - 1.
            int gm = now.get(Calendar.MONTH) + 1;

            int gd = now.get(Calendar.DAY_OF_MONTH);

            // Cumulative day counts before each month of a non-leap year; gdm[gm - 1] gives the
            // days before the current month, for example 59 for the third month.
            int[] gdm = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

            // Leap days are counted up to gy2, which moves to the next year from the third month
            // on, so this year's leap day is counted once it has passed.
            int gy2 = gm > 2 ? gy + 1 : gy;

            int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];

            // 12053 is 33 × 365 + 8, the day count of a 33-year cycle with eight leap years; each
            // whole cycle adds 33 years.
            gy = -1595 + 33 * (days / 12053);

            days %= 12053;

            // 1461 is 4 × 365 + 1, one four-year block; each whole block adds four years, and the
            // remainder is reduced below.
            gy += 4 * (days / 1461);

            days %= 1461;

            // Days past the first 366 of a block belong to later 365-day years: (days - 1) / 365
            // adds those years and (days - 1) % 365 leaves the zero-based day of the year.
            if (days > 365)
            {

                gy += (days - 1) / 365;

                days = (days - 1) % 365;
            }

            int jm, jd;

            // The first six months have 31 days (6 × 31 = 186) and the rest 30. Example: days 0
            // gives month 1 day 1, 185 gives month 6 day 31, 186 gives month 7 day 1, and 365
            // gives month 12 day 30.
            if (days < 186)
            {

                jm = 1 + days / 31;

                jd = 1 + days % 31;

            }
            else
            {

                jm = 7 + (days - 186) / 30;

                jd = 1 + (days - 186) % 30;
            }

            // Index 0 is an empty placeholder so jm, which runs 1..12, can index the array
            // directly.
            String[] monthNames =
                    new String[]
                            {
                                    "", "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646",
                                    "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a", "\u062e\u0631\u062f\u0627\u062f",
                                    "\u062a\u06cc\u0631", "\u0645\u0631\u062f\u0627\u062f",
                                    "\u0634\u0647\u0631\u06cc\u0648\u0631", "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646",
                                    "\u0622\u0630\u0631", "\u062f\u06cc", "\u0628\u0647\u0645\u0646",
                                    "\u0627\u0633\u0641\u0646\u062f"
                            };

            // Laid out as day, space, month name, space, year.
            persianDate = (jd + " " + monthNames[jm]) + " " + gy;

        }
        catch (Exception ignored) {}

        dateView.setText(persianDate);

        dateView.setTextSize(1, 15.0F);

        dateView.setTextColor(Color.parseColor("#E4E4F2"));

        dateView.setGravity(17);

        dateView.setLetterSpacing(0.02F);

        dateRow.addView(dateView);

        center.addView(dateRow);

        this.animateEntrance(dateRow, 110L, false);

        FrameLayout bellHolder = new FrameLayout(this);
        LinearLayout.LayoutParams bellHolderParams = new LinearLayout.LayoutParams(this.toPx(160), this.toPx(160));
        bellHolderParams.topMargin = this.toPx(18);
        bellHolderParams.gravity = 1;
        bellHolder.setLayoutParams(bellHolderParams);

        int outerRingSize = this.toPx(145);
        Color.parseColor("#35FFFFFF");
        // Two ArcProgressView rings, 145 and 120 dp, centered in the 160 dp holder behind the bell
        // disc.
        ArcProgressView outerRing = new ArcProgressView(this, outerRingSize, this.toPx(2));
        FrameLayout.LayoutParams outerRingParams = new FrameLayout.LayoutParams(this.toPx(145), this.toPx(145));
        outerRingParams.gravity = 17;
        bellHolder.addView(outerRing, outerRingParams);

        int middleRingSize = this.toPx(120);
        Color.parseColor("#22FFFFFF");
        ArcProgressView middleRing = new ArcProgressView(this, middleRingSize, this.toPx(2));
        FrameLayout.LayoutParams middleRingParams = new FrameLayout.LayoutParams(this.toPx(120), this.toPx(120));
        middleRingParams.gravity = 17;
        bellHolder.addView(middleRing, middleRingParams);

        View bellBackground = new View(this);
        GradientDrawable pulseBg = new GradientDrawable();
        pulseBg.setShape(GradientDrawable.OVAL);
        pulseBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        pulseBg.setColors(new int[]{
                Color.parseColor("#7566D9"),
                Color.parseColor("#4A3FA0")
        });
        pulseBg.setGradientRadius(toPx(45));
        pulseBg.setStroke(toPx(2), Color.parseColor("#8B7FF2"));
        bellBackground.setBackground(pulseBg);
        // An 84 dp disc at 10 dp elevation; the bell glyph gets 11 dp so it draws above the disc.
        int bellSize = this.toPx(84);
        FrameLayout.LayoutParams bellBgParams = new FrameLayout.LayoutParams(bellSize, bellSize);
        bellBgParams.gravity = 17;
        bellBackground.setLayoutParams(bellBgParams);
        bellBackground.setElevation(this.toPx(10));
        bellHolder.addView(bellBackground);

        TextView bell = new TextView(this);
        bell.setText("\ud83d\udd14");
        bell.setTextSize(1, 34.0F);
        bell.setGravity(17);
        bell.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        bell.setElevation(this.toPx(11));
        bellHolder.addView(bell);

        center.addView(bellHolder);

        // Only the bell holder uses the scaled start pose of 0.8, so it grows in as well as
        // rising.
        this.animateEntrance(bellHolder, 170L, true);

        // The swing fills the first 40% of each 2600 ms cycle, 1040 ms of shrinking back-and-forth
        // rotation, then holds at 0 for the remaining 1560 ms before repeating.
        ObjectAnimator ringAnim = ObjectAnimator.ofPropertyValuesHolder(bell,
                PropertyValuesHolder.ofKeyframe(
                        "rotation",
                        Keyframe.ofFloat(0.0F, 0.0F),
                        Keyframe.ofFloat(0.05F, -16.0F),
                        Keyframe.ofFloat(0.12F, 13.0F),
                        Keyframe.ofFloat(0.19F, -9.0F),
                        Keyframe.ofFloat(0.26F, 6.0F),
                        Keyframe.ofFloat(0.33F, -3.0F),
                        Keyframe.ofFloat(0.4F, 0.0F),
                        Keyframe.ofFloat(1.0F, 0.0F)
                ));

        ringAnim.setDuration(2_600L);

        ringAnim.setRepeatCount(-1);

        ringAnim.setStartDelay(700L);

        ringAnim.start();

        this.animators.add(ringAnim);

        // A 2200 ms loop of values 0.94 → 1.04 → 0.94 whose updates go to ProgressUpdateListener
        // for bellHolder.
        ValueAnimator pulseAnim = ValueAnimator.ofFloat(0.94F, 1.04F, 0.94F);

        pulseAnim.setDuration(2_200L);

        pulseAnim.setRepeatCount(-1);

        pulseAnim.setInterpolator(
                new AccelerateDecelerateInterpolator());

        pulseAnim.addUpdateListener(new ProgressUpdateListener(bellHolder));

        pulseAnim.start();

        this.animators.add(pulseAnim);

        TextView clock = new TextView(this);

        // Formatted once from the current time in the default locale; nothing in this method
        // updates it afterwards.
        clock.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));

        clock.setTextSize(1, 68.0F);

        clock.setTextColor(-1);

        clock.setGravity(17);

        Typeface bold = Typeface.DEFAULT_BOLD;

        clock.setTypeface(bold);

        clock.setLetterSpacing(0.03F);

        clock.setShadowLayer(this.toPx(18), 0.0F, 0.0F, Color.parseColor("#5B7BFFEE"));

        LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(-2, -2);

        clockParams.topMargin = this.toPx(8);

        clock.setLayoutParams(clockParams);

        this.clockView = clock;

        center.addView(clock);

        this.animateEntrance(clock, 240L, false);

        // Shown only for alarms of type "shift" with a non-empty shiftName.
        if (Intrinsics.areEqual(this.alarmType, "shift") && this.shiftName.length() > 0)
        {
            LinearLayout shiftCard = new LinearLayout(this);

            shiftCard.setOrientation(1);

            shiftCard.setGravity(8388613);

            shiftCard.setPadding(this.toPx(16), this.toPx(10), this.toPx(16), this.toPx(10));

            GradientDrawable shiftCardBg = new GradientDrawable();

            shiftCardBg.setColor(Color.parseColor("#22FFFFFF"));

            shiftCardBg.setCornerRadius(density * 16.0F);

            shiftCardBg.setStroke(this.toPx(1), Color.parseColor("#1FFFFFFF"));

            shiftCard.setBackground(shiftCardBg);

            LinearLayout.LayoutParams shiftCardParams = new LinearLayout.LayoutParams(-2, -2);

            shiftCardParams.topMargin = this.toPx(14);

            shiftCardParams.gravity = 1;

            shiftCard.setLayoutParams(shiftCardParams);

            LinearLayout shiftRow = new LinearLayout(this);

            shiftRow.setOrientation(0);

            shiftRow.setGravity(8388629);

            TextView badge = new TextView(this);

            String name = this.shiftName;

            name.getClass();

            if (name.length() == 0)
                throw new NoSuchElementException("Char sequence is empty.");

            // The badge shows the first character of shiftName.
            badge.setText(String.valueOf(name.charAt(0)));

            badge.setTextSize(1, 13.0F);

            badge.setTextColor(-1);

            badge.setTypeface(bold);

            badge.setGravity(17);

            int badgeSize = this.toPx(26);

            badge.setLayoutParams(new LinearLayout.LayoutParams(badgeSize, badgeSize));

            GradientDrawable badgeBg = new GradientDrawable();

            badgeBg.setShape(0);

            // The color chain tests fixed substrings in a set order and takes the first hit, so a
            // name holding more than one key gets the earlier key's color; no match gives the
            // fallback color.
            String currentShift = this.shiftName;

            // Badge color depends on the shift (morning, evening, night, other)
            badgeBg.setColor(StringsKt.contains(currentShift, "\u0635\u0628\u062d", false) ? Color.parseColor("#4A90D9")
                    : StringsKt.contains(currentShift, "\u0639\u0635\u0631", false) ? Color.parseColor("#E67E22")
                    : StringsKt.contains(currentShift, "\u0634\u0628", false) ? Color.parseColor("#8E44AD")
                    : StringsKt.contains(currentShift, "\u062f\u0631", false) ? Color.parseColor("#27AE60")
                    : Color.parseColor("#5B4FB7"));

            badgeBg.setCornerRadius(density * 6.0F);

            badge.setBackground(badgeBg);

            shiftRow.addView(badge);

            TextView shiftLabel = new TextView(this);

            shiftLabel.setText("  " + this.shiftName);

            shiftLabel.setTextSize(1, 14.0F);

            shiftLabel.setTextColor(Color.parseColor("#E8E8E8"));

            shiftLabel.setGravity(16);

            shiftLabel.setTypeface(bold);

            shiftRow.addView(shiftLabel);

            shiftCard.addView(shiftRow);

            String hours;

            // Uses the same four substring keys in the same order as the badge color, so the hours
            // and badge always follow the same key; the four ranges are consecutive six-hour
            // blocks covering the whole day, and an unmatched name gets no hours row.
            if (StringsKt.contains(this.shiftName, "\u0635\u0628\u062d", false))
                hours = "07:00 - 13:00";
            else if (StringsKt.contains(this.shiftName, "\u0639\u0635\u0631", false))
                hours = "13:00 - 19:00";
            else if (StringsKt.contains(this.shiftName, "\u0634\u0628", false))
                hours = "19:00 - 01:00";
            else if (StringsKt.contains(this.shiftName, "\u062f\u0631", false))
                hours = "01:00 - 07:00";
            else
                hours = "";

            if (hours.length() > 0)
            {
                TextView hoursView = new TextView(this);

                hoursView.setText(hours);

                hoursView.setTextSize(1, 12.0F);

                hoursView.setTextColor(Color.parseColor("#999999"));

                hoursView.setGravity(8388613);

                LinearLayout.LayoutParams hoursParams = new LinearLayout.LayoutParams(-2, -2);

                hoursParams.topMargin = this.toPx(2);

                hoursParams.setMarginEnd(this.toPx(30));

                hoursView.setLayoutParams(hoursParams);

                shiftCard.addView(hoursView);
            }

            center.addView(shiftCard);
            this.animateEntrance(shiftCard, 300L, false);
        }

        // The note card appears only for a non-empty description; its header label is fixed text
        // and the body is the description itself.
        if (this.description.length() > 0)
        {
            LinearLayout noteCard = new LinearLayout(this);

            noteCard.setOrientation(1);

            noteCard.setGravity(8388613);

            noteCard.setPadding(this.toPx(16), this.toPx(12), this.toPx(16), this.toPx(12));

            GradientDrawable noteCardBg = new GradientDrawable();

            noteCardBg.setColor(Color.parseColor("#1EFFFFFF"));

            noteCardBg.setCornerRadius(density * 16.0F);

            noteCardBg.setStroke(this.toPx(1), Color.parseColor("#1AFFFFFF"));

            noteCard.setBackground(noteCardBg);

            LinearLayout.LayoutParams noteCardParams = new LinearLayout.LayoutParams(-1, -2);

            noteCardParams.topMargin = this.toPx(10);

            noteCard.setLayoutParams(noteCardParams);

            LinearLayout noteRow = new LinearLayout(this);

            noteRow.setOrientation(0);

            noteRow.setGravity(8388629);

            TextView noteIcon = new TextView(this);

            noteIcon.setText("\ud83d\udcc5");

            noteIcon.setTextSize(1, 13.0F);

            noteIcon.setGravity(17);

            noteRow.addView(noteIcon);

            TextView noteLabel = new TextView(this);

            noteLabel.setText("  \u06cc\u0627\u062f\u062f\u0627\u0634\u062a:");

            noteLabel.setTextSize(1, 13.0F);

            noteLabel.setTextColor(Color.parseColor("#E0E0E0"));

            noteLabel.setGravity(16);

            noteLabel.setTypeface(bold);

            noteRow.addView(noteLabel);

            noteCard.addView(noteRow);

            TextView noteText = new TextView(this);

            noteText.setText(this.description);

            noteText.setTextSize(1, 13.0F);

            noteText.setTextColor(Color.parseColor("#BBBBBB"));

            noteText.setGravity(8388613);

            // setLineHeight exists from API 28; older releases get a comparable effect from 6 dp
            // of extra line spacing.
            if (Build.VERSION.SDK_INT >= 28)
                noteText.setLineHeight(this.toPx(22));
            else
                noteText.setLineSpacing((float) this.toPx(6), 1.0F);

            LinearLayout.LayoutParams noteTextParams = new LinearLayout.LayoutParams(-1, -2);

            noteTextParams.topMargin = this.toPx(4);

            noteText.setLayoutParams(noteTextParams);

            noteCard.addView(noteText);

            center.addView(noteCard);

            this.animateEntrance(noteCard, 350L, false);
        }

        content.addView(center);

        // Read on every build with a default of 10, so a changed preference shows on the next
        // rebuild; in this method it only feeds the label under the snooze button.
        int snoozeMinutes = this.getSharedPreferences("alarm_settings", 0).getInt("snooze_duration", 10);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(0);
        buttons.setGravity(17);
        // The 56 dp bottom padding leaves room above the footer, which lies beneath the content
        // column at the bottom of the screen.
        buttons.setPadding(this.toPx(20), this.toPx(4), this.toPx(20), this.toPx(56));

        int stopSize = this.toPx(76);
        GradientDrawable stopBg = new GradientDrawable();
        stopBg.setShape(1);
        stopBg.setColors(new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#ECEBFF")});
        stopBg.setGradientType(1);
        stopBg.setGradientRadius(this.toPx(40));
        int stopRipple = Color.parseColor("#665B4FB7");

        View stopIcon = new View(this);
        int stopIconSize = this.toPx(22);
        FrameLayout.LayoutParams stopIconParams = new FrameLayout.LayoutParams(stopIconSize, stopIconSize);
        stopIconParams.gravity = 17;
        stopIcon.setLayoutParams(stopIconParams);
        GradientDrawable stopIconBg = new GradientDrawable();
        stopIconBg.setShape(0);
        stopIconBg.setColor(Color.parseColor("#5B4FB7"));
        stopIconBg.setCornerRadius(4.0F * density);
        stopIcon.setBackground(stopIconBg);

        // The stop button gets the pulse rings and no sub-label; its action is ActivityTask(this,
        // 0).
        LinearLayout stopButton = this.makeCircleButton(density, stopSize, stopBg, stopRipple, stopIcon,
                "\u062a\u0648\u0642\u0641", null, true, new ActivityTask(this, 0));
        // Both buttons use width 0 with the same weight of 1.4, so they split the row's width
        // evenly.
        LinearLayout.LayoutParams stopParams = new LinearLayout.LayoutParams(0, -2, 1.4F);
        stopParams.gravity = 17;
        buttons.addView(stopButton, stopParams);

        int snoozeSize = this.toPx(66);
        GradientDrawable snoozeBg = new GradientDrawable();
        snoozeBg.setShape(1);
        snoozeBg.setColor(Color.parseColor("#1E1E3A"));
        snoozeBg.setStroke(this.toPx(1), Color.parseColor("#35FFFFFF"));
        int snoozeRipple = Color.parseColor("#40FFFFFF");

        TextView snoozeIcon = new TextView(this);
        snoozeIcon.setText("\u21bb");
        snoozeIcon.setTextSize(1, 22.0F);
        snoozeIcon.setGravity(17);
        snoozeIcon.setTextColor(Color.parseColor("#CCCCCC"));

        // The snooze button has no pulse rings; its sub-label is the snooze minutes followed by a
        // fixed word, for example 10 by default.
        LinearLayout snoozeButton = this.makeCircleButton(density, snoozeSize, snoozeBg, snoozeRipple, snoozeIcon,
                "\u062a\u0639\u0648\u06cc\u0642", snoozeMinutes + " \u062f\u0642\u06cc\u0642\u0647", false,
                new ActivityTask(this, 1));
        LinearLayout.LayoutParams snoozeParams = new LinearLayout.LayoutParams(0, -2, 1.4F);
        snoozeParams.gravity = 17;
        buttons.addView(snoozeButton, snoozeParams);

        content.addView(buttons);
        this.animateEntrance(buttons, 420L, false);
        root.addView(content);

        // Spacer covering the status bar area
        int statusBarId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not defined, so the spacer then falls back
        // to 16 dp.
        int statusBarHeight = statusBarId > 0 ? this.getResources().getDimensionPixelSize(statusBarId) : 0;
        View statusSpacer = new View(this);
        statusSpacer.setLayoutParams(new FrameLayout.LayoutParams(-1, this.toPx(16) + statusBarHeight));
        // Added after the content, so it draws on top of the upper edge of the content column.
        root.addView(statusSpacer);

        int bottomNavId = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int bottomNavHeight = 0;

        if (bottomNavId > 0)
        {
            bottomNavHeight = this.getResources().getDimensionPixelSize(bottomNavId);
        }

        // Spacer covering the navigation bar area
        if (bottomNavHeight > 0)
        {
            View navSpacer = new View(this);
            FrameLayout.LayoutParams navSpacerParams = new FrameLayout.LayoutParams(-1, this.toPx(10) + bottomNavHeight);
            navSpacerParams.gravity = 80;
            navSpacer.setLayoutParams(navSpacerParams);
            root.addView(navSpacer);
        }

        return root;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and truncating toward zero; the
     * density is read again on each call.
     */
    public final int toPx(final int dp)
    {
        return (int) ((float) dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets alarmUiShown here, and onPause clears it. Any overlay view held in OverlayState is
     * taken and the static cleared before removal, so a later resume does not try again, and
     * removal failures are swallowed. The lock-screen settings and hidden bars are then applied
     * again.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        boolean wasShown = AlarmForegroundService.alarmUiShown;
        AlarmForegroundService.alarmUiShown = true;
        OverlayState.overlayInfo = null;

        View overlay = OverlayState.activeView;
        OverlayState.activeView = null;

        if (overlay != null) {
            try {
                Object sysWm = this.getSystemService(WINDOW_SERVICE);
                sysWm.getClass();
                ViewManager manager = (WindowManager) sysWm;
                try {
                    manager.removeView(overlay);
                } catch (Exception ignored) {}
                // Logged after the attempt even when removeView failed, because that failure is
                // caught inside.
                Log.d("ZalbeNix.AlarmOverlay", "Overlay heads-up hidden");
            } catch (Exception e) {
                Log.e("ZalbeNix.AlarmOverlay", "Failed to hide overlay", e);
            }
        }

        this.showOverLockScreen();
        this.hideSystemBars();
    }

    /**
     * Hides the system bars again at the start of every gesture, masked action 0 being the initial
     * down, before normal dispatch, so bars shown by a swipe do not stay visible.
     */
    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev)
    {
        ev.getClass();

        if (ev.getActionMasked() == 0)
            this.hideSystemBars();

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Left empty so the back key cannot close the alarm screen; the screen finishes through
     * dismiss or onUserLeaveHint instead.
     */
    @Override
    public final void onBackPressed()
    {
    }

    /**
     * Clears the flag that onResume set.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        boolean wasShown = AlarmForegroundService.alarmUiShown;
        AlarmForegroundService.alarmUiShown = false;
    }

    /**
     * Finishes the activity when the user navigates away, for example with Home, instead of
     * leaving it running in the background.
     */
    @Override
    public final void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        this.finish();
    }

    /**
     * Marks the screen dismissed first so a late dismiss call returns early, then clears posts and
     * cancels every animator; unregisterReceiver throws if the receiver is not registered, and the
     * catch absorbs that.
     */
    @Override
    public final void onDestroy()
    {
        this.dismissed = true;
        this.handler.removeCallbacksAndMessages(null);
        ArrayList<Animator> animatorsSnapshot = this.animators;
        for (Animator animator : animatorsSnapshot)
        {
            try
            {
                animator.cancel();
            }
            catch (Exception ignored) {}
        }
        this.animators.clear();
        try
        {
            this.unregisterReceiver(this.stopReceiver);
        }
        catch (Exception ignored) {}

        super.onDestroy();
    }

    /**
     * On API 27 and above it uses the activity's show-when-locked and turn-screen-on calls, and
     * older releases set window flags instead. Further window flags are added on every release,
     * and on API 28 and above the cutout mode is set. Called on create and on every resume.
     */
    public final void showOverLockScreen()
    {
        if (Build.VERSION.SDK_INT >= 27)
        {
            this.setShowWhenLocked(true);
            this.setTurnScreenOn(true);
        }
        else
        {
            this.getWindow().addFlags(2621440);
        }

        this.getWindow().addFlags(897);

        if (Build.VERSION.SDK_INT >= 28)
            this.getWindow().getAttributes().layoutInDisplayCutoutMode = 1;

    }

    /**
     * On API 30 and above it hides the bars through WindowInsetsController and installs
     * hideSystemBarsOnInsets as the decor view's insets listener, so the bars are hidden again
     * whenever the insets report them. Older releases set a system UI visibility flag set plus a
     * FullscreenListener. Each call replaces the listener that was there before.
     */
    public final void hideSystemBars()
    {
        if (Build.VERSION.SDK_INT >= 30)
        {
            WindowInsetsController controller = this.getWindow().getInsetsController();
            if (controller != null)
            {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(1);
            }

            this.getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> hideSystemBarsOnInsets(this, v, insets));
        }
        else
        {
            this.getWindow().getDecorView().setSystemUiVisibility(3846);
            this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new FullscreenListener(this));
        }
    }

    // Hides the system bars again whenever they become visible
    public static WindowInsets hideSystemBarsOnInsets(
            AlarmActivity activity,
            View v,
            WindowInsets insets)
    {
        v.getClass();
        insets.getClass();

        // Only status or navigation bar visibility triggers a hide; returning
        // v.onApplyWindowInsets keeps the decor view's default inset handling.
        if (insets.isVisible(WindowInsets.Type.statusBars()) || insets.isVisible(WindowInsets.Type.navigationBars()))
        {
            WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null)
                controller.hide(WindowInsets.Type.systemBars());
        }

        return v.onApplyWindowInsets(insets);
    }

    /**
     * Builds a vertical column: a clickable circle, optionally surrounded by two pulsing rings,
     * then a bold label and, when sub is non-null, a grey sub-label. d is the display density used
     * for the label margin; onAction goes to ClickHandler, and touches go to PressScaleListener.
     */
    public final LinearLayout makeCircleButton(
            final float d,
            final int sizePx,
            final GradientDrawable bg,
            final int rippleColor,
            final View content,
            final String label,
            final String sub,
            final boolean pulse,
            final Function0 onAction)
    {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(1);
        container.setGravity(17);

        FrameLayout circle = new FrameLayout(this);
        circle.setLayoutParams(new FrameLayout.LayoutParams(sizePx, sizePx));
        // The same drawable serves as ripple content and mask, so the ripple is clipped to the
        // circular background.
        circle.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), bg, bg));
        circle.setClickable(true);
        circle.setFocusable(true);
        circle.setElevation((float) this.toPx(4));

        circle.setOnClickListener(new ClickHandler(circle, onAction, 2));
        circle.setOnTouchListener(new PressScaleListener());

        // content is added only if it has no parent, since adding a view that already has one
        // throws IllegalStateException.
        if (content.getParent() == null)
        {
            FrameLayout.LayoutParams contentParams;
            // A TextView fills the circle so its centered gravity centers the glyph; any other
            // view gets half the circle, so the 76 dp stop button's icon is laid out at 38 dp
            // whatever params it carried before.
            if (content instanceof TextView)
            {
                contentParams = new FrameLayout.LayoutParams(-1, -1);
            }
            else
            {
                contentParams = new FrameLayout.LayoutParams(sizePx / 2, sizePx / 2);
                contentParams.gravity = 17;
            }
            circle.addView(content, contentParams);
        }

        if (pulse)
        {
            // Ring sizes are the size plus 24 dp for the inner ring and the size plus 48 dp for
            // the outer. For the 76 dp stop button that gives 100 and 124 dp; at a scale of 1.25
            // the outer ring reaches 155 dp, which is why clipping is turned off on the container
            // and the holder.
            int pad = this.toPx(24);
            int total = this.toPx(48) + sizePx;
            container.setClipChildren(false);
            container.setClipToPadding(false);

            FrameLayout ringHolder = new FrameLayout(this);
            ringHolder.setLayoutParams(new LinearLayout.LayoutParams(total, sizePx));
            ringHolder.setClipChildren(false);
            ringHolder.setClipToPadding(false);

            Pair[] rings = new Pair[2];

            View ring2 = new View(this);
            GradientDrawable ringBg2 = new GradientDrawable();
            ringBg2.setShape(1);
            ringBg2.setColor(0);
            ringBg2.setStroke(this.toPx(2), Color.parseColor("#5B4FB7"));
            ring2.setBackground(ringBg2);

            View ring1 = new View(this);
            GradientDrawable ringBg1 = new GradientDrawable();
            ringBg1.setShape(1);
            ringBg1.setColor(0);
            ringBg1.setStroke(this.toPx(2), Color.parseColor("#7B68EE"));
            ring1.setBackground(ringBg1);

            FrameLayout.LayoutParams ring2Params = new FrameLayout.LayoutParams(total, total);
            ring2Params.gravity = 17;
            ringHolder.addView(ring2, ring2Params);
            FrameLayout.LayoutParams ring1Params = new FrameLayout.LayoutParams(sizePx + pad, sizePx + pad);
            ring1Params.gravity = 17;
            ringHolder.addView(ring1, ring1Params);
            FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(sizePx, sizePx);
            circleParams.gravity = 17;
            // The circle is added last to the holder so it draws above both rings.
            ringHolder.addView(circle, circleParams);

            // The inner ring starts at once and the outer one 650 ms later, giving two staggered
            // waves on the 1900 ms loop.
            Long firstDelay = 0L;
            rings[0] = new Pair(ring1, firstDelay);
            Long secondDelay = 650L;
            rings[1] = new Pair(ring2, secondDelay);

            for (Pair ringEntry : (List<Pair>) CollectionsKt.listOf(rings))
            {
                View ring = (View) ringEntry.getFirst();
                long delayMs = ((Number) ringEntry.getSecond()).longValue();
                // Starts hidden; each loop scales the ring from 0.85 to 1.25 while alpha falls
                // from 0.55 to 0, so the ring fades as it grows.
                ring.setAlpha(0.0F);

                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(ring,
                        PropertyValuesHolder.ofFloat("scaleX", 0.85F, 1.25F),
                        PropertyValuesHolder.ofFloat("scaleY", 0.85F, 1.25F),
                        PropertyValuesHolder.ofFloat("alpha", 0.55F, 0.0F));
                anim.setDuration(1_900L);
                anim.setStartDelay(delayMs);
                anim.setRepeatCount(-1);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.start();
                this.animators.add(anim);
            }

            // The holder's earlier total × sizePx params are replaced here by a square total ×
            // total box, tall enough for the outer ring.
            LinearLayout.LayoutParams ringLp =
                    new LinearLayout.LayoutParams(total, total);
            container.addView(ringHolder, ringLp);
        }
        else
        {
            container.addView(circle);
        }

        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextSize(1, 12.0F);
        labelView.setTextColor(-1);
        labelView.setGravity(17);
        labelView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        // Uses the density argument directly: 6 × d truncated, the same value as toPx(6).
        labelParams.topMargin = (int) (6 * d);
        labelView.setLayoutParams(labelParams);
        container.addView(labelView);

        if (sub != null)
        {
            TextView subView = new TextView(this);
            subView.setText(sub);
            subView.setTextSize(1, 10.0F);
            subView.setTextColor(Color.parseColor("#777777"));
            subView.setGravity(17);
            container.addView(subView);
        }
        return container;
    }

    /**
     * Puts the view in its hidden start pose (alpha 0, 24 dp below, scaled to 0.8 when scale is
     * true) and queues it with its delay in pendingEntrances. Nothing is animated here, so the
     * view stays hidden unless the queued entries are consumed after the build.
     */
    public final void animateEntrance(final View view, final long delay, final boolean scale)
    {
        view.setAlpha(0.0F);
        view.setTranslationY((float) this.toPx(24));
        if (scale)
        {
            view.setScaleX(0.8F);
            view.setScaleY(0.8F);
        }
        Long delayValue = delay;
        Pair entry = new Pair(view, delayValue);
        this.pendingEntrances.add(entry);
    }

    /**
     * A second call, or one after onDestroy, returns at once. Otherwise it cancels pending posts,
     * sends the dismiss broadcast limited to this app's package, and finishes; a failed broadcast
     * is swallowed so finish still runs.
     */
    public final void dismiss()
    {
        if (this.dismissed)
        {
            return;
        }

        this.dismissed = true;
        this.handler.removeCallbacksAndMessages(null);

        try
        {
            Intent intent = new Intent("ir.zalbenix.app.ACTION_DISMISS");
            intent.setPackage(this.getPackageName());
            this.sendBroadcast(intent);
        }
        catch (Exception e) {}

        this.finish();
    }
}
