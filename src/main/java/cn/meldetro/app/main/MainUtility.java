/*
 * Static helpers that keep the main contact-list fragment in step with application data and send
 * user actions to other screens. refreshMainActivity runs a refresh chain: the recent-photo count,
 * then the list (cards reloaded for the tag found by " all ", the adapter's empty-view state, the
 * side letter index and the footer count), then the backup notice. Card taps are dispatched by the
 * card's state to the processing, detail or contact screens, each started for a result whose
 * request code onActivityResult later matches. After a system-camera shot it compresses the
 * picture, starts a ping whose callback creates the upload, and plays an animation that flies an
 * image from the add icon toward the recent-photo label.
 */
package cn.meldetro.app.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.api.UploadPictureOnce;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;

public class MainUtility implements DefineFace  {
    /**
     * Request codes for the screens started here; they share one switch in onActivityResult with
     * ActivityAddMan.REQUEST_ADD_MAN, so a duplicate value there would not compile.
     */
    public static final int REQUEST_CUSTOMCAMERA = 10;
    public static final int REQUEST_SYSCAMERA = 11;
    public static final int REQUEST_RETAKE_CARD = 12;
    public static final int REQUEST_RETAKE_LOGIN = 13;
    public static final int REQUEST_RETAKE_RECENT = 14;
    public static final int REQUEST_LOGOUT_CLOSE = 15;
    public static final int REQUEST_CARD_DETAIL = 16;

    /**
     * Click kinds passed to onContactClick; for card states 2, 3 and 5 only TYPE_ON_ITEM_CLICK
     * opens a screen, so a long click on those does nothing.
     */
    public static final int TYPE_ON_ITEM_CLICK = 0;
    public static final int TYPE_ON_ITEM_LONG_CLICK = 1;

    static void refreshMainActivity(FragmentMain fragment) {
        refreshRecentPhotoNum(fragment);
        refreshMainList(fragment);
        refreshBackupBtn(fragment);
    }

    static void refreshMainNotice(FragmentMain fragment, String type, String mess) {
        fragment.setBackUpStatus(type, mess);
    }

    private static void refreshBackupBtn(FragmentMain fragment) {
        fragment.setBackUpStatus(null, null);
    }

    private static void refreshRecentPhotoNum(FragmentMain fragment) {
        fragment.setRecentPhotoNum();
        fragment.setRecentText();
    }


    static void refreshMainList(FragmentMain fragment) {
        MCApplication mcApp = getMcApp(fragment);
        // The tag must be selected before updateData so the reloaded card list reflects it, and
        // both must run before the adapter, letter index and card count below are read.
        mcApp.uidata.setSelectedTag(mcApp.localDB.uiFindTagById(" all "));
        mcApp.uidata.updateData();

        refreshContactAdapter(fragment);

        refreshLetterListView(fragment);
        // The footer text is the count followed by the contact_count string, e.g. 12 cards gives
        // "12" plus that string; with no cards the footer is hidden.
        int size = mcApp.uidata.getCards().size();
        if(size > 0){
            String show = fragment.getString(R.string.contact_count);
            fragment.getFooterViewTV().setVisibility(View.VISIBLE);
            ((TextView) fragment.getFooterViewTV()
                    .findViewById(R.id.count)).setText(size + show);
        }else {
            fragment.getFooterViewTV().setVisibility(View.GONE);
        }
    }

    private static MCApplication getMcApp(FragmentMain fragment) {
        return ((MCBaseActivity) fragment.getActivity()).mcApp;
    }

    private static void refreshContactAdapter(FragmentMain fragment) {
        MCApplication mcApp = getMcApp(fragment);
        if (fragment.getContactAdapter().getItemCount() > 0) {
            setEmptyRefreshList(fragment, false);
        } else {
            // No empty view while the first sync is still running
            if(mcApp.user.get_time_sync.longValue() == 0L
                    && mcApp.eventAssistant.getStatus("ASSISTANT_FIRSTSYNC") == 10){
                setEmptyRefreshList(fragment, false);
            }else {
                setEmptyRefreshList(fragment, true);
            }
        }
    }

    /**
     * True attaches the empty view so the list shows it when it has no items; false detaches it
     * and also hides it. Either way the list is notified so it redraws.
     */
    static void setEmptyRefreshList(FragmentMain fragment, boolean needEmpty) {
        if (needEmpty) {
            fragment.getContactGLV().setEmptyView(fragment.getmEmptyView());
        } else {
            fragment.getContactGLV().setEmptyView(null);
            fragment.getmEmptyView().setVisibility(View.GONE);
        }
        fragment.getContactGLV().notifyDataSetChanged();
    }

    private static void refreshLetterListView(FragmentMain fragment) {
        MCApplication mcApp = getMcApp(fragment);
        // Sort type 2 uses the section list and types 4 and 5 use spell letters; any other sort
        // type leaves the letter index as it was.
        if (mcApp.uidata.getSortType() == 2) {
            fragment.getLetterListView().updateLetterListView(
                    mcApp.uidata.lookSections());
        }else if (mcApp.uidata.getSortType() == 4 || mcApp.uidata.getSortType() == 5) {
            fragment.getLetterListView().updateLetterListView(
                    mcApp.uidata.lookSpellLetters());
        }
    }

    /**
     * Dispatch by card state: 1, 4 and -1 open processing for any click kind; 2 and 5 open
     * processing and 3 opens detail only on a plain click; 6 opens the contact for any click kind.
     * A null card or any other state does nothing.
     */
    static void onContactClick(MCBaseActivity activity, ModCard modCard, int type) {
        MCApplication mcApp = activity.mcApp;
        if (modCard != null) {
            int state = mcApp.uidata.getCardState(modCard);
            switch (state) {
                case 1:
                    showProcessing(activity,modCard);
                    break;
                case 2:
                    if(isOnItemClick(type)){
                        showProcessing(activity,modCard);
                    }
                    break;
                case 3:
                    if(isOnItemClick(type)) {
                        showDetail(activity, modCard);
                    }
                    break;
                case 5:
                    if(isOnItemClick(type)){
                        showProcessing(activity,modCard);
                    }
                    break;
                case 6:
                    ContactApi.gotoContact(activity, modCard);
                    break;
                case -1:
                case 4:
                    showProcessing(activity,modCard);
                    break;
            }
        }
    }

    private static boolean isOnItemClick(int type) {
        return type == TYPE_ON_ITEM_CLICK;
    }

    public static void onActivityResult(FragmentMain fragment,
                                        int requestCode, int resultCode, Intent data,
                                        MCBaseActivity activity) {
        // Returns before anything else runs, so no request code is handled without an activity.
        if(activity==null) return;

        MCApplication mcApp = activity.mcApp;
        switch (requestCode) {
            case REQUEST_SYSCAMERA:
                // The remembered cards are read and cleared before the result is checked, so a
                // cancelled shot leaves no stale cards behind, and camLcUp.end() runs whether or
                // not the shot was kept.
                ModCard newCard = mcApp.remember.getSysCamNewCard();
                ModCard delCard = mcApp.remember.getSysCamDelCard();
                mcApp.remember.setSysCamNewCard(null);
                mcApp.remember.setSysCamDelCard(null);
                // Any result other than RESULT_CANCELED counts as a taken picture: it is
                // compressed, pinged for upload, recorded in camLcUp and a one-picture animation
                // plays.
                if (resultCode != Activity.RESULT_CANCELED) {
                    UploadPictureTool.compressBitmap(mcApp, newCard.pic);
                    UploadPictureTool.safePing(mcApp, new PingBack(fragment, newCard, delCard,
                            UploadPictureOnce.UpType.FRONT));
                    mcApp.camLcUp.addCid(newCard);
                    playReadingAnimation(fragment,1);
                }
                mcApp.camLcUp.end();
                break;
            case REQUEST_CUSTOMCAMERA:
            case REQUEST_RETAKE_RECENT:
            // These three share one handler: PIC_NUM from the result, e.g. 3, scrolls the list
            // with scrollToTop(3); a missing extra defaults to 0 and nothing scrolls.
            case ActivityAddMan.REQUEST_ADD_MAN:
                if(data!=null) {
                    int pic_num = data.getIntExtra("PIC_NUM", 0);
                    if (pic_num > 0) {
                        fragment.scrollToTop(pic_num);
                    }
                }
                break;
            case REQUEST_RETAKE_CARD:
                // A retake from the processing screen reopens the camera with the returned card,
                // which showCamera passes on as DEL_CARD.
                if(data != null && resultCode == ActivityCardProcessing.RESULT_RETAKE_CARD) {
                    ModCard retakeCard = (ModCard) data.getSerializableExtra("CARD");
                    showCamera(fragment, retakeCard);
                }
                break;
            case REQUEST_CARD_DETAIL:
                if(resultCode == Activity.RESULT_OK) {
                    fragment.refreshList();
                }
                break;
            case REQUEST_LOGOUT_CLOSE:
                if(resultCode == Activity.RESULT_OK) {
                    fragment.getActivity().finish();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void playReadingAnimation(FragmentMain fragment, final int pic_num) {
        final ImageView readingIV = (ImageView) fragment.getActivity()
                .getLayoutInflater().inflate(R.layout.animator_image,
                        null);
        // One picture uses the single-card image and more than one the double-card image; zero or
        // a negative count returns before any view is added.
        if (pic_num == 1) {
            readingIV.setImageResource(R.drawable.main_right_reading_one_image);
        } else if (pic_num > 1) {
            readingIV.setImageResource(R.drawable.main_right_reading_two_image);
        } else {
            return;
        }

        int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        fragment.getaddman_icon().getLocationInWindow(start_location);
        int x1 = start_location[0];
        int y1 = start_location[1];
        Log.i("location", "x1==" + x1 + "y1==" + y1);

        TextView mRecentPhoto = fragment.getmRecentPhotoList();
        int[] location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        mRecentPhoto.getLocationInWindow(location);
        int heigt = 0;
        int x2 = location[0];
        // With heigt at 0, the target y is just the label's window y.
        int y2 = location[1]+heigt;

        // The overlay is a full-size transparent layout added to the window's decor view; the
        // image is placed by margins at the add icon's window coordinates, so translations start
        // from that icon.
        final ViewGroup anim_mask_layout = createAnimLayout(fragment);// 创建可动画的layout
        anim_mask_layout.addView(readingIV);// 把动画小球添加到动画层
        final View view = addViewToAnimLayout(readingIV, start_location);

        // 计算位移
        int offsetX = mRecentPhoto.getHeight()/4;// 动画移动的距离
        int offsetY = 0;
        // 动画
        // 动画：x轴移动
        ObjectAnimator translateAnimationX = ObjectAnimator.ofFloat(view, "translationX",
                new float[]{0, - (x1 - x2) - offsetX});
        translateAnimationX.setDuration(1000);
        translateAnimationX.setInterpolator(new LinearInterpolator());

        // 动画：y轴移动
        ObjectAnimator translateAnimationY = ObjectAnimator.ofFloat(view, "translationY",
                new float[]{0, y2 - y1 + offsetY});
        translateAnimationY.setDuration(1000);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());

        // When the horizontal move starts, touches on the contact list are consumed until the
        // scale-down ends.
        translateAnimationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setLvTouch(fragment, true);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // 缩小动画效果
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                new float[] { 1f, 0.0f });
        scaleX.setDuration(200);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
                new float[] { 1f, 0.0f });
        scaleY.setDuration(200);
        // When the shrink ends, the image is removed, list touches pass through again, and the
        // overlay is removed from the decor view only if the fragment is still attached to an
        // activity.
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(anim_mask_layout != null){
                    anim_mask_layout.removeView(readingIV);
                    setLvTouch(fragment,false);
                    if(fragment.getActivity()!=null) {
                        ViewGroup viewGroup = (ViewGroup) fragment.getActivity().getWindow().getDecorView();
                        viewGroup.removeView(anim_mask_layout);
                    }
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Both translations run together for 1000 ms, then both scales run together for 200 ms
        // after translateAnimationX, 1200 ms in all.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateAnimationX).with(translateAnimationY);
        animatorSet.play(scaleX).with(scaleY).after(translateAnimationX);
        animatorSet.start();
    }


    /**
     * The listener returns canTouch, so true consumes every touch event on the list and false lets
     * events through to the list's normal handling.
     */
    private static  void setLvTouch(FragmentMain fragment, final boolean canTouch){
        fragment.getContactGLV().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return canTouch;
            }
        });
    }

    private static  ViewGroup createAnimLayout(FragmentMain fragment) {
        ViewGroup rootView = (ViewGroup) fragment.getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(fragment.getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Window coordinates become left and top margins inside the full-size overlay; the same view
     * is returned with its new layout params.
     */
    private static View addViewToAnimLayout(final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }


    static void onRightCamera(FragmentMain fragment) {
        // A null card means a fresh capture with no card to replace.
        showCamera(fragment, null);
    }

    private static void showProcessing(Activity activity,ModCard modCard) {
        Intent intent = new Intent(activity, ActivityCardProcessing.class);
        intent.putExtra("CID", modCard.cid);
        // Started from the activity with REQUEST_RETAKE_CARD, which onActivityResult answers by
        // reopening the camera when the result is RESULT_RETAKE_CARD.
        activity.startActivityForResult(intent, REQUEST_RETAKE_CARD);
    }

    static void showRecentPhoto(Activity activity) {
        Intent intent = new Intent(activity, ActivityRecentPhoto.class);
        activity.startActivityForResult(intent, REQUEST_RETAKE_RECENT);
    }

    static void showDetail(Activity activity,ModCard modCard) {
        Intent intent = new Intent(activity, ActivityCardDetail.class);
        intent.putExtra("CID", modCard.cid);
        activity.startActivityForResult(intent, REQUEST_CARD_DETAIL);
    }

    private static void showCamera(FragmentMain fragment, ModCard delCard) {
        MCApplication mcApp = getMcApp(fragment);
        // When getCameraType is true this method only checks the SD card and shows a toast if it
        // is missing; it starts no camera. Otherwise the custom camera opens with CameraType 0 and
        // the card to replace.
        if (mcApp.uidata.getCameraType()) {
            if (!Api.checkSDCard()) {
                MCBaseActivity  activity = (MCBaseActivity) fragment.getActivity();
                activity.showShortToast(R.string.no_sdcard);
            }
        } else {
            Intent intent = new Intent(fragment.getActivity(), ActivityCamera.class);
            intent.putExtra("DEL_CARD",delCard);
            intent.putExtra("CameraType", 0);
            fragment.startActivityForResult(intent, REQUEST_CUSTOMCAMERA);
        }
    }

    /**
     * Carries the fragment, cards and upload type from the system-camera result into the
     * asynchronous ping callback.
     */
    private static class PingBack implements UploadPictureTool.PingListener, Runnable {
        FragmentMain fragment;
        ModCard card;
        ModCard delCard;
        UploadPictureOnce.UpType type;

        PingBack(FragmentMain fragment, ModCard card,ModCard delCard, UploadPictureOnce.UpType type) {
            this.fragment = fragment;
            this.card = card;
            this.delCard = delCard;
            this.type = type;
        }

        public void run() {
        }

        @Override
        public void onPingBack(UploadPictureOnce.PingType pType, String mess) {
            MCApplication mcApp = getMcApp(fragment);
            // An upload is created for every ping result, with the ping type passed in; a FAIL
            // also sets the failure count to 1 and posts this object to the UI thread.
            new UploadPictureOnce(mcApp, card, delCard, type, pType);
            if(pType == UploadPictureOnce.PingType.FAIL){
                mcApp.other2.cameraUploadFailNum = 1;
                fragment.getActivity().runOnUiThread(this);
            }
        }
    }
}
