/*
 * Wraps an Android VelocityTracker that is obtained on the first addEvent. Events are fed to it,
 * optionally after clearing, velocity is read per the given time units, and recycle releases the
 * tracker so the next event obtains a new one.
 */
package cn.meldetro.module.widget;

import android.view.MotionEvent;
import android.view.VelocityTracker;

public class ModuleVelocity {
    private VelocityTracker mVelocityTracker;
    
	public void addEvent(MotionEvent ev, boolean clear)
	{
        if (mVelocityTracker == null)
        {
        	mVelocityTracker = VelocityTracker.obtain();
        }
        
        if(clear){
        	// Clearing keeps only the movement since the last reversal.
        	mVelocityTracker.clear();
        }
        
        mVelocityTracker.addMovement(ev);
	}
	
    public static class VelocityVector{
    	float vx;
    	float vy;
    }
	/**
	 * Returns zero velocity if no event has been added since creation or recycle.
	 */
	public VelocityVector getVelocityVector(int units, float maxVelocity)
	{
		VelocityVector rt = new VelocityVector();
        if(mVelocityTracker!=null)
        {
            mVelocityTracker.computeCurrentVelocity(units, maxVelocity);

            rt.vx = mVelocityTracker.getXVelocity();
            rt.vy = mVelocityTracker.getYVelocity();
        }
        
        return rt;
	}
	
	public void recycle(){
		if(mVelocityTracker!=null){
            mVelocityTracker.recycle();
            // Nulling it lets the next addEvent obtain a fresh tracker.
            mVelocityTracker = null;
		}
	}
}
