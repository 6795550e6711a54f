/*
 * Shows a popup built from a fixed layout that holds an up arrow, a down arrow and a content
 * container, with the arrow pointing at the anchor view's horizontal center. Callers fill
 * contentContainer and then call show(). show() measures the popup, places it below the anchor
 * when it is taller than the space above, keeps it within the screen width, shows the arrow that
 * faces the anchor and hides the other. It also picks an enter/exit animation from where the
 * anchor sits relative to the popup's center. A touch outside the window dismisses it through the
 * touch interceptor set in the constructor.
 */
package com.xb.topnews.detail;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.xb.tin.R;

public final class ArrowPopupWindow extends PopupWindow
{
    /**
     * 指向上的箭头
     */
    private final ImageView arrowUp;
    /**
     * 指向下的箭头
     */
    private final ImageView arrowDown;
    /**
     * 内容布局
     */
    public ViewGroup contentContainer;
    
    /**
     * 背景
     */
    private Drawable backgroundDrawable = null; 
    /**
     * 上下文
     */
    private final Context context;
    /**
     * 布局填充器
     */
    private final LayoutInflater inflater;
    /**
     * 屏幕管理
     */
    protected final WindowManager windowManager;
    /**
     * 要弹出的View
     */
    private final View popupView;
    /**
     * 锚点View
     */
    protected final View anchorView;
    
    /**
     * 箭头方向：1 左，2 右，3 居中，4 按屏幕位置
     */
    private int arrowDirection;

    /**
     * The popup uses the anchor's context. The arrow and content views are looked up once here, so
     * show() only repositions and restyles them.
     */
    public ArrowPopupWindow(View anchorView)
    {
        super(anchorView);
        this.anchorView = anchorView;

        // ACTION_OUTSIDE reaches this listener because show() makes the window outside-touchable.
        // Consuming it and dismissing closes the popup on any touch outside its bounds.
        setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager = (WindowManager)anchorView.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        context = anchorView.getContext();
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so the root gets no layout params from the XML.
        // show() assigns WRAP_CONTENT params before measuring.
        popupView = inflater.inflate(R.layout.popup_arrow_layout,
                null);
        arrowDown = (ImageView)popupView.findViewById(R.id.popup_arrow_down);
        arrowUp = (ImageView)popupView.findViewById(R.id.popup_arrow_up);
        setContentView(popupView); 
        contentContainer = (ViewGroup)popupView
                .findViewById(R.id.popup_arrow_content); 
        // Starts as centered; show() recomputes it on every call.
        arrowDirection = 3;
    }

    /**
     * 显示弹出框
     */
    public final void show()
    {
        if (popupView == null)
        {
            throw new IllegalStateException("需要为弹窗设置布局");
        }

        if (backgroundDrawable == null)
        {
            setBackgroundDrawable(new BitmapDrawable());
        } else
        {
            setBackgroundDrawable(backgroundDrawable);
        }

        // 测量
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);    
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(popupView);
        // 控件位置
        int[] location = new int[2];
        // Screen coordinates are used so the anchor bounds share a frame with the x/y offsets
        // later passed to showAtLocation.
        anchorView.getLocationOnScreen(location);
        // 控件区域
        Rect rect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(),
                location[1] + anchorView.getHeight());
        // 测量弹窗高度
        popupView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)); 
        // UNSPECIFIED specs let the popup take its natural size, which also measures the arrow
        // whose width is read below.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = popupView.getMeasuredWidth();// 弹窗宽度
        int popupHeight = popupView.getMeasuredHeight();// 弹窗高度
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // 偏移
        int xOffset;
        int yOffset;
        // 箭头位置id
        int arrowId;
        View arrow;
        View hideArrow;
        // 默认箭头指向上的情况
        boolean showAbove = false;// 原始显示位置：false 控件之下  true 控件之上     
        // The popup goes below the anchor only when it is taller than the space above it. With the
        // anchor's top at 100 and a popup 300 tall, yOffset becomes rect.bottom. With a popup 80
        // tall, yOffset becomes 100 - 80 = 20, directly above.
        if (popupHeight > rect.top)// 控件之下
        {
            showAbove = false;// 控件之下
            yOffset = rect.bottom;
        } else// 控件之上
        {
            showAbove = true;// 控件之上
            yOffset = rect.top - popupHeight;
        }
        // 箭头方向 箭头指向控件中心
        if (rect.centerX() <= popupWidth / 2)// 向右
        {
            xOffset = 0;
        } else if (screenWidth - rect.centerX() <= popupWidth / 2)// 向左
        {
            xOffset = screenWidth - popupWidth;
        } else
        {
            xOffset = rect.centerX() - popupWidth / 2;
        } 
        // 获取箭头Id
        arrowId = showAbove ? R.id.popup_arrow_down : R.id.popup_arrow_up;// 箭头方向与之前的方向相反
        // 箭头偏移量
        int arrowLeftMargin = rect.centerX() - xOffset - popupView.getPaddingLeft();
        // 根据箭头id获取箭头
        arrow = arrowId == R.id.popup_arrow_up ? arrowUp : arrowDown;
        // 隐藏箭头
        hideArrow = arrowId == R.id.popup_arrow_up ? arrowDown : arrowUp;
        // 箭头宽度
        final int arrowWidth = arrowUp.getMeasuredWidth();
        // 设置箭头属性
        arrow.setVisibility(ImageView.VISIBLE);
        ((RelativeLayout.LayoutParams)arrow.getLayoutParams()).leftMargin = arrowLeftMargin
                - arrowWidth / 2;
        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        hideArrow.setVisibility(ImageView.INVISIBLE);
        // 判断箭头位置
        if (rect.centerX() < popupWidth / 2 + xOffset)
        {
            arrowDirection = 1;
        } else if (rect.centerX() > popupWidth / 2 + xOffset)
        {
            arrowDirection = 2;
        } else
        {
            arrowDirection = 3;
        }
        // 以下代码能够完成左右居中，虽然没有用得上
        int arrowLeft = rect.centerX() - arrowUp.getMeasuredWidth() / 2;
        switch (arrowDirection)
        {
            case 1:// 向右箭头
                setAnimationStyle(showAbove ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
                break;
            case 2:// 向左箭头
                setAnimationStyle(showAbove ? R.style.Animations_PopUpMenu_Right
                        : R.style.Animations_PopDownMenu_Right);
                break;
            case 3:
                setAnimationStyle(showAbove ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center);
                break;
            case 4:// 如果横坐标左右越界，则相应改变箭头方向
                if (arrowLeft <= screenWidth / 4)
                {
                    setAnimationStyle(showAbove ? R.style.Animations_PopUpMenu_Left
                            : R.style.Animations_PopDownMenu_Left);
                } else if (arrowLeft > screenWidth / 4
                        && arrowLeft < screenWidth / 4 * 3)
                {
                    setAnimationStyle(showAbove ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
                } else
                {
                    setAnimationStyle(R.style.Animations_PopDownMenu_Right);
                }
                break;
        }
        // 在指定位置显示
        showAtLocation(anchorView, Gravity.NO_GRAVITY, xOffset, yOffset);
    }
}
