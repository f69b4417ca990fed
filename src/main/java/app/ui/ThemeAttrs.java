/*
 * Resolves theme attributes into pixel sizes, colors, color state lists, floats and drawables, and
 * applies a text style's attributes to a TextView. Every resolver shares one lazily created
 * TypedValue and follows attribute-to-attribute references by recursing. Each returns 0, 0f or
 * null when the theme does not define the attribute.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;

public class ThemeAttrs {
    /**
     * Scratch value reused by every resolve method; its contents are only meaningful until the
     * next resolve call, so each method reads what it needs before recursing.
     */
    private static TypedValue resolveAttrTemp;

    public static int resolveDimensionPixelSize(Context context, int attrRes) {
        if (resolveAttrTemp == null) {
            resolveAttrTemp = new TypedValue();
        }
        // resolveRefs is true, so resource references are followed. The data is read as a complex
        // dimension and converted with the display metrics, so 16dp at density 2 gives 32 pixels.
        if (context.getTheme().resolveAttribute(attrRes, resolveAttrTemp, true)) {
            DisplayMetrics displayMetrics = QMUIDisplayHelper.getDisplayMetrics(context);
            return TypedValue.complexToDimensionPixelSize(resolveAttrTemp.data, displayMetrics);
        }
        // An undefined attribute gives 0, the same as a zero dimension.
        return 0;

    }

    @ColorInt
    public static int resolveColor(Resources.Theme theme, @AttrRes int attrRes) {
        if (resolveAttrTemp == null) {
            resolveAttrTemp = new TypedValue();
        }
        if (theme.resolveAttribute(attrRes, resolveAttrTemp, true)) {
            // A value that is itself another attribute is resolved again from the start, so chains
            // of attribute aliases end at a concrete value.
            if (resolveAttrTemp.type == TypedValue.TYPE_ATTRIBUTE) {
                int attrRes2 = resolveAttrTemp.data;
                return resolveColor(theme, attrRes2);
            }
            // Returns data without checking the type, so a non-color value comes back as its raw
            // data. The 0 returned for an undefined attribute is the same as a fully transparent
            // color.
            return resolveAttrTemp.data;
        }
        return 0;
    }

    public static ColorStateList resolveColorStateList(Context context, Resources.Theme theme, @AttrRes int attrRes) {
        // Attribute id 0 means no attribute and yields null without touching the theme.
        if (attrRes == 0) {
            return null;
        }

        if (resolveAttrTemp == null) {
            resolveAttrTemp = new TypedValue();
        }
        if (theme.resolveAttribute(attrRes, resolveAttrTemp, true)) {
            // A literal color becomes a single-color state list.
            if (resolveAttrTemp.type >= TypedValue.TYPE_FIRST_COLOR_INT && resolveAttrTemp.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return ColorStateList.valueOf(resolveAttrTemp.data);
            }
            if (resolveAttrTemp.type == TypedValue.TYPE_ATTRIBUTE) {
                int attrRes2 = resolveAttrTemp.data;
                return resolveColorStateList(context, theme, attrRes2);
            }
            // Anything else needs a resource id, such as a color selector file, loaded through
            // ContextCompat; without an id there is nothing to load.
            if (resolveAttrTemp.resourceId == 0) {
                return null;
            }
            return ContextCompat.getColorStateList(context, resolveAttrTemp.resourceId);

        }
        return null;
    }

    public static void applyTextAppearance(TextView view, int styleResId) {
        Context context = view.getContext();
        // Only the QMUITextCommonStyleDef attributes are read, taken from the style resource with
        // no AttributeSet.
        @SuppressLint("ResourceType") TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.QMUITextCommonStyleDef, styleResId, 0);
        // getIndexCount counts only the attributes the style actually sets, so unset ones leave
        // the view unchanged.
        int attrCount = typedArray.getIndexCount();
        // Padding starts from the view's current values and is applied once after the loop, so a
        // style that sets only one side keeps the other three.
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();
        // 下标为各属性在样式数组中的位置
        for (int i = 0; i < attrCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.QMUITextCommonStyleDef_android_gravity) {
                int gravity = typedArray.getInt(attr, -1);
                view.setGravity(gravity);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_textColor) {
                @SuppressLint("ResourceType") ColorStateList colorStateList = typedArray.getColorStateList(attr);
                view.setTextColor(colorStateList);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_textSize) {
                int textSize = typedArray.getDimensionPixelSize(attr, 0);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_paddingLeft) {
                paddingLeft = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_paddingRight) {
                paddingRight = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_paddingTop) {
                paddingTop = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_paddingBottom) {
                paddingBottom = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_singleLine) {
                view.setSingleLine(typedArray.getBoolean(attr, false));
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_ellipsize) {
                // Enum values 1 to 4 map to START, MIDDLE, END and MARQUEE; any other value leaves
                // the ellipsize setting as it was.
                int ellipsize = typedArray.getInt(attr, 3);
                TextUtils.TruncateAt truncateAt = null;
                switch (ellipsize) {
                    case 1:
                        truncateAt = TextUtils.TruncateAt.START;
                        break;
                    case 2:
                        truncateAt = TextUtils.TruncateAt.MIDDLE;
                        break;
                    case 3:
                        truncateAt = TextUtils.TruncateAt.END;
                        break;
                    case 4:
                        truncateAt = TextUtils.TruncateAt.MARQUEE;
                        break;
                    default:
                        break;
                }
                if (truncateAt != null) {
                    view.setEllipsize(truncateAt);
                }
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_maxLines) {
                view.setMaxLines(typedArray.getInt(attr, -1));
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_background) {
                // The background is set without losing padding, and the padding gathered in this
                // loop is applied again after it.
                Drawable background = typedArray.getDrawable(attr);
                ViewUtils.setBackgroundKeepPadding(view, background);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_lineSpacingExtra) {
                // Extra spacing in pixels with a multiplier of 1, so line height grows by exactly
                // that amount.
                view.setLineSpacing(typedArray.getDimensionPixelSize(attr, 0), 1.0f);
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_drawablePadding) {
                view.setCompoundDrawablePadding(typedArray.getDimensionPixelSize(attr, 0));
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_textColorHint) {
                view.setHintTextColor(typedArray.getColor(attr, 0));
            } else if (attr == R.styleable.QMUITextCommonStyleDef_android_textStyle) {
                // A null typeface with a style value makes TextView pick the default family in
                // that style.
                view.setTypeface(null, typedArray.getInt(attr, -1));
            }
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The array is recycled last and must not be read after this.
        typedArray.recycle();
    }

    public static float resolveFloat(Context context, @AttrRes int attrRes) {
        // Resolves against the context's current theme.
        return resolveFloat(context.getTheme(), attrRes);
    }

    public static float resolveFloat(Resources.Theme theme, @AttrRes int attrRes) {
        if (resolveAttrTemp == null) {
            resolveAttrTemp = new TypedValue();
        }
        if (theme.resolveAttribute(attrRes, resolveAttrTemp, true)) {
            // getFloat reads data as a float, so the result is meaningful only for float-typed
            // values.
            return resolveAttrTemp.getFloat();
        }
        return 0f;
    }


    /**
     * 把 attr 解析为 Drawable：颜色值转为 ColorDrawable，其余按资源 id 加载。
     *
     * @param context  用于取 attr 指定的图片资源
     * @param theme    资源所属的 theme
     * @param attrRes  attr 的 id
     */
    public static Drawable resolveDrawable(Context context, Resources.Theme theme, @AttrRes int attrRes) {
        if (attrRes == 0) {
            return null;
        }

        if (resolveAttrTemp == null) {
            resolveAttrTemp = new TypedValue();
        }
        if (theme.resolveAttribute(attrRes, resolveAttrTemp, true)) {
            // A literal color becomes a plain ColorDrawable of that color.
            if (resolveAttrTemp.type >= TypedValue.TYPE_FIRST_COLOR_INT && resolveAttrTemp.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return new ColorDrawable(resolveAttrTemp.data);
            }
            if (resolveAttrTemp.type == TypedValue.TYPE_ATTRIBUTE) {
                int attrRes2 = resolveAttrTemp.data;
                return resolveDrawable(context, theme, attrRes2);
            }
            // Otherwise a resource id is loaded through the QMUI vector-aware helper; no id gives
            // null.
            if (resolveAttrTemp.resourceId != 0) {
                Drawable drawable = QMUIDrawableHelper.getVectorDrawable(context, resolveAttrTemp.resourceId);
                return drawable;
            }
        }
        return null;

    }
}
