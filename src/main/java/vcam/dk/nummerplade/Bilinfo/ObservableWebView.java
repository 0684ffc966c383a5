/*
 * Tracks the WebView's vertical scroll offset so the action bar of BilInfoSkat_Fragment hides on
 * downward scrolling and returns on upward scrolling or near the top, then forwards each scroll to
 * an optional callback. The direction flags are static, so every instance shares them and they
 * persist from page to page.
 */
package vcam.dk.nummerplade.Bilinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These flags record which direction was seen last, so Scroll takes the offset only on the
     * first move after a change of direction.
     */
    public static boolean			ScrollUpCount = true;		//Er det oppe eller nede
    public static boolean			ScrollDownCount	= true;		//Er det oppe eller nede
    /**
     * These flags allow only one hide per downward run and one show per upward run.
     */
    public static boolean			ScrollUp		= true;		//Er der allerede skriftet op eller ned
    public static boolean			ScrollDown		= true;		//Er der allerede skriftet op eller ned

    private OnScrollChangedCallback mOnScrollChangedCallback;

    boolean     ScrollTop   = true;
    int         Scroll      = 0;
    int         ScrollOld   = 0;

    // =============================================================================
    // The following interface definition is used to communicate
    // events back to the parent activity or parent view
    // =============================================================================
    public interface OnScrollChangedCallback {
        public void onScroll(int l, int t);
    }
    // =============================================================================


    @Override
    protected void					onScrollChanged( int l, int t, int oldl, int oldt ){
        if( t >= 20  ){
            ScrollTop = true;
            if( t != 0 ) {
                ScrollTop = false;
            }
            if( t > (oldt+5)  ){
                if( ScrollDownCount ){
                    Scroll				= t;
                    ScrollUpCount		= true;
                    ScrollDownCount		= false;
                    ScrollDown              = true;
                }

                if( t >= 10 ){
                    if( ScrollDown ) {
                        BilInfoSkat_Fragment.hideActionBar();
                        ScrollDown 	= false;
                        ScrollUp	= true;
                    }
                }
            }else if ((t + 2) < oldt) {
                if( ScrollUpCount ){
                    Scroll				= t;
                    ScrollUpCount		= false;
                    ScrollDownCount		= true;
                }

                if( t >= 0 )	{
                    if( t >= 20 ) {

                        if( ScrollUp ) {
                            BilInfoSkat_Fragment.showActionBar();

                            ScrollDown 	= true;
                            ScrollUp	= false;
                        }
                    }
                }
            }
        } else {
            BilInfoSkat_Fragment.showActionBar();
            // Shown as by an upward scroll, so the next downward scroll hides it again.
            ScrollDown 	= true;
            ScrollUp	= false;
        }

        super.onScrollChanged( l, t, oldl, oldt );

        // Reads the field once into a local so the null check and the call use the same reference.
        OnScrollChangedCallback mOnScrollChangedCallback = this.mOnScrollChangedCallback;

        if( mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll( l, t );
    }

    public OnScrollChangedCallback getOnScrollChangedCallback()
    {
        return mOnScrollChangedCallback;
    }

    /**
     * Passing null stops the forwarding.
     */
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {

        this.mOnScrollChangedCallback = onScrollChangedCallback;

    }
}
