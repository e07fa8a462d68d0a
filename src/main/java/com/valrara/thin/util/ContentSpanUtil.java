/*
 * Turns emoticon codes in text into inline images and builds pages for an emoticon picker. init
 * must run first: it walks CODES in order, resolves each index to a drawable named face_ plus a
 * three-digit number, and fills emoMap (code to resource id) and emoList in the same order.
 * createSpannable scans text with EMO_PATTERN, looks each match up in emoMap and puts a square
 * ImageSpan over it. The public wrappers only choose the image size, either a fixed 20dp or a
 * TextView's line height. getEmoPage slices emoList for the picker and appends a delete key.
 */
package com.valrara.thin.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.model.Emo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情代码（如"[微笑]"，方括号内1到3个字）显示为表情图片。
 * 第i个表情的图片是drawable/face_00i，{@link #init(Context)}时建立代码与图片的对应。
 */
public class ContentSpanUtil {

    /**
     * Position here is the image number: CODES[0] maps to face_000, CODES[12] to face_012,
     * CODES[104] to face_104. Each code has one to three characters inside the brackets, which
     * EMO_PATTERN needs to match it.
     */
    private static final String[] CODES = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]",
            "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]",
            "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]",
            "[大兵]", "[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]", "[衰]", "[骷髅]", "[敲打]", "[再见]",
            "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]",
            "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]", "[咖啡]",
            "[饭]", "[猪头]", "[玫瑰]", "[凋谢]", "[示爱]", "[爱心]", "[心碎]", "[蛋糕]", "[闪电]", "[炸弹]", "[刀]",
            "[足球]", "[瓢虫]", "[便便]", "[月亮]", "[太阳]", "[礼物]", "[拥抱]", "[强]", "[弱]", "[握手]", "[胜利]",
            "[抱拳]", "[勾引]", "[拳头]", "[差劲]", "[爱你]", "[NO]", "[OK]", "[爱情]", "[飞吻]", "[跳跳]", "[发抖]",
            "[怄火]", "[转圈]", "[磕头]", "[回头]", "[跳绳]", "[挥手]", "[激动]", "[街舞]", "[献吻]", "[左太极]", "[右太极]"};

    /**
     * Matches '[', one to three non-bracket characters, then ']': "[OK]" matches, "[abcd]" does
     * not. A match that is not a key in emoMap stays plain text.
     */
    private static final Pattern EMO_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,3}\\]");

    /**
     * 表情代码到图片资源id，按表情的顺序
     */
    private static final Map<String, Integer> emoMap = new LinkedHashMap<String, Integer>();
    /**
     * Emo entries in CODES order, 105 after init; getEmoPage reads pages from it by index.
     */
    private static final List<Emo> emoList = new ArrayList<Emo>();

    public static void init(Context context) {
        Resources resources = context.getResources();
        // Clearing first lets init run again without duplicate entries.
        emoMap.clear();
        emoList.clear();
        for (int i = 0; i < CODES.length; i++) {
            Emo emo = new Emo();
            emo.character = CODES[i];
            // getIdentifier returns 0 when no drawable has that name; the 0 is still stored, and
            // createSpannable skips codes mapped to 0.
            emo.resId = resources.getIdentifier(String.format("face_%03d", i), "drawable", context.getPackageName());
            emoMap.put(emo.character, emo.resId);
            emoList.add(emo);
        }
    }

    /**
     * 表情面板的一页：size个表情（不足时以空白补齐），最后一个是删除键
     */
    public static List<Emo> getEmoPage(int page, int size) {
        // Capacity size + 1 leaves room for the delete key.
        List<Emo> list = new ArrayList<Emo>(size + 1);
        // Example: page 5 with size 20 covers indices 100 to 119; with 105 entries that is five
        // real emoticons and fifteen blank Emo objects. Before init every slot is blank.
        for (int i = page * size; i < (page + 1) * size; i++) {
            list.add(i < emoList.size() ? emoList.get(i) : new Emo());
        }
        // The delete key is always the last element and carries the delete icon but no code.
        Emo delete = new Emo();
        delete.resId = R.drawable.face_del_icon;
        list.add(delete);
        return list;
    }

    /**
     * 把文字中的表情代码换成大小为size像素的表情图片
     */
    public static SpannableString createSpannable(Context context, String text, int size) {
        // A null text yields an empty spannable instead of failing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = EMO_PATTERN.matcher(spannable);
        while (matcher.find()) {
            Integer resId = emoMap.get(matcher.group());
            // Codes missing from emoMap, or whose drawable was not found (id 0), are left as text.
            if (resId != null && resId != 0) {
                spannable.setSpan(new ImageSpan(emoDrawable(context, resId, size), ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 单个表情的文字，显示为表情图片（输入框插入表情时用）
     */
    public static SpannableString getEmoSpan(Context context, int resId, String character) {
        // The span covers the whole code, so the text keeps the code while showing the image;
        // character must not be null.
        SpannableString spannable = new SpannableString(character);
        spannable.setSpan(new ImageSpan(emoDrawable(context, resId, defaultSize(context)), ImageSpan.ALIGN_BOTTOM),
                0, character.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Same result as getEmoSpan.
     */
    public static SpannableString buildEmoSpan(Context context, int resId, String character) {
        return getEmoSpan(context, resId, character);
    }

    private static Drawable emoDrawable(Context context, int resId, int size) {
        // setBounds gives a size-by-size square; ImageSpan draws the drawable at its bounds.
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * 没有指定TextView时表情的大小：20dp
     */
    private static int defaultSize(Context context) {
        // Density 2.0 gives 40 px and 1.5 gives 30; the cast truncates, so 1.33 gives 26.
        return (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 表情的大小与textView的文字行高一致
     */
    private static int sizeFor(Context context, TextView textView) {
        // A null textView falls back to the 20dp default.
        return textView == null ? defaultSize(context) : textView.getLineHeight();
    }

    /**
     * The two-argument text wrappers below all forward here and share the 20dp size.
     */
    public static SpannableString getSpannable(Context context, String text) {
        return createSpannable(context, text, defaultSize(context));
    }

    public static SpannableString buildSpannable(Context context, String text) {
        return getSpannable(context, text);
    }

    public static SpannableString toSpannable(Context context, String text) {
        return getSpannable(context, text);
    }

    public static SpannableString parseContent(Context context, String text) {
        return getSpannable(context, text);
    }

    public static SpannableString getSpannedText(Context context, String text) {
        return getSpannable(context, text);
    }

    public static SpannableString buildContentSpan(Context context, String text) {
        return getSpannable(context, text);
    }

    public static SpannableString buildContentSpannable(Context context, String text) {
        return getSpannable(context, text);
    }

    public static SpannableString createSpannableString(Context context, String text) {
        return getSpannable(context, text);
    }

    /**
     * The three-argument wrappers below forward here, sizing images to the TextView's line height.
     */
    public static SpannableString getSpannableForView(Context context, String text, TextView textView) {
        return createSpannable(context, text, sizeFor(context, textView));
    }

    public static SpannableString buildContentSpan(Context context, String text, TextView textView) {
        return getSpannableForView(context, text, textView);
    }

    public static SpannableString buildSpan(Context context, String text, TextView textView) {
        return getSpannableForView(context, text, textView);
    }

    public static SpannableString parseContent(Context context, String text, TextView textView) {
        return getSpannableForView(context, text, textView);
    }

    public static SpannableString createSpan(Context context, String text, TextView textView) {
        return getSpannableForView(context, text, textView);
    }

    public static SpannableString buildReplySpannable(Context context, String text, TextView textView) {
        return getSpannableForView(context, text, textView);
    }
}
