/*
 * Custom view that draws a ring of itemCount pie wedges, each with an icon bitmap, around an
 * optional center disc, and maps touches onto them. onDraw recomputes centerX and centerY from the
 * current size, and onTouchEvent measures touches against those values, so hit testing relies on a
 * draw having happened first. A press stores selectedIndex, which onDraw uses to highlight the
 * pressed wedge or the center. A release within clickTimeout ms reports that index to the select
 * listener, then clears it. Appearance comes from styled attributes read once in the constructors,
 * with resource values as fallbacks.
 */
package com.example.boge.iot.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import berg.bluetooth.boge.R;

import com.example.boge.AttrIds;

import com.example.boge.iot.listener.OnMenuHoldListener;
import com.example.boge.iot.listener.OnMenuSelectListener;
import com.example.boge.iot.listener.OnMenuTouchListener;

import java.util.ArrayList;
import java.util.Date;

public class DLRoundMenuView extends View {

  private float centerX;                  //圆心x坐标
  private float centerY;                  //圆心y坐标
  //是否显示中心部分
  private boolean showCenter;
  //核心菜单普通状态的背景颜色
  private int centerNormalColor;
  //核心菜单按下后的背景颜色
  private int centerSelectedColor;
  //核心菜单边框的粗细
  private float strokeWidth;
  //核心菜单边框颜色
  private int centerStrokeColor;
  //核心菜单的半径
  private float centerRadius;
  //菜单项的总数
  private int itemCount;
  //菜单Item的背景颜色，普通状态
  private int itemNormalColor;
  //菜单Item的背景颜色，选中状态
  private int itemSelectedColor;
  //菜单Item的边框粗细
  private float itemStrokeWidth;
  //菜单Item的边框颜色
  private int itemStrokeColor;
  // 是否绘制从圆心到边框的线
  private boolean drawLine;
  //扇形背景图片与图标距中心点的距离
  private float itemDistance;
  //第一个Item偏移的角度
  private float deviationDegree;

  //中心背景
  private Bitmap centerBitmap;
  //item的背景集合
  private ArrayList<Bitmap> itemBitmaps = new ArrayList<>();

  //当前选中菜单的索引，-2表示没点众icon，-1表示点中核心，
  // 0～count-1表示对应的菜单，其中0表示第一个，顺时针方向。
  private int selectedIndex = -2;

  private Context context;
  private OnMenuSelectListener selectListener;
  private OnMenuHoldListener holdListener;
  private OnMenuTouchListener touchListener;


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        pressTime = new Date().getTime();
        float x = event.getX();
        float y = event.getY();
        // offsetX is taken as an absolute value and offsetY is not, which makes no difference
        // because both are squared for the distance r.
        float offsetX = centerX > x ? centerX - x : x - centerX;
        float offsetY = y - centerY;
        double r = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        // Distance picks the zone: within centerRadius is the center (-1), within half the view
        // width (integer division) is the ring, and farther out is outside (-2).
        if (r <= centerRadius) {           //触摸靠近圆心
          selectedIndex = -1;
        } else if (r <= getWidth()/2) {     //触摸靠近圆内
          float degreePerItem = 360f/itemCount;
          // k2 is always 0 (a horizontal line), so the formula reduces to atan(|k1|), the angle
          // between the touch direction and the horizontal, from 0 to 90 degrees.
          double k1 = (double) (y - centerY) / (x - centerX);
          double k2 = (double) (centerY - centerY) / (centerX * 2 - centerX);
          double acuteAngle = Math.toDegrees(Math.atan(Math.abs(k1 - k2) / (1 + k1 * k2)));
          // angdeg is the touch bearing measured clockwise from straight up in screen coordinates,
          // where y grows downward; the quadrant tests turn the acute angle into that bearing.
          double angdeg;
          if (x > centerX && y < centerY) {    //1象限
            angdeg = 90 - acuteAngle;
          } else if (x > centerX && y > centerY) {    //2象限
            angdeg = 90 + acuteAngle;
          } else if (x < centerX && y > centerY) {    //3象限
            angdeg = 270 - acuteAngle;
          } else if (x < centerX && y < centerY) {    //4象限
            angdeg = 270 + acuteAngle;
          } else if (x == centerX && y < centerY) {    //y轴正方向
            angdeg = 0.0;
          } else if (x == centerX && y > centerY) {    //y轴负方向
            angdeg = 180.0;
          } else {
            angdeg = 0.0;
          }
          // Half a wedge is added so each wedge is centered on its bearing, and the integer part
          // of deviationDegree is subtracted. Example with 4 items and deviation 0: a touch up and
          // right at 30 degrees above horizontal gives angdeg 60, then (60 + 360 + 45) % 360 =
          // 105, and 105 / 90 truncates to item 1, the wedge centered on the right.
          selectedIndex = (int) ((angdeg + 360.0 + degreePerItem / 2 - (int) deviationDegree) % 360.0 / degreePerItem);
          // Keeps the index within 0..itemCount-1 by wrapping to item 0.
          if (selectedIndex >= itemCount){
            selectedIndex = 0;
          }
        } else {                           //触摸在圆外
          selectedIndex = -2;
        }
        // Message 1 is delivered after clickTimeout ms unless a release or cancel removes it
        // first.
        handler.sendEmptyMessageDelayed(1, clickTimeout);
        invalidate();
      }break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE: {
        // A cancelled gesture clears the highlight and never reports a selection.
        handler.removeMessages(1);
        selectedIndex = -2;
        invalidate();
      }break;
      case MotionEvent.ACTION_UP: {
        handler.removeMessages(1);
        long now = new Date().getTime();
        // Only a press shorter than clickTimeout counts as a tap. ACTION_MOVE is not handled, so
        // the reported index is the one chosen where the finger went down.
        if ((now - pressTime) < clickTimeout && selectListener != null){
          selectListener.onMenuSelect(selectedIndex);
        }
        selectedIndex = -2;
        invalidate();
      }
    }
    // The touch listener sees every event, moves included, after the view's own handling.
    if (touchListener != null) {
      touchListener.onMenuTouch(event);
    }
    // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture coming
    // to this view.
    return true;
  }

  /**
   * Built with the no-argument constructor, so it runs on the looper of the thread that constructs
   * the view.
   */
  @SuppressLint("HandlerLeak") private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what) {
        case 1: {
          //按住超过clickTimeout后执行
          OnMenuHoldListener listener = holdListener;
        }
      }
    }
  };

  /**
   * Milliseconds separating a tap from a hold; public, so callers may change it between presses.
   */
  public int clickTimeout = 400;
  /**
   * Time of the last ACTION_DOWN in milliseconds, compared against the time of ACTION_UP.
   */
  private long pressTime;

  public DLRoundMenuView(Context context) {
    super(context);
    initAttributes(context, null);
  }

  public DLRoundMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public DLRoundMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  /**
   * Loads every default from resources first, then reads each styled attribute, falling back to
   * that default when the attribute is absent.
   */
  private void initAttributes(Context context, AttributeSet attrs){

    this.context = context;
    Resources resources = getResources();

    //默认核心菜单普通状态的背景颜色
    int defaultCoreNormalBackgroundColor = resources.getColor(R.color.default_core_menu_normal_background_color);
    //默认核心菜单边框颜色
    int defaultCoreStrokeColor = resources.getColor(R.color.default_core_menu_stroke_color);
    //默认核心菜单边框粗细
    float defaultCoreStrokeWidth = resources.getDimension(R.dimen.default_core_menu_stroke_size);
    //默认核心菜单选中状态的背景颜色
    int defaultCoreMenuSelectedBackgroundColor = resources.getColor(R.color.default_core_menu_selected_background_color);
    //默认核心菜单的背景图片
    Drawable defaultCoreMenuDrawable = resources.getDrawable(R.drawable.default_core_menu_drawable);
    //默认核心菜单的半径
    float defaultCoreMenuIconRadius = resources.getDimension(R.dimen.default_core_menu_round_radius);
    //默认菜单项的个数
    int defaultNumberOfItems = resources.getInteger(R.integer.default_round_menu_number);
    //默认的偏移角度
    int defaultDeviationDegree = resources.getInteger(R.integer.default_round_menu_deviation_degree);
    //默认扇形背景的drawable
    Drawable defaultRoundMenuBackground = resources.getDrawable(R.drawable.default_round_menu_drawable);
    //默认isDrawLineToCenter值
    boolean defaultIsDrawLineToCenter = resources.getBoolean(R.bool.default_is_draw_line_to_center);
    //扇形背景默认普通颜色
    int defaultRoundMenuNormalBackgroundColor = resources.getColor(R.color.default_round_menu_normal_background_color);
    //扇形背景默认选中颜色
    int defaultRoundMenuSelectedBackgroundColor = resources.getColor(R.color.default_round_menu_selected_background_color);
    //扇形边框默认颜色
    int defaultRoundMenuStrokeColor = resources.getColor(R.color.default_round_menu_stroke_color);
    //扇形边框默认粗细
    float defaultRoundMenuStrokeWidth = resources.getDimension(R.dimen.default_round_menu_stroke_size);
    //item与图标中心的距离
    float defaultDistanceToCenter = resources.getFraction(R.fraction.default_round_menu_distance,1,1);

    // The TypedArray indices below are positions in AttrIds.attrs, so reordering that array
    // changes which attribute each field reads.
    TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrs);

    showCenter = a.getBoolean(6,true);
    //本控件核心圆形菜单普通状态的背景颜色
    centerNormalColor = a.getColor(1,defaultCoreNormalBackgroundColor);
    //核心菜单边框颜色
    centerStrokeColor = a.getColor(4, defaultCoreStrokeColor);
    //核心菜单边框粗细
    strokeWidth = a.getDimension(5,defaultCoreStrokeWidth);
    //核心菜单选中状态的背景颜色
    centerSelectedColor = a.getColor(3,defaultCoreMenuSelectedBackgroundColor);
    //核心菜单的半径
    centerRadius = a.getDimension(2,defaultCoreMenuIconRadius);
    //菜单项的总数
    itemCount = a.getInteger(12, defaultNumberOfItems);
    //第一个Item偏移的角度
    deviationDegree = a.getInteger(8, defaultDeviationDegree);
    //是否绘制接近圆心的线
    drawLine = a.getBoolean(7, defaultIsDrawLineToCenter);
    //扇形背景的颜色
    itemNormalColor = a.getColor(11, defaultRoundMenuNormalBackgroundColor);
    //选中颜色
    itemSelectedColor = a.getColor(13, defaultRoundMenuSelectedBackgroundColor);
    //边框颜色
    itemStrokeColor = a.getColor(14, defaultRoundMenuStrokeColor);
    //边框宽度
    itemStrokeWidth = a.getDimension(15, defaultRoundMenuStrokeWidth);
    //扇形背景图片到中心图片的距离
    itemDistance = a.getFraction(9, 1, 1, defaultDistanceToCenter);
    //核心菜单的背景图片
    int coreIndex = 0;
    // The core background falls back to the resource default and is drawn once into centerBitmap.
    Drawable coreBackground = a.getDrawable(coreIndex);
    if (coreBackground == null) {
      coreBackground = defaultCoreMenuDrawable;
    }
    if (coreBackground != null) {
      centerBitmap = toBitmap(coreBackground);
    } else {
      centerBitmap = null;
    }

    Drawable background = a.getDrawable(10);
    if (background != null) {
      defaultRoundMenuBackground = background;
    }

    // One bitmap is built from the item background, and the same instance fills all itemCount
    // slots, so onDraw can index itemBitmaps by item number.
    Bitmap bitmap=null;
    if(defaultRoundMenuBackground != null) {
      bitmap = toBitmap(defaultRoundMenuBackground);
    }
    for (int i = 0; i < itemCount; i++) {
      itemBitmaps.add(i, bitmap);
    }
    // recycle hands the TypedArray back to the framework; it must not be read afterwards.
    a.recycle();
  }

  /**
   * Draws the drawable at its intrinsic size (at least 1 px) into a new bitmap.
   */
  private static Bitmap toBitmap(Drawable drawable) {
    // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a natural size, and
    // createBitmap rejects sizes below 1, hence the floor of 1 px.
    int width = Math.max(1, drawable.getIntrinsicWidth());
    int height = Math.max(1, drawable.getIntrinsicHeight());
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }

  public void setOnMenuSelectListener(OnMenuSelectListener selectListener) {
    this.selectListener = selectListener;
  }
  public void setOnMenuTouchListener(OnMenuTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    //主界面的圆心坐标
    centerX = getWidth() / 2f;
    centerY = getHeight() / 2f;

    //绘制各项
    RectF oval = new RectF(
            itemStrokeWidth,
            itemStrokeWidth,
            getWidth() - itemStrokeWidth,
            getHeight() - itemStrokeWidth);

    //各项的背景
    if (itemCount > 0) {
      float perDegree = 360f / itemCount;
      // Canvas angles run clockwise from 3 o'clock, so subtracting 90 moves the start to 12
      // o'clock, and subtracting half a wedge centers wedge i on bearing deviationDegree +
      // perDegree * i. Example: 4 items and deviation 0 give -135, so item 0 spans -135 to -45,
      // centered straight up.
      float deviation = deviationDegree - perDegree / 2 - 90;
      for (int i = 0; i < itemCount; i++) {
        Paint item = new Paint();
        item.setAntiAlias(true);
        // The highlight follows selectedIndex, so -1 and -2 leave every wedge in its normal color.
        item.setColor(i == selectedIndex ? itemSelectedColor : itemNormalColor);
        float start = deviation + perDegree * i;
        // useCenter true draws a filled pie wedge that reaches the center.
        canvas.drawArc(oval, start, perDegree, true, item);

        //各项的边框
        Paint stroke = new Paint();
        stroke.setAntiAlias(true);
        stroke.setStrokeWidth(itemStrokeWidth);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(itemStrokeColor);
        // The border reuses the wedge arc; passing drawLine as useCenter adds the two radial edges
        // only when it is true, otherwise only the outer arc is stroked.
        canvas.drawArc(oval, start, perDegree, drawLine, stroke);

        //绘制各项的内容
        Bitmap iconBitmap = itemBitmaps.get(i);
        if (iconBitmap != null) {
          Matrix matrix = new Matrix();

          int xOffset = getWidth() / 2;
          // itemDistance is a fraction of half the view width, so 0.5 puts the icon center halfway
          // between the center and the edge.
          float xDistance = itemDistance * xOffset;

          // The icon is first centered on a point to the right of the center, then rotated about
          // the center by the wedge's canvas angle, which carries it to the middle of wedge i;
          // with 4 items and deviation 0, item 0 rotates by -90 and lands straight up.
          matrix.postTranslate(centerX + xDistance - iconBitmap.getWidth() / 2, centerY - iconBitmap.getHeight() / 2f);
          matrix.postRotate(deviationDegree - 90 + perDegree * i, centerX, centerY);
          canvas.drawBitmap(iconBitmap, matrix, null);
        }
      }
    }


    //中心部分
    if (showCenter) {
      // The center disc is drawn after the wedges, so it covers their inner ends.
      RectF centerOval = new RectF(
              centerX - centerRadius,
              centerY - centerRadius,
              centerX + centerRadius,
              centerY + centerRadius
      );

      Paint center = new Paint();
      center.setAntiAlias(true);
      center.setStrokeWidth(strokeWidth);
      center.setColor(selectedIndex == -1 ? centerSelectedColor : centerNormalColor);
      // A full 360-degree arc with useCenter fills a circle; the stroke pass below then outlines
      // it.
      canvas.drawArc(centerOval, 0, 360, true, center);

      Paint centerStroke = new Paint();
      centerStroke.setAntiAlias(true);
      centerStroke.setStrokeWidth(strokeWidth);
      centerStroke.setStyle(Paint.Style.STROKE);
      centerStroke.setColor(centerStrokeColor);
      canvas.drawArc(centerOval, 0, 360, true, centerStroke);
      // The center bitmap is drawn at its own size and centered, without scaling to centerRadius.
      if (centerBitmap != null) {
        canvas.drawBitmap(centerBitmap, centerX - centerBitmap.getWidth() / 2f, centerY - centerBitmap.getHeight() / 2f, null);
      }
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    //测量宽高各减去2像素
    int width, height;
    // Each dimension is the size offered by its spec minus 2 px, whatever the spec mode; this
    // replaces the size set by the super call above.
    width = MeasureSpec.getSize(widthMeasureSpec) - 2;
    height = MeasureSpec.getSize(heightMeasureSpec) - 2;
    setMeasuredDimension(width, height);
  }

}
