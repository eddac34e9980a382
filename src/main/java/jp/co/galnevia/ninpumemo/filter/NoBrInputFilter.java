/*
 * Input filter that removes carriage-return and line-feed characters from typed or pasted text,
 * keeping the source's spans when it has any.
 */
package jp.co.galnevia.ninpumemo.filter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

// 改行文字を取り除く入力フィルタ
public class NoBrInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuffer buff = new StringBuffer();
		for (int i = start; i < end; i++) {
			char s = source.charAt(i);
			if ("\r\n".equals(String.valueOf(s)) ||
					"\r".equals(String.valueOf(s)) ||
					"\n".equals(String.valueOf(s))) {
			} else {
				buff.append(s);
			}
		}
		String resultString = buff.toString();
		int resultLength = resultString.length();
		// When the source has spans, they are copied from the source over the length of the
		// filtered text, so the result stays Spanned.
		if (source instanceof Spanned) {
			SpannableString spString = new SpannableString(resultString);
			TextUtils.copySpansFrom((Spanned) source, start, start + resultLength, null, spString, 0);
			return spString;
		} else {
			return resultString;
		}
	}
	
}
