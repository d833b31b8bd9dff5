package com.veltara.mapkit.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.solrotro.tunnel.TestSupport;
import com.veltara.mapkit.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity act;
    private View home;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        home = LayoutInflater.from(act).inflate(R.layout.mapkit_a_home_lay, null);
    }

    private static boolean touch(View v, int action, float x, float y) {
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static void lay(View v, int w) {
        v.measure(View.MeasureSpec.EXACTLY + w, 0);
        v.layout(0, 0, w, v.getMeasuredHeight());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconViewShowsNormalChangedAndPressedLooks() {
        View floor = home.findViewById(R.id.v_floor);
        assertEquals(R.drawable.rtm_ar_ic_rb_elevator_up, res(((ImageView) floor.findViewById(R.id.icon)).getDrawable()));
        IconView v = new IconView(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.src, "@drawable/rtm_ar_ic_tb_back")
                .addAttribute(R.attr.src_change, "@drawable/rtm_ar_ic_tb_end")
                .addAttribute(R.attr.src_focus, "@drawable/rtm_ar_ic_tb_clear")
                .addAttribute(R.attr.text, "返回").addAttribute(R.attr.is_focus, "true").build());
        ImageView icon = v.findViewById(R.id.icon);
        TextView text = v.findViewById(R.id.text);
        assertNull(icon.getDrawable());
        assertEquals(R.drawable.rtm_ar_ic_tb_end, res(icon.getBackground()));
        assertEquals(0xFFE1297F, text.getCurrentTextColor());
        v.setChange(false);
        assertEquals(R.drawable.rtm_ar_ic_tb_back, res(icon.getBackground()));
        assertEquals(0xFF909090, text.getCurrentTextColor());
        v.setImageSrc(true);
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(R.drawable.rtm_ar_ic_tb_clear, res(icon.getDrawable()));
        assertEquals(0xFFE1297F, text.getCurrentTextColor());
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(R.drawable.rtm_ar_ic_tb_back, res(icon.getDrawable()));
        v.setPress(true);
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(R.drawable.rtm_ar_ic_tb_back, res(icon.getDrawable()));
        assertEquals(0xFF909090, text.getCurrentTextColor());
    }

    @Test
    public void drawableTextViewTapsReachTheirListeners() {
        DrawableTextView v = new DrawableTextView(act);
        v.setOnDrawableLeftListener(() -> calls.add("left"));
        v.setOnDrawableRightListener(() -> calls.add("right"));
        v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rtm_ar_ic_tb_back, 0, R.drawable.rtm_ar_ic_tb_clear, 0);
        lay(v, 600);
        touch(v, MotionEvent.ACTION_DOWN, 2, 5);
        assertTrue(touch(v, MotionEvent.ACTION_UP, 2, 5));
        assertTrue(touch(v, MotionEvent.ACTION_UP, 598, 5));
        touch(v, MotionEvent.ACTION_UP, 300, 5);
        assertEquals(Arrays.asList("left", "right"), calls);
    }

    @Test
    public void clearEditTextShowsClearWithTextAndClears() {
        ClearEditText et = home.findViewById(R.id.et_search);
        EditText field = et.findViewById(R.id.et_clear);
        View clear = et.findViewById(R.id.tv_clear);
        assertEquals("搜索店铺、设施", field.getHint().toString());
        assertEquals(View.GONE, clear.getVisibility());
        et.setEtListener(null);
        et.setClearListener(() -> calls.add("clear " + et.getText()));
        et.setDrawableListener(() -> calls.add("left"), () -> calls.add("right"));
        et.setText("星巴克");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(View.GONE, clear.getVisibility());
        field.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rtm_ar_ic_tb_back, 0, R.drawable.rtm_ar_ic_tb_clear, 0);
        lay(field, 600);
        for (int x : new int[]{300, 598, 2}) {
            touch(field, MotionEvent.ACTION_UP, x, 5);
        }
        assertEquals(Arrays.asList("clear ", "right", "left"), calls);
        et.setEnable(false);
        assertFalse(field.isEnabled());
    }

    @Test
    public void viewPagerHeightFollowsWidthAndRatio() {
        MyViewPager pager = new MyViewPager(act);
        lay(pager, 600);
        assertEquals(300, pager.getMeasuredHeight());
        pager = new MyViewPager(act, Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "1.5").build());
        lay(pager, 600);
        assertEquals(400, pager.getMeasuredHeight());
    }

    @Test
    public void drawerTapOpensClosesAndDragResizes() throws Exception {
        RelativeLayout parent = new RelativeLayout(act);
        UISimpleDrawer d = new UISimpleDrawer(act);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(d, lp);
        View content = new View(act);
        d.addView(new View(act), -1, 32);
        d.addView(new View(act), -1, 100);
        d.addView(content, -1, -1);
        act.setContentView(parent);
        idle();
        int full = parent.getHeight();
        assertEquals(132, d.getHeight());
        assertEquals(View.GONE, content.getVisibility());
        for (int i = 0; i < 2; i++) {
            touch(d, MotionEvent.ACTION_DOWN, 10, 50);
            touch(d, MotionEvent.ACTION_UP, 10, 50);
            boolean open = i == 0;
            TestSupport.waitFor(() -> d.getHeight() == (open ? full : 132) && d.isOpened() == open
                    && content.getVisibility() == (open ? View.VISIBLE : View.GONE));
        }
        touch(d, MotionEvent.ACTION_DOWN, 10, 50);
        for (int y = 188; y >= 138; y -= 50) {
            touch(d, MotionEvent.ACTION_MOVE, 10, y - d.getTop());
            idle();
        }
        assertEquals(full - 138, d.getHeight());
        touch(d, MotionEvent.ACTION_UP, 10, 0);
        TestSupport.waitFor(() -> d.getHeight() == full && d.isOpened());
        touch(d, MotionEvent.ACTION_DOWN, 10, 50);
        touch(d, MotionEvent.ACTION_MOVE, 10, full - 200);
        idle();
        assertEquals(200, d.getHeight());
        touch(d, MotionEvent.ACTION_UP, 10, full - 200);
        TestSupport.waitFor(() -> d.getHeight() == 132 && !d.isOpened());
        d.setOnlyShowHeader(false);
        d.requestLayout();
        idle();
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
