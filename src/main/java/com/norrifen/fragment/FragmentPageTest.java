/*
 * Inflates one root view once and keeps it across view recreation. The view holds two screen
 * groups of three stacked, screen-width-scaled images each, and at most one group is shown at a
 * time. onCreateView builds both groups and starts their looping top-image animations. onResume
 * shows the device group while the insert flag is false, and a button swaps between the groups.
 * Each group's two animations restart each other from their end callbacks, so they loop until
 * onDestroyView cancels them, and mCurrViewGroup is the shared state that all switching code reads
 * and writes.
 */
package com.norrifen.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrifen.R;
import com.norrifen.activity.ActivityTestMain;
import com.norrifen.activity.MainTabActivity;

public class FragmentPageTest extends Fragment{
	/**
	 * Inflated only once and returned by every later onCreateView, so all view fields below stay
	 * bound to this one tree for the fragment's lifetime.
	 */
	private View mRootView;
	
	private Button mBtnShow0;
	/**
	 * Filled once at first inflation, before any image is scaled with it.
	 */
	private int mScreenHeigth;
	private int mScreenWidth;
	
	private Button mBtnShow;
	private Button mBtnInsert;
	
	
	/**
	 * The group now visible, either mViewInsertDevice or mViewInsertPaper; null until onResume or
	 * a goTo method first picks one, so the swap button does nothing before that.
	 */
	private ViewGroup mCurrViewGroup;
	
	//插入设备界面
	private ViewGroup mViewInsertDevice;
	private ImageView mIVInsertDeviceTop;
	private ImageView mIVInsertDeviceMiddle;
	private ImageView mIVInsertDeviceBottom;
	
	/**
	 * Loop pair for the device top image: each one's end callback starts the other.
	 */
	private Animation mInsertDeviceAnimation1;
	private Animation mInsertDeviceAnimation2;
	
	//插入吹嘴界面
	private ViewGroup mViewInsertPaper;
	private ImageView mIVInsertPaperTop;
	private ImageView mIVInsertPaperMiddle;
	private ImageView mIVInsertPaperBottom;
	
	/**
	 * Loop pair for the paper top image, chained the same way as the device pair.
	 */
	private Animation mInsertPaperAnimation1;
	private Animation mInsertPaperAnimation2;
	
	//当前插入状态
	private boolean mIsInsert = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("FragmentPage1 onCreate");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		System.out.println("FragmentPage1 onCreateView: " + getActivity().getClass().toString());
		// Captured before the null check, since the branch below assigns mRootView and would
		// otherwise hide whether this call reused the cached tree.
		boolean reused = mRootView != null;
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.layout_fragment_test, null);
			DisplayMetrics metric = new DisplayMetrics();
			// Metrics must be read before the init methods below, because they scale every image
			// to mScreenWidth.
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			mScreenHeigth = metric.heightPixels;  // 屏幕高度（像素）
			mScreenWidth = metric.widthPixels;  // 屏幕宽度（像素）
			
			mBtnShow0 = (Button)mRootView.findViewById(R.id.btn_show0);
			mBtnShow0.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ActivityTestMain.class);
					startActivity(intent);
				}
			});
			
			
			mBtnShow = (Button)mRootView.findViewById(R.id.btn_show);
			mBtnShow.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Swaps to whichever group is not current; with mCurrViewGroup still null,
					// neither branch runs.
					if (mCurrViewGroup != null) { 
						if (mCurrViewGroup == mViewInsertDevice) {
							goToInsertPaperView();
						} else if (mCurrViewGroup == mViewInsertPaper) {
							goToInsertDeviceView();
						}
					}
					
				}
			});
			
			mBtnInsert = (Button)mRootView.findViewById(R.id.btn_insert);
			// Starts with the removed-state label, matching mIsInsert's initial false; the click
			// handler keeps label and flag in step.
			mBtnInsert.setText("拔出状态");
			mBtnInsert.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only flips the flag and the label; the flag is read in onResume, where true
					// keeps the current group instead of forcing the device one.
					mIsInsert = !mIsInsert;
					if (mIsInsert) {
						mBtnInsert.setText("插入状态");
					} else {
						mBtnInsert.setText("拔出状态");
					}
					
				}
			});
			
			mViewInsertDevice = (ViewGroup) mRootView.findViewById(R.id.relayout_layout_fragment1_insert_device);
			mViewInsertPaper = (ViewGroup) mRootView.findViewById(R.id.relayout_layout_fragment1_insert_paper);
			// Each init method binds its images, lays them out and starts its group's animation
			// loop, so both loops start at first inflation whether or not their group is visible
			// yet.
			initLayoutFragment1InsertDevice(mViewInsertDevice);
			initLayoutFragment1InsertPaper(mViewInsertPaper);
			// Casts the host to MainTabActivity, so hosting this fragment in any other activity
			// throws ClassCastException here.
			initTabItemClickListener();
		}
		view = mRootView;
		
		//缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parentViewGroup = (ViewGroup) mRootView.getParent();
		// A cached root view still attached to an old parent must be detached, or adding it again
		// throws. Whenever the cached view is reused, only the animation of the screen currently
		// shown is restarted, since onDestroyView stopped it.
		if(parentViewGroup != null){
			parentViewGroup.removeView(mRootView);
		}
		if (reused) {
			if (mInsertDeviceAnimation1 != null) {
				if (mCurrViewGroup != null && mViewInsertDevice != null) {
					if (mCurrViewGroup == mViewInsertDevice) {
						// setAnimation must come before start because onDestroyView detached the
						// animation from the image with clearAnimation.
						mIVInsertDeviceTop.setAnimation(mInsertDeviceAnimation1);
						mInsertDeviceAnimation1.start();
					}
				}
			}
			
			if (mInsertPaperAnimation1 != null) {
				if (mCurrViewGroup != null && mViewInsertPaper != null) {
					if (mCurrViewGroup == mViewInsertPaper) {
						mIVInsertPaperTop.setAnimation(mInsertPaperAnimation1);
						mInsertPaperAnimation1.start();
					}
				}
			}
			
			System.out.println("没有新创建View");
		}
		
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// With the flag false, every resume lands on the device group; if it is already current,
		// goToInsertDeviceView does nothing, so the running loop is not restarted.
		if (!mIsInsert) {
			goToInsertDeviceView();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		System.out.println("FragmentPage1 onDestroy");
	}

	@Override
	public void onDestroyView() {
		// The view tree stays cached in mRootView, so both loops are cancelled and detached here,
		// and onCreateView or a goTo method re-attaches and starts animation1 again.
		super.onDestroyView();
		
		//清空动画
		if (mInsertDeviceAnimation1 != null) {
			if (mInsertDeviceAnimation1.hasStarted()) {
				mInsertDeviceAnimation1.cancel();
			}
			if (mInsertDeviceAnimation2 != null && mInsertDeviceAnimation2.hasStarted()) {
				mInsertDeviceAnimation2.cancel();
			}
			// Detaches whichever animation is set on the top image, so later restarts must call
			// setAnimation first.
			mIVInsertDeviceTop.clearAnimation();
		}
		if (mInsertPaperAnimation1 != null) {
			if (mInsertPaperAnimation1.hasStarted()) {
				mInsertPaperAnimation1.cancel();
			}
			if (mInsertPaperAnimation2 != null && mInsertPaperAnimation2.hasStarted()) {
				mInsertPaperAnimation2.cancel();
			}
			mIVInsertPaperTop.clearAnimation();
		}
	}
	
	/**
	 * Binds the device group's three images, then lays them out and starts its loop; the layout
	 * step needs the screen width already set.
	 */
	private void initLayoutFragment1InsertDevice(View pRootView) {
		mIVInsertDeviceTop = (ImageView) pRootView.findViewById(R.id.iv_insert_device_top);
		mIVInsertDeviceMiddle = (ImageView) pRootView.findViewById(R.id.iv_insert_device_middle);
		mIVInsertDeviceBottom = (ImageView) pRootView.findViewById(R.id.iv_insert_device_bottom);
		
		initInsertDeviceImages();
		initInsertDeviceAnimations();
	}
	
	/**
	 * 插入设备动画状态下的三个图片
	 */
	private void initInsertDeviceImages() {
		Bitmap bmTop = zoomImg(((BitmapDrawable)getResources().getDrawable(R.drawable.test_01)).getBitmap(), mScreenWidth, mScreenHeigth);;
		Bitmap bmMiddle = zoomImg(((BitmapDrawable)getResources().getDrawable(R.drawable.test_02)).getBitmap(), mScreenWidth, mScreenHeigth);;
		Bitmap bmBottom = zoomImg(((BitmapDrawable)getResources().getDrawable(R.drawable.test_03)).getBitmap(), mScreenWidth, mScreenHeigth);;
		
		// Stacks the three images bottom-up against the parent's bottom: the middle sits just
		// above the bottom image and the top above both. With heights 100, 300 and 200 for bottom,
		// middle and top, the middle's margin is 100 and the top's is 100 + 300 = 400.
		RelativeLayout.LayoutParams paramsMiddle = new RelativeLayout.LayoutParams(bmMiddle.getWidth(), bmMiddle.getHeight());
		paramsMiddle.bottomMargin = bmBottom.getHeight();
		paramsMiddle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIVInsertDeviceMiddle.setLayoutParams(paramsMiddle);
		mIVInsertDeviceMiddle.setImageBitmap(bmMiddle);
		
		RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(bmTop.getWidth(), bmTop.getHeight());
		// Reads the middle margin set above, so the middle params must be built first.
		paramsTop.bottomMargin = paramsMiddle.bottomMargin + bmMiddle.getHeight();
		paramsTop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIVInsertDeviceTop.setLayoutParams(paramsTop);
		mIVInsertDeviceTop.setImageBitmap(bmTop);
		
		RelativeLayout.LayoutParams paramsBottom = new RelativeLayout.LayoutParams(bmBottom.getWidth(), bmBottom.getHeight());
		paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIVInsertDeviceBottom.setLayoutParams(paramsBottom);
		mIVInsertDeviceBottom.setImageBitmap(bmBottom);
		// Moves the bottom image last in its parent's drawing order, so it is drawn over the other
		// two where they overlap.
		mIVInsertDeviceBottom.bringToFront();
	}
	
	private void initInsertDeviceAnimations() {
		mInsertDeviceAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_insert_device_animation1);
        mInsertDeviceAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	// The end of animation1 starts animation2 on the same image, and animation2's end
            	// starts animation1 again, giving an endless two-phase loop.
            	mIVInsertDeviceTop.setAnimation(mInsertDeviceAnimation2);
            	mInsertDeviceAnimation2.start();
            }
        });
        
        mInsertDeviceAnimation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_insert_device_animation2);
        mInsertDeviceAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	mIVInsertDeviceTop.setAnimation(mInsertDeviceAnimation1);
            	mInsertDeviceAnimation1.start();
            }
        });
        // Starts the loop at once on creation.
        mIVInsertDeviceTop.setAnimation(mInsertDeviceAnimation1); 
        mInsertDeviceAnimation1.start();
	}
	
	/**
	 * Binds the paper group's three images, then lays them out and starts its loop, in the same
	 * order as the device group.
	 */
	private void initLayoutFragment1InsertPaper(View pRootView) {
		mIVInsertPaperTop= (ImageView) pRootView.findViewById(R.id.iv_insert_paper_top);
		mIVInsertPaperMiddle= (ImageView) pRootView.findViewById(R.id.iv_insert_paper_middle);
		mIVInsertPaperBottom= (ImageView) pRootView.findViewById(R.id.iv_insert_paper_bottom);
		
		initInsertPaperImages();
		initInsertPaperAnimations();
	}
	
	/**
	 * 插入吹嘴动画状态下的三个图片
	 */
	private void initInsertPaperImages() {
		Bitmap bmTop = zoomImg(((BitmapDrawable)getResources().getDrawable(R.drawable.test3_01)).getBitmap(), mScreenWidth, mScreenHeigth);
		Bitmap bmMiddle = zoomImg(((BitmapDrawable)getResources().getDrawable(R.drawable.test3_02)).getBitmap(), mScreenWidth, mScreenHeigth);
		Bitmap bmBottom = zoomImg(((BitmapDrawable)getResources().getDrawable(R.drawable.test3_03)).getBitmap(), mScreenWidth, mScreenHeigth);
		
		// Same bottom-up stacking as the device group, with the top margin summed from the bottom
		// and middle heights.
		RelativeLayout.LayoutParams paramsMiddle = new RelativeLayout.LayoutParams(bmMiddle.getWidth(), bmMiddle.getHeight());
		paramsMiddle.bottomMargin = bmBottom.getHeight();
		paramsMiddle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIVInsertPaperMiddle.setLayoutParams(paramsMiddle);
		mIVInsertPaperMiddle.setImageBitmap(bmMiddle);
		
		RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(bmTop.getWidth(), bmTop.getHeight());
		paramsTop.bottomMargin = paramsMiddle.bottomMargin + bmMiddle.getHeight();
		paramsTop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIVInsertPaperTop.setLayoutParams(paramsTop);
		mIVInsertPaperTop.setImageBitmap(bmTop);
		
		RelativeLayout.LayoutParams paramsBottom = new RelativeLayout.LayoutParams(bmBottom.getWidth(), bmBottom.getHeight());
		paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIVInsertPaperBottom.setLayoutParams(paramsBottom);
		mIVInsertPaperBottom.setImageBitmap(bmBottom);
		mIVInsertPaperBottom.bringToFront();
	}
	
	private void initInsertPaperAnimations() {
		mInsertPaperAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_insert_paper_animation1);
		mInsertPaperAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("onAnimationRepeat1");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	// Same alternating loop as the device pair: this end starts animation2, whose end
            	// starts animation1 again.
            	mIVInsertPaperTop.setAnimation(mInsertPaperAnimation2);
            	mInsertPaperAnimation2.start();
            }
        });
        
		mInsertPaperAnimation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_insert_paper_animation2);
		mInsertPaperAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	mIVInsertPaperTop.setAnimation(mInsertPaperAnimation1);
            	mInsertPaperAnimation1.start();
            }
        });
        
		mIVInsertPaperTop.setAnimation(mInsertPaperAnimation1); 
		mInsertPaperAnimation1.start();
	}
	
	private void initTabItemClickListener() {
		((MainTabActivity)getActivity()).setOnTabItemClickListener(1);
		((MainTabActivity)getActivity()).setOnTabItemClickListener(2);
		((MainTabActivity)getActivity()).setOnTabItemClickListener(3);
		((MainTabActivity)getActivity()).setOnTabItemClickListener(4);
	}
	
	/**
	 * Scales uniformly by newWidth / width on both axes, so the result is newWidth wide and keeps
	 * its aspect ratio; a 360x200 bitmap with newWidth 720 becomes 720x400.
	 */
	private static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}
	
	/**
	 * 到插入设备页面
	 */
	private void goToInsertDeviceView() {
		// Nothing happens when the device group is already current, so repeated calls neither
		// re-show it nor restart its animation. Otherwise the previous group is hidden, this one
		// shown and recorded, and its loop restarted from animation1.
		if (mCurrViewGroup != mViewInsertDevice) {
			if (mCurrViewGroup == null) {
				
			} else {
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mViewInsertDevice.setVisibility(View.VISIBLE);
			mCurrViewGroup = mViewInsertDevice;
			
			if (mInsertDeviceAnimation1 != null) {
				mIVInsertDeviceTop.setAnimation(mInsertDeviceAnimation1);
	        	mInsertDeviceAnimation1.start();
			}
		}
	}
	/**
	 * 到插入吹嘴页面
	 */
	private void goToInsertPaperView() {
		// Mirror of goToInsertDeviceView for the paper group; the swap button relies on each call
		// hiding whichever group was current.
		if (mCurrViewGroup != mViewInsertPaper) {
			if (mCurrViewGroup == null) {
				
			} else {
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mViewInsertPaper.setVisibility(View.VISIBLE);
			mCurrViewGroup = mViewInsertPaper;
			
			if (mInsertPaperAnimation1 != null) {
				mIVInsertPaperTop.setAnimation(mInsertPaperAnimation1); 
				mInsertPaperAnimation1.start();
			}
		}
	}
}
