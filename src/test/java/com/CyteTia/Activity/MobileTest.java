/*
 * Drives the mobile recharge screen against a running portal. The prepaid test chooses operator
 * and circle through their own screens, picks a plan, recharges and checks the toast and the
 * wallet charge. The other tests check that a recharge needs operator, circle and a ten-digit
 * number, and that postpaid lists only postpaid operators. The chosen codes and the operator lists
 * are static fields of Mobile, read across screens.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MobileTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        // Each test starts with the portal running and the member logged in.
        AppTestSupport.loggedInAs("RT1001", "1001");
    }

    /**
     * Exact 1000 by 2000 specs give every row real bounds, which findViewByPosition and the touch
     * position both need.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /** A finger's tap on a row, as RecyclerTouchListener sees it. */
    private static void tapRow(RecyclerView list, int position) {
        // Laid out first so the row at position exists and has coordinates.
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        // A point 5 pixels inside the row's top-left corner, so the touch lands on that row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void prepaidRechargeFromOperatorCircleAndPlanChargesTheWallet() throws Exception {
        BigDecimal before = PortalServer.balance("RT1001");
        ActivityController<Mobile> controller = Robolectric.buildActivity(Mobile.class).setup();
        Mobile mobile = controller.get();
        // The prepaid operator list is loaded asynchronously into a static list of Mobile.
        waitUntil(() -> !Mobile.Prepaid.isEmpty());

        mobile.findViewById(R.id.tv_operator).performClick();
        Intent toOperators = shadowOf(mobile).getNextStartedActivity();
        SelectOperatorActivity operators = Robolectric.buildActivity(SelectOperatorActivity.class, toOperators).setup().get();
        tapRow(operators.findViewById(R.id.recyclerView), 0);
        // Tapping an operator finishes the operator screen and starts the circle screen.
        assertTrue(operators.isFinishing());
        CircleActivity circles = Robolectric.buildActivity(CircleActivity.class, shadowOf(operators).getNextStartedActivity()).setup().get();
        ListView circleList = circles.findViewById(R.id.lv_circle);
        waitUntil(() -> circleList.getAdapter() != null);
        // No row view is passed; position 0 picks the first circle.
        circleList.performItemClick(null, 0, 0);
        assertTrue(circles.isFinishing());

        // Pausing and resuming makes the screen show the operator and circle chosen on the other
        // screens.
        controller.pause().resume();
        assertEquals("Airtel", ((TextView) mobile.findViewById(R.id.tv_operator)).getText().toString());
        assertEquals("Delhi NCR", ((TextView) mobile.findViewById(R.id.tv_circle)).getText().toString());

        mobile.findViewById(R.id.btn_browse_plan).performClick();
        RecyclerView plans = mobile.findViewById(R.id.rv_plans);
        waitUntil(() -> plans.getAdapter() != null);
        // The plans list must be laid out before its view holders can be looked up.
        layout(plans);
        plans.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditText amount = mobile.findViewById(R.id.et_amount);
        // Clicking the plan at position 1 puts its price into the amount field.
        assertEquals("479", amount.getText().toString());

        ((EditText) mobile.findViewById(R.id.et_number)).setText("9876543210");
        mobile.findViewById(R.id.btn_recharge).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Airtel recharge of 9876543210 of Rs 479.00 successful"));
        // The wallet must fall by exactly 479.00, and BigDecimal equals also compares scale.
        assertEquals(before.subtract(new BigDecimal("479.00")), PortalServer.balance("RT1001"));
    }

    @Test
    public void rechargeNeedsOperatorCircleAndATenDigitNumber() throws Exception {
        Mobile mobile = Robolectric.buildActivity(Mobile.class).setup().get();
        mobile.findViewById(R.id.btn_recharge).performClick();
        assertEquals("Please select Operator and Circle", ShadowToast.getTextOfLatestToast());

        // The static codes are set directly, skipping the selection screens, so only the number
        // check can fail.
        Mobile.operatorcode = "AT";
        Mobile.circlecode = "DL";
        ((EditText) mobile.findViewById(R.id.et_number)).setText("98765");
        ((EditText) mobile.findViewById(R.id.et_amount)).setText("199");
        mobile.findViewById(R.id.btn_recharge).performClick();
        // A 5-digit number is refused even with operator, circle and amount set.
        assertEquals("Please enter valid Mobile Number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postpaidListsOnlyPostpaidOperators() throws Exception {
        Mobile mobile = Robolectric.buildActivity(Mobile.class).setup().get();
        // Waits for the postpaid list, since it loads asynchronously like the prepaid one.
        waitUntil(() -> !Mobile.Postpaid.isEmpty());
        mobile.findViewById(R.id.rb_postpaid).performClick();
        mobile.findViewById(R.id.tv_operator).performClick();
        SelectOperatorActivity operators = Robolectric.buildActivity(SelectOperatorActivity.class,
                shadowOf(mobile).getNextStartedActivity()).setup().get();
        RecyclerView list = operators.findViewById(R.id.recyclerView);

        // Exactly two operators appear for postpaid.
        assertEquals(2, list.getAdapter().getItemCount());
        tapRow(list, 1);
        assertEquals("JIOP", Mobile.operatorcode);
        // No circle is chosen for a postpaid operator, so circlecode stays null.
        assertNull(Mobile.circlecode);
    }
}
