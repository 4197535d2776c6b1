package com.norrifen.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view holding a menu behind the content. Opening the menu slides the content aside by the
 * menu's width (the whole width less the behind offset), revealing the menu beneath it.
 */
public class SlidingMenu extends ViewGroup {

	/** Menu on the left: the content slides right. */
	public static final int LEFT = 0;
	/** Menu on the right: the content slides left. */
	public static final int RIGHT = 1;

	/** A drag from the edge of the content (48 dp) opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Dragging does not open the menu; only code does. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_MS = 250;

	private final FrameLayout behindFrame;
	private final FrameLayout aboveFrame;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int touchMargin;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private Drawable secondaryShadowDrawable;
	private boolean fadeEnabled;
	private float fadeDegree;
	private float behindScrollScale = 0.33f;

	/** Target state: true once the menu is asked to show, even while the slide runs. */
	private boolean menuShowing;
	/** 0 = content covers the menu, 1 = menu fully shown. */
	private float openFraction;
	private ValueAnimator animator;

	private float downX, downY, downFraction;
	private boolean dragging;
	private boolean dragAllowed;

	public SlidingMenu(Context context) {
		super(context);
		behindFrame = new FrameLayout(context);
		aboveFrame = new FrameLayout(context);
		addView(behindFrame);
		addView(aboveFrame);
		behindFrame.setVisibility(View.INVISIBLE);
		fadePaint.setColor(Color.BLACK);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/** Puts the content (the view above the menu). */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		aboveFrame.removeAllViews();
		aboveFrame.addView(view, params);
	}

	public void setContent(View view) {
		setContent(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the menu (the view behind the content). */
	public void setMenu(View view, ViewGroup.LayoutParams params) {
		behindFrame.removeAllViews();
		behindFrame.addView(view, params);
	}

	public void setMenu(View view) {
		setMenu(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The frame the content is placed in, usable as a parent when inflating. */
	public ViewGroup getContentFrame() {
		return aboveFrame;
	}

	/** The frame the menu is placed in, usable as a parent when inflating. */
	public ViewGroup getMenuFrame() {
		return behindFrame;
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT or RIGHT");
		}
		this.mode = mode;
		requestLayout();
		applyFraction();
	}

	public int getMode() {
		return mode;
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN
				&& touchMode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("unknown touch mode " + touchMode);
		}
		touchModeAbove = touchMode;
	}

	/** Width in px of the content strip that stays visible while the menu shows. */
	public void setBehindOffset(int px) {
		behindOffset = px;
		requestLayout();
	}

	public void setShadowWidth(int px) {
		shadowWidth = px;
		invalidate();
	}

	/** Shadow drawn beside the content on the menu side in mode LEFT. */
	public void setShadowDrawable(int resId) {
		shadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** Shadow drawn beside the content on the menu side in mode RIGHT. */
	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** When enabled the menu is darkened by fadeDegree while closed and clears as it opens. */
	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		invalidate();
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("fade degree must be between 0 and 1");
		}
		fadeDegree = degree;
		invalidate();
	}

	/** How far the menu moves along with the content: 0 = it stays put, 1 = it moves as far. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		applyFraction();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (menuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		slideTo(1f, animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		slideTo(0f, animate);
	}

	private void slideTo(float target, boolean animate) {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!animate || getWidth() == 0 || openFraction == target) {
			setOpenFraction(target);
			return;
		}
		animator = ValueAnimator.ofFloat(openFraction, target);
		animator.setDuration((long) (ANIMATION_MS * Math.abs(target - openFraction)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setOpenFraction(float fraction) {
		openFraction = Math.max(0f, Math.min(1f, fraction));
		applyFraction();
	}

	private int behindWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** +1 when the content moves right to open (menu on the left), -1 otherwise. */
	private int sign() {
		return mode == LEFT ? 1 : -1;
	}

	private void applyFraction() {
		int width = behindWidth();
		aboveFrame.setTranslationX(sign() * openFraction * width);
		behindFrame.setTranslationX(-sign() * (1f - openFraction) * width * behindScrollScale);
		behindFrame.setVisibility(openFraction > 0f ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		aboveFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		behindFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset),
				MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		aboveFrame.layout(0, 0, width, height);
		int menuLeft = mode == LEFT ? 0 : behindOffset;
		behindFrame.layout(menuLeft, 0, menuLeft + behindFrame.getMeasuredWidth(), height);
		applyFraction();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (openFraction <= 0f) {
			return;
		}
		int height = getHeight();
		// Edge of the content next to the uncovered menu.
		int edge = (int) (mode == LEFT ? aboveFrame.getTranslationX()
				: getWidth() + aboveFrame.getTranslationX());
		if (fadeEnabled && fadeDegree > 0f) {
			fadePaint.setAlpha((int) (fadeDegree * (1f - openFraction) * 255));
			if (mode == LEFT) {
				canvas.drawRect(0, 0, edge, height, fadePaint);
			} else {
				canvas.drawRect(edge, 0, getWidth(), height, fadePaint);
			}
		}
		Drawable shadow = mode == LEFT ? shadowDrawable : secondaryShadowDrawable;
		if (shadow != null && shadowWidth > 0) {
			if (mode == LEFT) {
				shadow.setBounds(edge - shadowWidth, 0, edge, height);
			} else {
				shadow.setBounds(edge, 0, edge + shadowWidth, height);
			}
			shadow.draw(canvas);
		}
	}

	/** True if x lies on the part of the content that is on screen. */
	private boolean onContent(float x) {
		float left = aboveFrame.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	private boolean canStartDrag(float x) {
		if (menuShowing) {
			return onContent(x);
		}
		switch (touchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return mode == LEFT ? x < touchMargin : x > getWidth() - touchMargin;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downFraction = openFraction;
			dragging = false;
			dragAllowed = canStartDrag(downX);
			// While the menu shows, the visible strip of content only closes it.
			return menuShowing && dragAllowed;
		case MotionEvent.ACTION_MOVE:
			if (dragAllowed && !dragging) {
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					dragging = true;
				}
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragAllowed) {
			return false;
		}
		int width = behindWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging && width > 0) {
				if (animator != null) {
					animator.cancel();
					animator = null;
				}
				setOpenFraction(downFraction + sign() * dx / width);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (openFraction > 0.5f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing) {
				showContent();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			slideTo(menuShowing ? 1f : 0f, true);
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
