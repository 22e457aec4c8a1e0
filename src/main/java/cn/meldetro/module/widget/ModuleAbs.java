/*
 * Maps touch and scroll points between view x/y and a main/side axis pair (m, s), so one paging
 * logic serves both horizontal and vertical layouts. setPage gives page size, page count and
 * timing. Each gesture then calls touchSlopDown, then touchSlopMove to classify it, scrollToMove
 * to follow the finger, breakOurVelocity to spot direction reversals and getFlingInfo to pick the
 * target page and animation time. The touch and scroll points saved by touchSlopDown are shared by
 * the later calls. SimpleTime turns a distance and a start velocity into a duration under constant
 * deceleration.
 */
package cn.meldetro.module.widget;

import android.annotation.SuppressLint;

public class ModuleAbs {
    //是否纵向滚动
    private boolean isVertical;
    //页面大小
    private PointAbs page;
    //页面数量
    private int pageNum;
    //猜测滑动时的状态
    public enum SlopStatus{
        UNKNOW, //未知
        STOP,   //主动停止
        MOVE,   //主动移动
    }
    /**
     * Distance in pixels a finger must pass before touchSlopMove decides on MOVE or STOP.
     */
    private int mTouchSlop;
    /**
     * Twenty times the slop; a fling faster than this picks the page by its direction alone, not
     * by position.
     */
    private int mMinTurnVelocity;

    //touchSlop状态时，按下去的位置
    private PointAbs touchSlopDown;

    /**
     * Scroll offset at touch down, in main/side form; scrollToMove adds the finger travel to it.
     */
    private PointAbs scrollDown;
    /**
     * Last point seen by breakOurVelocity and the sign (-1 or 1) of its last nonzero main-axis
     * step; touchSlopDown resets them to null and 0.
     */
    private PointAbs lastTouch;
    private int lastTouchDir;

    public ModuleAbs(boolean isVertical,int mTouchSlop){
        this.isVertical     = isVertical;
        this.mTouchSlop     = mTouchSlop;
        this.mMinTurnVelocity = mTouchSlop*20;
        this.spTime         = new SimpleTime();
    }

    /**
     * 设置一页的大小，单位像素
     */
    public void setPage(int pageX, int pageY, int num, float pageTime){
        this.page     = ptView2Abs(pageX, pageY);
        this.pageNum  = num;
        // With this acceleration, getTime(page.m, 0) returns |pageTime|, since sqrt(4d / (4d / t²))
        // = |t|. setPage must run with num >= 1 and a nonzero page size before getFlingInfo, which
        // divides by page.m.
        spTime.setAcceleration(page.m, pageTime);
    }
    /**
     * Child id starts id page lengths along the main axis with side offset 0. For example, with
     * horizontal pages of 300x500, id 2 spans (600,0) to (900,500). Before setPage the page is a
     * zero point, so every child collapses to (0,0).
     */
    public PointView getChildLayoutTopLeft(int id){
        PointAbs spage = safeAbs(page);
        return ptAbs2View(spage.m*id, 0);
    }
    public PointView getChildLayoutRightBottom(int id){
        PointAbs spage = safeAbs(page);
        return ptAbs2View(spage.m*id+spage.m, spage.s);
    }
    //外部事件触发函数
    public void touchSlopDown(int tx, int ty, int sx, int sy){
        this.touchSlopDown = ptView2Abs(tx, ty);
        this.scrollDown    = ptView2Abs(sx, sy);
        this.lastTouch     = null;
        this.lastTouchDir  = 0;
    }
    /**
     * Main-axis travel wins only when it exceeds both side travel and the slop. For example, with
     * slop 8 and down at (0,0) horizontal, (10,4) gives MOVE, (5,12) gives STOP and (10,10) gives
     * STOP, because ties fall to the side axis.
     */
    public SlopStatus touchSlopMove(int tx, int ty){
        PointAbs sdown = safeAbs(touchSlopDown);
        PointAbs pt = ptView2Abs(tx, ty);
        int distM = Math.abs(pt.m - sdown.m);
        int distS = Math.abs(pt.s - sdown.s);
        if(	distM>distS		&&
                distM>mTouchSlop){
            return SlopStatus.MOVE;
        }else if(distS>mTouchSlop){
            return SlopStatus.STOP;
        }
        return SlopStatus.UNKNOW;
    }
    /**
     * New main scroll equals the scroll at down plus how far the finger moved back. For example,
     * scroll 100, down at 400 and finger now at 350 give 150. The side component is always 0.
     */
    public PointView scrollToMove(int ax, int ay){
        PointAbs sTouchDown = safeAbs(touchSlopDown);
        PointAbs sScrollDown = safeAbs(scrollDown);
        PointAbs touchNow   = ptView2Abs(ax, ay);
        int m = sScrollDown.m+sTouchDown.m - touchNow.m;
        return ptAbs2View(m, 0);
    }
    public boolean breakOurVelocity(int ax, int ay){
        boolean rt = false;
        PointAbs nowTouch = ptView2Abs(ax, ay);
        if(lastTouch!=null){
            // Clamps the main-axis step to -1, 0 or 1 to keep only its direction.
            int nowTouchDir = Math.min(Math.max(-1, nowTouch.m-lastTouch.m), 1);
            // A zero step keeps the previous direction, so a pause is not counted as a reversal.
            if(nowTouchDir!=0){
                if(	lastTouchDir!=0 &&
                        lastTouchDir!=nowTouchDir){
                    rt = true;
                }
                lastTouchDir = nowTouchDir;
            }
        }
        // Updated on every call, so the first call after touchSlopDown only records a point and
        // returns false.
        lastTouch  = nowTouch;
        return rt;
    }

    /**
     * Target scroll position (to), remaining distance to it (by), clamped page index and animation
     * duration, in view coordinates.
     */
    public static class FlingInfo{
        public int  toX;
        public int  toY;
        public int  byX;
        public int  byY;

        public int  pageId;
        public float time;
        public FlingInfo(
                PointView toPt,
                PointView byPt,
                int  pageId,
                float time){
            this.toX = toPt.x;
            this.toY = toPt.y;
            this.byX = byPt.x;
            this.byY = byPt.y;

            this.pageId = pageId;
            this.time   = time;
        }
    }
    /**
     * vx/vy is the finger velocity and sx/sy the current scroll offset.
     */
    public FlingInfo getFlingInfo(int vx, int vy, int sx, int sy){
        PointAbs spage = safeAbs(page);
        PointAbs ptv = ptView2Abs(vx, vy);
        PointAbs pts = ptView2Abs(sx, sy);

        boolean turn;
        // A negative finger velocity means the content scrolls forward, so a fast fling that way
        // advances one page; a fast fling the other way stays on the floor page.
        if( Math.abs(ptv.m)>mMinTurnVelocity){
            turn =  ptv.m<0;	//正方向滚动
        }else{
            // A slow release turns when past half a page. For example, with page 300 and scroll
            // 460: 460%300=160 > 150, so pageId goes from 1 to 2, toPos 600 and dist 140.
            turn = (pts.m%spage.m > spage.m/2);
        }
        int pageId = pts.m/spage.m;
        if(turn){
            pageId ++;
        }
        pageId = Math.min(Math.max(0, pageId),pageNum-1);

        int toPos= pageId*spage.m;
        int dist = toPos - pts.m;
        // The finger velocity is negated to give the scroll velocity, which has the same sign as a
        // forward distance.
        float time = spTime.getTime(dist, -ptv.m);

        PointView toPt = ptAbs2View(toPos, 0);
        PointView byPt = ptAbs2View(dist, 0);
        return new FlingInfo(toPt, byPt, pageId, time);
    }
    /**
     * Jumps to a requested page, clamped to the valid range, starting from rest.
     */
    public FlingInfo getFlingInfo(int pageId, int sx, int sy){
        PointAbs spage = safeAbs(page);
        PointAbs pts = ptView2Abs(sx, sy);
        pageId = Math.min(Math.max(0, pageId),pageNum-1);

        int toPos= pageId*spage.m;
        int dist = toPos - pts.m;
        float time = spTime.getTime(dist, 0);

        PointView toPt = ptAbs2View(toPos, 0);
        PointView byPt = ptAbs2View(dist, 0);
        return new FlingInfo(toPt, byPt, pageId, time);
    }

    /**
     * Substitutes a (0,0) point for a field not yet set by setPage or touchSlopDown.
     */
    private static PointAbs safeAbs(PointAbs abs){
        if(abs==null)
            return new PointAbs(0, 0);
        return abs;
    }
    public PointAbs ptView2Abs(int x, int y){
        return ptView2Abs(new PointView(x, y));
    }
    public PointView ptAbs2View(int m, int s){
        return ptAbs2View(new PointAbs(m, s));
    }
    /**
     * 转换成绝对坐标系中的点(主轴 副轴)
     */
    public PointAbs ptView2Abs(PointView point){
        PointAbs rt;
        if(!isVertical){
            rt = new PointAbs(point.x, point.y);
        }else{
            rt = new PointAbs(point.y, point.x);
        }
        return rt;
    }

    /**
     * 从绝对坐标系，转换成具体View的坐标系
     */
    public PointView ptAbs2View(PointAbs point){
        PointView rt;
        if(!isVertical){
            rt = new PointView(point.m, point.s);
        }else{
            rt = new PointView(point.s, point.m);
        }
        return rt;
    }

    public static class PointView{
        public int x;
        public int y;
        public PointView(int x, int y){
            this.x = x;
            this.y = y;
        }
    }
    public static class PointAbs{
        public int m;
        public int s;
        public PointAbs(int m, int s){
            this.m = m;
            this.s = s;
        }
    }

    private SimpleTime spTime;
    /**
     * Models a slide that decelerates at a constant rate; setPage tunes the rate so that one page
     * from rest takes pageTime.
     */
    public static class SimpleTime{
        private float acceleration = 0;
        public void setAcceleration(float distance, float pageTime){
            // A zero pageTime keeps the previous acceleration. Initially that is 0, so every time is
            // 0.
            if(pageTime!=0){
                // a = 4d/t²; from rest, getTime gives sqrt(4d/a).
                acceleration = 4*Math.abs(distance)/(Math.abs(pageTime)*Math.abs(pageTime));
            }
        }

        //获得滚动停止时间
        @SuppressLint("FloatMath")
        public float getTime(float distance, float velocity){
            float rt = 0;
            if(acceleration!=0){
                // Mirrors the case so distance is positive, flipping the velocity with it.
                if(distance<0){
                    distance = -distance;
                    velocity = -velocity;
                }
                // Distance needed to stop from this speed: v²/(2a).
                float toDistance = velocity*velocity/(2*acceleration);
                // Moving away from the target: the slide takes -v/a to stop, then covers the
                // overshoot plus the distance from rest. The recursive call passes velocity 0, so
                // it ends there.
                if(velocity<0){
                    float m = -velocity/acceleration;
                    rt =  m+getTime(toDistance+distance, 0);
                }else{
                    // If the slide would coast past the target, it instead covers the distance at
                    // average speed v/2, coming to rest exactly at the target.
                    if(toDistance>distance){
                        rt = 2*distance/velocity;
                    }else{
                        // Otherwise, for example with a=4, d=25 and v=4: toDistance is 2, and
                        // sqrt(25+2)-1 ≈ 4.2; with v=0 the same formula gives 5.
                        rt =   (float)Math.sqrt(4*distance/acceleration+2*velocity*velocity/(acceleration*acceleration)) - velocity/acceleration;
                    }
                }
            }
            return rt;
        }
    }
}
