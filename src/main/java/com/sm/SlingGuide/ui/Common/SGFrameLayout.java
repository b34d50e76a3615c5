/*
 * Hosts a stack of screens inside a ViewAnimator, sliding left when a screen is pushed and right
 * when one is popped. The ViewStack keeps the animator's children in the same order, so the top of
 * the stack is the child being shown. initialize must run before any push, because it loads the
 * slide animations and adds the animator to this layout. Each screen is told through onDisplayView
 * and onUnDisplayView when it becomes, or stops being, the shown one.
 */
package com.sm.SlingGuide.ui.Common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import ca.evtara.android.BellRpvr.R;

import java.util.Vector;

public class SGFrameLayout extends FrameLayout implements View.OnClickListener,
        DialogInterface.OnClickListener, AdapterView.OnItemClickListener
{
    protected LayoutInflater  mLytInflater = null;
    protected Activity        mActParent   = null;
    Animation       slideLeftIn  = null;
    Animation       slideLeftOut = null;
    Animation       slideRightIn = null;
    Animation       slideRightOut = null;
    ViewAnimator    mViewAnimator = null;
    private   ViewStack _viewStack = null;


    public SGFrameLayout(Context context)
    {
        super(context);
        _viewStack = new ViewStack();
        mViewAnimator = new ViewAnimator(context);
    }

    public SGFrameLayout(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
        _viewStack = new ViewStack();
        mViewAnimator = new ViewAnimator(context);
    }
    
     public void setVisibility(int visibility)
     {
         super.setVisibility(visibility);
     }

    public Handler getFrameHandler()
    {
        return null;
    }

    /**
     * Must be called before pushView; until then the four animations are null.
     */
    public boolean initialize(Activity actParent, LayoutInflater lytInfl)
    {
        mLytInflater = lytInfl;
        mActParent = actParent;
        slideLeftIn = AnimationUtils.loadAnimation(mActParent, R.anim.slide_left_into_view);
        slideLeftOut = AnimationUtils.loadAnimation(mActParent, R.anim.slide_left_out_of_view);
        slideRightIn = AnimationUtils.loadAnimation(mActParent, R.anim.slide_right_into_view);
        slideRightOut = AnimationUtils.loadAnimation(mActParent, R.anim.slide_right_out_of_view);
        addView(mViewAnimator, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        return true;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Drops the stack's references and detaches the animator from this layout.
        clearView();
        _viewStack = null;
        removeView(mViewAnimator);
        mViewAnimator = null;
        super.finalize();
    }

    protected void setFrameVisibility(boolean bShow)
    {
        if(bShow)
        {
            setVisibility(View.VISIBLE);
        }
        else
        {
            setVisibility(View.INVISIBLE);
        }
    }

    public boolean pushView(ISGViewBase view)
    {
        int iSize = _viewStack.getSize();

        View vw = view.getView();

        mViewAnimator.setInAnimation(slideLeftIn);
        mViewAnimator.setOutAnimation(slideLeftOut);

        try
        {
            mViewAnimator.addView(vw);
            // The first child added is shown by default, so showNext is needed only once a view is
            // already on the stack.
            if (iSize >= 1)
                mViewAnimator.showNext();
        }
        catch (Exception e)
        {
            // On failure the view is not pushed onto the stack and gets no onDisplayView call,
            // keeping stack and animator in step.
            return false;
        }

        _viewStack.pushView(view);
        view.onDisplayView(true);
        return true;
    }

    /**
     * Returns the removed screen's View, or null when one or no screens remain, so the bottom
     * screen is never popped.
     */
    public View popView()
    {
        if (_viewStack.getSize() <= 1)
            return null;

        mViewAnimator.setInAnimation(slideRightIn);
        mViewAnimator.setOutAnimation(slideRightOut);

        // Switching to the previous child before removing the top one lets the slide-right
        // animation play out from the leaving screen.
        mViewAnimator.showPrevious();

        ISGViewBase view = _viewStack.popView();
        view.onUnDisplayView();
        View outView = view.getView();
        mViewAnimator.removeView(outView);
        view = _viewStack.getTop();
        // Passing false tells the revealed screen it is shown again after a pop, while pushView
        // passes true for a newly pushed one.
        view.onDisplayView(false);
        return outView;
    }

    public ISGViewBase getTopmostView()
    {
        ISGViewBase view = null;
        int iSize = _viewStack.getSize();
        if(iSize > 0)
        {
            view = _viewStack.getTop();
        }
        return view;
    }

    private void clearView()
    {
        _viewStack.ClearView();
    }

    public ISGViewBase getViewAt(int a_iIndex)
    {
        return _viewStack.getAt(a_iIndex);
    }

    public int getNumberOfViews()
    {
        return _viewStack.getSize();
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Returns true when a screen was popped and false at the root screen, so the caller can handle
     * the back action itself.
     */
    public boolean onBack()
    {
        return (popView() != null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
    }

    /**
     * Vector-backed stack of screens in which the last element is the top.
     */
    class ViewStack
    {
        Vector<ISGViewBase> _viewList;

        public ViewStack()
        {
            _viewList = new Vector<ISGViewBase>(10);
        }

        public boolean isEmpty()
        {
            return _viewList.isEmpty();
        }

        public int getSize()
        {
            return _viewList.size();
        }

        public void ClearView()
        {
            _viewList.removeAllElements();
        }

        public ISGViewBase getTop()
        {
            ISGViewBase view = null;
            if (_viewList.size() > 0)
            {
                view = _viewList.lastElement();
            }
            return view;
        }

        public ISGViewBase popView()
        {
            ISGViewBase view = null;
            int iSize = _viewList.size();
            if (iSize > 0)
            {
                view = _viewList.lastElement();
                _viewList.removeElementAt(iSize - 1);
            }
            return view;
        }

        public void pushView(ISGViewBase view)
        {
            _viewList.addElement(view);
        }
        
        /**
         * Returns null for an index at or past the end.
         */
        public ISGViewBase getAt(int a_iIndex)
        {
            ISGViewBase view = null;
            if(a_iIndex < _viewList.size())
            {
                view = _viewList.get(a_iIndex);
            }
            return view;
        }
    }


}
