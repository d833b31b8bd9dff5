/*
 * Drives the module's custom views under Robolectric with synthetic touch events and checks their
 * drawables, colours, sizes and listener calls. A started Activity and the inflated home layout
 * are made before each test. Listeners append to calls, so each test checks the order of
 * callbacks. idle() runs work queued on the main looper, which the drawer test needs after each
 * layout change, and changes that do not happen at once are polled with TestSupport.waitFor.
 */
package com.veltara.mapkit.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotro.tunnel.TestSupport;
import com.veltara.mapkit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;
    private View home;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        home = LayoutInflater.from(activity).inflate(R.layout.mapkit_a_home_lay, null);
    }

    private static boolean touch(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0; the result is whether the view consumed the
        // event.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A release at x from the view's left edge, where the view sits 400 px from the screen's left edge. */
    private static boolean releaseAwayFromScreenEdge(View view, float x) {
        // obtain sets both the raw and the local X to x + 400, and offsetLocation moves only the
        // local X back to x. A view must hit-test with getX, not getRawX, to see the tap at x.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 400, 5, 0);
        event.offsetLocation(-400, 0);
        return view.dispatchTouchEvent(event);
    }

    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void lay(View view, int width) {
        // The width is exact and the height unspecified, so the view picks its own height, which
        // layout then uses.
        view.measure(View.MeasureSpec.EXACTLY + width, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconViewShowsNormalChangedAndPressedLooks() {
        // With is_focus true the view starts in its changed look: no foreground image, src_change
        // as background, and pink 0xFFE1297F text.
        IconView iconView = new IconView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.src, "@drawable/rtm_ar_ic_tb_back")
                .addAttribute(R.attr.src_change, "@drawable/rtm_ar_ic_tb_end")
                .addAttribute(R.attr.src_focus, "@drawable/rtm_ar_ic_tb_clear")
                .addAttribute(R.attr.text, "返回").addAttribute(R.attr.is_focus, "true").build());
        ImageView icon = iconView.findViewById(R.id.icon);
        TextView text = iconView.findViewById(R.id.text);
        assertNull(icon.getDrawable());
        assertEquals(R.drawable.rtm_ar_ic_tb_end, res(icon.getBackground()));
        assertEquals(0xFFE1297F, text.getCurrentTextColor());
        iconView.setChange(false);
        assertEquals(R.drawable.rtm_ar_ic_tb_back, res(icon.getBackground()));
        assertEquals(0xFF909090, text.getCurrentTextColor());
        // After setImageSrc(true) the images go to the foreground: a press shows src_focus with
        // pink text, and a release returns to src.
        iconView.setImageSrc(true);
        touch(iconView, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(R.drawable.rtm_ar_ic_tb_clear, res(icon.getDrawable()));
        assertEquals(0xFFE1297F, text.getCurrentTextColor());
        touch(iconView, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(R.drawable.rtm_ar_ic_tb_back, res(icon.getDrawable()));
        // Once setPress(true) is set, a press no longer switches the look: the image stays src and
        // the text stays grey.
        iconView.setPress(true);
        touch(iconView, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(R.drawable.rtm_ar_ic_tb_back, res(icon.getDrawable()));
        assertEquals(0xFF909090, text.getCurrentTextColor());
    }

    @Test
    public void drawableTextViewTapsReachTheirListeners() {
        DrawableTextView textView = new DrawableTextView(activity);
        textView.setOnDrawableLeftListener(new OnDrawableLeftListener() {
            @Override
            public void onDrawableLeftClick() {
                calls.add("left");
            }
        });
        textView.setOnDrawableRightListener(new OnDrawableRightListener() {
            @Override
            public void onDrawableRightClick() {
                calls.add("right");
            }
        });
        // Both drawables are set before lay, so in 600 px the left one sits at the start and the
        // right one at the end; x 2 and 598 fall on them, and 300 on neither.
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rtm_ar_ic_tb_back, 0, R.drawable.rtm_ar_ic_tb_clear, 0);
        lay(textView, 600);
        touch(textView, MotionEvent.ACTION_DOWN, 2, 5);
        assertTrue(touch(textView, MotionEvent.ACTION_UP, 2, 5));
        // This release and the next have no matching down, so the view acts on ACTION_UP alone;
        // the release at 300 adds no call.
        assertTrue(touch(textView, MotionEvent.ACTION_UP, 598, 5));
        touch(textView, MotionEvent.ACTION_UP, 300, 5);
        assertTrue(releaseAwayFromScreenEdge(textView, 2));
        assertEquals(Arrays.asList("left", "right", "left"), calls);
    }

    @Test
    public void clearEditTextShowsClearWithTextAndClears() {
        ClearEditText clearEditText = home.findViewById(R.id.et_search);
        EditText field = clearEditText.findViewById(R.id.et_clear);
        View clear = clearEditText.findViewById(R.id.tv_clear);
        assertEquals("搜索店铺、设施", field.getHint().toString());
        assertEquals(View.GONE, clear.getVisibility());
        clearEditText.setEtListener(null);
        clearEditText.setClearListener(new OnTextClearListener() {
            @Override
            public void clear() {
                // Records the text when the clear listener runs; the expected "clear " shows the
                // field is already empty by then.
                calls.add("clear " + clearEditText.getText());
            }
        });
        clearEditText.setDrawableListener(new OnDrawableLeftListener() {
            @Override
            public void onDrawableLeftClick() {
                calls.add("left");
            }
        }, new OnDrawableRightListener() {
            @Override
            public void onDrawableRightClick() {
                calls.add("right");
            }
        });
        clearEditText.setText("星巴克");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(View.GONE, clear.getVisibility());
        // The drawables go on the inner EditText while the listeners were given to the wrapper, so
        // taps on the field must reach the wrapper's listeners.
        field.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rtm_ar_ic_tb_back, 0, R.drawable.rtm_ar_ic_tb_clear, 0);
        lay(field, 600);
        // After the clear call the expected order is: 300 hits nothing, 598 the right drawable, 2
        // the left, then the offset release the left again.
        for (int x : new int[]{300, 598, 2}) {
            touch(field, MotionEvent.ACTION_UP, x, 5);
        }
        releaseAwayFromScreenEdge(field, 2);
        assertEquals(Arrays.asList("clear ", "right", "left", "left"), calls);
    }

    @Test
    public void viewPagerHeightFollowsWidthAndRatio() {
        MyViewPager pager = new MyViewPager(activity);
        lay(pager, 600);
        // The height is the width over the ratio: 600 / 2 = 300 with no ratio attribute, and 600 /
        // 1.5 = 400 with ratio 1.5.
        assertEquals(300, pager.getMeasuredHeight());
        pager = new MyViewPager(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "1.5").build());
        lay(pager, 600);
        assertEquals(400, pager.getMeasuredHeight());
    }

    @Test
    public void drawerTapOpensClosesAndDragResizes() throws Exception {
        RelativeLayout parent = new RelativeLayout(activity);
        UISimpleDrawer drawer = new UISimpleDrawer(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(drawer, layoutParams);
        View content = new View(activity);
        // The children are a 32 px header, a 100 px part and the content; closed, the drawer is 32
        // + 100 = 132 high with the content gone.
        drawer.addView(new View(activity), MATCH_PARENT, 32);
        drawer.addView(new View(activity), MATCH_PARENT, 100);
        drawer.addView(content, MATCH_PARENT, MATCH_PARENT);
        activity.setContentView(parent);
        idle();
        // The parent fills the activity's content area, so its height is the drawer's fully open
        // height.
        int full = parent.getHeight();
        assertEquals(132, drawer.getHeight());
        assertEquals(View.GONE, content.getVisibility());
        for (int i = 0; i < 2; i++) {
            // A down and up at y 50 toggles the drawer: the first tap opens it to full height with
            // the content shown, and the second closes it to 132.
            touch(drawer, MotionEvent.ACTION_DOWN, 10, 50);
            touch(drawer, MotionEvent.ACTION_UP, 10, 50);
            boolean open = i == 0;
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return drawer.getHeight() == (open ? full : 132) && drawer.isOpened() == open
                            && content.getVisibility() == (open ? View.VISIBLE : View.GONE);
                }
            });
        }
        touch(drawer, MotionEvent.ACTION_DOWN, 10, 50);
        for (int y = 188; y >= 138; y -= 50) {
            // Moves are given as screen y minus the drawer's current top, since the top changes as
            // the drawer grows; idle lays out each new height before getTop is read again.
            // Dragging to 188 and then 138 leaves the top at 138.
            touch(drawer, MotionEvent.ACTION_MOVE, 10, y - drawer.getTop());
            idle();
        }
        assertEquals(full - 138, drawer.getHeight());
        touch(drawer, MotionEvent.ACTION_UP, 10, 0);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawer.getHeight() == full && drawer.isOpened();
            }
        });
        touch(drawer, MotionEvent.ACTION_DOWN, 10, 50);
        // Open, the drawer's top is 0, so local y full - 200 leaves 200 px; released there, the
        // drawer closes back to 132.
        touch(drawer, MotionEvent.ACTION_MOVE, 10, full - 200);
        idle();
        assertEquals(200, drawer.getHeight());
        touch(drawer, MotionEvent.ACTION_UP, 10, full - 200);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawer.getHeight() == 132 && !drawer.isOpened();
            }
        });
        // With setOnlyShowHeader(false) and a new layout pass, the content shows even though the
        // drawer is closed.
        drawer.setOnlyShowHeader(false);
        drawer.requestLayout();
        idle();
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
