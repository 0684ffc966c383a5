/*
 * Tracks one touch gesture at a time over a ListView. ACTION_DOWN records where the finger started
 * and, if the callbacks allow it, the row view under it. ACTION_MOVE drags that view sideways once
 * the finger has passed the touch slop. ACTION_UP or ACTION_CANCEL puts the view back and reports
 * a dismissal when an UP ends more than half the list's width away. The four gesture fields carry
 * state between these calls and are reset at each down and at each end.
 */
package vcam.dk.listview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a row of a ListView be swiped sideways off the list: a row moved more than half the list's
 * width is handed to DismissCallbacks.onDismiss, a shorter swipe slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /**
         * Asked at each down on a row; false leaves the whole gesture to the list.
         */
        boolean canDismiss(int position);

        /**
         * Called only from an ACTION_UP, always with a one-element array, after the row's
         * translation is already back to 0.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * Sideways distance in pixels the finger must pass before the gesture counts as a swipe; it is
     * taken from the list's context, so it scales with screen density.
     */
    private final int mSlop;
    private float mDownX;
    /**
     * INVALID_POSITION between gestures and when the down missed every row.
     */
    private int mDownPosition = ListView.INVALID_POSITION;
    /**
     * Non-null only while a gesture that began on a dismissable row is in progress; MOVE, UP and
     * CANCEL ignore events while it is null.
     */
    private View mDownView;
    private boolean mSwiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = motionEvent.getRawX();
                // pointToPosition expects coordinates local to the list, while getX/getY are local
                // to the view this listener is set on; the deltas use raw x instead.
                mDownPosition = mListView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                mDownView = null;
                mSwiping = false;
                if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
                    // Child views exist only for visible rows, so the adapter position is offset
                    // by the first visible one: position 12 with 10 first visible is child 2.
                    mDownView = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
                }
                // Returning false lets the list still receive the down for its own clicks and
                // scrolling.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mDownView == null) {
                    return false;
                }
                float deltaX = motionEvent.getRawX() - mDownX;
                if (Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    // Once a horizontal drag has started, the list's parents may no longer take
                    // the rest of the gesture as a scroll.
                    mListView.requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDownView == null) {
                    return false;
                }
                // Only UP can dismiss; CANCEL always slides back. On a 1080-pixel-wide list the
                // finger must end more than 540 pixels from its start, in either direction.
                // Integer division also gives 540 for a width of 1081.
                boolean dismiss = motionEvent.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(motionEvent.getRawX() - mDownX) > mListView.getWidth() / 2;
                mDownView.setTranslationX(0);
                // The state is copied, then cleared before onDismiss runs, so the callback never
                // sees a gesture still in progress.
                boolean swiped = mSwiping;
                int position = mDownPosition;
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                if (dismiss) {
                    mCallbacks.onDismiss(mListView, new int[]{position});
                }
                // The end event is consumed only if the row was dragged, so a plain tap still
                // reaches the list as a click.
                return swiped;
        }
        return false;
    }
}
