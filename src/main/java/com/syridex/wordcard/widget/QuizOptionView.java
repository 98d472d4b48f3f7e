/*
 * Shows one quiz option as a text view over an optional image, both taken from an inflated layout.
 * setText chooses a typeface from the script it detects in the option text, then displays that
 * text. showImage reveals the image view.
 */
package com.syridex.wordcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.file.ResourceUtils;
import com.syridex.core.util.FontManager;
import com.syridex.wordcard.R;
import com.syridex.wordcard.bean.WordList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuizOptionView extends FrameLayout {

    // for Latin word like "golden"
    private static final int TYPE_LATIN = 1;

    // for Chinese word like "灌木丛"
    private static final int TYPE_CJK = 2;
    private TextView optionText;
    private ImageView optionImage;

    public QuizOptionView(Context context) {
        super(context);
        initView();
    }

    public QuizOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wordcard_quiz_option, this);

        optionText = (TextView) findViewById(R.id.btn_option);
        optionImage = (ImageView) findViewById(R.id.iv_option);
    }

    public void setText(WordList.Word.Quiz.Option option) {
        // detectType runs twice. Text it judges Latin gets the Grobold typeface, text it judges
        // CJK gets the Chinese one, and the text itself is set either way.
        if (detectType(option.text) == TYPE_LATIN) {
            optionText.setTypeface(FontManager.getGroboldTypeface(ResourceUtils.getAssets()));
        } else if (detectType(option.text) == TYPE_CJK) {
            optionText.setTypeface(FontManager.getChineseTypeface(ResourceUtils.getAssets()));
        }
        optionText.setText(option.text);
    }

    private int detectType(String text) {
        // matches() requires the whole trimmed text to fit. p accepts only ASCII letters,
        // including the empty string, and p2 accepts only characters from U+4E00 to U+9FA5. So
        // "灌木丛" is CJK, while "golden", "", "hello world" and mixed text such as "a灌" are all
        // Latin. A null text throws NullPointerException at trim().
        Pattern p = Pattern.compile("^[a-zA-Z]*");
        Pattern p2 = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher m = p.matcher(text.trim());
        Matcher m2 = p2.matcher(text.trim());
        if (!m.matches() && m2.matches()) {
            return TYPE_CJK;
        }
        // matches a Latin word by default.
        return TYPE_LATIN;
    }

    /**
     * Only makes the image visible; nothing in this class hides it again.
     */
    public void showImage() {
        optionImage.setVisibility(View.VISIBLE);
    }
}
