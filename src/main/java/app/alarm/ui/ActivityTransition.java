/*
 * Two-argument callback whose behaviour depends on kind, with receiver cast to the type that kind
 * needs. Kind 0 handles the release of the swipe-to-dismiss gesture: from the drag distance and
 * vertical velocity it either springs the AlarmActivity's layouts back or plays the exit animation
 * that ends in dismiss. Any other kind searches a CharSequence for the earliest occurrence of
 * any string in a list and returns its position and length.
 */
package app.alarm.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import ir.zalbenix.app.alarm.AlarmActivity;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;




import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class ActivityTransition implements Function2 {
    /**
     * Selects the branch in invoke: 0 expects an AlarmActivity receiver, any other value a List
     * of String.
     */
    public final int kind;
    public final Object receiver;

    public ActivityTransition(Object obj, int kind) {
        super();
        this.kind = kind;
        this.receiver = obj;
    }

    /**
     * Both arguments are cast according to kind; a receiver or argument of the wrong type fails
     * with ClassCastException at the first cast.
     */
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Object target = this.receiver;
        switch (this.kind) {
            case 0: {
                AlarmActivity alarmActivity = (AlarmActivity) target;
                // As SwipeDismissLayout supplies them, distance is the upward drag in pixels,
                // never negative, and velocity is in pixels per second, negative when moving up.
                float distance = (Float) p1;
                float velocity = (Float) p2;
                int companion = AlarmActivity.Companion;
                // A fast upward fling counts as a dismiss even below the distance threshold
                boolean flung = velocity < -1400.0f && distance > alarmActivity.toPx(30);
                // Dismiss when the distance exceeds the stopAction threshold or the fling test
                // holds. For example, a 40 px drag at -1500 px/s passes whenever toPx(30) is below
                // 40, whatever the threshold. A cancel passes zero velocity, which never counts as
                // a fling.
                if (!(distance > ((Number) alarmActivity.stopAction.getValue()).floatValue()) && !flung) {
                    // Below the threshold, the dots animate back to zero offset and full scale
                    // with an overshoot. A missing layout or animator step simply skips that
                    // animation.
                    View dotsLayout = alarmActivity.dotsLayout;
                    if (dotsLayout != null) {
                        ViewPropertyAnimator viewPropertyAnimator = dotsLayout.animate();
                        if (viewPropertyAnimator != null) {
                            viewPropertyAnimator = viewPropertyAnimator.translationY(0.0f);
                            if (viewPropertyAnimator != null) {
                                viewPropertyAnimator = viewPropertyAnimator.scaleX(1.0f);
                                if (viewPropertyAnimator != null) {
                                    viewPropertyAnimator = viewPropertyAnimator.scaleY(1.0f);
                                    if (viewPropertyAnimator != null) {
                                        viewPropertyAnimator = viewPropertyAnimator.setDuration(300L);
                                        if (viewPropertyAnimator != null) {
                                            viewPropertyAnimator = viewPropertyAnimator.setInterpolator(new OvershootInterpolator(1.4f));
                                            if (viewPropertyAnimator != null) {
                                                viewPropertyAnimator.start();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The footer fades back to fully opaque while the dots animation runs.
                    View footerLayout = alarmActivity.footerLayout;
                    if (footerLayout != null) {
                        ViewPropertyAnimator footerAnimator = footerLayout.animate();
                        if (footerAnimator != null) {
                            footerAnimator = footerAnimator.alpha(1.0f);
                            if (footerAnimator != null) {
                                footerAnimator = footerAnimator.setDuration(220L);
                                if (footerAnimator != null) {
                                    footerAnimator.start();
                                }
                            }
                        }
                    }
                } else if (!alarmActivity.dismissed) {
                    // This branch runs only while dismissed is false. ActivityTask sets that flag
                    // when snoozing, so a snoozed screen does not replay the exit.
                    View dotsLayout = alarmActivity.dotsLayout;
                    if (dotsLayout != null) {
                        ViewPropertyAnimator dotsAnimator = dotsLayout.animate();
                        if (dotsAnimator != null) {
                            // The dots move up by toPx(160) and fade out over 200 ms, slightly
                            // faster than the 220 ms root fade.
                            dotsAnimator = dotsAnimator.translationY(-(float) alarmActivity.toPx(160));
                            if (dotsAnimator != null) {
                                dotsAnimator = dotsAnimator.alpha(0.0f);
                                if (dotsAnimator != null) {
                                    dotsAnimator = dotsAnimator.setDuration(200L);
                                    if (dotsAnimator != null) {
                                        dotsAnimator = dotsAnimator.setInterpolator(new AccelerateInterpolator());
                                        if (dotsAnimator != null) {
                                            dotsAnimator.start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    View rootView = alarmActivity.rootView;
                    if (rootView != null) {
                        ViewPropertyAnimator rootAnimator = rootView.animate();
                        if (rootAnimator != null) {
                            rootAnimator = rootAnimator.alpha(0.0f);
                            if (rootAnimator != null) {
                                rootAnimator = rootAnimator.setDuration(220L);
                                if (rootAnimator != null) {
                                    rootAnimator = rootAnimator.setInterpolator(new AccelerateInterpolator());
                                    if (rootAnimator != null) {
                                        // ActivityCallback dismisses the activity only after the
                                        // root view's fade ends, so the screen is fully
                                        // transparent first.
                                        rootAnimator = rootAnimator.withEndAction(new ActivityCallback(alarmActivity, 1));
                                        if (rootAnimator != null) {
                                            rootAnimator.start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // This branch works only through animations and returns Unit as its result.
                return Unit.INSTANCE;
            }
            default: {
                // The options are the candidate strings, and charSequence is searched from
                // startIndex.
                List options = (List) target;
                CharSequence charSequence = (CharSequence) p1;
                int startIndex = (Integer) p2;
                Object result = null;
                Pair match;
                search: {
                    // With exactly one option, the search is a plain StringUtils.indexOf from
                    // startIndex.
                    if (options.size() == 1) {
                        int size = options.size();
                        if (size == 0) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        Object single;
                        if (size == 1) {
                            single = options.get(0);
                        } else {
                            throw new IllegalArgumentException("List has more than one element.");
                        }
                        String option = (String) single;
                        int index = StringsKt.indexOf(charSequence, option, startIndex, false);
                        // A negative index means the option was not found and yields a null
                        // result.
                        if (index >= 0) {
                            match = new Pair(Integer.valueOf(index), option);
                        } else {
                            match = null;
                        }
                    } else {
                        // With several options, positions from startIndex up to intRange.last are
                        // scanned, stopping at the first position where any option matches. A
                        // negative start is clamped to 0.
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        IntRange intRange = new IntRange(startIndex, charSequence.length());
                        int last = intRange.getLast();
                        // String inputs use String.regionMatches and other CharSequence types go
                        // through StringUtils.regionMatches; the scanning logic is the same in
                        // both.
                        if (charSequence instanceof String) {
                            if (startIndex <= last) {
                                while (true) {
                                    Iterator iterator = options.iterator();
                                    Object next;
                                    String candidate;
                                    // Options are tried in list order, so when two match at the
                                    // same position the earlier list entry wins, not the longer
                                    // one. For example, options ["a", "ab"] on "xab" give index 1
                                    // with "a".
                                    do {
                                        if (!iterator.hasNext()) {
                                            next = null;
                                            break;
                                        }
                                        next = iterator.next();
                                        candidate = (String) next;
                                    } while (!candidate.regionMatches(0, (String) charSequence, startIndex, candidate.length()));
                                    String found = (String) next;
                                    if (found != null) {
                                        match = new Pair(Integer.valueOf(startIndex), found);
                                        break search;
                                    }
                                    // Reaching last without any match ends the scan with a null
                                    // match.
                                    if (startIndex == last) {
                                        break;
                                    }
                                    startIndex++;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        } else if (startIndex <= last) {
                            while (true) {
                                Iterator iterator = options.iterator();
                                Object next;
                                String candidate;
                                do {
                                    if (!iterator.hasNext()) {
                                        next = null;
                                        break;
                                    }
                                    next = iterator.next();
                                    candidate = (String) next;
                                } while (!StringsKt.regionMatchesImpl(candidate, 0, charSequence, startIndex, candidate.length(), false));
                                String found = (String) next;
                                if (found != null) {
                                    match = new Pair(Integer.valueOf(startIndex), found);
                                    break search;
                                }
                                if (startIndex == last) {
                                    break;
                                }
                                startIndex++;
                            }
                            match = null;
                        } else {
                            match = null;
                        }
                    }
                }
                // A match is reported as (index, length) rather than as the matched string. For
                // example, "," found at 2 in "ab,cd" becomes (2, 1); no match returns null.
                if (match != null) {
                    Object first = match.getFirst();
                    Integer length = ((String) match.getSecond()).length();
                    result = new Pair(first, length);
                }
                return result;
            }
        }
    }
}
